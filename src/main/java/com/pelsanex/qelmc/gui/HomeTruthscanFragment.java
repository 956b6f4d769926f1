/*
 * Shows the truth scan game page for one product, built from a TruthscanWidget and legal notes
 * passed in the arguments. It loads the product photo, label and type, then looks up the
 * competitor by callsign. The login state reported by the EZPlayer instance picks between the
 * points wording and the other wording for every call-to-action text. When the callsign is known,
 * the headline is styled with one set of spans on the shop name at its start and another on its
 * last line.
 */
package com.pelsanex.qelmc.gui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.robototextview.RobotoTypefaceManager;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.model.TruthscanWidget;
import com.pelsanex.qelmc.tasks.EZPlayer;
import com.pelsanex.qelmc.tasks.ProductPhotoLoader;
import com.pelsanex.qelmc.util.CustomTypefaceSpan;
import com.pelsanex.qelmc.util.QLog;

import java.util.Locale;

public class HomeTruthscanFragment extends Fragment {

    public static HomeTruthscanFragment build(TruthscanWidget widget, String legalNotes) {
        // build fragment with arguments
        HomeTruthscanFragment f = new HomeTruthscanFragment();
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
        return inflater.inflate(R.layout.fragment_home_truthscan, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TruthscanWidget widget = getArguments().getParcelable("widget");
        // check if user is identified
        boolean isUserLoggedIn = EZPlayer.instance().isLoggedIn();

        final TextView wintextLabel = (TextView) getView().findViewById(R.id.wintext_label);
        final ImageView photoImage = ((ImageView) getView().findViewById(R.id.photo_image));
        final TextView labelText = (TextView) getView().findViewById(R.id.label_text);
        final TextView typeText = (TextView) getView().findViewById(R.id.type_text);
        final TextView participateText = (TextView) getView().findViewById(R.id.participate_text);
        final TextView andwinText = (TextView) getView().findViewById(R.id.andwin_text);
        final TextView legalText = (TextView) getView().findViewById(R.id.legal_text);

        // show product image
        ProductPhotoLoader.displayProductPhoto(widget.getEan(), photoImage);

        // add the label
        labelText.setText(widget.getLabel());

        // add the product type
        if(widget.getProductType().equals("MN"))
            typeText.setText(getString(R.string.home_type_mn));
        else if(widget.getProductType().equals("MP"))
            typeText.setText(getString(R.string.home_type_mp));

        // add the comments
        Competitor shop = Competitor.COMPETITORS.get(widget.getCallsign());
        // With an unknown callsign, only an error is logged; the headline, participation texts and
        // legal notes keep their layout values, while photo, label and type are already set.
        if (shop == null) {
            QLog.e(this, "Opened truth scan home screen widget for a non-existing callsign: " + widget.getCallsign());
        } else {
            Typeface shopFont = RobotoTypefaceManager.obtaintTypeface(getActivity(), 16);
            Typeface subtextFont = RobotoTypefaceManager.obtaintTypeface(getActivity(), 8);
            SpannableStringBuilder wintext;
            // Both format strings take the upper-cased shop name, and only the logged-in one also
            // takes the widget's points.
            if (isUserLoggedIn)
                wintext = new SpannableStringBuilder(getString(R.string.home_game_winpoints, shop.getName().toUpperCase(Locale.FRANCE), widget.getPoints()));
            else
                wintext = new SpannableStringBuilder(getString(R.string.home_game_winproducts, shop.getName().toUpperCase(Locale.FRANCE)));

            // render the shop name in its own font, color and size
            wintext.setSpan(new CustomTypefaceSpan(shopFont), 0, shop.getName().length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            // These spans cover the first shop.getName().length() characters, which matches the
            // name only when the formatted text begins with it.
            wintext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, shop.getName().length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            wintext.setSpan(new RelativeSizeSpan(1.5f), 0, shop.getName().length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            // The last line starts just after the final newline: for "NAME\nwin", detailsStart is
            // 5. With no newline, lastIndexOf gives -1, so detailsStart becomes 0 and the
            // last-line styling covers the whole text.
            int detailsStart = wintext.toString().lastIndexOf("\n") + 1;
                // render the last line in the subtext font, color and size
            wintext.setSpan(new CustomTypefaceSpan(subtextFont), detailsStart, wintext.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            wintext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), detailsStart, wintext.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            wintext.setSpan(new RelativeSizeSpan(1.1f), detailsStart, wintext.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

            wintextLabel.setText(wintext);

            // Both texts follow the same login flag as the headline, and the logged-in wording
            // repeats the widget's points.
            participateText.setText(isUserLoggedIn ? R.string.home_game_checkyourself : R.string.home_game_participate);
            andwinText.setText(isUserLoggedIn ? getString(R.string.home_game_andgainpoints, widget.getPoints()) : getString(R.string.home_game_andwincards));

            // set legal notes
            legalText.setText(getArguments().getString("legalNotes"));
        }
    }
}
