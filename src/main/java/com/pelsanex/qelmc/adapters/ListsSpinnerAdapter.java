/*
 * Spinner adapter over an array of shopping lists. The closed spinner shows the list name, and
 * each dropdown row shows the name with a product count.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ShoppingList;

public class ListsSpinnerAdapter extends ArrayAdapter<ShoppingList> {
    public ListsSpinnerAdapter(Context context, int textViewResourceId, ShoppingList[] values) {
        super(context, textViewResourceId, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the row layout given to the constructor being a plain TextView; its
        // text is then replaced with the list name.
        final TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated for every call, and convertView is not reused.
        final View view = inflater.inflate(R.layout.item_spinner_dropdown_list, parent, false);
        final ShoppingList list = getItem(position);

        // Set list name
        ((TextView) view.findViewById(R.id.list_name_text)).setText(list.getName());

        // Set list count
        int count = list.getProductsCount();
        // Zero products gets its own string. Otherwise count is both the plural quantity and the
        // number placed in the text, so a count of 3 picks the locale's plural form and shows 3.
        if (count == 0) {
            ((TextView) view.findViewById(R.id.list_product_count_text)).setText(parent.getContext().getString(R.string.lists_no_product));
        } else {
            ((TextView) view.findViewById(R.id.list_product_count_text)).setText(parent.getContext().getResources().getQuantityString(R.plurals.lists_products, count, count));
        }

        return view;
    }
}
