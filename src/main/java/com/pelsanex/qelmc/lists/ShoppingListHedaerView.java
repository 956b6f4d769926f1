/*
 * A header view for one shopping list that shows its name and a product count formatted by the
 * lists_products string. It inflates the same layout as ShoppingListView, and setCustomList can be
 * called again to rebind it.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ShoppingList;

public class ShoppingListHedaerView extends RelativeLayout {

    private final TextView nameText;
    private final TextView countText;

    public ShoppingListHedaerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_shoppinglist, this);
        nameText = (TextView) findViewById(R.id.name_text);
        countText = (TextView) findViewById(R.id.count_text);
    }

    public void setCustomList(ShoppingList customList) {
        nameText.setText(customList.getName());
        countText.setText(getContext().getString(R.string.lists_products, customList.getProductsCount()));
    }
}
