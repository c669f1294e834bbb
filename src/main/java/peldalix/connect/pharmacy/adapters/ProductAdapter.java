/*
 * Lists product names and, on tap, writes the product's name and code into static Constants
 * fields. It then replaces the content of flContainer with ProductQuantityFragment and adds the
 * change to the back stack. Row views are recycled through a ViewHolder stored as each view's tag.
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
import peldalix.connect.pharmacy.database.models.ProductTable;
import peldalix.connect.pharmacy.fragments.ProductQuantityFragment;
import peldalix.connect.pharmacy.utils.Constants;

public class ProductAdapter extends ArrayAdapter<ProductTable> {

    private LayoutInflater inflater;
    private FragmentActivity context;

    private int resource;
    private List<ProductTable> items;

    public static class ViewHolder {
        RelativeLayout rlProduct;
        TextView tvProduct;
    }

    public ProductAdapter(FragmentActivity context, int resource, List<ProductTable> items) {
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

        // A recycled view without a holder tag is inflated again instead of reused.
        if (convertView != null && convertView.getTag() != null) {

            holder = (ViewHolder) convertView.getTag();

        } else {

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent for layout params but not attached, because the ListView
            // adds the row itself.
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.rlProduct = (RelativeLayout) convertView.findViewById(R.id.rlProduct);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tvProduct);

            convertView.setTag(holder);
        }

        // No bounds handling: a position outside items throws IndexOutOfBoundsException.
        final ProductTable m = items.get(position);

        holder.tvProduct.setText(m.getName());

        // Rebound on each call so the listener always captures the product this row currently
        // shows.
        holder.rlProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the fragment is created so both values are in place when it is
                // committed.
                Constants.SELECTED_PRODUCT = m.getName();
                Constants.PRODUCT_CODE = m.getCode();

                Fragment fragment = new ProductQuantityFragment();
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                // Back-stack entry lets Back return to the product list.
                fragmentManager.beginTransaction().replace(R.id.flContainer, fragment).addToBackStack(Constants.FRAGMENT_BACKSTACK).commit();
            }
        });
        return convertView;
    }
}
