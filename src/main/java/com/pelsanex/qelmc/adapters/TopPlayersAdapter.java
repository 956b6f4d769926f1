/*
 * Shows a list of Rank entries as TopPlayerView rows, reusing a recycled row when one is offered
 * and binding the rank at that position. The list is held by reference, so the caller notifies
 * after changing it.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.ezauth.json.Rank;
import com.pelsanex.qelmc.views.TopPlayerView;

import java.util.List;

public class TopPlayersAdapter extends BaseAdapter {

    private final Context context;
    private final List<Rank> topPlayers;

    public TopPlayersAdapter(final Context pContext, final List<Rank> pTopPlayers) {
        context = pContext;
        // Kept by reference, not copied.
        topPlayers = pTopPlayers;
    }

    @Override
    public int getCount() {
        return topPlayers.size();
    }

    @Override
    public Rank getItem(final int position) {
        return topPlayers.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, not anything from the Rank, so it changes if entries are
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final TopPlayerView topPlayerView;
        // New rows are built only when there is nothing to recycle; otherwise the offered view is
        // cast to TopPlayerView, the only type made here.
        if (convertView == null) {
            topPlayerView = new TopPlayerView(context);
        } else {
            topPlayerView = (TopPlayerView) convertView;
        }

        topPlayerView.setRank(getItem(position));

        return topPlayerView;
    }

}
