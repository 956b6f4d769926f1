/*
 * Shows one shopping list as a row: the constructor inflates item_shoppinglist into this layout
 * and looks up its child views once, and setCustomList fills them from a ShoppingList and can be
 * called again to rebind the row.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ShoppingList;

public class ShoppingListView extends RelativeLayout {
    private final TextView nameText;
    private final TextView countText;
    private final View arrowImage;

    public ShoppingListView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_shoppinglist, this);

        nameText = (TextView) findViewById(R.id.name_text);
        countText = (TextView) findViewById(R.id.count_text);
        arrowImage = findViewById(R.id.arrow_image);
    }

    public void setCustomList(ShoppingList customList) {

        nameText.setText(customList.getName());

        int productsCount = customList.getProductsCount();
        // An empty list shows a fixed message and hides the arrow, while any other count shows it
        // again, so a reused row never keeps old state.
        if (productsCount == 0) {
            countText.setText(R.string.lists_no_product);
            arrowImage.setVisibility(GONE);
        } else {
            // productsCount is passed twice: once to pick the plural form and once as the format
            // argument.
            countText.setText(getContext().getResources().getQuantityString(R.plurals.lists_products, productsCount, productsCount));
            arrowImage.setVisibility(VISIBLE);
        }
    }
}
