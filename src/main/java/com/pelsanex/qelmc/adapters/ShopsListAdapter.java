/*
 * Lists Shop items as ShopView rows and narrows them by typed text. On its first run, the filter
 * copies the full list and searches that copy from then on. A shop is kept if its lowercased label
 * joined to its city contains the whole query or, for a query with spaces, every space-separated
 * word. publishResults swaps the visible list and notifies, so getCount and getItem follow the
 * last published result.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.views.ShopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopsListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<Shop> shops;
    /**
     * Full list captured on the first filter pass; null until then, and later passes always search
     * it, so shortening the query brings shops back.
     */
    private List<Shop> originalShops;

    public ShopsListAdapter(final Context pContext, final List<Shop> pShops) {
        this.context = pContext;
        // Held by reference until the first published filter replaces it with a new list.
        this.shops = pShops;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Shop getItem(final int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so it shifts as filtering changes the visible list.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ShopView shopView;
        if (convertView == null) {
            shopView = new ShopView(context);
        } else {
            shopView = (ShopView) convertView;
        }

        shopView.setShop(getItem(position));

        return shopView;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {

                //noinspection unchecked
                shops = (List<Shop>) results.values; // has the filtered values
                // A non-empty result refreshes the rows; an empty one invalidates the data
                // instead, while shops is now an empty list so getCount returns 0.
                if (results.count > 0) {
                    notifyDataSetChanged();  // notifies the data with new filtered values
                } else {
                    notifyDataSetInvalidated();  // invalidates
                }
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {  // Invoked in a worker thread to filter the data according to the constraint.
                final FilterResults results = new FilterResults();  // Holds the results of a filtering operation in values
                // The copy is made on the filter's worker thread from whatever shops holds at that
                // moment.
                if (originalShops == null)  // saves the original data in originalShops
                {
                    originalShops = new ArrayList<>(shops);
                }

                /******
                 *
                 *  If constraint (CharSequence that is received) is null or empty returns the original values
                 *  else does the filtering and returns the filtered list
                 *
                 ******/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    final ArrayList<Shop> filteredArrList = new ArrayList<>(originalShops);
                    results.values = filteredArrList;
                    results.count = filteredArrList.size();
                    return results;
                } else {
                    // Query and text are lowercased with the same French locale so matching
                    // ignores case.
                    final String constraintString = constraint.toString().toLowerCase(Locale.FRANCE);
                    final ArrayList<Shop> filteredArrList = new ArrayList<>(originalShops.size());

                    for (int i = 0, l = originalShops.size(); i < l; i++) {

                        final Shop currentShop = originalShops.get(i);

                        // Label and city are joined with a space so one query can match across
                        // both, e.g. "Marché Central" in "Lyon" becomes "marché central lyon",
                        // which contains "central lyon".
                        final String shopLabel =
                                (currentShop.getLabel() + " " + currentShop.getCity()).toLowerCase(Locale.FRANCE);

                        if (shopLabel.contains(constraintString)) {
                            filteredArrList.add(currentShop);
                        } else {
                            // Word matching: "lyon marché" is not a substring of "marché central
                            // lyon", but its words "lyon" and "marché" both are, so the shop is
                            // kept.
                            if (constraintString.contains(" ")) {
                                // Runs of spaces produce empty strings here, and contains("") is
                                // always true, so extra spaces do not exclude a shop.
                                final String[] constraintStrings = constraintString.split(" ");

                                boolean foundAllMatches = true;
                                for (final String currentConstraint : constraintStrings) {
                                    if (!shopLabel.contains(currentConstraint)) {
                                        foundAllMatches = false;
                                        break;
                                    }
                                }

                                if (foundAllMatches) {
                                    filteredArrList.add(currentShop);
                                }
                            }
                        }
                    }
                    // The empty-query branch returns early; this branch reaches the shared return
                    // below.
                    results.values = filteredArrList;
                    results.count = filteredArrList.size();
                }
                return results;
            }

        };
    }

}
