/*
 * Lists saved scans as ProductView rows and groups them under sticky headers, one per shop. Rows
 * that share a shop id share a header. Each header's text color, logo and label come from a
 * Concept built from the scan's activity code, and the header text adds the shop's name looked up
 * in shopNames.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.views.ProductView;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ShoppingListProductsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private final List<SavedScan> products;
    private final Map<Long, String> shopNames;

    public ShoppingListProductsListAdapter(final Context pContext, final List<SavedScan> pProductList, final Map<Long, String> pShopNames) {
        this.context = pContext;
        this.products = pProductList;
        this.shopNames = pShopNames;
    }

    /**
     * Removes by equals from the shared list without notifying; the caller must call
     * notifyDataSetChanged afterwards or the list view keeps the old count.
     */
    public void remove(final Object pProduct) {
        products.remove(pProduct);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public SavedScan getItem(final int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ProductView productView;
        if (convertView == null) {
            productView = new ProductView(context);
        } else {
            productView = (ProductView) convertView;
        }

        productView.setProduct(getItem(position));

        return productView;
    }

    @Override
    public long getHeaderId(final int i) {
        // The shop id serves as header id, so same-shop rows fall under one header only where they
        // sit next to each other in the list.
        return getItem(i).getShopId();
    }

    @Override
    public View getHeaderView(final int position, final View convertView, final ViewGroup parent) {

        final TextView view;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row its layout params
            // without adding it to the parent twice.
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_productsheader, parent, false);
        } else {
            view = (TextView) convertView;
        }

        String activity = getItem(position).getActivity();
        // A scan with no activity code falls back to a fixed code so a Concept can still be built.
        if (activity == null) {
            activity = "101";
        }
        final Concept currentShopConcept = new Concept(activity);
        view.setTextColor(currentShopConcept.getColor());
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(currentShopConcept.getLogo(), 0, 0, 0);
        // If shopNames has no entry for the shop id, get returns null and the header text ends
        // with "null".
        view.setText(currentShopConcept.getLabel() + " " + shopNames.get(getItem(position).getShopId()));

        return view;
    }

}
