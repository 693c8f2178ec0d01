/*
 * Checks label printing over a bonded printer. Each test connects through the measure screen's
 * printer button, then prints from the measure form, from a save with print-on-save on, from a
 * stored weighing's detail screen, or from the settings' test print, and reads the bytes the
 * socket received. Filled labels must carry the form values and today's date with no brace
 * placeholder left, while the test print sends the edited template unchanged.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;


/**
 * The label printer is played by Robolectric's ShadowBluetoothSocket: what the app writes arrives
 * at its output sink.
 */
public class PrinterTest extends AppTestCase {

    private BluetoothDevice mPrinter;

    /**
     * Enables the adapter and bonds a single device named "Label printer"; its name and address
     * form the row picked in the device dialog.
     */
    @Before
    public void printerInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        mPrinter = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(mPrinter).setName("Label printer");
        shadowOf(adapter).setBondedDevices(Set.of(mPrinter));
    }

    private void connect() throws InterruptedException {
        launch();
        click(MeasureFragment.class, R.id.button_bluetooth_printer);
        pickFirstDevice(R.string.connect_to_printer, "Label printer\n00:11:22:33:44:55");
        // Waits for the connected print icon before a test goes on to print.
        awaitIcon(R.id.button_bluetooth_printer, R.drawable.ic_print_black_24dp);
    }

    private String printed() throws Exception {
        BluetoothSocket socket = mPrinter.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads only the bytes buffered at this moment, so printing must already have finished; if
        // nothing was written, the result is an empty string.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void printerButtonConnectsAndPrintSendsTheFilledForm() throws Exception {
        connect();
        ((TextView) view(MeasureFragment.class, R.id.completetextview_measure_name)).setText("Apple");
        ((TextView) view(MeasureFragment.class, R.id.edittext_measure_memo)).setText("box 3");
        reading(true, "1.50");

        click(MeasureFragment.class, R.id.button_measure_print);

        String label = printed();
        assertTrue(label.startsWith("^XA"));
        assertTrue(label.contains("^FDApple^FS"));
        assertTrue(label.contains("^FDbox 3^FS"));
        assertTrue(label.contains("^FD1.50kg^FS"));
        assertTrue(label.contains("^FD" + new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
        // A leftover '{' would mean a placeholder such as {NAME} was not replaced.
        assertFalse(label.contains("{"));
    }

    @Test
    public void printOnSavePrintsEachSavedWeighing() throws Exception {
        connect();
        // commit() writes at once, so the setting is in place before the save click.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.Preference.PRINT_ON_SAVE, true).commit();
        reading(true, "2.25");

        click(MeasureFragment.class, R.id.button_measure_save);

        assertTrue(printed().contains("^FD2.25kg^FS"));
    }

    @Test
    public void rePrintOnTheDetailScreenSendsTheStoredWeighing() throws Exception {
        connect();
        storeWeighing("Pear", "0.75", new Date());
        tab(R.id.navigation_menu2);
        RecyclerView list = view(SearchFragment.class, R.id.weighing_recycler_view);
        // Measuring and laying out the list makes it create row views, so the first row can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();

        started(ProductDetailActivity.class).findViewById(R.id.button_product_detail_print).performClick();

        String label = printed();
        assertTrue(label.contains("^FDPear^FS"));
        assertTrue(label.contains("^FD0.75kg^FS"));
    }

    @Test
    public void testPrintSendsTheEditedFormAsItStands() throws Exception {
        connect();
        tab(R.id.navigation_menu4);
        Preference paperType = fragment(SettingsFragment.class).findPreference(Constants.Preference.PAPER_TYPE);
        paperType.performClick();
        // Clicking the paper type preference starts PrintActivity; the activity is built from that
        // intent and brought up so its views exist.
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) print.findViewById(R.id.edittext_print_zpl)).setText("^XA^FD{NAME}^FS^XZ");

        print.findViewById(R.id.button_print_test).performClick();

        // The test print sends the edited text exactly as typed, placeholder included.
        assertEquals("^XA^FD{NAME}^FS^XZ", printed());
    }
}
