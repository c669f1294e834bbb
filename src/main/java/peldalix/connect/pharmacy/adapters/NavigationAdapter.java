/*
 * Feeds a RecyclerView drawer that has one header row showing the pharmacy code, followed by one
 * row per title. Position 0 is the header, and a position p of 1 or more shows mNavTitles[p-1], so
 * the item count is the number of titles plus one. Each ViewHolder is its own click listener and
 * passes clicks, header included, with their position to the listener set through
 * setOnItemClickListener.
 */
package peldalix.connect.pharmacy.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import peldalix.connect.pharmacy.R;

public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

    private String mNavTitles[];
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String mPharmacyCode;
    public MyOnclickListener mItemClickListener;

    public NavigationAdapter(String Titles[], String strPharmacyCode){
        mNavTitles = Titles;
        mPharmacyCode = strPharmacyCode;
    }

    @Override
    public NavigationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        ViewHolder vhHeader = null;

        // Only the two types from getItemViewType reach here; any other value would return null.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row_item, parent, false);
            vhHeader = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header, parent, false);
            vhHeader = new ViewHolder(v, viewType);
        }
        return vhHeader;
    }


    @Override
    public void onBindViewHolder(NavigationAdapter.ViewHolder holder, int position) {

        if(holder.viewHolder == TYPE_ITEM) {
            // Position 1 shows mNavTitles[0], because position 0 is taken by the header.
            holder.tvRow.setText(mNavTitles[position-1]);
        } else {
            holder.tvPharmacyCode.setText(mPharmacyCode);
        }

    }

    @Override
    public int getItemCount() {
        // For example, 5 titles give 6 rows: the header and 5 items.
        return mNavTitles.length+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvRow;
        TextView tvPharmacyCode;
        /**
         * Records the row type so onBindViewHolder knows which TextView exists; for this holder,
         * the other one stays null.
         */
        int viewHolder;

        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            if (ViewType == TYPE_ITEM) {

                tvRow = (TextView) itemView.findViewById(R.id.tvRow);
                viewHolder = TYPE_ITEM;
            } else {

                tvPharmacyCode = (TextView) itemView.findViewById(R.id.tvPharmacyCode);
                viewHolder = TYPE_HEADER;
            }

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                // The position counts the header, so position 3 means mNavTitles[2].
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Until this is set, or when it is set to null, clicks are ignored.
     */
    public void setOnItemClickListener(MyOnclickListener myOnClickListener) {
        this.mItemClickListener = myOnClickListener;
    }

    public interface MyOnclickListener {
        void onItemClick(View v, int position);
    }
}
