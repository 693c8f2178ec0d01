/*
 * Edits the stored print form. The text from MyPreferenceManager.getPrintForm is loaded into an
 * editor, and the save button writes it back under print_code. The help button shows a dialog, and
 * the test button sends the edited text to MainActivity for printing. Test printing uses the
 * current editor text, so a form can be tried before it is saved.
 */
package kr.co.fentaro.pblink;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class PrintActivity extends AppCompatActivity {

    private EditText mPrintFormEditText;
    private Button mPrintTestButton;

    private ImageButton mSaveButton;
    private ImageButton mHelpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        // Yields the built-in template when no form has been saved yet.
        String printCode = MyPreferenceManager.getPrintForm(getBaseContext());

        mPrintFormEditText = findViewById(R.id.edittext_print_zpl);
        mPrintFormEditText.setText(printCode);

        mSaveButton = findViewById(R.id.button_print_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the text exactly as typed; nothing checks its contents before it replaces
                // the stored form.
                MyPreferenceManager.setPrintForm(getBaseContext(), mPrintFormEditText.getText().toString());
                Toast.makeText(getBaseContext(), R.string.save_complete, Toast.LENGTH_SHORT).show();
            }
        });

        mHelpButton = findViewById(R.id.button_print_help);

        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PrintActivity.this);

                builder.setTitle(getResources().getString(R.string.print_help_title));
                builder.setMessage(getResources().getString(R.string.print_help));

                // The dialog's only button is a negative one that just dismisses it.
                builder.setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        mPrintTestButton = findViewById(R.id.button_print_test);
        // Reaches MainActivity through its static mContext field and casts it, so that field must
        // hold a MainActivity when the button is tapped. The raw form text goes to the String
        // overload of setPrint.
        mPrintTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)MainActivity.mContext).setPrint(mPrintFormEditText.getText().toString());
            }
        });
    }
}
