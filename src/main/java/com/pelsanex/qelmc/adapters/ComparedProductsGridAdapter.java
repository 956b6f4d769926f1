/*
 * Backs a grid of compared products that the user can narrow by typing. The grid reads rows
 * through getCount, getItem and getView. The filter replaces the shown list with matches taken
 * from a copy made on the first filter run, so an empty query returns to that copy and not to the
 * last result. A product matches when its label contains the whole query, ignoring case, or
 * contains every space-separated word of it.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelsanex.ezauth.json.ComparedProduct;
import com.pelsanex.qelmc.views.ComparedProductsGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ComparedProductsGridAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<ComparedProduct> productsList;

    /**
     * Stays null until the first filter pass, then holds the list as it was at that moment and is
     * never refreshed, so later changes to the caller's list do not reach filtering.
     */
    private List<ComparedProduct> originalProductsList;

    public ComparedProductsGridAdapter(Context context, List<ComparedProduct> pProductsList) {
        this.context = context;
        this.productsList = pProductsList;
    }

    @Override
    public int getCount() {
        return productsList.size();
    }

    @Override
    public ComparedProduct getItem(int position) {
        return productsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComparedProductsGridView itemView;

        if (convertView == null) {
            itemView = new ComparedProductsGridView(this.context);
        } else {
            itemView = (ComparedProductsGridView) convertView;
        }

        itemView.setComparedProduct(getItem(position));

        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering. Swapping the field makes getCount and getItem read
                // the new list, and an empty result invalidates the data instead of signalling a
                // change.
                productsList = (List<ComparedProduct>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // Taken on the first pass so that every later query, including an empty one,
                // starts from the full set instead of narrowing the previous result.
                if (originalProductsList == null) {
                    originalProductsList = new ArrayList<>(productsList);
                }

                if (constraint == null || constraint.length() == 0) {
                    List<ComparedProduct> localList = new ArrayList<>(originalProductsList);
                    results.values = localList;
                    results.count = localList.size();

                } else {
                    // Query and labels are both lowered with the same French locale, so the
                    // contains checks ignore case.
                    String filterString = constraint.toString().toLowerCase(Locale.FRANCE);
                    List<ComparedProduct> filteredList = new ArrayList<>(originalProductsList.size());

                    for (ComparedProduct product : originalProductsList) {
                        String product_label = product.getLabel().toLowerCase(Locale.FRANCE);

                        if (product_label.contains(filterString)) {
                            filteredList.add(product);
                        } else {
                            // Fallback for queries whose words appear in another order or apart.
                            // For example, label "lait entier 1l" with query "1l lait" fails the
                            // whole-string test, but "1l" and "lait" are both found, so the
                            // product is kept; a single missing word drops it.
                            if (filterString.contains(" ")) {
                                boolean filterListContainsProduct = true;

                                for (String str : filterString.split(" ")) {
                                    if (!product_label.contains(str)) {
                                        filterListContainsProduct = false;
                                        break;
                                    }
                                }

                                if (filterListContainsProduct) {
                                    filteredList.add(product);
                                }
                            }
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                return results;
            }
        };
    }
}
