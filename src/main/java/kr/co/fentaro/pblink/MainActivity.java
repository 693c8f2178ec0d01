/*
 * Hosts the weighing app's four tab fragments and links them to a Bluetooth LE scale and a classic
 * Bluetooth printer, each driven by its own Connector. A background Timer polls the scale every
 * 200 ms. Scale data comes back through listener callbacks into setWeight and setBatteryInfo,
 * which move the work onto the UI thread and decide whether a reading should be saved. Device
 * addresses are loaded from shared preferences in onCreate, replaced by device-picker results in
 * onActivityResult, and written back in onPause. The printer's automatic connection is triggered
 * once, by the scale's first state callback.
 */
package kr.co.fentaro.pblink;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.fentaro.pblink.comm.Connector;
import kr.co.fentaro.pblink.comm.Constants.COMMAND_TYPE;
import kr.co.fentaro.pblink.comm.Constants.COMM_STATE;
import kr.co.fentaro.pblink.comm.Constants.COMM_TYPE;
import kr.co.fentaro.pblink.comm.DeviceListActivity;
import kr.co.fentaro.pblink.comm.entity.Battery;
import kr.co.fentaro.pblink.comm.entity.Weight;
import kr.co.fentaro.pblink.entity.Weighing;

public class MainActivity extends AppCompatActivity {

    private final static String TAG = "Main";

    /**
     * Preferences file that holds the SCALE_MAC_ADDRESS and PRINTER_MAC_ADDRESS keys read in
     * onCreate and written in onPause.
     */
    public final static String PREFS_NAME = "PbLinkPrefsFile";

    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Each fragment is created once per activity instance and kept, so switching tabs hides and
     * shows the same objects instead of rebuilding them.
     */
    private final MeasureFragment mMeasureFragment = new MeasureFragment();
    private final SearchFragment mSearchFragment = new SearchFragment();
    private final ProductFragment mProductFragment = new ProductFragment();
    private final SettingsFragment mSettingsFragment = new SettingsFragment();
    /**
     * Not one of the tabs; showFullScreen shows it with show(transaction, tag), and setWeight
     * updates it only while it is not hidden.
     */
    private final FullScreenWeightFragment mFullScreenWeightFragment = new FullScreenWeightFragment();
    /**
     * The tab currently visible. The navigation listener hides it before showing the chosen tab,
     * and setWeight compares against it to decide whether to refresh the search list.
     */
    private Fragment mActiveFragment = mMeasureFragment;

    /**
     * Static, and reassigned to the newest instance on every onCreate.
     */
    public static Context mContext;

    private Connector mScaleConnector;
    private String mScaleMacAddress;
    private Connector mPrinterConnector;
    private String mPrinterMacAddress;

    /**
     * The next command the timer sends. setZero and setTare overwrite it, and the timer sets it
     * back to GET_WEIGHT after each send, so those commands go out only once. Both sides hold this
     * activity's lock, so a command queued during a send is not overwritten by that reset.
     */
    private COMMAND_TYPE mCommandType = COMMAND_TYPE.GET_WEIGHT;
    /**
     * Runs the polling task; cancelled in onDestroy, so a recreated activity leaves no old timer.
     */
    private Timer mWeightRequestTimer;
    /**
     * Counts GET_WEIGHT polls; on the tenth poll a battery request is sent instead.
     */
    private int mWeightSendCount;

    /**
     * Written by the scale state listener. The timer sends only while this is CONNECTED.
     */
    private COMM_STATE mScaleCommState = COMM_STATE.NONE;

