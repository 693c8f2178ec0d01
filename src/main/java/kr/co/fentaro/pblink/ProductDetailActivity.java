/*
 * Shows one stored Weighing passed in the launching Intent and offers to delete or reprint it. The
 * record arrives as a Serializable extra and must be present, since every field is read from it
 * right away. Delete removes it through DbManager by id and returns RESULT_OK. Reprint hands the
 * stored record to MainActivity.
 */
package kr.co.fentaro.pblink;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;

import kr.co.fentaro.pblink.entity.Weighing;

public class ProductDetailActivity extends AppCompatActivity {

    private Weighing mWeighing;

    private TextView mNameTextView;
    private TextView mMemoTextView;
    private TextView mDateTextView;
    private TextView mBarcodeTextView;
    private TextView mWeightTextView;

    private ImageButton mCloseButton;
    private Button mDeleteButton;
    private Button mRePrintButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // The extra key must match the one used by the screen that starts this activity.
        mWeighing = (Weighing)getIntent().getSerializableExtra(SearchFragment.EXTRA_WEIGHING);

        mNameTextView = findViewById(R.id.textview_product_detail_name);
        mNameTextView.setText(mWeighing.getName());

        mMemoTextView = findViewById(R.id.textview_product_detail_memo);
        mMemoTextView.setText(mWeighing.getMemo());

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        // Date and time are formatted separately in the default locale, as a long date and a
        // medium time, then joined with one space.
        String datetime = dateFormat.format(mWeighing.getDate()) + " " + timeFormat.format(mWeighing.getDate());

        mDateTextView = findViewById(R.id.textview_product_detail_date);
        mDateTextView.setText(datetime);

        mBarcodeTextView = findViewById(R.id.textview_product_detail_barcode);
        mBarcodeTextView.setText(mWeighing.getBarcode());

        String weightUnit = MyPreferenceManager.getPreferenceStringValue(this, Constants.Preference.WEIGHT_UNIT);

        mWeightTextView = findViewById(R.id.textview_product_detail_weight);
        // The unit comes from the current weight_unit setting, not from the record, and is
        // appended with no space; for example, weight "12.50" and unit "kg" show "12.50kg".
        mWeightTextView.setText(mWeighing.getWeight() + weightUnit);

        mCloseButton = findViewById(R.id.button_product_detail_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDeleteButton = findViewById(R.id.button_product_detail_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is turned into its string form because deleteWeighing is given a String.
                String id = mWeighing.getId().toString();
                DbManager.get(getBaseContext()).deleteWeighing(id);

                // Returning RESULT_OK tells the caller that the record is gone.
                setResult(RESULT_OK);
                finish();
            }
        });

        mRePrintButton = findViewById(R.id.button_product_detail_print);
        // Uses the static MainActivity.mContext and the Weighing overload of setPrint, passing the
        // record as stored, with its saved date, rather than a fresh snapshot.
        mRePrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)MainActivity.mContext).setPrint(mWeighing);
            }
        });
    }
}
