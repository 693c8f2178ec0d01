/*
 * Links the app to a device over classic Bluetooth (SPP) or BLE, chosen by COMM_TYPE. connect or
 * the connectBluetooth*Device methods create or bind the transport and attach an Interpreter.
 * Incoming bytes then go either straight to the DataReceivedListener or through the interpreter,
 * whose decoded objects reach the same listener. send stores the command type before writing, so
 * the next reply is decoded against it, and writes to whichever transport mCommType names. For BLE
 * the service arrives asynchronously through mServiceConnection, which then wires the listeners
 * and connects using the title and address saved beforehand.
 */
package kr.co.fentaro.pblink.comm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import kr.co.fentaro.pblink.comm.interpreters.PB;

public class Connector {
    /**
     * mTag is passed unchanged to both transport services.
     */
    private int mTag;
    private BluetoothService mBluetoothService = null;
    private BluetoothLeService mBluetoothLeService = null;
    private String mTitle;
    private String mMacAddress;

    private Interpreter mInterpreter = null;
    private Activity mActivity;
    private Handler mHandler;

    /**
     * Selects the transport for send and disconnect; with NONE or TCP both of them do nothing.
     */
    private Constants.COMM_TYPE mCommType = Constants.COMM_TYPE.NONE;
    /**
     * Set by send(COMMAND_TYPE) and handed to the interpreter with every received packet; it stays
     * null until the first command is sent.
     */
    private Constants.COMMAND_TYPE mCommandType;

    public Connector(Activity activity, Handler handler, int tag) {
        mActivity = activity;
        mHandler = handler;
        mTag = tag;
    }

    /**
     * Used for BLE only. Binding is asynchronous, so all work that needs the BluetoothLeService
     * instance happens here rather than in connectBluetoothLeDevice.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // The UUIDs come from the app-level Constants rather than this package's Constants,
            // hence the fully qualified name.
            mBluetoothLeService.setProfile(kr.co.fentaro.pblink.Constants.BLE_PROFILE_SERVICE_UUID,
                    kr.co.fentaro.pblink.Constants.BLE_PROFILE_READ_UUID, kr.co.fentaro.pblink.Constants.BLE_PROFILE_WRITE_UUID);
            mBluetoothLeService.setOnDataReceivedEvent(new BluetoothLeService.DataReceivedListener() {
                @Override
                public void onDataReceived(byte[] buffer) {
                    // With no data listener set, received bytes are dropped even when an
                    // interpreter exists.
                    if (mDataReceivedListener != null) {
                        if (mInterpreter == null) {
                            mDataReceivedListener.onDataReceived(buffer);
                        } else {
                            mInterpreter.recvPacket(buffer, mCommandType);
                        }
                    }
                }
            });
            mBluetoothLeService.setOnStateReceivedEvent(new BluetoothLeService.StateReceivedListener() {
                @Override
                public void onStateReceived(Constants.COMM_STATE state) {
                    if (mStateReceivedListener != null) {
                        mStateReceivedListener.onStateReceived(state);
                    }
                }
            });

            if (!mBluetoothLeService.initialize(mActivity, mTag, mTitle)) {
                Log.e("Constraints", "Unable to initialize Bluetooth");
            }

            // An empty saved address asks to enable Bluetooth instead of connecting;
            // connectBluetoothLeDevice stores mMacAddress before binding.
            if (mBluetoothLeService.getDeviceState()) {
                if (mMacAddress.isEmpty()) {
                    mBluetoothLeService.enableBluetooth();
                } else {
                    mBluetoothLeService.connectDevice(mMacAddress);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the reference, so BLE calls need a fresh bind before the service is available
            // again.
            mBluetoothLeService = null;
        }
    };

    public interface DataReceivedListener {
        void onDataReceived(Object object);
    }

    public interface StateReceivedListener {
        void onStateReceived(Constants.COMM_STATE state);
    }

    private DataReceivedListener mDataReceivedListener;
    private StateReceivedListener mStateReceivedListener;

    public void setOnDataReceivedEvent(DataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setOnStateReceivedEvent(StateReceivedListener listener) {
        mStateReceivedListener = listener;
    }

    /**
     * Passes an empty address, so a transport whose device state check passes takes the
     * enable-Bluetooth branch instead of connecting directly; TCP only records the type.
     */
    public void connect(Constants.COMM_TYPE commType, String title) {
        mCommType = commType;

        switch (commType) {
            case BLUETOOTH_SPP:
                connectBluetoothDevice(title, "");
                break;
            case BLUETOOTH_LE:
                connectBluetoothLeDevice(title, "");
                break;
            case TCP:
                break;
        }
    }

