/*
 * Drives the measuring screen: it shows the weight, unit and battery state that MainActivity
 * pushes in, collects a name, memo and barcode from the user, and turns the current screen into a
 * Weighing. That Weighing is either saved through DbManager or handed back to MainActivity for
 * printing. The zero, tare, scale and printer buttons only vibrate and forward to MainActivity, so
 * the fragment must be hosted by a MainActivity. setWeight can trigger a save, and saveData can
 * trigger a print when print_on_save is on, so one reading may go straight to the printer.
 * updateUI re-reads preferences and products and needs the views bound first.
 */
package kr.co.fentaro.pblink;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.samples.vision.barcodereader.BarcodeCaptureActivity;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Date;

import kr.co.fentaro.pblink.comm.Constants;
import kr.co.fentaro.pblink.entity.Weighing;

public class MeasureFragment extends Fragment {

    private EditText mMemoEditText;
    private EditText mBarcodeEditText;
    private AutoCompleteTextView mNameCompleteTextView;

    private TextView mWeightTextView;
    private TextView mUnitTextView;

    private TextView mBatteryLevelTextView;
    private ImageView mBatteryLevelImageView;

    private Button mClearButton;
    private Button mSaveButton;
    private ImageButton mBarcodeButton;

    private ImageButton mTareButton;
    private ImageButton mZeroButton;

    private ImageButton mPrintButton;

    private ImageButton mBluetoothScaleButton;
    private ImageButton mBluetoothPrinterButton;

    /**
     * Shared by every button handler for short haptic feedback; vibrate takes milliseconds, 100
     * for save and 50 for the other buttons.
     */
    private Vibrator mVibrator;

    /**
     * Handle returned by SoundPool.load for the beep; play uses it after a successful barcode
     * scan.
     */
    private int mSoundId;
    private SoundPool mSoundPool;