    /**
     * Stable flag of the previous reading. checkSaveRequired uses it to detect the change from
     * unstable to stable.
     */
    private boolean mWeightStabled = false;
    /**
     * Set by any reading of zero or less, and cleared when a save-type-3 reading is saved.
     */
    private boolean mZeroReturn = false;
    /**
     * Makes the printer auto-connect happen only once, on the first scale state callback.
     */
    private boolean mAutoConnectPrinter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        mAutoConnectPrinter = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Android M Permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android M onward. The permission request is made
            // after the explanation dialog is dismissed, so the user reads it first.
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("This app needs location access");
                builder.setMessage("Please grant location access so this app can detect beacons.");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                PERMISSION_REQUEST_COARSE_LOCATION);
                    }
                });
                builder.show();
            }
        }

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation_view);

        // hide & show fragments
        // A recreated activity gets its earlier fragments back from the saved state; they are
        // removed, so that only this instance's fragments below are shown.
        for (Fragment fragment : mFragmentManager.getFragments()) {
            mFragmentManager.beginTransaction().remove(fragment).commit();
        }
        mFragmentManager.beginTransaction().add(R.id.frame_layout, mSearchFragment).hide(mSearchFragment).commit();
        mFragmentManager.beginTransaction().add(R.id.frame_layout, mProductFragment).hide(mProductFragment).commit();
        mFragmentManager.beginTransaction().add(R.id.frame_layout, mSettingsFragment).hide(mSettingsFragment).commit();
        // Measure is added last and is the only fragment left unhidden, which matches the initial
        // value of mActiveFragment.
        mFragmentManager.beginTransaction().add(R.id.frame_layout, mMeasureFragment).commit();

        // Every branch hides the current tab and shows the chosen one in a single transaction.
        // Only the measure and search tabs get updateUI when shown. Returning true marks the item
        // as selected.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener(){
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                switch (item.getItemId()) {
                    case R.id.navigation_menu1:
                        transaction.hide(mActiveFragment).show(mMeasureFragment).commit();
                        mMeasureFragment.updateUI();
                        mActiveFragment = mMeasureFragment;
                        break;
                    case R.id.navigation_menu2:
                        transaction.hide(mActiveFragment).show(mSearchFragment).commit();
                        mSearchFragment.updateUI();
                        mActiveFragment = mSearchFragment;
                        break;
                    case R.id.navigation_menu3:
                        transaction.hide(mActiveFragment).show(mProductFragment).commit();
                        mActiveFragment = mProductFragment;
                        break;
                    case R.id.navigation_menu4:
                        transaction.hide(mActiveFragment).show(mSettingsFragment).commit();
                        mActiveFragment = mSettingsFragment;
                        break;
                }
                return true;
            }
        });

     // Settings Info
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // scale connection
        if (mScaleConnector == null) {
            // The third argument is 0 here and 1 for the printer. onActivityResult sends results
            // with tag 0 to the scale and any other tag to the printer.
            mScaleConnector = new Connector(this, mHandler, 0);
            mScaleConnector.setOnDataReceivedEvent(new Connector.DataReceivedListener() {
                @Override
                public void onDataReceived(Object data) {
                    // Only Weight and Battery objects are handled; any other data is ignored. Both
                    // handlers post their UI work themselves.
                    if (data instanceof Weight) {
                        Weight weight = (Weight) data;
                        setWeight(weight.isStabled(), weight.getWeight());
                    } else if (data instanceof Battery) {
                        Battery battery = (Battery) data;
                        setBatteryInfo(battery.getBatteryLevel(), battery.getBatteryType());
                    }
                }
            });
            mScaleConnector.setOnStateReceivedEvent(new Connector.StateReceivedListener() {
                @Override
                public void onStateReceived(COMM_STATE commState) {
                    mScaleCommState = commState;
                    mMeasureFragment.setScaleCommState(commState);
                    // This relies on mPrinterConnector and mPrinterMacAddress, which are assigned
                    // in the printer block further down in onCreate. With an empty saved printer
                    // address, no connection is attempted, but the flag is still cleared.
                    if (mAutoConnectPrinter) {
                        mAutoConnectPrinter = false;
                        if (!mPrinterMacAddress.isEmpty()) {
                            mPrinterConnector.connectBluetoothDevice(getResources().getText(R.string.connect_to_printer).toString(), mPrinterMacAddress);
                        }
                    }
                }
            });

            // An empty default means no scale has been saved yet, so no automatic connection is
            // made.
            mScaleMacAddress = settings.getString(Constants.SCALE_MAC_ADDRESS, "");
            if (!mScaleMacAddress.isEmpty()) {
                mScaleConnector.connectBluetoothLeDevice(getResources().getText(R.string.connect_to_scale).toString(), mScaleMacAddress);
            }
        }

        // printer connection
        if (mPrinterConnector == null) {
            mPrinterConnector = new Connector(this, mHandler, 1);
            mPrinterMacAddress = settings.getString(Constants.PRINTER_MAC_ADDRESS, "");
            mPrinterConnector.setOnStateReceivedEvent(new Connector.StateReceivedListener() {
                @Override
                public void onStateReceived(COMM_STATE commState) {
                    mMeasureFragment.setPrinterCommState(commState);
                }
            });
        }

        // get weight or battery info
        TimerTask weightRequestTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread every 200 ms, starting at once. Ticks 1 to 9 send
                // GET_WEIGHT; on tick 10 the count reaches 10 and resets, and a battery request is
                // sent. That gives one battery request roughly every 2 s. A pending zero or tare
                // skips the count for that tick.
                synchronized (MainActivity.this) {
                    if (mScaleCommState == COMM_STATE.CONNECTED) {
                        if (mCommandType == COMMAND_TYPE.GET_WEIGHT) {
                            if (++mWeightSendCount == 10) {
                                mCommandType = COMMAND_TYPE.GET_BATTERY_STATUS_INFO;
                                mWeightSendCount = 0;
                            }
                        }
                        mScaleConnector.send(mCommandType);
                        // Any one-shot command falls back to weight polling after one send. While
                        // the scale is not connected nothing is sent, so a queued zero or tare
                        // waits for the connection.
                        mCommandType = COMMAND_TYPE.GET_WEIGHT;
                    }
                }
            }
        };
        long delay      = 0L;
        long interval   = 200L;
        mWeightRequestTimer = new Timer();
        mWeightRequestTimer.schedule(weightRequestTask, delay, interval);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The base class hands the answers to requests made by the fragments back to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request is handled. A denial shows an informational dialog and does
        // not ask again.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted");
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, " +
                            "this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // No result intent means nothing was chosen, so nothing is connected.
        if (data == null) {
            return;
        }

        // The tag extra chooses the connector: 0 means the scale, anything else the printer.
        int tag = data.getExtras().getInt("tag");
        switch(requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK) {
                    if (tag == 0) {
                        // The address is stored so that onPause saves it for the automatic
                        // connection on the next launch.
                        mScaleMacAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        mScaleConnector.connectBluetoothLeDevice(data);
                    } else {
                        mPrinterMacAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        mPrinterConnector.connectBluetoothDevice(data);
                    }
                }
                break;
            case REQUEST_ENABLE_BLUETOOTH:
                if (resultCode == Activity.RESULT_OK) {
                    if (tag == 0) {
                        // Once Bluetooth has been turned on, the scan that needed it starts again
                        // for the same device.
                        mScaleConnector.scanBluetoothDevice();
                    } else {
                        mPrinterConnector.scanBluetoothDevice();
                    }
                } else {
                    Log.d(TAG, "Bluetooth is not enabled");
                }
                break;
        }
    }

    // Handler passed to the scale and printer connectors
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onPause() {
        // save info
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only non-empty addresses are written, so an empty field never overwrites an address that
        // was saved earlier. commit writes synchronously before the activity pauses.
        if (mScaleMacAddress != null && !mScaleMacAddress.isEmpty()) {
            editor.putString(Constants.SCALE_MAC_ADDRESS, mScaleMacAddress);
        }
        if (mPrinterMacAddress != null && !mPrinterMacAddress.isEmpty()) {
            editor.putString(Constants.PRINTER_MAC_ADDRESS, mPrinterMacAddress);
        }
        editor.commit();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWeightRequestTimer.cancel();
        mScaleConnector.disconnect();
        mPrinterConnector.disconnect();
        super.onDestroy();
    }

    public void showFullScreen() {

        FragmentTransaction transaction
                = getSupportFragmentManager().beginTransaction();
        mFullScreenWeightFragment.show(transaction, "Main");
    }

    public synchronized void setZero() {
        // This only queues the command; the timer sends it on the next tick while the scale is
        // connected.
        mCommandType = COMMAND_TYPE.SET_ZERO;
    }

    public synchronized void setTare() {
        mCommandType = COMMAND_TYPE.SET_TARE;
    }

    public void setPrint(Weighing weighing) {
        // Every occurrence of each placeholder is replaced. The unit is appended directly to the
        // weight, so 12.5 with the unit "kg" prints as "12.5kg". The date uses the pattern
        // yyyy/MM/dd HH:mm:ss.
        String unit = MyPreferenceManager.getPreferenceStringValue(this, Constants.Preference.WEIGHT_UNIT);
        String printcode = MyPreferenceManager.getPrintForm(this);
        printcode = printcode.replace("{NAME}", weighing.getName());
        printcode = printcode.replace("{MEMO}", weighing.getMemo());
        printcode = printcode.replace("{WEIGHT}", weighing.getWeight()+unit);
        printcode = printcode.replace("{BARCODE}", weighing.getBarcode());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        printcode = printcode.replace("{DATETIME}", sdf.format(weighing.getDate()));

        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        mPrinterConnector.send(printcode.getBytes());
    }

    public void setPrint(String printcode) {
        // Sends the caller's text to the printer as is, with no placeholders replaced.
        mPrinterConnector.send(printcode.getBytes());
    }

    /**
     * Called from the scale listener's thread. The save decision is made here, before the UI work
     * is posted. If the text does not parse as a float, the raw text is still shown, but no save
     * is flagged.
     */
    public void setWeight(boolean isStabled, String weight) {
        boolean saveRequired = false;
        try {
            float fWeight = Float.parseFloat(weight);
            saveRequired = checkSaveRequired(isStabled, fWeight);
        } catch (Exception ignore) {

        }
        final boolean save = saveRequired;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMeasureFragment.setWeight(isStabled, weight, save);
                // The search list is refreshed only when a save happened and the search tab is the
                // visible one.
                if (save && mActiveFragment.equals(mSearchFragment)) {
                    mSearchFragment.updateUI();
                }

                if (!mFullScreenWeightFragment.isHidden()) {
                    mFullScreenWeightFragment.setWeight(isStabled, weight);
                }
            }
        });
    }

    public void setBatteryInfo (int level, String type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMeasureFragment.setBatteryInfo(level, type);
            }
        });
    }

    public void connectScale() {
        // Disconnects first so the new BLE connection attempt starts from a closed state. The
        // resource string is the prompt passed to the connector.
        mScaleConnector.disconnect();
        mScaleConnector.connect(COMM_TYPE.BLUETOOTH_LE, getResources().getText(R.string.connect_to_scale).toString());
    }

    public void connectPrinter() {
        mPrinterConnector.disconnect();
        // Same sequence as connectScale, but over SPP for the printer.
        mPrinterConnector.connect(COMM_TYPE.BLUETOOTH_SPP, getResources().getText(R.string.connect_to_printer).toString());
    }

    // Save on a new stable weight: type 2 always, type 3 only after the scale returned to zero
    private boolean checkSaveRequired(boolean stabled, float weight) {
        // Save types other than 2 and 3 never save. Example trace for type 3: 0 sets mZeroReturn;
        // 5.0 unstable does not save; 5.0 stable saves and clears mZeroReturn; 5.0 stable again
        // does not save, because the previous reading was already stable; 7.0 unstable and then
        // stable does not save without a return to zero. With type 2, that last stable 7.0 would
        // save.
        int saveType = MyPreferenceManager.getPreferenceIntValue(this, Constants.Preference.SAVE_TYPE);
        boolean saveRequired = false;
        if (weight <= 0) {
            mZeroReturn = true;
        } else {
            if (saveType == Constants.SAVE_TYPE_WEIGHT_STABLE || saveType == Constants.SAVE_TYPE_WEIGHT_STABLE_AFTER_ZERO) {
                if (stabled && !mWeightStabled) {
                    if (saveType == Constants.SAVE_TYPE_WEIGHT_STABLE
                            || (saveType == Constants.SAVE_TYPE_WEIGHT_STABLE_AFTER_ZERO && mZeroReturn)) {
                        saveRequired = true;
                        mZeroReturn = false;
                    }
                }
            }
        }
        // Recorded on every reading, including zero ones, so the next call compares against the
        // latest stable flag.
        mWeightStabled = stabled;
        return saveRequired;
    }

    /**
     * Request codes for startActivityForResult results. They are matched in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * This shares the value 1 with REQUEST_CONNECT_DEVICE without conflict, because permission
     * results arrive through onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

}
