/*
 * Lists the competitor prices for one scan, recycling CompetitorPriceView rows and rebinding each
 * with the same base price, so every percentage is computed against one reference.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.qelmc.model.SavedScan;

import java.util.List;

public class CompetitorPricesAdapter extends BaseAdapter {
    private final Context context;
    private final List<SavedScan.CompetitorPrice> competitorPrices;
    /**
     * A null here is passed through unchanged to each row's difference calculation.
     */
    private final Float basePrice;

    public CompetitorPricesAdapter(Context context, List<SavedScan.CompetitorPrice> competitorPrices, Float basePrice) {
        this.context = context;
        this.competitorPrices = competitorPrices;
        this.basePrice = basePrice;
    }

    @Override
    public int getCount() {
        return competitorPrices.size();
    }

    @Override
    public SavedScan.CompetitorPrice getItem(int position) {
        return competitorPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as-is and fully rebound, since setCompetitorPrice overwrites
        // every field it shows.
        CompetitorPriceView competitorPriceView = (convertView == null) ? new CompetitorPriceView(context) : (CompetitorPriceView)convertView;
        competitorPriceView.setCompetitorPrice(getItem(position), basePrice);

        return competitorPriceView;
    }
}
