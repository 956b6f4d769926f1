/*
 * Feeds a list with one bar row per competitor followed by a single footer row. The constructor
 * builds the footer once and scans all competitors for the largest price difference. Each bar is
 * later sized against that maximum, so the widest bar belongs to the competitor with the biggest
 * difference.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.views.ComparisonBarView;
import com.pelsanex.qelmc.views.ComparisonFooterView;

import java.util.List;

public class ComparisonBarAdapter extends BaseAdapter {
    private final Context context;
    private final List<ComparisonWidget.ComparisonWidgetCompetitor> competitors;
    private final ComparisonFooterView footerView;
    /**
     * Starts at -1 so any non-negative difference replaces it; with an empty competitor list it
     * stays -1.
     */
    private float largestDifference = -1f;

    public ComparisonBarAdapter(Context context, List<ComparisonWidget.ComparisonWidgetCompetitor> competitors, String legalLink) {
        this.context = context;
        this.competitors = competitors;

        footerView = new ComparisonFooterView(context);

        if (legalLink != null) {
            footerView.setLegalLink(context, legalLink);
        }

        //look for largest difference for layouting
        for (ComparisonWidget.ComparisonWidgetCompetitor competitor : competitors) {
            if (competitor.getPriceDifference() > largestDifference) {
                largestDifference = competitor.getPriceDifference();
            }
        }
    }

    @Override
    public int getCount() {
        // One extra row for the footer, which always comes last.
        return competitors.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position >= competitors.size()) {
            return footerView;
        }

        return competitors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep the list from passing the footer as convertView for a bar
        // position, which would break the cast in getView.
        return (position >= competitors.size()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout view;

        if (position >= competitors.size()) {
            view = footerView;
        } else {
            ComparisonBarView barView;

            if (convertView == null) {
                barView = new ComparisonBarView(context);
            } else {
                barView = (ComparisonBarView)convertView;
            }

            barView.setCompetitor((ComparisonWidget.ComparisonWidgetCompetitor)getItem(position), largestDifference);

            view = barView;
        }

        return view;
    }
}
