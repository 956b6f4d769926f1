/*
 * Shows a shopping list's products as photo cells under sticky shop headers. The products list is
 * wrapped in WrappedProductsAdapter, whose getGroupId gives each item its shop id; the grouped
 * base class arranges the wrapped items, and the header methods use the group id it reports for a
 * position. Header text is the shop name looked up in shopNames. The wrapped adapter holds the
 * same list object, so remove here changes what it sees as well.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.SavedScan;

import java.util.List;
import java.util.Map;

import nl.nl2312.mimicry.library.GroupedAdapter;
import nl.nl2312.mimicry.library.GroupedMimicryAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ShoppingListProductsGridAdapter extends GroupedMimicryAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private final List<SavedScan> products;
    private final Map<Long, String> shopNames;


    public ShoppingListProductsGridAdapter(Context context, List<SavedScan> products, Map<Long, String> shopNames) {
        super(context, 4, new WrappedProductsAdapter(context, products));
        this.context = context;
        this.products = products;
        this.shopNames = shopNames;
    }

    /**
     * Removes the first element equal to product from the shared list, then notifies so the base
     * class lays out its items again. A product not in the list leaves the list unchanged but
     * still triggers a refresh.
     */
    public void remove(Object product){
        products.remove(product);
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Positions here belong to the base class, so the header id is the group id the base class
        // reports for that position, which is a shop id from getGroupId below.
        return getRowGroupId(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView textHeader;

        if (convertView == null) {
            textHeader = (TextView) LayoutInflater.from(context).inflate(R.layout.item_productsheader, null);
        } else {
            textHeader = (TextView) convertView;
        }

        // A shop id missing from shopNames gives a null name and so an empty header.
        textHeader.setText(shopNames.get(getRowGroupId(position)));

        return textHeader;
    }

    /**
     * Plain adapter over the product list that serves as the base class's source; getGroupId
     * supplies the shop id that groups items under headers.
     */
    private static class WrappedProductsAdapter extends BaseAdapter implements GroupedAdapter {

        private final Context context;
        private final List<SavedScan> products;

        public WrappedProductsAdapter(Context context, List<SavedScan> products) {
            this.context = context;
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public SavedScan getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductPhotoView productPhotoView;

            if (convertView == null) {
                productPhotoView = new ProductPhotoView(context);
            } else {
                productPhotoView = (ProductPhotoView) convertView;
            }

            productPhotoView.setProduct(getItem(position));

            return productPhotoView;
        }

        @Override
        public long getGroupId(int position) {
            return products.get(position).getShopId();
        }
    }
}
