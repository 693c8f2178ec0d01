/*
 * Tests the search tab of stored weighings: row formatting, deleting from the detail screen, the
 * date pickers and range buttons, CSV export for mail with its permission request and write
 * failures, and the statistics screen. Weighings are stored through the base class with chosen
 * dates. Date pickers are driven by finding the DatePicker inside the shown dialog and pressing
 * its positive button.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

public class SearchTest extends AppTestCase {

    private RecyclerView list() {
        RecyclerView list = view(SearchFragment.class, R.id.weighing_recycler_view);
        // Without a measure and layout pass, the recycler creates no row views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int listed() {
        // A hidden list counts as empty, whatever its adapter still holds.
        return view(SearchFragment.class, R.id.weighing_recycler_view).getVisibility() == View.VISIBLE
                ? list().getAdapter().getItemCount() : 0;
    }

    private void pick(int button, Date date) {
        click(SearchFragment.class, button);
        // The dialog opened by the date button is taken as the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Calendar months are 0-based, which is what DatePicker.updateDate expects.
        findPicker(dialog.getWindow().getDecorView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the list reload after the positive button.
        idle();
    }

    /**
     * Searches the view tree depth-first and returns the first DatePicker found, or null if there
     * is none.
     */
    private static DatePicker findPicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DatePicker found = findPicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savedWeighingIsListedWithItsDecimalPlacesAndUnit() {
        // With one decimal place, 1.25 is expected as String.format renders it, so the check
        // follows the default locale and its rounding.
        setPreference(Constants.Preference.DECIMAL_PLACE, "1");
        launch();
        ((TextView) view(MeasureFragment.class, R.id.completetextview_measure_name)).setText("Apple");
        reading(true, "1.25");
        click(MeasureFragment.class, R.id.button_measure_save);

        tab(R.id.navigation_menu2);

        View row = list().getChildAt(0);
        assertEquals("Apple", text(row, R.id.textview_product_name));
        assertEquals(String.format("%.1f", 1.25f), text(row, R.id.textview_weighing_weight));
        assertEquals("kg", text(row, R.id.textview_weighing_unit));
        // The count line is the number, a space, then the found message.
        assertEquals("1 " + app.getString(R.string.found_message),
                ((TextView) view(SearchFragment.class, R.id.textview_find_count)).getText().toString());
    }

    @Test
    public void deleteOnTheDetailScreenRemovesTheWeighingAndTheListReloads() {
        launch();
        storeWeighing("Apple", "1.50", new Date());
        tab(R.id.navigation_menu2);

        list().getChildAt(0).performClick();
        ProductDetailActivity detail = started(ProductDetailActivity.class);
        assertEquals("Apple", ((TextView) detail.findViewById(R.id.textview_product_detail_name)).getText().toString());
        assertEquals("1.50kg", ((TextView) detail.findViewById(R.id.textview_product_detail_weight)).getText().toString());
        detail.findViewById(R.id.button_product_detail_delete).performClick();
        // Returning the detail screen's result makes the search tab reload; the empty message then
        // shows.
        returnResult(detail);

        assertEquals(0, todaysWeighings().size());
        assertEquals(View.VISIBLE, view(SearchFragment.class, R.id.textview_empty).getVisibility());
    }

    @Test
    public void fromAndToPickersSetTheRangeOfWholeDays() {
        launch();
        storeWeighing("Apple", "1.50", daysAgo(10));
        tab(R.id.navigation_menu2);
        // A weighing 10 days old is not in the list first shown.
        assertEquals(0, listed());

        // A range from 11 days back to 10 days back includes it, so the to-day covers that whole
        // day; the to button then shows the date in medium format.
        pick(R.id.button_search_date_from, daysAgo(11));
        pick(R.id.button_search_date_to, daysAgo(10));
        assertEquals(1, listed());
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(daysAgo(10)),
                ((TextView) view(SearchFragment.class, R.id.button_search_date_to)).getText().toString());

        // A from-date after the to-date leaves nothing, and the empty message shows.
        pick(R.id.button_search_date_from, daysAgo(9));
        assertEquals(0, listed());
        assertEquals(View.VISIBLE, view(SearchFragment.class, R.id.textview_empty).getVisibility());
    }

    @Test
    public void rangeButtonsReachBackADayAWeekAMonthAndThreeMonths() {
        launch();
        storeWeighing("A", "1", daysAgo(5));
        storeWeighing("B", "1", daysAgo(20));
        storeWeighing("C", "1", daysAgo(60));
        tab(R.id.navigation_menu2);

        // Weighings are 5, 20 and 60 days old, so today, week, month and three months list 0, 1, 2
        // and 3: each button's index equals its expected count.
        int[] buttons = {R.id.button_search_today, R.id.button_search_week, R.id.button_search_month, R.id.button_search_three_month};
        for (int i = 0; i < buttons.length; i++) {
            click(SearchFragment.class, buttons[i]);
            assertEquals(i, listed());
        }
    }

    @Test
    public void mailAsksForStorageThenWritesTheCsvAndOffersItThroughTheProvider() throws Exception {
        launch();
        storeWeighing("Apple", "1.50", new Date());
        tab(R.id.navigation_menu2);

        click(SearchFragment.class, R.id.button_send_mail);
        // Without storage permission, the first click starts no send; it requests permissions
        // instead.
        assertNotEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // Answers the request by hand with two granted results, as the activity would receive
        // them.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        String csv = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "PersonData/WeighingData.csv").toPath()), StandardCharsets.UTF_8);
        String[] lines = csv.split("\n");
        // The header quotes every column; the Apple row follows a leading date column and ends
        // with an empty memo, an empty barcode and the weight 1.50.
        assertEquals("\"Date\",\"Product name\",\"Memo\",\"Barcode\",\"Weight\"", lines[0]);
        assertTrue(lines[1].endsWith(",\"Apple\",\"\",\"\",\"1.50\""));
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The attachment is a content URI under the app's provider authority, not a file path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("kr.co.fentaro.pblink.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("WeighingData.csv"));
    }

    @Test
    public void mailOffersNoFileThatCouldNotBeWritten() {
        launch();
        // Granting both storage permissions first lets the click go straight to writing.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tab(R.id.navigation_menu2);
        File root = Environment.getExternalStorageDirectory();

        // Pointing storage at a missing directory makes the write fail, and no send intent may
        // follow.
        ShadowEnvironment.setExternalStorageDirectory(new File(root, "absent").toPath());
        click(SearchFragment.class, R.id.button_send_mail);
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // mkdirs turns the CSV path itself into a directory, so the file cannot be written either.
        new File(root, "PersonData/WeighingData.csv").mkdirs();
        click(SearchFragment.class, R.id.button_send_mail);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void statisticsSumUpTheRangeAndNeedRows() {
        launch();
        tab(R.id.navigation_menu2);
        // With no rows, the statistics button is disabled.
        assertFalse(view(SearchFragment.class, R.id.button_statistics).isEnabled());

        storeWeighing("A", "1.5", new Date());
        storeWeighing("B", "2.0", new Date());
        storeWeighing("C", "2.5", new Date());
        click(SearchFragment.class, R.id.button_search_today);
        click(SearchFragment.class, R.id.button_statistics);

        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // For 1.5, 2.0 and 2.5: count 3, total 6.00 kg, minimum 1.50, maximum 2.50, and average
        // 6.00 / 3 = 2.00.
        String[] expected = {"3EA", "6.00kg", "1.50", "2.50", "2.00"};
        int[] ids = {R.id.textview_total_count, R.id.textview_total_weight, R.id.textview_minimum, R.id.textview_maximum, R.id.textview_average};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) statistics.findViewById(ids[i])).getText().toString());
        }
    }
}
