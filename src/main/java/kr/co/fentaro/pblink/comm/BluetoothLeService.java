/*
 * Bound service that links to a Bluetooth LE device such as the scale. setProfile names the GATT
 * service and its read (notify) and write characteristics. connectDevice connects GATT, discovers
 * the services and turns on notifications of the read characteristic, then reports CONNECTED; each
 * notified value goes to the data listener, and write sends bytes to the write characteristic.
 * States and data are handed over on the thread of the GATT callback.
 */
package kr.co.fentaro.pblink.comm;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Callers bind, call setProfile and set the listeners, call initialize, then enableBluetooth, and
 * pass the device list's result to connectDevice.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    /**
     * This is the standard Client Characteristic Configuration descriptor (0x2902). Writing
     * ENABLE_NOTIFICATION_VALUE to it asks the device to start notifying.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The binding is in-process: the client casts the IBinder it gets to LocalBinder and calls
     * this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * These stay null until setProfile. onServicesDiscovered looks them up, so setProfile has to
     * come before connectDevice.
     */
    private UUID mServiceUuid;
    private UUID mReadUuid;
    private UUID mWriteUuid;

    /**
     * These are kept from initialize for enableBluetooth. The enable request and the device list
     * are started from this activity, and its onActivityResult gets their results; the tag and
     * title go to the device list.
     */
    private Activity mActivity;
    private int mTag;
    private String mTitle;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * This is set only after services are discovered, and close clears it again; until then write
     * drops its bytes.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;

    public interface DataReceivedListener {
        void onDataReceived(byte[] buffer);
    }

    public interface StateReceivedListener {
        void onStateReceived(Constants.COMM_STATE state);
    }

    /**
     * Both listeners run on the GATT callback's thread, so one that touches views must move to the
     * main thread itself.
     */
    private DataReceivedListener mDataReceivedListener;
    private StateReceivedListener mStateReceivedListener;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setProfile(UUID serviceUuid, UUID readUuid, UUID writeUuid) {
        mServiceUuid = serviceUuid;
        mReadUuid = readUuid;
        mWriteUuid = writeUuid;
    }

    public void setOnDataReceivedEvent(DataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setOnStateReceivedEvent(StateReceivedListener listener) {
        mStateReceivedListener = listener;
    }

    /**
     * Takes the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize(Activity activity, int tag, String title) {
        mActivity = activity;
        mTag = tag;
        mTitle = title;

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * This is true only once initialize has found an adapter.
     */
    public boolean getDeviceState() {
        return mBluetoothAdapter != null;
    }

    /**
     * Asks the user to switch Bluetooth on when it is off; otherwise opens the device list.
     */
    public void enableBluetooth() {
        // The adapter is null if initialize returned false, so initialize must have succeeded
        // first.
        if (mBluetoothAdapter.isEnabled()) {
            DeviceListActivity.start(mActivity, mTag, mTitle);
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(intent, Constants.REQUEST_ENABLE_BT);
        }
    }

    /**
     * Takes the result Intent of DeviceListActivity.
     */
    public void connectDevice(Intent data) {
        connectDevice(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    public void connectDevice(String address) {
        // Any earlier GATT client is released first, so the service holds at most one connection.
        close();
        // autoConnect is false, so this makes one direct attempt. The outcome arrives in
        // onConnectionStateChange.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    public void write(byte[] buffer) {
        // Bytes written before discovery has finished, or after close, are dropped without notice.
        if (mBluetoothGatt == null || mWriteCharacteristic == null) {
            return;
        }
        mWriteCharacteristic.setValue(buffer);
        mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The GATT object is kept here, and DISCONNECTED arrives later through the callback.
            // close releases the object.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mWriteCharacteristic = null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // CONNECTED is held back until discovery, so listeners see it only once the write
            // characteristic is known.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The connecting and disconnecting states are ignored.
                reportState(Constants.COMM_STATE.DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(mServiceUuid);
            // On failure the error is only logged. No state is reported, so the listener never
            // receives CONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.e(TAG, "profile service not found: " + status);
                return;
            }

            BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(mReadUuid);
            // This call only routes notifications to the callback; the descriptor write below asks
            // the device to send them.
            gatt.setCharacteristicNotification(readCharacteristic, true);
            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // This is null when the service lacks the characteristic, and write then does nothing.
            mWriteCharacteristic = service.getCharacteristic(mWriteUuid);

            reportState(Constants.COMM_STATE.CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mDataReceivedListener != null) {
                mDataReceivedListener.onDataReceived(characteristic.getValue());
            }
        }
    };

    /**
     * A state is dropped when no listener has been set yet.
     */
    private void reportState(Constants.COMM_STATE state) {
        if (mStateReceivedListener != null) {
            mStateReceivedListener.onStateReceived(state);
        }
    }
}
