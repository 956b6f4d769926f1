/*
 * Shows one home carousel page comparing a single product's price at the selected shop with a
 * competitor's price. The widget arrives as a Parcelable argument together with legal notes.
 * onViewCreated fills the labels, price sources, photo and competitor logo from the widget. It
 * then resizes the shop price view's height from the price difference, between AVAILABLE_SPACE and
 * MIN_SIZE dp.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.InfoConditionsActivity;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.model.RetortWidget;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.network.ProductPhotoLoader;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;

import java.text.DateFormat;

/**
 * Retort widget
 */

public class HomeRetortFragment extends Fragment {

    /**
     * Height bounds in dp. VISUAL_FACTOR sets how fast the price difference uses up the range: at
     * 2.0, a difference of 50 already reaches MIN_SIZE.
     */
    private static final float MIN_SIZE = 20;
    private static final float VISUAL_FACTOR = 2.0f;
    private static final int AVAILABLE_SPACE = 90;

    /**
     * The widget and legal notes are passed through the arguments so they can be restored with the
     * fragment; onViewCreated reads both from there.
     */
    public static HomeRetortFragment build(RetortWidget retortWidget, String legalNotes) {
        HomeRetortFragment f = new HomeRetortFragment();
        Bundle args = new Bundle();
        args.putParcelable("widget", retortWidget);
        args.putString("legalNotes", legalNotes);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_ripost, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Preferences prefs = Preferences.from(getActivity());
        // A shop must already be selected; its label is shown as the price column title for the
        // shop side.
        Shop shop = prefs.getSelectedShop();

        TextView competitorText = (TextView) view.findViewById(R.id.competitor_text);
        TextView labelText = (TextView) view.findViewById(R.id.label_text);
        TextView typeText = (TextView) view.findViewById(R.id.type_text);
        TextView diffText = (TextView) view.findViewById(R.id.difference_text);
        TextView priceText = (TextView) view.findViewById(R.id.leclerc_price_text);
        TextView pricecompText = (TextView) view.findViewById(R.id.competitor_price_text);

        TextView eleclerclabelText = (TextView) view.findViewById(R.id.eleclerclabel_text);
        TextView competitorlabelText = (TextView) view.findViewById(R.id.competitorlabel_text);

        TextView eleclercpricesourceText = (TextView) view.findViewById(R.id.eleclercpricesource_text);
        TextView competitorpricesourceText = (TextView) view.findViewById(R.id.competitorpricesource_text);

        TextView legalText = (TextView) view.findViewById(R.id.legal_text);
        TextView cguText = (TextView) view.findViewById(R.id.cgulink_text);

        ImageView photoImage = (ImageView) view.findViewById(R.id.photo_image);

        RetortWidget retortWidget = getArguments().getParcelable("widget");

        labelText.setText(retortWidget.getProductLabel());

        // Only MN and MP product types get a label; any other value leaves the text from the
        // layout.
        if (retortWidget.getProdtype().equals("MN")) {
            typeText.setText(getString(R.string.home_type_mn));
        } else if (retortWidget.getProdtype().equals("MP")) {
            typeText.setText(getString(R.string.home_type_mp));
        }

        diffText.setText(getString(R.string.home_difference, retortWidget.getPriceDiff()));
        priceText.setText(getString(R.string.home_price, retortWidget.getLeclercPriceFloat()));
        pricecompText.setText(getString(R.string.home_price, retortWidget.getConcPriceFloat()));

        eleclerclabelText.setText(shop.getLabel());
        competitorlabelText.setText(retortWidget.getConcShopName());

        // The date format follows the device's date settings and locale.
        DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());

        eleclercpricesourceText.setText(getString(R.string.home_retortprice_leclerc, df.format(retortWidget.getLeclercDate())));
        // A "physical" source picks the in-store wording; any other value, including null, picks
        // the drive wording.
        competitorpricesourceText.setText(getString(retortWidget.getConcSource() != null && retortWidget.getConcSource().equals("physical") ? R.string.home_retortprice_competitorphysical : R.string.home_retortprice_competitordrive, df.format(retortWidget.getConcDate())));

        legalText.setText(getArguments().getString("legalNotes"));
        cguText.setOnClickListener(v -> getActivity().startActivity(new Intent(getActivity(), InfoConditionsActivity.class)));

        ProductPhotoLoader.displayProductPhoto(retortWidget.getEan(), photoImage);

        // The competitor logo is looked up by callsign. An unknown callsign is logged, and no logo
        // is set here.
        Competitor competitor = Competitor.COMPETITORS.get(retortWidget.getConcCallsign());

        if (competitor != null) {
            competitorlabelText.setCompoundDrawablesWithIntrinsicBounds(0, competitor.getLogoResource(), 0, 0);
        } else {
            QLog.e(this, "Opened truth scan home screen widget for a non-existing callsign: " + retortWidget.getConcCallsign());
        }

        competitorText.setText(retortWidget.getScreenTitle());

        // Bar height in dp: between MIN_SIZE and AVAILABLE_SPACE, shrinking as the price difference grows
        float usefulSize = MIN_SIZE + (AVAILABLE_SPACE - MIN_SIZE) * (1.0f - VISUAL_FACTOR * (Math.min(retortWidget.getPriceDiff(), 100 / VISUAL_FACTOR) / 100));

        // Worked example: a difference of 20 gives 20 + 70 × (1 − 2 × 20/100) = 62 dp. A
        // difference of 60 is capped at 50, which gives 20 dp. The dp value is then converted to
        // pixels for the screen density.
        int size_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, usefulSize, getResources().getDisplayMetrics());

        ViewGroup.LayoutParams lpricechart = priceText.getLayoutParams();

        // The new FrameLayout params keep the existing width, replace the height and anchor the
        // view to the bottom centre, so the bar rises from the bottom.
        lpricechart = new FrameLayout.LayoutParams(lpricechart.width, size_px, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        priceText.setLayoutParams(lpricechart);
    }

}
