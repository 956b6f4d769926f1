/*
 * Shows a shopping list's products as ProductView rows under sticky headers, one header per shop
 * id. Header text comes from shopNames. The adapter holds the caller's list and map as given.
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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ShoppingListProductsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private final List<SavedScan> products;
    private final Map<Long, String> shopNames;

    public ShoppingListProductsListAdapter(Context context, List<SavedScan> products, Map<Long, String> shopNames) {
        this.context = context;
        this.products = products;
        this.shopNames = shopNames;
    }

    /**
     * Removes the first element equal to product from the shared list. It sends no change notice
     * itself, so the widget shows the removal only after notifyDataSetChanged is called.
     */
    public void remove(Object product){
        products.remove(product);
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
        ProductView productView;

        // A recycled row is cast to ProductView, the only row type this adapter creates.
        if (convertView == null) {
            productView = new ProductView(context);
        } else {
            productView = (ProductView) convertView;
        }

        productView.setProduct(getItem(position));

        return productView;
    }

    @Override
    public long getHeaderId(int position) {
        // Each product's shop id is its header id, so consecutive products from the same shop
        // share one header.
        return getItem(position).getShopId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView textHeader;

        if (convertView == null) {
            textHeader = (TextView) LayoutInflater.from(context).inflate(R.layout.item_productsheader, null);
        } else {
            textHeader = (TextView) convertView;
        }

        // A shop id missing from shopNames gives an empty header.
        textHeader.setText(shopNames.get(getItem(position).getShopId()));

        return textHeader;
    }
}
