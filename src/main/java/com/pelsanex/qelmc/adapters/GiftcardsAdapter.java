/*
 * Turns a list of cards into GiftcardView rows. The list is kept by reference and read whenever
 * the host view asks for a count, an item or a row.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.ezauth.json.Card;
import com.pelsanex.qelmc.views.GiftcardView;

import java.util.List;

public class GiftcardsAdapter extends BaseAdapter {

    private final Context context;
    private final List<Card> giftcards;

    public GiftcardsAdapter(Context context, List<Card> giftcards) {
        this.context = context;
        this.giftcards = giftcards;
    }

    @Override
    public int getCount() {
        return this.giftcards.size();
    }

    @Override
    public Card getItem(int position) {
        return this.giftcards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and carry no card identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftcardView itemView;

        // A new row is built only when there is nothing to recycle; otherwise the old GiftcardView
        // gets the card for the new position.
        if (convertView == null) {
            itemView = new GiftcardView(this.context);
        } else {
            itemView = (GiftcardView) convertView;
        }

        itemView.setCard(getItem(position));

        return itemView;
    }
}
