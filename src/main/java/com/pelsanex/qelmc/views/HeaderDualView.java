/*
 * Fills a header that compares a competitor with the user's selected shop: name, surface and logo
 * on one side, shop label and surface on the other, plus a price difference and a product-count
 * line. Every constructor runs init, which inflates the layout into this view and caches its
 * children, so setComparisonWidgetCompetitor can be called once construction is done. The shop
 * side is read from Preferences each time that method runs, so it shows whichever shop is stored
 * at that moment.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.util.Preferences;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Small headerview used to compare the user's shop with a competing shop
 */
public class HeaderDualView extends LinearLayout {

    /**
     * Child views are looked up once in init and reused on every bind instead of being searched
     * for again.
     */
    private TextView compLabelText, compSurfaceText, shopLabel, shopSurfaceText, differenceText, productCountText;
    private ImageView compLogoImage;

    public HeaderDualView(Context context) {
        super(context);
        init();
    }

    public HeaderDualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderDualView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_header_dual, this);

        compLabelText = (TextView) findViewById(R.id.comp_label_text);
        compLogoImage = (ImageView) findViewById(R.id.comp_logo_image);
        compSurfaceText = (TextView) findViewById(R.id.comp_surface_text);
        shopLabel = (TextView) findViewById(R.id.shop_label_text);
        shopSurfaceText = (TextView) findViewById(R.id.shop_surface_text);
        differenceText = (TextView) findViewById(R.id.difference_text);
        productCountText = (TextView) findViewById(R.id.product_count);
    }

    public void setComparisonWidgetCompetitor(final ComparisonWidget.ComparisonWidgetCompetitor competitor) {
        compLabelText.setText(competitor.getName());
        compSurfaceText.setText(competitor.getSurface(getContext()));
        // The logo is looked up by callsign in the static competitor table; when the callsign has
        // no entry, setImageResource is skipped and the image keeps whatever it showed before.
        Competitor competitorModel = Competitor.COMPETITORS.get(competitor.getCallsign());
        if (competitorModel != null) {
            compLogoImage.setImageResource(competitorModel.getLogoResource());
        }

        Shop shop = Preferences.from(getContext()).getSelectedShop();
        // The shop label is upper-cased with French locale rules whatever the device locale is.
        shopLabel.setText(shop.getLabel().toUpperCase(Locale.FRANCE));
        shopSurfaceText.setText(shop.getSurface(getContext()));

        // The competitor's price difference is inserted into the home_difference format string.
        String difference = getContext().getString(R.string.home_difference, competitor.getPriceDifference());
        differenceText.setText(difference);

        // Built from the device's own date settings, so both dates follow the user's chosen date
        // format.
        java.text.DateFormat displayDateFormat = android.text.format.DateFormat.getDateFormat(getContext());

        // Prices only come from physical shop scans
        boolean physicalScanOnly = (competitor.getPriceSources() != null &&
                competitor.getPriceSources().size() == 1 && competitor.getPriceSources().contains("physical"));

        // A competitor whose sources are exactly ["physical"] gets the physical-scan wording;
        // null, empty or ["physical", "drive"] all get the drive wording. The format arguments are
        // the product count, then the begin date, then the end date.
        String productCountText = getContext().getString(
                physicalScanOnly ? R.string.scan_pricecount_physical : R.string.scan_pricecount_drive,
                competitor.getProductsCount(),
                displayDateFormat.format(competitor.getBeginDate()),
                displayDateFormat.format(competitor.getEndDate()));
        // The field needs this. because the local String declared above has the same name.
        this.productCountText.setText(productCountText);
    }
}
