/*
 * Feeds a list widget with one ShoppingListView for each ShoppingList. The adapter holds the
 * caller's list reference, so changes to that list reach the widget after it refreshes.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.ShoppingList;

import java.util.List;

public class ShoppingListsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShoppingList> customLists;

    public ShoppingListsAdapter(Context context, List<ShoppingList> shoppingLists){
        this.context = context;
        this.customLists = shoppingLists;
    }

    @Override
    public int getCount() {
        return customLists.size();
    }

    @Override
    public ShoppingList getItem(int position) {
        return customLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when lists are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShoppingListView shoppingListView;

        // A null convertView means there is no row to recycle; otherwise it is a ShoppingListView
        // this adapter created earlier.
        if (convertView == null) {
            shoppingListView = new ShoppingListView(context);
        } else {
            shoppingListView = (ShoppingListView) convertView;
        }

        shoppingListView.setCustomList(getItem(position));

        return shoppingListView;
    }
}
