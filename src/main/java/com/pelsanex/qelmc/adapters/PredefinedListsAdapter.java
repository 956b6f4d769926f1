/*
 * Shows predefined lists as PredefinedListView rows and reads the given list by reference for
 * counts, items and views. ListsAdapter uses it as the first section of its merged list.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.views.PredefinedListView;

import java.util.List;

public class PredefinedListsAdapter extends BaseAdapter {

    private final Context context;
    private final List<PredefinedList> predefinedLists;

    public PredefinedListsAdapter(Context context, List<PredefinedList> predefinedLists) {
        this.context = context;
        this.predefinedLists = predefinedLists;
    }

    @Override
    public int getCount() {
        return this.predefinedLists.size();
    }

    @Override
    public PredefinedList getItem(int position) {
        return this.predefinedLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions only.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PredefinedListView predefinedListView;

        // Reuses a recycled view by cast, which holds because this adapter only creates
        // PredefinedListView rows; each call rebinds the view to the list at its position.
        if (convertView == null) {
            predefinedListView = new PredefinedListView(this.context);
        } else {
            predefinedListView = (PredefinedListView) convertView;
        }

        predefinedListView.setPredefinedList(getItem(position));

        return predefinedListView;
    }
}
