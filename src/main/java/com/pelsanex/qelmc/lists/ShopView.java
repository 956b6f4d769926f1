/*
 * A list row for one shop that shows its name in upper case, its combined address and its distance
 * through a string template.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;

import java.util.Locale;

public class ShopView extends RelativeLayout {

    private final TextView nameText;
    private final TextView addressText;
    private final TextView distanceText;

    public ShopView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_shop, this);
        nameText = (TextView) findViewById(R.id.name_text);
        addressText = (TextView) findViewById(R.id.address_text);
        distanceText = (TextView) findViewById(R.id.distance_text);
    }

    public void setShop(Shop shop) {
        // Upper-casing uses the French locale, so the result does not depend on the device
        // language. getLabel() must not be null.
        nameText.setText(shop.getLabel().toUpperCase(Locale.FRANCE));
        addressText.setText(shop.getCombinedAddress());

        distanceText.setText(getContext().getString(R.string.selectshop_distancetemplate, shop.getDistance()));
    }
}
