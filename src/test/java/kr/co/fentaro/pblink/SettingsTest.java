/*
 * Robolectric tests of the settings screen: each starts the app through the base class, switches
 * tabs, and acts on preferences found by key in SettingsFragment. The tests check the defaults
 * stored on first start and that a changed weight unit reaches the measure screen's unit label.
 * They also check that confirming delete-all empties the stored weighings, and that the paper type
 * preference opens PrintActivity, whose save stores the edited form and whose help shows the print
 * help dialog.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    /**
     * Reads from the SettingsFragment the base class finds, so a settings tab must be showing
     * first. An unknown key gives null from findPreference, which the callers' casts and clicks
     * would turn into a NullPointerException.
     */
    private Preference preference(String key) {
        return fragment(SettingsFragment.class).findPreference(key);
    }

    @Test
    public void firstStartStoresDefaultsAndAChangedUnitShowsOnMeasure() {
        launch();
        assertEquals("kg", MyPreferenceManager.getPreferenceStringValue(app, Constants.Preference.WEIGHT_UNIT));
        assertEquals("%.2f", MyPreferenceManager.getWeightDecimalPlaceFormat(app));
        assertEquals(Constants.SAVE_TYPE_MANUAL, MyPreferenceManager.getPreferenceIntValue(app, Constants.Preference.SAVE_TYPE));
        assertFalse(MyPreferenceManager.getPreferenceBooleanValue(app, Constants.Preference.PRINT_ON_SAVE));

        tab(R.id.navigation_menu4);
        ListPreference unit = (ListPreference) preference(Constants.Preference.WEIGHT_UNIT);
        assertEquals("kg", unit.getSummary().toString());
        unit.setValue("lb");
        tab(R.id.navigation_menu1);

        assertEquals("lb", ((TextView) view(MeasureFragment.class, R.id.textview_measure_unit)).getText().toString());
    }

    @Test
    public void deleteAllDataEmptiesTheWeighings() {
        launch();
        storeWeighing("Apple", "1.00", daysAgo(0));
        // Forty days back, so deletion is checked beyond today's row; the query below spans 400
        // days ago to now, covering both dates.
        storeWeighing("Pear", "2.00", daysAgo(40));
        tab(R.id.navigation_menu4);

        preference(Constants.Preference.DELETE_ALL_DATA).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, DbManager.get(app).getWeighingList(daysAgo(400), daysAgo(0)).size());
    }

    @Test
    public void paperTypeOpensThePrintFormWhoseSaveStoresTheEditedForm() {
        launch();
        tab(R.id.navigation_menu4);
        preference(Constants.Preference.PAPER_TYPE).performClick();

        // Robolectric only records the intent the preference click asked for and starts nothing,
        // so the activity is built by hand from that recorded intent.
        PrintActivity print = (PrintActivity) org.robolectric.Robolectric.buildActivity(PrintActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText form = print.findViewById(R.id.edittext_print_zpl);
        assertEquals(MyPreferenceManager.getPrintForm(app), form.getText().toString());
        // The same text is asserted after save, so the check proves the edited field, not the
        // default form, was stored.
        form.setText("^XA^FD{NAME}^FS^XZ");
        print.findViewById(R.id.button_print_save).performClick();

        assertEquals(app.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("^XA^FD{NAME}^FS^XZ", MyPreferenceManager.getPrintForm(app));

        print.findViewById(R.id.button_print_help).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.print_help), message.getText().toString());
    }
}
