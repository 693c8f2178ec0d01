/*
 * STAND-IN for the camera barcode capture activity of the vision sample code, which no registry
 * serves; the camera is a device. It shows a text field and a button instead of a camera preview:
 * the button returns CommonStatusCodes.SUCCESS with a real Barcode under "Barcode" whose
 * displayValue and rawValue are the typed text. Back returns nothing. The AutoFocus and UseFlash
 * extras are accepted and have no camera to act on.
 */
package com.google.android.gms.samples.vision.barcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeCaptureActivity extends AppCompatActivity {

    public static final String BarcodeObject = "Barcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EditText codeEditText = new EditText(this);
        codeEditText.setHint(kr.co.fentaro.pblink.R.string.barcode);

        Button returnButton = new Button(this);
        returnButton.setText(kr.co.fentaro.pblink.R.string.scan_barcode);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Barcode barcode = new Barcode();
                barcode.displayValue = codeEditText.getText().toString();
                barcode.rawValue = barcode.displayValue;

                Intent data = new Intent();
                data.putExtra(BarcodeObject, barcode);
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(codeEditText);
        layout.addView(returnButton);
        setContentView(layout);
    }
}
