/*
 * Connects the app to a simulated scale through the measure screen's scale button and a shadow
 * GATT link. It checks the requests written by the request timer, the weight, colour and battery
 * shown from notified replies, save type 2, reconnection at the next start, and a saved printer
 * connecting once the saved scale answers. Replies are framed here and passed to the GATT callback
 * by hand, and requests are polled from the last written bytes.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import kr.co.fentaro.pblink.comm.BluetoothLeService;

/**
 * The scale is played by Robolectric's ShadowBluetoothGatt: a discoverable service 2b00 with the
 * notify and write characteristics, replies handed to the GATT callback, requests read back.
 */
public class ScaleTest extends AppTestCase {

    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    private static final String PRINTER_ADDRESS = "00:11:22:33:44:55";

    private BluetoothDevice mScale;
    private BluetoothDevice mPrinter;
    private BluetoothGattCharacteristic mReply;

    /**
     * Bonds only the scale, so it is the sole row in the device dialog; the printer is only looked
     * up for the saved-printer test. A real BluetoothLeService is created, and its binder is
     * registered so a bindService call for that component receives it.
     */
    @Before
    public void scaleInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        mScale = adapter.getRemoteDevice(ADDRESS);
        shadowOf(mScale).setName("PB scale");
        shadowOf(adapter).setBondedDevices(Set.of(mScale));
        mPrinter = adapter.getRemoteDevice(PRINTER_ADDRESS);

        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    /**
     * The scale answers GATT: its service is found and the link reports connected.
     */
    private BluetoothGatt answer(int gattIndex) {
        // gattIndex picks which connection attempt to answer: 0 for the first, 1 after a relaunch
        // opens another.
        BluetoothGatt gatt = shadowOf(mScale).getBluetoothGatts().get(gattIndex);
        BluetoothGattService service = new BluetoothGattService(Constants.BLE_PROFILE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // mReply is kept so reply() can set its value and pass it to the callback as the changed
        // characteristic.
        mReply = new BluetoothGattCharacteristic(Constants.BLE_PROFILE_READ_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mReply.addDescriptor(new BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mReply);
        service.addCharacteristic(new BluetoothGattCharacteristic(Constants.BLE_PROFILE_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle();
        return gatt;
    }

    private BluetoothGatt connect() {
        launch();
        click(MeasureFragment.class, R.id.button_bluetooth_scale);
        pickFirstDevice(R.string.connect_to_scale, "PB scale\n" + ADDRESS);
        return answer(0);
    }

    /**
     * Scale replies: start byte 0x02, the real data length as the count, the ASCII data, a
     * checksum byte left at zero from array creation, and end byte 0x03.
     */
    private static byte[] frame(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[bytes.length + 4];
        frame[0] = 0x02;
        frame[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    private void reply(BluetoothGatt gatt, String data) {
        mReply.setValue(frame(data));
        // Calls the GATT callback directly, as a notification would, then idles so the screen
        // updates.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, mReply);
        idle();
    }

    /**
     * Waits for the 200 ms request timer to write the given request.
     */
    private void awaitRequest(BluetoothGatt gatt, byte[] request) throws InterruptedException {
        // Polls in real time, up to 300 × 10 ms = 3 s, because the timer writes on its own
        // schedule; the final assert reports the mismatch.
        for (int i = 0; i < 300 && !Arrays.equals(request, shadowOf(gatt).getLatestWrittenBytes()); i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(request, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void scaleButtonConnectsAndTheTimerRequestsWeightThenZero() throws Exception {
        BluetoothGatt gatt = connect();

        assertEquals(R.drawable.ic_weight_scale_black_24dp, shownIcon(R.id.button_bluetooth_scale));
        // The timer's standing request is RW; after the zero button, the latest written frame must
        // be KZ, with checksum 0x02 ^ 'K' ^ 'Z'.
        awaitRequest(gatt, new byte[]{0x02, 0x02, 'R', 'W', 0x07, 0x03});
        click(MeasureFragment.class, R.id.button_measure_zero);
        awaitRequest(gatt, new byte[]{0x02, 0x02, 'K', 'Z', 0x02 ^ 'K' ^ 'Z', 0x03});
    }

    @Test
    public void repliesShowTheWeightStableInBlackUnstableInGreyAndTheBattery() {
        BluetoothGatt gatt = connect();
        TextView weight = view(MeasureFragment.class, R.id.textview_measure_weight);

        reply(gatt, "RW,S  12.50");
        assertEquals("12.50", weight.getText().toString());
        assertEquals(Color.BLACK, weight.getCurrentTextColor());
        // Three leading spaces before 3.10 still show as "3.10"; the U letter turns the text grey.
        reply(gatt, "RW,U   3.10");
        assertEquals("3.10", weight.getText().toString());
        assertEquals(Color.GRAY, weight.getCurrentTextColor());

        // A battery reply of type AD with level " 85" shows as 85% with the charging-80 icon.
        reply(gatt, "RP,AD, 85");
        assertEquals("85%", ((TextView) view(MeasureFragment.class, R.id.textView_measure_battery)).getText().toString());
        assertEquals(R.drawable.ic_battery_charging_80_24dp, shownIcon(R.id.imageview_battery));
    }

    @Test
    public void saveType2StoresEachNewStableWeight() {
        setPreference(Constants.Preference.SAVE_TYPE, "2");
        BluetoothGatt gatt = connect();

        // Unstable 1.20 is not stored; stable 1.25 is stored once, and repeating it adds nothing.
        reply(gatt, "RW,U   1.20");
        reply(gatt, "RW,S   1.25");
        reply(gatt, "RW,S   1.25");

        assertEquals(1, todaysWeighings().size());
        assertEquals("1.25", todaysWeighings().get(0).getWeight());
    }

    @Test
    public void theScaleIsSavedOnPauseAndReconnectedAtTheNextStart() {
        connect();
        // The activity is taken through pause to destroy; the next launch must reconnect by
        // itself, with no dialog.
        controller.pause().stop().destroy();

        launch();
        // The relaunch's connection attempt on the scale is index 1.
        BluetoothGatt again = answer(1);

        assertEquals(R.drawable.ic_weight_scale_black_24dp, shownIcon(R.id.button_bluetooth_scale));
        assertEquals(true, shadowOf(again).isConnected());
    }

    @Test
    public void aSavedPrinterConnectsAtTheSavedScalesFirstStateCallback() throws Exception {
        // Both addresses are saved before launch, so no dialog is used; the printer stays
        // disconnected until the scale answers.
        app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit()
                .putString(kr.co.fentaro.pblink.Constants.SCALE_MAC_ADDRESS, ADDRESS)
                .putString(kr.co.fentaro.pblink.Constants.PRINTER_MAC_ADDRESS, PRINTER_ADDRESS).commit();
        launch();
        assertEquals(R.drawable.ic_print_disconnected_gray_24dp, shownIcon(R.id.button_bluetooth_printer));

        answer(0);

        awaitIcon(R.id.button_bluetooth_printer, R.drawable.ic_print_black_24dp);
        assertTrue(mPrinter.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID()).isConnected());
    }
}
