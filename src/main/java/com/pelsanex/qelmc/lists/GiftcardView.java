/*
 * One gift card tile showing its value as a whole number, with a background that depends on the
 * card's status.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Card;
import com.pelsanex.qelmc.R;

public class GiftcardView extends RelativeLayout {
    private final TextView amountText;

    public GiftcardView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_giftcard, this);

        amountText = (TextView)findViewById(R.id.amount_text);
    }

    public void setCard(Card card) {
        // intValue truncates, so a value of 12.9 is shown as 12.
        amountText.setText(getResources().getString(R.string.giftcards_amount, card.getValue().intValue()));
        // Status "U" selects the dark grey background; any other status gets blue.
        setBackgroundDrawable(getResources().getDrawable(card.getStatus().equals("U")?R.drawable.button_greydark:R.drawable.button_blue));
    }
}
