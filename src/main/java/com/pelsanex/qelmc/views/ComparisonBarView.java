/*
 * One competitor's row in a comparison chart: logo, name, shop surface and a horizontal bar whose
 * width is the competitor's price difference as a share of maxDifference. The difference and
 * product-count texts go to the main text views when the bar is wider than SIDE_TEXT_CUTOFF dp,
 * otherwise to the alternate view. The product-count wording depends on whether the competitor's
 * only price source is physical.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Competitor;

import java.text.DateFormat;

public class ComparisonBarView extends RelativeLayout {

    /**
     * Bar width in dp for a difference equal to maxDifference.
     */
    private final static int AVAILABLE_SPACE = 220;

    /**
     * Bar width in dp above which the main texts and star are shown instead of the alternate view.
     */
    private final static int SIDE_TEXT_CUTOFF = 120;

    private final TextView shoplabelText;
    private final ImageView shopLogoImage;

    private final ViewGroup graphView;
    private final TextView differenceText;
    private final TextView productcountText;
    private final TextView starText;


    private final ViewGroup graphAltView;
    private final TextView differenceAltText;
    private final TextView productcountAltText;
    
    private final TextView shopSurfaceText;

    public ComparisonBarView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_comparisonbar, this);
        shoplabelText = findViewById(R.id.shoplabel_text);
        shopLogoImage = findViewById(R.id.shoplogo_image);
        graphView = findViewById(R.id.graph_view);
        differenceText = findViewById(R.id.difference_text);
        productcountText = findViewById(R.id.productcount_text);
        starText = findViewById(R.id.star_text);
        graphAltView = findViewById(R.id.graph_alt_view);
        differenceAltText = findViewById(R.id.difference_alt_text);
        productcountAltText = findViewById(R.id.productcount_alt_text);
        shopSurfaceText = findViewById(R.id.shopsurface_text);
    }

    public void setCompetitor(final ComparisonWidget.ComparisonWidgetCompetitor competitor, final float maxDifference) {

        // Update callsign information
        final Competitor competitorInfo = Competitor.COMPETITORS.get(competitor.getCallsign());
        // A callsign missing from COMPETITORS leaves the logo image as it was.
        if (competitorInfo != null) {
            shopLogoImage.setImageResource(competitorInfo.getLogoResource());
        }
        shoplabelText.setText(competitor.getName());
        shopSurfaceText.setText(competitor.getSurface(getContext()));

        // Update bar graph size
        final float graphWidthDp = (competitor.getPriceDifference() / maxDifference) * AVAILABLE_SPACE;
        // Converts dp to pixels with the screen density, so 110 dp is 220 px at density 2.
        final int graphWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, graphWidthDp, getResources().getDisplayMetrics());
        
        // Fresh LayoutParams carry no rules, so the height, top margin and RIGHT_OF divider rule
        // are copied or added back by hand.
        final int height = graphView.getLayoutParams().height;
        final int topMargin = ((LayoutParams) graphView.getLayoutParams()).topMargin;

        final LayoutParams graphViewLayoutParams = new LayoutParams(graphWidthPx, height);
        graphViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.divider_view);
        graphViewLayoutParams.topMargin = topMargin;
        graphView.setLayoutParams(graphViewLayoutParams);

        // Update subtexts
        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        final String differenceString = getContext().getString(R.string.home_difference, competitor.getPriceDifference());
        // Only a single source equal to "physical" picks the physical wording; a null, empty or
        // mixed list picks the drive wording.
        final boolean isPhysical = competitor.getPriceSources() != null && competitor.getPriceSources().size() == 1 && competitor.getPriceSources().contains("physical");
        final String countString = getContext().getString(isPhysical ? R.string.home_pricecount_physical : R.string.home_pricecount_drive, competitor.getProductsCount(), dateFormat.format(competitor.getBeginDate()), dateFormat.format(competitor.getEndDate()));
        // With the 110 dp example the bar is at or below 120, so the alternate view shows; 150 dp
        // would show the main texts and star.
        if (graphWidthDp > SIDE_TEXT_CUTOFF) {
            differenceText.setVisibility(VISIBLE);
            productcountText.setVisibility(VISIBLE);
            starText.setVisibility(VISIBLE);
            graphAltView.setVisibility(GONE);

            differenceText.setText(differenceString);
            productcountText.setText(countString);
        } else {
            differenceText.setVisibility(GONE);
            productcountText.setVisibility(GONE);
            starText.setVisibility(GONE);
            graphAltView.setVisibility(VISIBLE);

            differenceAltText.setText(differenceString);
            productcountAltText.setText(countString);
        }
    }

}
