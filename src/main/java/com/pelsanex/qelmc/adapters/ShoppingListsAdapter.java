/*
 * Shows a list of ShoppingList items as ShoppingListView rows, reusing a recycled row when one is
 * offered and binding the list at that position. The backing list is held by reference, so the
 * caller notifies after changing it.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.views.ShoppingListView;

import java.util.List;

public class ShoppingListsAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShoppingList> customLists;

    public ShoppingListsAdapter(final Context pContext, final List<ShoppingList> pShoppingLists) {
        this.context = pContext;
        // Kept by reference, so additions or removals by the caller appear after
        // notifyDataSetChanged.
        this.customLists = pShoppingLists;
    }

    @Override
    public int getCount() {
        return customLists.size();
    }

    @Override
    public ShoppingList getItem(final int position) {
        return customLists.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so it changes if lists are reordered or removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ShoppingListView customListView;
        // A recycled row is cast to ShoppingListView because this adapter creates no other row
        // type.
        if (convertView == null) {
            customListView = new ShoppingListView(context);
        } else {
            customListView = (ShoppingListView) convertView;
        }

        customListView.setCustomList(getItem(position));

        return customListView;
    }

}
