/*
 * Lists the paired Bluetooth devices and those that discovery finds, under the title it was started
 * with. A tap returns RESULT_OK with the device's address under EXTRA_DEVICE_ADDRESS and the tag it
 * was started with, which tells the caller whether the scale or the printer asked.
 */
package kr.co.fentaro.pblink.comm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceListActivity extends AppCompatActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_TITLE = "title";

    /**
     * A Bluetooth address such as 00:11:22:AA:BB:CC ends every list row.
     */
    private static final int ADDRESS_LENGTH = 17;

    private BluetoothAdapter mBluetoothAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;

    /**
     * Opens the list for the caller's onActivityResult, under REQUEST_CONNECT_DEVICE.
     */
    public static void start(Activity activity, int tag, String title) {
        Intent intent = new Intent(activity, DeviceListActivity.class);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivityForResult(intent, Constants.REQUEST_CONNECT_DEVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setResult(Activity.RESULT_CANCELED);

        mDevicesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(mDevicesArrayAdapter);
        listView.setOnItemClickListener(mDeviceClickListener);
        setContentView(listView);

        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        mBluetoothAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void addDevice(BluetoothDevice device) {
        mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mBluetoothAdapter.cancelDiscovery();

            String info = mDevicesArrayAdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - ADDRESS_LENGTH));
            intent.putExtra(EXTRA_TAG, getIntent().getIntExtra(EXTRA_TAG, 0));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Adds each device that discovery finds and that is not paired already.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                addDevice(device);
            }
        }
    };
}
