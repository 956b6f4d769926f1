/*
 * Shows a rival shop as a row with a logo, a display name and a city line. The logo drawable and
 * the display name are both found from the shop's callsign, lower-cased: the logo by resource name
 * and the name through an XML map. The city line is the shop's name, upper-cased.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.util.Util;

import java.util.Locale;
import java.util.Map;

public class RivalShopView extends RelativeLayout {

    private final TextView rivalShopNameText, rivalShopCityText;
    private final ImageView rivalShopImage;

    /**
     * The constructor's context is kept for reading resources and the package name inside
     * setRivalShop.
     */
    private final Context context;

    public RivalShopView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.item_listrivalshop, this);

        rivalShopImage = (ImageView) findViewById(R.id.rivalshop_image);
        rivalShopNameText = (TextView) findViewById(R.id.rivalshop_name_text);
        rivalShopCityText = (TextView) findViewById(R.id.rivalshop_city_text);

    }

    public void setRivalShop(final ComparisonWidget.ComparisonWidgetCompetitor shop) {
        // TODO : CHANGE THIS PIECE TO USE Competitor.COMPETITORS HASHMAP
        Map<String, String> COMPETITORS_MAP = Util.getHashMapResource(context, R.xml.competitors_map);

        // For example, callsign "ABC" becomes the drawable name "callsign_abc", which is looked up
        // by name at runtime.
        String callsign = "callsign_" + shop.getCallsign().toLowerCase(Locale.ROOT);

        // getIdentifier returns 0 when no drawable has that name in this package.
        int id = getResources().getIdentifier(callsign, "drawable", context.getPackageName());
        rivalShopImage.setImageResource(id);

        // The display name comes from the map entry for the lower-cased callsign and is
        // upper-cased with the device's default locale.
        rivalShopNameText.setText(COMPETITORS_MAP.get(shop.getCallsign().toLowerCase(Locale.ROOT)).toUpperCase(Locale.getDefault()));
        rivalShopCityText.setText(shop.getName().toUpperCase(Locale.getDefault()));
    }

}
