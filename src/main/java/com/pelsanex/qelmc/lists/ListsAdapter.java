/*
 * Builds one scrolling list from sections in a fixed order: an optional header and rows for
 * predefined lists, then a header and rows for the user's shopping lists, then a blank spacer. The
 * order of addAdapter calls sets the row order. Each header is a single disabled view that is
 * hidden when its section has no rows.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.model.ShoppingList;

import java.util.List;

public class ListsAdapter extends MergeAdapter {
    private PredefinedListsAdapter predefinedLists = null;
    private final ShoppingListsAdapter shoppingLists;

    public ListsAdapter(Context context, List<PredefinedList> predefinedLists, List<ShoppingList> shoppingLists) {
        // A null list drops the predefined section, header included; an empty non-null list keeps
        // the section but hides its header.
        if (predefinedLists != null) {
            this.predefinedLists = new PredefinedListsAdapter(context, predefinedLists);

            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_listheader, null);
            textView.setText(R.string.lists_predefined);
            textView.setEnabled(false);
            if (this.predefinedLists.isEmpty()) {
                textView.setVisibility(View.GONE);
            }

            addAdapter(new ViewHolderAdapter(textView));
            addAdapter(this.predefinedLists);
        }

        this.shoppingLists = new ShoppingListsAdapter(context, shoppingLists);

        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_listheader, null);
        textView.setText(R.string.lists_custom);
        textView.setEnabled(false);
        if (this.shoppingLists.isEmpty()) {
            textView.setVisibility(View.GONE);
        }

        addAdapter(new ViewHolderAdapter(textView));
        addAdapter(this.shoppingLists);

        //below NAVBAR_HEIGHT empty view
        View spaceView = new View(context);
        spaceView.setEnabled(false);
        // The spacer gets list layout params with a height of navbar_height; the cast truncates
        // any fractional pixel.
        spaceView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.navbar_height)));
        addAdapter(new ViewHolderAdapter(spaceView));
    }
}
