/*
 * Stacks up to three sections into one list: the predefined lists when given, then the shopping
 * lists, then a blank footer row.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.model.ShoppingList;

import java.util.List;

public class ListsAdapter extends MergeAdapter {

    private final ShoppingListsAdapter shoppingLists;

    /**
     * Stays null when no predefined lists are passed, in which case the shopping lists come first.
     */
    private PredefinedListsAdapter predefinedLists = null;

    public ListsAdapter(Context context, List<PredefinedList> predefinedLists, List<ShoppingList> shoppingLists) {

        if (predefinedLists != null) {
            this.predefinedLists = new PredefinedListsAdapter(context, predefinedLists);
            addAdapter(this.predefinedLists);
        }

        this.shoppingLists = new ShoppingListsAdapter(context, shoppingLists);
        addAdapter(this.shoppingLists);

        // Add an empty, disabled footer view of navbar height
        View footer = new View(context);
        footer.setEnabled(false);
        // The height is the navbar dimension resource in pixels, truncated to an int, and the
        // matching width makes the spacer span the whole row.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.navbar_height)));
        ViewHolderAdapter footer_adapter = new ViewHolderAdapter(footer);
        addAdapter(footer_adapter);
    }
}