    /**
     * Refreshed from the save_type preference in updateUI; when it is 1, a successful scan saves
     * the record at once, otherwise saving waits for the save button.
     */
    private int mSaveType = kr.co.fentaro.pblink.Constants.SAVE_TYPE_MANUAL;  // 0: manual save, 1: auto save

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the Fragment attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_measure, container, false);

        // 진동 초기화
        mVibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // 텍스트 필드 초기화
        mNameCompleteTextView = view.findViewById(R.id.completetextview_measure_name);
        mMemoEditText = view.findViewById(R.id.edittext_measure_memo);
        mBarcodeEditText = view.findViewById(R.id.edittext_measure_barcode);

        mWeightTextView = view.findViewById(R.id.textview_measure_weight);
        mUnitTextView = view.findViewById(R.id.textview_measure_unit);

        mBatteryLevelTextView = view.findViewById(R.id.textView_measure_battery);
        mBatteryLevelImageView = view.findViewById(R.id.imageview_battery);

        // Placeholder shown until setWeight delivers the first reading; it does not parse as a
        // number, so saving before any reading ends in the weight_low toast.
        mWeightTextView.setText("-------");

        // 측정 화면 Clear 버튼
        mClearButton = view.findViewById(R.id.button_measure_clear);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the three text inputs are cleared; the weight display and the connection
                // icons are left as they are.
                mNameCompleteTextView.setText("");
                mMemoEditText.setText("");
                mBarcodeEditText.setText("");
            }
        });

        // 측정값 저장 버튼 (db에 저장)
        mSaveButton = view.findViewById(R.id.button_measure_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mVibrator.vibrate(100);

                // saveData checks the weight itself, so the vibration happens even when nothing
                // ends up saved.
                saveData();
            }
        });

        // 측정 화면 barcode scan 버튼
        mBarcodeButton = view.findViewById(R.id.button_measure_barcode);
        mBarcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // BarcodeCaptureActivity를 사용하여 barcode scan
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                // Extras read by BarcodeCaptureActivity: autofocus on, flash off.
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);

                // RC_BARCODE_CAPTURE is the request code that onActivityResult matches to pick up
                // this scan's result.
                startActivityForResult(intent, Constants.RC_BARCODE_CAPTURE);
            }
        });

        // 측정 화면 zero 버튼
        mZeroButton = view.findViewById(R.id.button_measure_zero);
        mZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVibrator.vibrate(50);
                ((MainActivity)getActivity()).setZero();
            }
        });

        // 측정 화면 tare 버튼
        mTareButton = view.findViewById(R.id.button_measure_tare);
        mTareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVibrator.vibrate(50);
                ((MainActivity)getActivity()).setTare();
            }
        });

        // 측정 화면 인쇄 버튼
        mPrintButton = view.findViewById(R.id.button_measure_print);
        mPrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVibrator.vibrate(50);
                print();
            }
        });

        // 블루투스 저울 연결 버튼
        mBluetoothScaleButton = view.findViewById(R.id.button_bluetooth_scale);
        // 블루투스 프린터 연결 버튼
        mBluetoothPrinterButton = view.findViewById(R.id.button_bluetooth_printer);

        mBluetoothScaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVibrator.vibrate(50);
                ((MainActivity)getActivity()).connectScale();
            }
        });

        mBluetoothPrinterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVibrator.vibrate(50);
                ((MainActivity)getActivity()).connectPrinter();
            }
        });

        // SoundPool.Builder and AudioAttributes exist only from API 21; older devices use the
        // deprecated constructor with the same limit of 8 streams on the notification stream.
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(8)
                    .build();
        } else {
            mSoundPool = new SoundPool(8, AudioManager.STREAM_NOTIFICATION, 0);
        }

        // load is asynchronous; a play call made before loading has finished produces no sound.
        mSoundId = mSoundPool.load(getContext(), R.raw.scanner_beep, 1);

        // Tapping the weight display asks MainActivity to show it full screen.
        mWeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showFullScreen();
            }
        });

        // Called last because it writes into mUnitTextView and mNameCompleteTextView, which are
        // only bound above.
        updateUI();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The sound pool is made with each view in onCreateView, so it is released with it.
        mSoundPool.release();
        super.onDestroyView();
    }

    /**
     * barcode capture 액티비티로부터 scan 결과를 받기 위해 사용
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results for the scan request are handled; a cancelled scan or a null Intent leaves
        // the barcode field unchanged.
        if(requestCode == Constants.RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The scanned Barcode comes back as a Parcelable under the key "Barcode", and
                    // its displayValue is what fills the field.
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    mVibrator.vibrate(50);
                    mBarcodeEditText.setText(barcode.displayValue);
                    // Plays the loaded beep at full left and right volume, priority 0, no loop,
                    // normal rate.
                    mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);

                    // Auto-save mode: the record is written right after the barcode is filled in,
                    // using whatever weight is displayed at that moment.
                    if(mSaveType == kr.co.fentaro.pblink.Constants.SAVE_TYPE_BARCODE) {
                        saveData();
                    }
                }

            }
        }
    }

    /**
     * UI 갱신
     */
    public void updateUI() {

        // 저장 방식 update
        mSaveType = MyPreferenceManager.getPreferenceIntValue(getContext(),
                kr.co.fentaro.pblink.Constants.Preference.SAVE_TYPE);

        // 무게 단위 update
        String weightUnit = MyPreferenceManager.getPreferenceStringValue(getContext(),
                kr.co.fentaro.pblink.Constants.Preference.WEIGHT_UNIT);
        // The unit is only shown beside the weight; the Weighing built later keeps just the weight
        // text.
        mUnitTextView.setText(weightUnit);

        // auto complete update
        String[] products;
        // Product names from the database become the suggestions for the name field, so products
        // added later appear only after updateUI runs again.
        products = DbManager.get(getActivity()).getProductListStringArray();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, products);
        mNameCompleteTextView.setAdapter(adapter);
    }

    /**
     * Takes each reading: the text is shown as given, black when bStable is true and gray
     * otherwise. When bSave is true it calls saveData, so the reading is stored first, and it is
     * printed only if print_on_save is enabled.
     */
    public void setWeight(boolean bStable, String weight, boolean bSave) {
        mWeightTextView.setText(weight);

        if(bStable) {
            mWeightTextView.setTextColor(Color.BLACK);
        } else {
            mWeightTextView.setTextColor(Color.GRAY);
        }

        if(bSave) {
            saveData();
        }
    }

    /**
     * Shows the level with a percent sign and picks a drawable by range: 100, 90–99, 80–89, 60–79,
     * 50–59, 30–49 and 0–29. The charging variant is used when status equals "AD"; for example,
     * level 85 with "AD" selects ic_battery_charging_80_24dp. A level above 100 or below 0 matches
     * no branch and keeps the previous image. status must be non-null, since equals is called on
     * it.
     */
    public void setBatteryInfo(int level, String status) {

        mBatteryLevelTextView.setText(level + "%");

        if(level == 100) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_full_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_full_24dp);
            }
        }

        else if(level >= 90 && level < 100) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_90_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_90_24dp);
            }
        }

        else if(level >= 80 && level < 90) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_80_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_80_24dp);
            }
        }

        else if(level >= 60 && level < 80) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_60_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_60_24dp);
            }
        }

        else if(level >= 50 && level < 60) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_50_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_50_24dp);
            }
        }

        else if(level >= 30 && level < 50) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_30_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_30_24dp);
            }
        }

        else if(level >= 0 && level < 30) {
            if(status.equals("AD")) {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_charging_20_24dp);
            } else {
                mBatteryLevelImageView.setImageResource(R.drawable.ic_battery_20_24dp);
            }
        }
    }

    /**
     * Posts the icon change to the UI thread, so it may be called from any thread, but
     * getActivity() must be non-null then, meaning the fragment must be attached. Only CONNECTED
     * and DISCONNECTED change the icon; any other state keeps the current one.
     */
    public void setScaleCommState(Constants.COMM_STATE commState) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (commState) {
                    case CONNECTED:
                        mBluetoothScaleButton.setImageResource(R.drawable.ic_weight_scale_black_24dp);
                        break;

                    case DISCONNECTED:
                        mBluetoothScaleButton.setImageResource(R.drawable.ic_weight_scale_disconnected_gray_24dp);
                        break;
                }
            }
        });
    }

    /**
     * Same pattern as setScaleCommState, applied to the printer button.
     */
    public void setPrinterCommState(Constants.COMM_STATE commState) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (commState) {
                    case CONNECTED:
                        mBluetoothPrinterButton.setImageResource(R.drawable.ic_print_black_24dp);
                        break;

                    case DISCONNECTED:
                        mBluetoothPrinterButton.setImageResource(R.drawable.ic_print_disconnected_gray_24dp);
                        break;
                }
            }
        });
    }

    /**
     * 현재 화면 셋팅을 weighing entity로 반환
     */
    private Weighing getCurrentWeighing() {
        // Snapshot of the screen at call time: the date is the current time, and the weight is the
        // displayed text, not a parsed number.
        Weighing weighing = new Weighing();

        weighing.setDate(new Date());
        weighing.setName(mNameCompleteTextView.getText().toString());
        weighing.setMemo(mMemoEditText.getText().toString());
        weighing.setBarcode(mBarcodeEditText.getText().toString());
        weighing.setWeight(mWeightTextView.getText().toString());

        return weighing;
    }

    /**
     * 현재 화면 셋팅을 프린터로 출력
     *
     */
    private void print() {
        // Builds a fresh snapshot each time, so the printout carries the current time and the
        // current field contents.
        Weighing weighing = getCurrentWeighing();
        ((MainActivity)getActivity()).setPrint(weighing);
    }

    /**
     * Saves only when the displayed weight parses to a number greater than zero. For example,
     * "12.50" is saved, while "0.00", "-1.2" or the initial "-------" lead to the weight_low
     * toast. A parse failure is swallowed and leaves nWeight at 0, which takes the same branch.
     */
    private void saveData() {

        double nWeight = 0;
        try {
            nWeight = Double.parseDouble(mWeightTextView.getText().toString());
        } catch (Exception e) {

        }

        if(nWeight > 0) {
            // The stored record is a new snapshot that keeps the weight as unparsed text.
            DbManager.get(getActivity()).addWeighing(getCurrentWeighing());

            Toast.makeText(getContext(), R.string.save_complete, Toast.LENGTH_SHORT).show();

            // A print follows a save only when print_on_save is true; the lookup gives false when
            // the key is absent.
            boolean bPrint = MyPreferenceManager.getPreferenceBooleanValue(getContext(),
                    kr.co.fentaro.pblink.Constants.Preference.PRINT_ON_SAVE);
            if(bPrint) {
                print();
            }
        } else {
            Toast.makeText(getContext(), R.string.weight_low, Toast.LENGTH_SHORT).show();
        }
    }
}
