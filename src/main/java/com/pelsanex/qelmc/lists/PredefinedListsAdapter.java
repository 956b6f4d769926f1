/*
 * Feeds a list widget with one PredefinedListView row for each PredefinedList in the list given at
 * construction. The adapter keeps the caller's list reference, so changes made to that list reach
 * the widget once it refreshes. getView reuses any convertView it is handed and only binds the new
 * item onto it.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.PredefinedList;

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
        return predefinedLists.size();
    }

    @Override
    public PredefinedList getItem(int position) {
        return predefinedLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PredefinedListView predefinedListView;

        // A recycled view is cast to PredefinedListView, the only row type this adapter creates.
        if (convertView == null) {
            predefinedListView = new PredefinedListView(context);
        } else {
            predefinedListView = (PredefinedListView) convertView;
        }

        predefinedListView.setPredefinedList(getItem(position));

        return predefinedListView;
    }
}