    /**
     * Only PB creates an interpreter; for NONE, mInterpreter keeps its earlier value and no
     * listener is attached.
     */
    private void setInterpreter(Constants.PROTOCOL_TYPE protocolType) {
        switch (protocolType) {
            case PB:
                mInterpreter = new PB();
                break;
        }

        if (protocolType != Constants.PROTOCOL_TYPE.NONE) {
            mInterpreter.setProtocolType(protocolType);
            // The forwarding listener reads mDataReceivedListener at call time, so a data listener
            // set after connecting still receives decoded objects.
            mInterpreter.setOnDataInterpretedListener(new Interpreter.DataInterpretedListener() {
                @Override
                public void onDataInterpreted(Object object) {
                    if (mDataReceivedListener != null) {
                        mDataReceivedListener.onDataReceived(object);
                    }
                }
            });
        }
    }

    public void connectBluetoothDevice(String title, String macAddress) {
        mCommType = Constants.COMM_TYPE.BLUETOOTH_SPP;
        // The service and interpreter are created before the device state check, so
        // mBluetoothService exists for send and scanBluetoothDevice even when getDeviceState
        // returns false.
        mBluetoothService = new BluetoothService(mActivity, mHandler, mTag, title);
        setInterpreter(Constants.PROTOCOL_TYPE.PB);

        // Listeners are registered only when getDeviceState returns true; otherwise nothing from
        // this service is forwarded.
        if (mBluetoothService.getDeviceState()) {
            if (macAddress.isEmpty()) {
                mBluetoothService.enableBluetooth();
            } else {
                mBluetoothService.connectDevice(macAddress);
            }

            mBluetoothService.setOnDataReceivedEvent(new BluetoothService.DataReceivedListener() {
                @Override
                public void onDataReceived(byte[] buffer) {
                    if (mDataReceivedListener != null) {
                        if (mInterpreter == null) {
                            mDataReceivedListener.onDataReceived(buffer);
                        } else {
                            mInterpreter.recvPacket(buffer, mCommandType);
                        }
                    }
                }
            });

            mBluetoothService.setOnStateReceivedEvent(new BluetoothService.StateReceivedListener() {
                @Override
                public void onStateReceived(Constants.COMM_STATE state) {
                    if (mStateReceivedListener != null) {
                        mStateReceivedListener.onStateReceived(state);
                    }
                }
            });

        }
    }

    public void connectBluetoothLeDevice(String title, String macAddress) {
        mCommType = Constants.COMM_TYPE.BLUETOOTH_LE;
        mTitle = title;
        mMacAddress = macAddress;

        Intent gattServiceIntent = new Intent(mActivity, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; the interpreter is attached at once, and
        // the rest of the setup continues in mServiceConnection.
        mActivity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        setInterpreter(Constants.PROTOCOL_TYPE.PB);
    }

    /**
     * Takes the result Intent of a device picker; connectBluetoothDevice(String, String) must have
     * created mBluetoothService first.
     */
    public void connectBluetoothDevice(Intent data) {
        mBluetoothService.connectDevice(data);
    }

    /**
     * Needs the BLE service already bound, because mBluetoothLeService is assigned only in
     * onServiceConnected.
     */
    public void connectBluetoothLeDevice(Intent data) {
        mBluetoothLeService.connectDevice(data);
    }

    public void scanBluetoothDevice() {
        mBluetoothService.scanDevice();
    }

    public void send(Constants.COMMAND_TYPE commandType) {
        // Remembered so the reply can be interpreted for this command
        mCommandType = commandType;

        // Needs an interpreter from an earlier connect; no extra object is passed along with the
        // command.
        byte[] buffer = mInterpreter.makePacket(commandType, null);
        send(buffer);
    }

    public void send(byte[] buffer) {
        // The bytes go out unchanged on the transport chosen at connect time.
        switch (mCommType) {
            case BLUETOOTH_SPP:
                mBluetoothService.write(buffer);
                break;
            case BLUETOOTH_LE:
                mBluetoothLeService.write(buffer);
                break;
            case TCP:
                break;
        }
    }

    public void disconnect() {
        switch (mCommType) {
            case BLUETOOTH_SPP:
                mBluetoothService.stop();
                break;
            // unbindService does not trigger onServiceDisconnected, so mBluetoothLeService is
            // still set for the disconnect and close calls that follow, unless the bind has not
            // completed yet or the service went away.
            case BLUETOOTH_LE:
                // Unbind with BluetoothLeService
                mActivity.unbindService(mServiceConnection);
                // Disconnect BLE and close.
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.disconnect();
                    mBluetoothLeService.close();
                }
                break;
            case TCP:
                break;
        }
    }
}
