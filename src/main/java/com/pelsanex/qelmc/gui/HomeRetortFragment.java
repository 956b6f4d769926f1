/*
 * Shows a two-price product comparison between the selected shop and a competitor, built from a
 * RetortWidget and legal notes passed in the arguments. Once the activity exists, it fills labels,
 * prices and the percentage difference, and loads the product photo by EAN. It adds the
 * competitor's logo and styled name when the callsign is known. Last, it resizes the shop's price
 * bar so its height reflects the price gap.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.robototextview.RobotoTypefaceManager;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.model.RetortWidget;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.tasks.ProductPhotoLoader;
import com.pelsanex.qelmc.util.CustomTypefaceSpan;
import com.pelsanex.qelmc.util.Preferences;

import java.util.Locale;

public class HomeRetortFragment extends Fragment {

    /**
     * Bar height bounds in dp: the bar ranges from MIN_SIZE to AVAILABLE_SPACE, and VISUAL_FACTOR
     * doubles the percentage so differences look larger on screen.
     */
    private static final int AVAILABLE_SPACE = 90;
    private static final float MIN_SIZE = 20.0f, VISUAL_FACTOR = 2.0f;
    private ImageView photoImage;

    public static HomeRetortFragment build(RetortWidget widget, String legalNotes) {
        // build fragment with arguments
        HomeRetortFragment f = new HomeRetortFragment();
        Bundle b = new Bundle();
        b.putParcelable("widget", widget);
        b.putString("legalNotes", legalNotes);
        f.setArguments(b);

        // done
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_ripost, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get label of the selected shop
        final Shop shop = Preferences.from(getActivity()).getSelectedShop(101, false);
        TextView competitorText = (TextView) getView().findViewById(R.id.competitor_text);
        final TextView labelText = (TextView) getView().findViewById(R.id.label_text);
        final TextView typeText = (TextView) getView().findViewById(R.id.type_text);
        final TextView differenceText = (TextView) getView().findViewById(R.id.difference_text);
        final TextView leclercPriceText = (TextView) getView().findViewById(R.id.leclerc_price_text);
        final TextView competitorPriceText = (TextView) getView().findViewById(R.id.competitor_price_text);
        final TextView eleclerclabelText = (TextView) getView().findViewById(R.id.eleclerclabel_text);
        final TextView competitorlabelText = (TextView) getView().findViewById(R.id.competitorlabel_text);
        TextView legalNotes = (TextView) getView().findViewById(R.id.legal_text);
        photoImage = ((ImageView) getView().findViewById(R.id.photo_image));
        RetortWidget widget = getArguments().getParcelable("widget");

        labelText.setText(widget.getProductLabel());
        // Only the product types "MN" and "MP" set a type label; any other value leaves the
        // layout's text in place.
        if(widget.getProdtype().equals("MN"))
            typeText.setText(getString(R.string.home_type_mn));
        else if(widget.getProdtype().equals("MP"))
            typeText.setText(getString(R.string.home_type_mp));
        differenceText.setText(getString(R.string.home_difference, widget.getPriceDiff()) + "%");
        leclercPriceText.setText(getString(R.string.home_price, widget.getLeclercPriceFloat()));
        competitorPriceText.setText(getString(R.string.home_price, widget.getConcPriceFloat()));
        eleclerclabelText.setText(shop.getLabel());
        competitorlabelText.setText(widget.getConcShopName());
        legalNotes.setText(getArguments().getString("legalNotes"));

        // show product image
        ProductPhotoLoader.displayProductPhoto(widget.getEan(), photoImage);

        // show the competitor's logo and styled name
        Competitor comp = Competitor.COMPETITORS.get(widget.getConcCallsign());
        // An unknown callsign leaves the competitor text and logo as defined in the layout.
        if (comp != null) {
            competitorlabelText.setCompoundDrawablesWithIntrinsicBounds(0, comp.getLogoResource(), 0, 0);
            SpannableString compText = new SpannableString(getString(R.string.home_ontv, comp.getName().toUpperCase(Locale.getDefault())));
            compText.setSpan(new CustomTypefaceSpan(RobotoTypefaceManager.obtaintTypeface(getActivity(), 8)), compText.toString().indexOf("\u00e0 la TV"), compText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            competitorText.setText(compText);
        }

        // change height of leclerc price text, to draw longer vertical bars for better illustrating the real differences
        float weightHeight = (AVAILABLE_SPACE - MIN_SIZE) * (1 - Math.min(widget.getPriceDiff(), 50) * VISUAL_FACTOR / 100) + MIN_SIZE;
        // Converts dp to pixels using the screen density, so the bar keeps its visual size across
        // devices.
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, weightHeight, getResources().getDisplayMetrics());
        int widthPx = leclercPriceText.getLayoutParams().width;
        // The existing width is kept and the bar is pinned to the bottom, so only its top edge
        // moves as the height changes.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        leclercPriceText.setLayoutParams(lparams);
    }

}
