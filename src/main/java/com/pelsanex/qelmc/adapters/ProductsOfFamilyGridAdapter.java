/*
 * Supplies grid cells for a list of ProductOfFamily items and narrows that list by typed text.
 * getView reuses a recycled cell or builds a new ProductsOfFamilyGridView, then binds the item at
 * that position. On its first run, the filter copies the full list and searches that copy from
 * then on. It keeps each product whose lowercased label contains the whole query or, for a query
 * with spaces, every space-separated word. publishResults swaps the visible list and notifies the
 * grid, so getCount and getItem follow the last published result.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelsanex.ezauth.json.ProductOfFamily;
import com.pelsanex.qelmc.views.ProductsOfFamilyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductsOfFamilyGridAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<ProductOfFamily> productsList;
    /**
     * Full list captured on the first filtering pass and null until then; later filters search
     * this copy, not the narrowed productsList, so removing letters from the query brings items
     * back.
     */
    private List<ProductOfFamily> originalProductsList;

    public ProductsOfFamilyGridAdapter(final Context pContext, final List<ProductOfFamily> pProductsList) {
        this.context = pContext;
        // The list is kept by reference until a filter result replaces it, so changes the caller
        // makes to it show up only until the first published filter.
        this.productsList = pProductsList;
    }

    @Override
    public int getCount() {
        return productsList.size();
    }

    @Override
    public ProductOfFamily getItem(final int position) {
        return productsList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so ids shift whenever filtering changes the visible list.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ProductsOfFamilyGridView productsOfFamilyGridView;
        // A recycled view is cast straight to ProductsOfFamilyGridView, which holds because every
        // cell this adapter creates is of that type.
        if (convertView == null) {
            productsOfFamilyGridView = new ProductsOfFamilyGridView(context);
        } else {
            productsOfFamilyGridView = (ProductsOfFamilyGridView) convertView;
        }

        productsOfFamilyGridView.setProductOfFamily(getItem(position));

        return productsOfFamilyGridView;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {

                //noinspection unchecked
                productsList = (List<ProductOfFamily>) results.values; // has the filtered values
                // A non-empty result refreshes the grid; an empty one invalidates it instead,
                // while productsList is now an empty list so getCount returns 0.
                if (results.count > 0) {
                    notifyDataSetChanged();  // notifies the data with new filtered values
                } else {
                    notifyDataSetInvalidated();  // invalidates
                }
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {  // Invoked in a worker thread to filter the data according to the constraint.
                final FilterResults results = new FilterResults();  // Holds the results of a filtering operation in values
                // The copy is taken on the filter's worker thread from whatever productsList holds
                // at that moment.
                if (originalProductsList == null)  // saves the original data in originalProductsList
                {
                    originalProductsList = new ArrayList<>(productsList);
                }

                /******
                 *
                 *  If constraint (CharSequence that is received) is null or empty returns the original values
                 *  else does the filtering and returns the filtered list
                 *
                 ******/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    final ArrayList<ProductOfFamily> filteredArrList = new ArrayList<>(originalProductsList);
                    results.values = filteredArrList;
                    results.count = filteredArrList.size();
                    return results;
                } else {
                    // Query and labels are both lowercased with the same French locale so matching
                    // ignores case, e.g. "Pain" and "pain" compare equal.
                    final String constraintString = constraint.toString().toLowerCase(Locale.FRANCE);
                    final ArrayList<ProductOfFamily> filteredArrList = new ArrayList<>(originalProductsList.size());

                    for (int i = 0, l = originalProductsList.size(); i < l; i++) {

                        final ProductOfFamily currentProductOfFamily = originalProductsList.get(i);

                        // getLabel must not return null here, or toLowerCase throws and that
                        // filtering pass fails.
                        final String productLabel = currentProductOfFamily.getLabel().toLowerCase(Locale.FRANCE);

                        // Example: query "lait bio" against label "bio lait entier" is not found
                        // as a phrase, so the word check below splits it into "lait" and "bio";
                        // both occur, so the product is kept.
                        if (productLabel.contains(constraintString)) {
                            filteredArrList.add(currentProductOfFamily);
                        } else {
                            if (constraintString.contains(" ")) {
                                // Runs of spaces yield empty strings from split, and contains("")
                                // is always true, so extra inner spaces do not exclude anything.
                                final String[] constraintStrings = constraintString.split(" ");

                                boolean foundAllMatches = true;
                                for (final String currentConstraint : constraintStrings) {
                                    if (!productLabel.contains(currentConstraint)) {
                                        foundAllMatches = false;
                                        break;
                                    }
                                }

                                if (foundAllMatches) {
                                    filteredArrList.add(currentProductOfFamily);
                                }
                            }
                        }
                    }
                    // Unlike the empty-query branch, this falls through to the shared return
                    // below.
                    results.values = filteredArrList;
                    results.count = filteredArrList.size();
                }
                return results;
            }

        };
    }
}
