/*
 * Renders one competitor as a horizontal bar whose width is proportional to its price difference,
 * next to the shop name and logo. setCompetitor must be given the largest difference in the set.
 * It rescales the bar, then picks one of two text layouts: a long bar shows the percentage and
 * product count beside it, and a short one shows them in the alternative view.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Competitor;

import java.text.DateFormat;

public class ComparisonBarView extends RelativeLayout {
    /**
     * Maximum bar width in dp, reached by the competitor whose difference equals the maximum.
     */
    private static final int AVAILABLE_SPACE = 220;
    /**
     * Bars wider than this, 110 dp, switch the labels to the side layout.
     */
    private static final int SIDE_TEXT_CUTOFF = AVAILABLE_SPACE / 2;

    private final TextView shoplabelText;
    private final ViewGroup graphView;
    private final TextView differenceText;
    private final TextView productcountText;
    private final TextView starText;

    private final ViewGroup graphAltView;
    private final TextView differenceAltText;
    private final TextView productcountAltText;

    public ComparisonBarView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_comparisonbar, this);

        shoplabelText = (TextView)findViewById(R.id.shoplabel_text);
        graphView = (ViewGroup)findViewById(R.id.graph_view);
        differenceText = (TextView)findViewById(R.id.difference_text);
        productcountText = (TextView)findViewById(R.id.productcount_text);
        starText = (TextView)findViewById(R.id.star_text);

        graphAltView = (ViewGroup)findViewById(R.id.graph_alt_view);
        differenceAltText = (TextView)findViewById(R.id.difference_alt_text);
        productcountAltText = (TextView)findViewById(R.id.productcount_alt_text);
    }

    public void setCompetitor(ComparisonWidget.ComparisonWidgetCompetitor competitor, float maxDifference) {
        Competitor comp = Competitor.COMPETITORS.get(competitor.getCallsign());

        // Unknown callsigns get no logo.
        if (comp != null) {
            shoplabelText.setCompoundDrawablesWithIntrinsicBounds(0, comp.getLogoResource(), 0, 0);
        } else {
            shoplabelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        shoplabelText.setText(competitor.getName());

        // Example: a difference of 6 against a maximum of 10 gives 220 * 0.6 = 132 dp.
        float barWidthDp = AVAILABLE_SPACE * (competitor.getPriceDifference() / maxDifference);
        // Converts dp to pixels with the screen density, so 132 dp becomes 264 px at density 2;
        // the cast truncates fractions.
        int barWidthPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidthDp, getResources().getDisplayMetrics());
        // Height and top margin are read from the current params because the new params below
        // replace them entirely, along with any rules from the layout XML.
        int barHeightPx = graphView.getLayoutParams().height;
        int barTopmargin = ((RelativeLayout.LayoutParams)graphView.getLayoutParams()).topMargin;

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(barWidthPx, barHeightPx);
        // The rebuilt params carry only this rule, which keeps the bar anchored right of the
        // divider.
        rlp.addRule(RelativeLayout.RIGHT_OF, R.id.divider_view);
        rlp.topMargin = barTopmargin;
        graphView.setLayoutParams(rlp);

        DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());

        // 132 dp passes the 110 dp cutoff and uses the side layout; 110 dp or less keeps the
        // in-bar alternative views.
        if (barWidthDp > SIDE_TEXT_CUTOFF) {
            //use text on side
            starText.setVisibility(View.VISIBLE);
            graphAltView.setVisibility(View.GONE);
            differenceText.setText(getContext().getString(R.string.home_difference, competitor.getPriceDifference()) + "%");
            productcountText.setText(getContext().getString(R.string.home_pricecount, competitor.getProductsCount(),
                    df.format(competitor.getBeginDate()), df.format(competitor.getEndDate())));
        } else {
            //use text in bar
            graphAltView.setVisibility(View.VISIBLE);
            starText.setVisibility(View.GONE);
            differenceAltText.setText(getContext().getString(R.string.home_difference, competitor.getPriceDifference()) + "%");
            productcountAltText.setText(getContext().getString(R.string.home_pricecount, competitor.getProductsCount(),
                    df.format(competitor.getBeginDate()), df.format(competitor.getEndDate())));
        }
    }
}
