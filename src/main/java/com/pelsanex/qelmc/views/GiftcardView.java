/*
 * Gift card item showing the card value through the giftcards_amount template and fading cards
 * whose status is "U".
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Card;
import com.pelsanex.qelmc.R;

public class GiftcardView extends RelativeLayout {

    private final TextView amountText;

    public GiftcardView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_giftcard, this);
        amountText = findViewById(R.id.amount_text);
    }

    public void setCard(final Card giftCard) {
        amountText.setText(getResources().getString(R.string.giftcards_amount, giftCard.getValue()));
        // Status "U" gives alpha 0.2 and any other status gives 1, so a reused view loses an
        // earlier fade.
        setAlpha(giftCard.getStatus().equals("U") ? 0.2f : 1f);
    }

}
