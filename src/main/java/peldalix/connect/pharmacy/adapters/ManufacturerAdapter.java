/*
 * Binds manufacturer rows to a list: each row shows an image that Universal Image Loader loads
 * from the manufacturer's image reference, plus the manufacturer's description. Tapping a row
 * checks the description first. The "COMING BACK SOON" value opens a dialog with nothing else to
 * do. Any other manufacturer has its name and code written into static fields on Constants, and
 * then ProductFragment replaces the content of flContainer. Row views are recycled through a
 * ViewHolder kept in each view's tag.
 */
package peldalix.connect.pharmacy.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.database.models.ManufacturerTable;
import peldalix.connect.pharmacy.dialogs.DismissDialog;
import peldalix.connect.pharmacy.fragments.ProductFragment;
import peldalix.connect.pharmacy.utils.Constants;

public class ManufacturerAdapter extends ArrayAdapter<ManufacturerTable> {

    private LayoutInflater inflater;
    private FragmentActivity context;

    private int resource;
    /**
     * The same list given to super; getCount reads its size directly, so adding to or removing
     * from it changes the row count.
     */
    private List<ManufacturerTable> items;

    /**
     * Caches the findViewById results for one row, so a recycled row skips the view lookups.
     */
    public static class ViewHolder {
        RelativeLayout rlManufacturer;
        ImageView ivManufacturer;
        TextView tvDescription;
    }

    public ManufacturerAdapter(FragmentActivity context, int resource, List<ManufacturerTable> items) {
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
        // A recycled view without a tag is treated like no view and a new row is inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView attaches the returned row itself, while
            // parent still supplies the layout params.
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.rlManufacturer = (RelativeLayout) convertView.findViewById(R.id.rlManufacturer);
            holder.ivManufacturer = (ImageView) convertView.findViewById(R.id.ivManufacturer);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);

            convertView.setTag(holder);
        }
        // If position is past the end of items, the error is only logged and the row comes back
        // unchanged, still showing whatever a recycled view held.
        try {
            final ManufacturerTable m = items.get(position);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(m.getImage(), holder.ivManufacturer);
            holder.tvDescription.setText(m.getDescription());

            // A new listener is set on every bind, so a recycled row opens the manufacturer it now
            // shows, not the one it showed before.
            holder.rlManufacturer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exact, case-sensitive match on the description; a null description would
                    // throw NullPointerException here.
                    if (m.getDescription().equals("COMING BACK SOON")) {
                        DismissDialog.getDismissDialog(context, context.getString(R.string.app_name), context.getResources().getString(R.string.phrases_coming_soon), context.getResources().getString(R.string.ok), true, new DismissDialog.AlertDialogService() {
                            @Override
                            public void PositiveMethod(DialogInterface dialog, int id) {
                                //DO NOTHING
                            }
                        });
                    } else {
                        // Both values are stored before the fragment is created and committed.
                        Constants.SELECTED_MANUFACTURER = m.getName();
                        Constants.MANUFACTURER_CODE = m.getManufacturerCode();

                        Fragment fragment = new ProductFragment();
                        FragmentManager fragmentManager = context.getSupportFragmentManager();
                        // Adding to the back stack lets Back return to this manufacturer list.
                        fragmentManager.beginTransaction().replace(R.id.flContainer, fragment).addToBackStack(Constants.FRAGMENT_BACKSTACK).commit();
                    }
                }
            });
        } catch(IndexOutOfBoundsException e) {
            Log.e("CONNECT PHARMACY", " || MANUFACTURER ADAPTER || ", e);
        }
        return convertView;
    }
}
