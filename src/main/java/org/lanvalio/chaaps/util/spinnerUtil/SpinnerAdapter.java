/*
 * Renders each SpinnerItem by its toString title, reading the caller's list in place rather than a
 * copy. setSpinnerData and clearSpinnerSelection each call notifyDataSetChanged so the dropdown
 * redraws, but edits made directly to the list need their own notify. The Filter is there for the
 * Filterable contract and never narrows the items.
 */
package org.lanvalio.chaaps.util.spinnerUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dropdown adapter for MaterialSpinner. Like a spinner, it always lists every item whatever text
 * the field holds, and ticks the item flagged as selected.
 */
public class SpinnerAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater mInflater;
    private ArrayList<SpinnerItem> mData;
    /**
     * A new resource affects only rows inflated afterwards, since recycled convertViews keep the
     * layout they were built with.
     */
    private int mDropDownResource = android.R.layout.simple_dropdown_item_1line;

    public SpinnerAdapter(Context context, ArrayList<SpinnerItem> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setDropDownViewResource(int resource) {
        mDropDownResource = resource;
    }

    public ArrayList<SpinnerItem> getSpinnerData() {
        return mData;
    }

    public void setSpinnerData(ArrayList<SpinnerItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void clearSpinnerSelection() {
        // Clears every flag, so no row shows a tick; the text already in the field is not changed
        // here.
        for (SpinnerItem item : mData) {
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when setSpinnerData swaps in another
        // list.
        return position;
    }

    /**
     * The dropdown resource is a TextView (checkable for the spinner item layouts) or holds one
     * as android.R.id.text1.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mDropDownResource, parent, false);
        TextView textView = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        SpinnerItem item = getItem(position);
        textView.setText(item.toString());
        // With a non-checkable layout no tick is drawn and the selected flag has no visible
        // effect.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(item.selected);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filter runs performFiltering on a worker thread, and it only reads mData here;
                // publishResults ignores results.values and redraws straight from mData.
                results.values = mData;
                results.count = mData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
