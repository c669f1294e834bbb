/*
 * Lists the products for the manufacturer code held in Constants. onCreateView inflates the layout
 * and sets up the database helper and ListView. onActivityCreated then queries SQLiteDBHelper and
 * binds the rows through ProductAdapter using the item_product row layout.
 */
package peldalix.connect.pharmacy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.adapters.ProductAdapter;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.ProductTable;
import peldalix.connect.pharmacy.utils.Constants;

public class ProductFragment extends Fragment {
    private SQLiteDBHelper db;
    private ListView lvProduct;
    private List<ProductTable> listProduct;
    private ProductAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_product, null);

        db = new SQLiteDBHelper(getActivity());

        lvProduct = (ListView) v.findViewById(R.id.lvProduct);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onCreateView, because getProduct needs both lvProduct and db to be set.
        getProduct();
    }

    private void getProduct() {
        // Reads Constants.MANUFACTURER_CODE when called, so the list reflects whatever that static
        // field holds at this point.
        listProduct = db.getProduct(Constants.MANUFACTURER_CODE);
        adapter = new ProductAdapter(getActivity(), R.layout.item_product, listProduct);
        lvProduct.setAdapter(adapter);
    }
}
