/*
 * Shows the products stored through DbManager as a checkable list, filtered by the name typed into
 * the search view, with one button that opens ProductActivity to add a product and another that
 * deletes every ticked product. updateUI is the only refresh path: it queries DbManager with a
 * keyword, swaps in a new adapter and switches between the list and the empty message. It runs
 * when the view is created, on every search text change, after a delete, and when ProductActivity
 * returns RESULT_OK. Checkbox listeners set while binding rows fill mCheckedList, which the delete
 * button then reads.
 */
package kr.co.fentaro.pblink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.fentaro.pblink.entity.Product;

public class ProductFragment extends Fragment {

    private RecyclerView mProductRecyclerView;
    private TextView mEmptyMessageTextView;
    private ProductAdapter mAdapter;
    private SearchView mNameSearchView;
    private ImageButton mAddButton;
    private ImageButton mDeleteButton;

    /**
     * Holds the ids of ticked products. The listener attached in onBindViewHolder adds an id when
     * its box is checked and removes one occurrence when it is unchecked.
     */
    private List<String> mCheckedList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        mProductRecyclerView = view.findViewById(R.id.weighing_recycler_view);
        mProductRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmptyMessageTextView = view.findViewById(R.id.textview_empty);
        mNameSearchView = view.findViewById(R.id.searchview_product_name);
        mNameSearchView.setOnQueryTextListener(queryTextListener);
        mAddButton = view.findViewById(R.id.button_product_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start ProductActivity to add
                Intent intent = new Intent(v.getContext(), ProductActivity.class);
                // The add path always sends a ProductId of 0. Request code 1 routes the result to
                // onActivityResult, which reloads the list only on RESULT_OK.
                intent.putExtra(ProductActivity.ProductId, 0);
                startActivityForResult(intent, 1);
            }
        });
        mDeleteButton = view.findViewById(R.id.button_product_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the ticked ids one by one through DbManager, forgets them, then reloads.
                // When nothing is ticked, the click does nothing.
                if(mCheckedList.size() > 0) {
                    for(int i = 0; i < mCheckedList.size(); i++) {
                        DbManager.get(getContext()).deleteProduct(mCheckedList.get(i));
                    }
                    mCheckedList.clear();
                    // The reload uses an empty keyword, so it ignores any text still in the search
                    // view.
                    updateUI("");
                }
            }
        });

        // The first load runs with an empty keyword, which is the same call the delete and add
        // paths use for an unfiltered reload.
        updateUI("");

        return view;
    }

    /**
     * Re-queries on every keystroke. Typing "ap" runs updateUI("a") and then updateUI("ap").
     * Submit adds nothing because the list is already current, and both methods return false to
     * leave the default SearchView handling in place.
     */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            updateUI(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed add leaves the current list and its filter untouched.
        if (resultCode != Activity.RESULT_OK)
            return;

        updateUI("");
    }

    public void updateUI(String nameKeyword) {
        List<Product> productList = DbManager.get(getActivity()).getProductList(nameKeyword);
        // A new adapter is built on every call rather than updating the old one. That is why the
        // delete and search paths only need to call this method.
        mAdapter = new ProductAdapter(productList);
        mProductRecyclerView.setAdapter(mAdapter);

        // An empty result hides the RecyclerView and shows the empty message, and a non-empty
        // result does the reverse, so exactly one of the two is visible after each call.
        if(productList.isEmpty()) {
            mProductRecyclerView.setVisibility(View.GONE);
            mEmptyMessageTextView.setVisibility(View.VISIBLE);
        }
        else {
            mProductRecyclerView.setVisibility(View.VISIBLE);
            mEmptyMessageTextView.setVisibility(View.GONE);
        }
    }

    private class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {
        private List<Product> mProductList;

        public ProductAdapter(List<Product> productList) {
            // Keeps the list it is given without copying it, so getItemCount and onBindViewHolder
            // both read that same list.
            mProductList = productList;
        }

        @Override
        public ProductHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_product, viewGroup, false);
            return new ProductHolder(view);
        }

        @Override
        public void onBindViewHolder(ProductHolder holder, int i) {
            final Product product = mProductList.get(i);
            holder.bindProduct(product);
            // The id is captured for each bind, so a recycled holder's listener is replaced and
            // always refers to the product it currently shows. The box is set to that product's
            // tick before the new listener is attached, so the old one does not see the change.
            final String selectId = product.getId();
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(mCheckedList.contains(selectId));
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                        mCheckedList.add(selectId);
                    else
                        mCheckedList.remove(selectId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mProductList.size();
        }
    }

    /**
     * Row view holder for ProductAdapter. It keeps the bound Product plus the name and checkbox
     * views, and onBindViewHolder attaches the checkbox listener to it.
     */
    private class ProductHolder extends RecyclerView.ViewHolder
    {
        private Product mProduct;
        private TextView mNameTextView;
        private CheckBox mCheckBox;

        public ProductHolder(View itemView) {
            super(itemView);

            mNameTextView = itemView.findViewById(R.id.textview_product_name);
            mCheckBox = itemView.findViewById(R.id.checkbox_select);
        }

        public void bindProduct(Product product) {
            mProduct = product;

            mNameTextView.setText(product.getName());
        }
    }
}
