/*
 * Renders the shared NavItemModel list as RecyclerView rows and forwards row taps to a single
 * OnNavItemClickListener. Row count and row content both come from the NavItemModel singleton, so
 * that list must be filled, for example by populateNavDataList, before rows are bound. Each
 * inflated row view carries its ViewHolder as its tag. This lets the adapter itself act as the one
 * click handler for every row and find which holder, and so which NavItemData, was tapped.
 */
package org.lanvalio.chaaps.util.navDrawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.doctome.telemed.R;

public class LeftNavigationItemAdapter extends RecyclerView.Adapter<LeftNavigationItemAdapter.ViewHolder>
implements View.OnClickListener
{
    private OnNavItemClickListener mOnNavItemClickListener;
    public LeftNavigationItemAdapter()
    {

    }

    /**
     * Recovers the tapped row through the tag set in onCreateViewHolder; taps that arrive before a
     * listener is registered are dropped.
     */
    @Override
    public void onClick(View view) {

        ViewHolder vh = (ViewHolder)view.getTag();
        if(vh != null && mOnNavItemClickListener != null){
            mOnNavItemClickListener.passNevItemClick(vh);
        }


    }

    /**
     * Holds the views found by id in nav_item_row, plus the NavItemData last bound to the row,
     * which the click listener reads to know the entry.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public NavItemData navItemData;
        TextView textView;
        ImageView imageView;
        TextView navBadgeView ;

        Switch navSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView =	(TextView) itemView.findViewById(R.id.navRowText);
            navBadgeView =	(TextView) itemView.findViewById(R.id.navBadgeTextView);
                    imageView =	(ImageView) itemView.findViewById(R.id.navRowIcon);
            navSwitch = (Switch)itemView.findViewById(R.id.switch_nav) ;
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops click
     * forwarding.
     */
    public void setOnNavItemClickListener(OnNavItemClickListener listener)
    {
        mOnNavItemClickListener = listener ;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nav_item_row, parent, false);

        ViewHolder vh = null ;

        if(view != null)
        {
            vh = new ViewHolder(view);
            // The tag links the view back to its holder so onClick can find it.
            view.setTag(vh);
            view.setOnClickListener(this);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        // Reads by adapter position, so the index must be inside the singleton list; a null entry
        // leaves the recycled row showing its previous content.
        NavItemData data = NavItemModel.getInstance().navDataList.get(i);
        if(data != null) {
            holder.navItemData = data;
            holder.textView.setText(data.getItemName());
            holder.imageView.setImageResource(data.getItemIcon());
            // The badge shows only when it is enabled and the count is positive. For example,
            // enabled with 3 shows "3", while enabled with 0 hides it; INVISIBLE keeps the badge's
            // space in the row.
            if(data.getIsBadgeEnable() && data.getNotifyCount() > 0)
            {
                holder.navBadgeView.setVisibility(View.VISIBLE);
                holder.navBadgeView.setText(""+ data.getNotifyCount());
            }
            else {
                holder.navBadgeView.setVisibility(View.INVISIBLE);
                holder.navBadgeView.setText("");
            }
            holder.navSwitch.setVisibility(View.GONE); // set gone if not show
            // Clearing the listener stops a recycled row's switch from keeping an earlier handler.
            holder.navSwitch.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {

        // Counts the same singleton list that onBindViewHolder indexes, so positions stay in
        // range.
        return NavItemModel.getInstance().navDataList.size();
    }


}
