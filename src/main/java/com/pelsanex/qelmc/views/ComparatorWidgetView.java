/*
 * Shows a product's price at the leclerc shop beside one competitor's price as two bars with
 * price, date and city labels, inflated from part_product_comparison. init, run from each
 * constructor, caches the child views. setComparisonInfo fills the prices, sizes the competitor
 * bar from the leclerc bar and the price gap, and formats both dates. setCompetitorInfo and
 * setLeclercInfo set the logo and city texts independently of it.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ProductInfoComparison;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ComparatorWidgetView extends RelativeLayout {
    private View leclercBar;
    private View competitorBar;

    private TextView leclercCityText;
    private TextView competitorCityText;
    private TextView leclercPriceText;

    private TextView leclercDateInfoText;
    private TextView competitorPriceText;
    private TextView competitorDateInfoText;

    private ImageView competitorImage;

    public ComparatorWidgetView(Context context) {
        super(context);
        init();
    }

    public ComparatorWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComparatorWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children to it; every constructor
     * calls this, so views created in code and from XML both have their fields set.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.part_product_comparison, this);
        leclercBar = findViewById(R.id.leclerc_bar);
        competitorBar = findViewById(R.id.competitor_bar);

        leclercCityText = findViewById(R.id.leclerc_city_text);
        competitorCityText = findViewById(R.id.competitor_city_text);
        leclercPriceText = findViewById(R.id.leclerc_bar_price_text);
        leclercDateInfoText = findViewById(R.id.leclerc_bar_date_info_text);
        competitorPriceText = findViewById(R.id.competitor_bar_price_text);
        competitorDateInfoText = findViewById(R.id.competitor_bar_date_info_text);

        competitorImage = findViewById(R.id.competitor_image);
    }

    public void setComparisonInfo(final ProductInfoComparison productcomparison) {

        // Prices come in hundredths: 1234 becomes 12.34 before the home_price template formats it.
        leclercPriceText.setText(getContext().getString(R.string.home_price, productcomparison.getLeclercPrice().floatValue() / 100f));
        competitorPriceText.setText(getContext().getString(R.string.home_price, productcomparison.getCompetitorPrice().floatValue() / 100f));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) competitorBar.getLayoutParams();
        // The leclerc bar's height grown by priceGap percent of it: a 200 px bar and a gap of 15
        // give 230 px. Computed from that base, so each fetch (one per resume) gives the same.
        params.height = leclercBar.getLayoutParams().height + (int) (productcomparison.getPriceGap() * leclercBar.getLayoutParams().height / 100f);
        competitorBar.setLayoutParams(params);

        // Dates are parsed as year-month-day with Locale.US and shown day/month/two-digit-year.
        // Both parses come before either setText, so if either parse fails neither date text
        // changes.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            SimpleDateFormat comparisonDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date latestPriceLeclercDate = comparisonDateFormat.parse(productcomparison.getLeclercDate());
            Date latestPriceCompetitorDate = comparisonDateFormat.parse(productcomparison.getCompetitorDate());
            leclercDateInfoText.setText(getContext().getString(R.string.scan_price_leclerc, simpleDateFormat.format(latestPriceLeclercDate)));
            competitorDateInfoText.setText(getContext().getString(R.string.scan_price_fetched, simpleDateFormat.format(latestPriceCompetitorDate)));
        } catch (ParseException e) {
            Log.e("setComparisonInfo", e.getMessage(), e);
        }
    }

    public void setCompetitorInfo(final String competitorCallsign, final String city) {

        // The drawable name is the lowercased callsign after "callsign_", so callsign ABC looks up
        // callsign_abc; getIdentifier gives 0 when no such drawable exists.
        String competitorImageResourceString = "callsign_" + competitorCallsign.toLowerCase(Locale.ROOT);

        final int competitorImageResource = this.getResources().getIdentifier(competitorImageResourceString, "drawable", getContext().getPackageName());
        competitorImage.setImageResource(competitorImageResource);
        competitorCityText.setText(city);
    }

    public void setLeclercInfo(final String city) {
        leclercCityText.setText(city);
    }
}
