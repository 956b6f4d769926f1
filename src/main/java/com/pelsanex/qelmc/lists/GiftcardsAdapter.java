/*
 * Binds a list of gift cards to GiftcardView rows. A new view is created only when there is none
 * to recycle, and each view is rebound to the card at its position.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.ezauth.json.Card;

import java.util.List;

public class GiftcardsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so the count and items follow the caller's list.
     */
    private final List<Card> giftcards;

    public GiftcardsAdapter(Context context, List<Card> giftcards) {
        this.context = context;
        this.giftcards = giftcards;
    }

    @Override
    public int getCount() {
        return giftcards.size();
    }

    @Override
    public Card getItem(int position) {
        return giftcards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftcardView item;

        if (convertView == null) {
            item = new GiftcardView(context);
        } else {
            item = (GiftcardView)convertView;
        }

        item.setCard(getItem(position));

        return item;
    }
}
