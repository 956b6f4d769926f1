/*
 * Combines an optional header describing a predefined list with the product rows beneath it. The
 * header is a single view wrapped in ViewHolderAdapter and added first, so it becomes row 0. The
 * products adapter follows, and removals go through it.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.ListProduct;
import com.pelsanex.qelmc.model.PredefinedList;

import java.util.List;

public class HeadedProductsAdapter extends MergeAdapter {
    private ProductsAdapter productsAdapter;

    public HeadedProductsAdapter(Context context, List<? extends ListProduct> products, PredefinedList predefinedList) {
        super();

        // With no predefined list the product rows start at position 0.
        if (predefinedList != null) {
            PredefinedListView predefinedView = new PredefinedListView(context);
            predefinedView.setPredefinedList(predefinedList);
            addAdapter(new ViewHolderAdapter(predefinedView));
        }

        productsAdapter = new ProductsAdapter(context, products);
        addAdapter(productsAdapter);
    }

    /**
     * allow altering the list contents by removing a product
     *
     * @param item item to remove from list
     */
    public void remove(Object item) {
        // Removes from the list given to the constructor, which is shared rather than copied, so
        // the caller's list changes too.
        productsAdapter.remove(item);
    }

    protected static class ProductsAdapter extends BaseAdapter {
        private final Context context;
        /**
         * The caller's product list, kept by reference; remove below changes it in place.
         */
        private final List<? extends ListProduct> competitors;

        public ProductsAdapter(Context context, List<? extends ListProduct> products) {
            this.context = context;
            competitors = products;
        }

        public void remove(Object item) {
            competitors.remove(item);
        }

        @Override
        public int getCount() {
            return competitors.size();
        }

        @Override
        public ListProduct getItem(int position) {
            return competitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductView item;

            // A new ProductView is made only when there is no recycled view; otherwise the
            // recycled one is rebound with setProduct.
            if (convertView == null) {
                item = new ProductView(context);
            } else {
                item = (ProductView)convertView;
            }

            item.setProduct(getItem(position));

            return item;
        }
    }
}
