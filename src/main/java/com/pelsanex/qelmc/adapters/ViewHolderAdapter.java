package com.pelsanex.qelmc.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of one fixed view, e.g. a header inside a MergeAdapter. The row is enabled (clickable)
 * as long as the view is.
 */
public class ViewHolderAdapter extends BaseAdapter {

    private final View view;

    public ViewHolderAdapter(View view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view;
    }

    /**
     * The view is never recycled into another row.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return view.isEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return view.isEnabled();
    }
}
