/*
 * Adds one product: the code and name typed by the user become a Product stored through DbManager,
 * and then the activity closes. A non-empty name is the only condition for saving; the code may be
 * empty.
 */
package kr.co.fentaro.pblink;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.fentaro.pblink.entity.Product;

public class ProductActivity extends AppCompatActivity {

    public static final String ProductId = "ProductId";

    private EditText mCodeEditText;
    private EditText mNameEditText;
    private Button mSaveButton;
    private ImageButton mCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        mCodeEditText = findViewById(R.id.edittext_product_no);
        mNameEditText = findViewById(R.id.searchview_product_name);

        mSaveButton = findViewById(R.id.button_product_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name closes the screen without saving and without calling setResult, so
                // the caller receives the default RESULT_CANCELED.
                if(!mNameEditText.getText().toString().isEmpty()) {

                    // DB 추가
                    Product product = new Product();
                    product.setProductNo(mCodeEditText.getText().toString());
                    product.setName(mNameEditText.getText().toString());
                    DbManager.get(getBaseContext()).addProduct(product);

                    // RESULT_OK tells the calling screen that a product was added.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        });

        mCloseButton = findViewById(R.id.button_product_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close never sets a result, so it also reports RESULT_CANCELED.
                finish();
            }
        });
    }
}
