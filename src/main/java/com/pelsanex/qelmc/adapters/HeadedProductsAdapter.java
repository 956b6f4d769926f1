/*
 * Builds a sectioned product list by chaining adapters. An optional single-view header showing a
 * predefined list comes first, followed by one ProductView row per product. The order of the
 * addAdapter calls sets the order of the sections. Removing a product goes through to the inner
 * adapter, which changes the caller's own list.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.ListProduct;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.views.PredefinedListView;
import com.pelsanex.qelmc.views.ProductView;

import java.util.List;

public class HeadedProductsAdapter extends MergeAdapter {

    /**
     * Kept so that remove can reach the products section; the header section needs no later
     * access.
     */
    private final ProductsAdapter productsAdapter;

    public HeadedProductsAdapter(Context context, List<? extends ListProduct> products, PredefinedList predefinedList) {

        // Without a predefined list there is no header, and the products start at the top.
        if (predefinedList != null) {
            PredefinedListView predefinedListView = new PredefinedListView(context);
            predefinedListView.setPredefinedList(predefinedList);
            addAdapter(new ViewHolderAdapter(predefinedListView));
        }

        this.productsAdapter = new ProductsAdapter(context, products);
        addAdapter(this.productsAdapter);
    }

    public void remove(Object object) {
        this.productsAdapter.remove(object);
    }

    private static class ProductsAdapter extends BaseAdapter {

        private final Context context;
        private final List<? extends ListProduct> competitors;

        private ProductsAdapter(Context context, List<? extends ListProduct> competitors) {
            this.context = context;
            this.competitors = competitors;
        }

        /**
         * Removes from the list the caller passed in, since that list is stored and not copied.
         * Nothing here notifies observers, so the caller has to refresh the list view.
         */
        public void remove(Object object) {
            competitors.remove(object);
        }

        @Override
        public int getCount() {
            return this.competitors.size();
        }

        @Override
        public ListProduct getItem(int position) {
            return this.competitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductView competitorItemView;

            if (convertView == null) {
                competitorItemView = new ProductView(this.context);
            } else {
                competitorItemView = (ProductView) convertView;
            }

            competitorItemView.setProduct(getItem(position));

            return competitorItemView;
        }
    }
}
