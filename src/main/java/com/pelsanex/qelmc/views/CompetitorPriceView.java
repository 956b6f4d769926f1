/*
 * List item for one competitor's price of a scanned product: shop name and logo, product title,
 * price, percentage difference from the original price, and the price date. The date wording
 * depends on whether the price came from a physical shop or a drive.
 */
package com.pelsanex.qelmc.views;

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


    private final TextView otherShopText;
    private final TextView otherTitleText;

    private final TextView priceText;
    private final TextView priceDateText;
    private final TextView priceDiffText;

    private final ImageView callsignImage;
    private final TextView shopSurfaceText;

    /**
     * Java's DecimalFormat takes only the minus prefix from the "-#" subpattern and keeps the
     * digits of the positive one: 12.3 gives "+12.3", -15.3 gives "-15.3", 0 gives "+0.0".
     */
    private static final DecimalFormat displayDiffFormat = new DecimalFormat("+#,##0.0;-#");

    /**
     * Static and set from the first instance's context, so every later view reuses that date
     * format.
     */
    private static DateFormat displayDateFormat;

    public CompetitorPriceView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_competitorprice, this);
        otherShopText = findViewById(R.id.othershop_text);
        otherTitleText = findViewById(R.id.othertitle_text);
        priceText = findViewById(R.id.price_text);
        priceDateText = findViewById(R.id.price_date_text);
        priceDiffText = findViewById(R.id.price_diff_text);
        callsignImage = findViewById(R.id.callsign_image);
        shopSurfaceText = findViewById(R.id.surface_text);

        if (displayDateFormat == null) {
            displayDateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
    }

    public void setCompetitorPrice(final SavedScan.CompetitorPrice competitorPrice, final Float originalPrice) {

        final Competitor competitor = Competitor.COMPETITORS.get(competitorPrice.getCallsign());
        // An unknown callsign shows the raw callsign, logs a warning and leaves the logo
        // untouched.
        if (competitor != null) {
            otherShopText.setText(competitor.getName());
            callsignImage.setImageResource(competitor.getLogoResource());
        } else {
            otherShopText.setText(competitorPrice.getCallsign());
            QLog.w(this, "Webservice returned results for shop with callsign '" + competitorPrice.getCallsign() + "' but we have no info about that.");
        }
        shopSurfaceText.setText(competitorPrice.getSurface(getContext()));
        otherTitleText.setText(competitorPrice.getName());

        priceText.setText(getContext().getString(R.string.scan_price, competitorPrice.getPriceFloat()));
        // The difference is a fraction scaled to percent: 0.125 shows "+12.5%".
        priceDiffText.setText(displayDiffFormat.format(competitorPrice.getPriceDifference(originalPrice) * 100f) + "%");
        // A null or non-"physical" source uses the drive wording.
        final boolean isPhysicalPrice = competitorPrice.getSource() != null && competitorPrice.getSource().equals("physical");
        priceDateText.setText(getContext().getString(isPhysicalPrice ? R.string.scan_price_competitorphysical : R.string.scan_price_competitordrive, displayDateFormat.format(competitorPrice.getPriceDate())));
    }

}
