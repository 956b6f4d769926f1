/*
 * Shows one competitor's price for a scanned product: the shop name and logo looked up by
 * callsign, the product title, the price, the date it was recorded and the percentage difference
 * from a base price.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.util.QLog;

import java.text.DateFormat;
import java.text.DecimalFormat;

public class CompetitorPriceView extends RelativeLayout {
    /**
     * Cached in a static on first construction, so every instance formats dates with the format
     * taken from the first context it saw.
     */
    private static DateFormat displayDateFormat = null;

    /**
     * Positive values get an explicit plus sign, grouping and one decimal; negative values reuse
     * that number format with a minus prefix.
     */
    private final static DecimalFormat displayDiffFormat = new DecimalFormat("+#,##0.0;-#");

    private final TextView otherShopText;
    private final TextView otherTitleText;
    private final TextView priceText;
    private final TextView priceDateText;
    private final TextView priceDiffText;

    private final ImageView callsignImage;

    public CompetitorPriceView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_competitorprice, this);

        otherShopText = (TextView)findViewById(R.id.othershop_text);
        otherTitleText = (TextView)findViewById(R.id.othertitle_text);
        priceText = (TextView)findViewById(R.id.price_text);
        priceDateText = (TextView)findViewById(R.id.price_date_text);
        priceDiffText = (TextView)findViewById(R.id.price_diff_text);

        callsignImage = (ImageView)findViewById(R.id.callsign_image);

        if (displayDateFormat == null) {
            displayDateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
    }

    public void setCompetitorPrice(SavedScan.CompetitorPrice competitorPrice, Float basePrice) {
        Competitor competitor;

        // For unknown callsigns a warning is logged, and the shop name and logo are cleared.
        if ((competitor = Competitor.COMPETITORS.get(competitorPrice.getCallsign())) != null) {
            otherShopText.setText(competitor.getName());
            callsignImage.setImageResource(competitor.getLogoResource());
        } else {
            otherShopText.setText("");
            callsignImage.setImageDrawable(null);
            QLog.w(this, "Webservice returned results for shop with callsign '" + competitorPrice.getCallsign() + "' but we have no info about that.");
        }

        otherTitleText.setText(competitorPrice.getName());
        // The price is passed as a format argument to a localized string resource, so the resource
        // decides the decimals and where the currency goes.
        priceText.setText(getContext().getString(R.string.scan_price, competitorPrice.getPriceFloat()));
        // The difference is scaled by 100 before formatting: 0.125 shows as "+12.5%", and -0.03 as
        // "-3.0%".
        priceDiffText.setText(displayDiffFormat.format(competitorPrice.getPriceDifference(basePrice) * 100f) + "%");
        priceDateText.setText(getContext().getString(R.string.scan_price_drive, displayDateFormat.format(competitorPrice.getPriceDate())));
    }
}
