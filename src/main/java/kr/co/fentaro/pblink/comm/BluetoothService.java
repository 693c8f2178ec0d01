/*
 * Classic Bluetooth (SPP) link to a device such as the label printer. connectDevice opens an RFCOMM
 * socket to the serial port profile UUID on a thread of its own, reports CONNECTED, then reads the
 * socket and hands each chunk to the data listener until the link drops, which reports
 * DISCONNECTED, as stop does. The link's states and data are handed over on the Handler's thread, so
 * listeners that the caller sets right after connectDevice on that thread still get the first state.
 */
package kr.co.fentaro.pblink.comm;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothService {

    private static final String TAG = "BluetoothService";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Activity mActivity;
    private final Handler mHandler;
    private final int mTag;
    private final String mTitle;
    private final BluetoothAdapter mAdapter;

    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    public interface DataReceivedListener {
        void onDataReceived(byte[] buffer);
    }

    public interface StateReceivedListener {
        void onStateReceived(Constants.COMM_STATE state);
    }

    private DataReceivedListener mDataReceivedListener;
    private StateReceivedListener mStateReceivedListener;

    public BluetoothService(Activity activity, Handler handler, int tag, String title) {
        mActivity = activity;
        mHandler = handler;
        mTag = tag;
        mTitle = title;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setOnDataReceivedEvent(DataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setOnStateReceivedEvent(StateReceivedListener listener) {
        mStateReceivedListener = listener;
    }

    /**
     * False when the device has no Bluetooth at all.
     */
    public boolean getDeviceState() {
        return mAdapter != null;
    }

    /**
     * Asks the user to switch Bluetooth on when it is off; otherwise goes on to the device list.
     */
    public void enableBluetooth() {
        if (mAdapter.isEnabled()) {
            scanDevice();
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(intent, Constants.REQUEST_ENABLE_BT);
        }
    }

    public void scanDevice() {
        DeviceListActivity.start(mActivity, mTag, mTitle);
    }

    /**
     * Takes the result Intent of DeviceListActivity.
     */
    public void connectDevice(Intent data) {
        connectDevice(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    public synchronized void connectDevice(String address) {
        stop();
        final BluetoothDevice device = mAdapter.getRemoteDevice(address);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    synchronized (BluetoothService.this) {
                        mSocket = socket;
                    }
                    mAdapter.cancelDiscovery();
                    socket.connect();
                    InputStream inputStream = socket.getInputStream();
                    synchronized (BluetoothService.this) {
                        mOutputStream = socket.getOutputStream();
                    }
                    reportState(Constants.COMM_STATE.CONNECTED);

                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        reportData(Arrays.copyOf(buffer, length));
                    }
                } catch (IOException e) {
                    Log.d(TAG, "connection ended: " + e.getMessage());
                }

                // A link that stop() closed has been reported by stop() already.
                synchronized (BluetoothService.this) {
                    if (socket == null || mSocket != socket) {
                        return;
                    }
                    mSocket = null;
                    mOutputStream = null;
                }
                close(socket);
                reportState(Constants.COMM_STATE.DISCONNECTED);
            }
        }).start();
    }

    public synchronized void write(byte[] buffer) {
        if (mOutputStream == null) {
            return;
        }
        try {
            mOutputStream.write(buffer);
            mOutputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    /**
     * Closes the link and reports DISCONNECTED at once, on the caller's thread.
     */
    public synchronized void stop() {
        if (mSocket == null) {
            return;
        }
        close(mSocket);
        mSocket = null;
        mOutputStream = null;
        if (mStateReceivedListener != null) {
            mStateReceivedListener.onStateReceived(Constants.COMM_STATE.DISCONNECTED);
        }
    }

    private void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private void reportState(final Constants.COMM_STATE state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateReceivedListener != null) {
                    mStateReceivedListener.onStateReceived(state);
                }
            }
        });
    }

    private void reportData(final byte[] buffer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataReceivedListener != null) {
                    mDataReceivedListener.onDataReceived(buffer);
                }
            }
        });
    }
}
