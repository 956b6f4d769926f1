/*
 * A list row for a shop: upper-cased name, combined address, surface text, and a distance that is
 * hidden when it is zero. The constructor binds the views and setShop fills them.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;

import java.util.Locale;

public class ShopView extends RelativeLayout {

    private final TextView nameText;
    private final TextView addressText;
    private final TextView distanceText;
    private final TextView surfaceText;

    public ShopView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_shop, this);

        nameText = findViewById(R.id.name_text);
        addressText = findViewById(R.id.address_text);
        distanceText = findViewById(R.id.distance_text);
        surfaceText = findViewById(R.id.surface_text);
    }

    /**
     * The name is upper-cased with French locale rules. A distance of exactly 0 hides the distance
     * text; any other value is formatted through the distance template and shown.
     */
    public void setShop(Shop shop) {
        nameText.setText(shop.getLabel().toUpperCase(Locale.FRANCE));
        addressText.setText(shop.getCombinedAddress());
        surfaceText.setText(shop.getSurface(getContext()));

        if (shop.getDistance() == 0f) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setText(getContext().getString(R.string.selectshop_distancetemplate, shop.getDistance()));
            distanceText.setVisibility(View.VISIBLE);
        }
    }

}
