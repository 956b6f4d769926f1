/*
 * Feeds a list of comparison-widget competitors into RivalShopView rows, reusing a recycled row
 * when one is passed in and binding the competitor at that position. The list is held by
 * reference, so after changing it the caller must call notifyDataSetChanged for the rows to
 * follow.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.views.RivalShopView;

import java.util.List;

public class RivalShopsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Left package-visible, unlike context, so classes in this package can reach the same list the
     * rows are drawn from.
     */
    final List<ComparisonWidget.ComparisonWidgetCompetitor> competitors;

    public RivalShopsAdapter(final Context pContext,
                             final List<ComparisonWidget.ComparisonWidgetCompetitor> pCompetitors) {
        this.context = pContext;
        this.competitors = pCompetitors;
    }

    @Override
    public int getCount() {
        return competitors.size();
    }

    @Override
    public ComparisonWidget.ComparisonWidgetCompetitor getItem(final int position) {
        return competitors.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final RivalShopView rivalShopView;
        // A recycled row is cast to RivalShopView, which holds because this adapter only ever
        // creates that view type.
        if (convertView == null) {
            rivalShopView = new RivalShopView(context);
        } else {
            rivalShopView = (RivalShopView) convertView;
        }

        rivalShopView.setRivalShop(getItem(position));

        return rivalShopView;
    }

}
