package org.lanvalio.chaaps.util.adapterUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * ListView adapter over the caller's own list (not a copy); subclasses build each row in getMyView.
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {

    private final ArrayList<T> mDataList;

    /**
     * The rows inflate with the fragment's own activity, so only the list is kept.
     */
    public ListViewAdapter(FragmentActivity activity, ArrayList<T> dataList) {
        mDataList = dataList;
    }

    public abstract View getMyView(int position, View convertView, ViewGroup parent, T item);

    public ArrayList<T> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent, getItem(position));
    }
}
