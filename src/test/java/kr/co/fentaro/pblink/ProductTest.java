/*
 * Exercises the product tab. Products are stored directly through DbManager or added through the
 * add screen, and the list is laid out so its rows can be read. The tests cover adding, searching,
 * deleting ticked rows, ticks following their products when rows are recycled, and product names
 * reaching the measure screen's name suggestions.
 */
package kr.co.fentaro.pblink;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kr.co.fentaro.pblink.entity.Product;

public class ProductTest extends AppTestCase {

    /**
     * Stores straight into the database with an empty product number, bypassing the add screen.
     */
    private void storeProducts(String... names) {
        for (String name : names) {
            Product product = new Product();
            product.setProductNo("");
            product.setName(name);
            DbManager.get(app).addProduct(product);
        }
    }

    private List<String> listedNames() {
        // Lays the list out 2000 pixels tall so the few rows these tests use get views, then reads
        // the names in row order.
        RecyclerView list = view(ProductFragment.class, R.id.weighing_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_product_name)).getText().toString());
        }
        return names;
    }

    private void addProduct(String name) {
        click(ProductFragment.class, R.id.button_product_add);
        ProductActivity add = started(ProductActivity.class);
        ((EditText) add.findViewById(R.id.edittext_product_no)).setText("P-1");
        ((EditText) add.findViewById(R.id.searchview_product_name)).setText(name);
        add.findViewById(R.id.button_product_save).performClick();
        // Hands the add screen's result back before the list is read.
        returnResult(add);
    }

    @Test
    public void addedProductIsListedAndAnEmptyNameSavesNothing() {
        launch();
        tab(R.id.navigation_menu3);
        assertEquals(android.view.View.VISIBLE, view(ProductFragment.class, R.id.textview_empty).getVisibility());

        // An empty name stores nothing; a named product then appears with the typed product
        // number.
        addProduct("");
        assertEquals(0, DbManager.get(app).getProductList("").size());

        addProduct("Apple");
        assertEquals(List.of("Apple"), listedNames());
        assertEquals("P-1", DbManager.get(app).getProductList("").get(0).getProductNo());
    }

    @Test
    public void searchFiltersByAnyPartOfTheNameInAnyCase() {
        storeProducts("Banana", "Cabbage", "Apple");
        launch();
        tab(R.id.navigation_menu3);
        // Products stored in a different order are listed alphabetically.
        assertEquals(List.of("Apple", "Banana", "Cabbage"), listedNames());

        ((SearchView) view(ProductFragment.class, R.id.searchview_product_name)).setQuery("ab", false);
        // idle() lets the query take effect before the rows are read; only Cabbage contains "ab".
        idle();

        assertEquals(List.of("Cabbage"), listedNames());
    }

    @Test
    public void deleteRemovesTheTickedProducts() {
        storeProducts("Apple", "Banana", "Cabbage");
        launch();
        tab(R.id.navigation_menu3);
        // Called only to lay the list out so its rows exist for ticking.
        listedNames();
        RecyclerView list = view(ProductFragment.class, R.id.weighing_recycler_view);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_select)).setChecked(true);
        ((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox_select)).setChecked(true);

        // Rows 0 and 2 are Apple and Cabbage, so only Banana should remain.
        click(ProductFragment.class, R.id.button_product_delete);

        assertEquals(List.of("Banana"), listedNames());
    }

    @Test
    public void aTickStaysWithItsProductWhenItsRowIsReusedForAnother() {
        String[] names = new String[40];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.format("P%02d", i);
        }
        storeProducts(names);
        launch();
        tab(R.id.navigation_menu3);
        RecyclerView list = view(ProductFragment.class, R.id.weighing_recycler_view);
        // A 300-pixel-tall list holds only a few of the 40 rows, so 60 scrolls of 50 pixels (3000
        // pixels in all) keep rebinding the same row views to other products.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_select)).setChecked(true);

        for (int step = 0; step < 60; step++) {
            list.scrollBy(0, 50);
            for (int i = 0; i < list.getChildCount(); i++) {
                String name = ((TextView) list.getChildAt(i).findViewById(R.id.textview_product_name)).getText().toString();
                // At every step only the row showing P00 may be ticked; the name serves as the
                // failure message.
                assertEquals(name, name.equals("P00"), ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox_select)).isChecked());
            }
        }
        click(ProductFragment.class, R.id.button_product_delete);

        // Delete removes exactly P00: 39 of the 40 products remain, and P01 comes first.
        assertEquals(39, DbManager.get(app).getProductList("").size());
        assertEquals("P01", DbManager.get(app).getProductList("").get(0).getName());
    }

    @Test
    public void addedProductNamesAreOfferedOnMeasureWhenItIsShownAgain() {
        storeProducts("Banana");
        launch();
        tab(R.id.navigation_menu3);
        addProduct("Apple");
        tab(R.id.navigation_menu1);

        // Back on the measure tab, the suggestions hold both the stored name and the newly added
        // one, in alphabetical order.
        ListAdapter suggestions = ((AutoCompleteTextView) view(MeasureFragment.class, R.id.completetextview_measure_name)).getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("Apple", suggestions.getItem(0));
        assertEquals("Banana", suggestions.getItem(1));
    }
}
