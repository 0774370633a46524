/*
 * Generic single-view-type adapter over an ArrayList. Subclasses create holders in setViewHolder
 * and fill a holder with the item at its position in onBindData. The list is held by reference,
 * not copied.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<T> mDataItems;

    public RecyclerViewAdapter(ArrayList<T> items) {
        this.mDataItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, mDataItems.get(position));
    }

    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup viewHolder);

    public abstract void onBindData(RecyclerView.ViewHolder holder, T viewModelObject);

    @Override
    public int getItemCount() {
        return mDataItems.size();
    }

    public void addItems(ArrayList<T> items) {
        // Replaces the whole list rather than appending to it. notifyDataSetChanged then rebinds
        // every row, since no finer-grained change is reported.
        mDataItems = items;
        notifyDataSetChanged();
    }

    public T getItem(int pos) {
        return mDataItems.get(pos);
    }


}
