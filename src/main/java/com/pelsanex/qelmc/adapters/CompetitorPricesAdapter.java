/*
 * Feeds a list with one CompetitorPriceView row per competitor price and hands every row the same
 * base price given at construction. The list is held by reference and read on each getCount and
 * getItem call, so positions map directly onto it.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.views.CompetitorPriceView;

import java.util.List;

public class CompetitorPricesAdapter extends BaseAdapter {

    private final Context context;
    private final List<SavedScan.CompetitorPrice> competitorPrices;
    private final Float basePrice;

    public CompetitorPricesAdapter(Context pContext, List<SavedScan.CompetitorPrice> pCompetitors, Float pBasePrice) {
        this.context = pContext;
        this.competitorPrices = pCompetitors;
        this.basePrice = pBasePrice;
    }

    @Override
    public int getCount() {
        return this.competitorPrices.size();
    }

    @Override
    public SavedScan.CompetitorPrice getItem(int position) {
        return this.competitorPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompetitorPriceView competitorItemView;

        if (convertView == null) {
            competitorItemView = new CompetitorPriceView(this.context);
        } else {
            competitorItemView = (CompetitorPriceView) convertView;
        }

        // Only the competitor price changes with position, while the base price is shared by all
        // rows; recycled rows are rebound to their new entry here.
        competitorItemView.setCompetitorPrice(getItem(position), this.basePrice);

        return competitorItemView;
    }

}
