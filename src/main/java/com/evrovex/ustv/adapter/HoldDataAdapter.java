package com.evrovex.ustv.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView/GridView adapters: holds the rows; subclasses only supply getView.
 */
public abstract class HoldDataAdapter<T> extends BaseAdapter {

    protected List<T> mObjectList = new ArrayList<>();

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public T getItem(int position) {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows a copy of list (null clears). The beans themselves are shared with the caller. */
    public void replaceAll(List<T> list) {
        if (list != mObjectList) {
            mObjectList.clear();
            if (list != null) {
                mObjectList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }
}
