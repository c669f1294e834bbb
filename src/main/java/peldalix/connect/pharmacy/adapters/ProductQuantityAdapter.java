/*
 * Lists the quantity options of a product by their description. Tapping one stores that
 * description and a code made by joining the product code and the quantity into static Constants
 * fields. It then replaces the content of flContainer with PrescriptionFragment on the back stack.
 * Rows reuse a tagged ViewHolder the same way the other list adapters here do.
 */
package peldalix.connect.pharmacy.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.database.models.ProductQuantityTable;
import peldalix.connect.pharmacy.fragments.PrescriptionFragment;
import peldalix.connect.pharmacy.utils.Constants;

public class ProductQuantityAdapter extends ArrayAdapter<ProductQuantityTable> {

    private LayoutInflater inflater;
    private FragmentActivity context;

    private int resource;
    private List<ProductQuantityTable> items;

    public static class ViewHolder {
        RelativeLayout rlProduct;
        TextView tvProduct;
    }

    public ProductQuantityAdapter(FragmentActivity context, int resource, List<ProductQuantityTable> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Reuse only when the recycled view carries a holder; otherwise a fresh row is inflated.
        if (convertView != null && convertView.getTag() != null) {

            holder = (ViewHolder) convertView.getTag();
        } else {

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false; the ListView attaches the row it gets back.
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.rlProduct = (RelativeLayout) convertView.findViewById(R.id.rlProduct);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tvProduct);

            convertView.setTag(holder);
        }

        // A position outside items throws IndexOutOfBoundsException, since nothing here catches
        // it.
        final ProductQuantityTable m = items.get(position);

        holder.tvProduct.setText(m.getDescription());

        // A fresh listener on each bind, so a recycled row acts on the option it now displays.
        holder.rlProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Constants.SELECTED_PRODUCT_QUANTITY = m.getDescription();
                // If getProductCode returns a String, + concatenates, so code "ABC" with quantity
                // 10 gives "ABC10"; if both were numbers, + would add them.
                Constants.PRODUCT_QUANTITY_CODE = m.getProductCode() + m.getQuantity();

                Fragment fragment = new PrescriptionFragment();
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                // Back-stack entry lets Back return to this quantity list.
                fragmentManager.beginTransaction().replace(R.id.flContainer, fragment).addToBackStack(Constants.FRAGMENT_BACKSTACK).commit();
            }
        });
        return convertView;
    }
}
