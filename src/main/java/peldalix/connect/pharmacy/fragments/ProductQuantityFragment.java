/*
 * Lists the quantity options for the product code held in Constants. It reuses the
 * fragment_product layout and its lvProduct list. onCreateView sets up the view and database
 * helper, then onActivityCreated queries SQLiteDBHelper and binds the rows through
 * ProductQuantityAdapter with the item_product row layout.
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
import peldalix.connect.pharmacy.adapters.ProductQuantityAdapter;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.ProductQuantityTable;
import peldalix.connect.pharmacy.utils.Constants;

public class ProductQuantityFragment extends Fragment {
    private SQLiteDBHelper db;
    private ListView lvProduct;
    private List<ProductQuantityTable> listProductQuantity;
    private ProductQuantityAdapter adapter;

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
        // Runs after onCreateView so lvProduct and db are already set when the query binds.
        getProductQuantity();
    }

    private void getProductQuantity() {
        // Reads Constants.PRODUCT_CODE when called, so the quantities match whatever that static
        // field holds at this point.
        listProductQuantity = db.getProductQuantity(Constants.PRODUCT_CODE);
        adapter = new ProductQuantityAdapter(getActivity(), R.layout.item_product, listProductQuantity);
        lvProduct.setAdapter(adapter);
    }
}
