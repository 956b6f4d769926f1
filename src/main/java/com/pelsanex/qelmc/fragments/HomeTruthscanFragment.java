/*
 * Shows a truth-scan home widget: build stores the widget and a legal-mentions string in the
 * arguments, and onViewCreated reads both back to fill the product photo, label, product type, a
 * two-part styled win text, the points line and the legal text. The competitor name comes from
 * Competitor.COMPETITORS keyed by the widget's callsign, falling back to the raw callsign. The
 * scan button starts QelmcScanActivity through the hosting activity with MainActivity.REQUEST_SCAN
 * as the request code.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.devspark.robototextview.RobotoTypefaceManager;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.QelmcScanActivity;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.model.TruthscanWidget;
import com.pelsanex.qelmc.network.ProductPhotoLoader;
import com.pelsanex.qelmc.util.CustomTypefaceSpan;
import com.pelsanex.qelmc.util.QLog;

import java.util.Locale;

public class HomeTruthscanFragment extends Fragment {
	
	/**
	 * The legalMentions parameter is stored under "legalNotes"; both keys must match the ones
	 * onViewCreated reads.
	 */
	public static HomeTruthscanFragment build(TruthscanWidget widget, String legalMentions) {
		HomeTruthscanFragment fragment = new HomeTruthscanFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("widget", widget);
		bundle.putString("legalNotes", legalMentions);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_truthscan, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TruthscanWidget widget = (TruthscanWidget) getArguments().getParcelable("widget");
		TextView wintextLabel = (TextView) view.findViewById(R.id.wintext_label);
		ImageView image = (ImageView) view.findViewById(R.id.photo_image);
		TextView label = (TextView) view.findViewById(R.id.label_text);
		TextView type = (TextView) view.findViewById(R.id.type_text);
		TextView points = (TextView) view.findViewById(R.id.points_text);
		TextView legalTxt = (TextView) view.findViewById(R.id.legal_text);
		
		ProductPhotoLoader.displayProductPhoto(widget.getEan(), image);
		label.setText(widget.getLabel());

		// Only the codes "MN" and "MP" set a type text; any other code leaves the type view
		// showing whatever the layout gave it.
		if (widget.getProductType().equals("MN")) {
			type.setText(getString(R.string.home_type_mn));
		} else if (widget.getProductType().equals("MP")) {
			type.setText(getString(R.string.home_type_mp));
		}
		
		// When the callsign has no entry, the callsign itself is shown and an error is logged, so
		// the screen still renders.
		Competitor competitor = Competitor.COMPETITORS.get(widget.getCallsign());
		String competitorName;
		if (competitor != null) {
			competitorName = competitor.getName();
		} else {
			competitorName = widget.getCallsign();
			QLog.e(this, "Opened truth scan home screen widget for a non-existing callsign: " + widget.getCallsign());
		}
		
		Typeface typeface = RobotoTypefaceManager.obtaintTypeface(getActivity(), 16);
		Typeface typeface2 = RobotoTypefaceManager.obtaintTypeface(getActivity(), 8);
		
		// The competitor name is upper-cased with French locale rules before formatting. The next
		// three spans cover characters 0 to the name's length, so they style the name only if the
		// string resource places it first.
		SpannableStringBuilder win = new SpannableStringBuilder(getString(R.string.home_game_winpoints, competitorName.toUpperCase(Locale.FRANCE)));
		win.setSpan(new CustomTypefaceSpan(typeface), 0, competitorName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		win.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.orange)), 0, competitorName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		win.setSpan(new RelativeSizeSpan(1.5f), 0, competitorName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// The second style runs from just after the last newline to the end. For example,
		// "ACME\nwin 10" gives index 5. With no newline, lastIndexOf returns -1, so the index is 0
		// and the whole text gets this style.
		final int secondStartIndex =  win.toString().lastIndexOf("\n")+1;
		win.setSpan(new CustomTypefaceSpan(typeface2), secondStartIndex, win.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		win.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue)), secondStartIndex, win.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		win.setSpan(new RelativeSizeSpan(1.1f), secondStartIndex, win.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		wintextLabel.setText(win);
		
		// The widget's points are formatted into the home_game_winproducts string.
		points.setText(getString(R.string.home_game_winproducts, widget.getPoints()));
		
		legalTxt.setText(getArguments().getString("legalNotes"));
		
		// The scan screen is started by the activity for a result, so the code comes back to
		// MainActivity's scan loop.
		view.findViewById(R.id.scan_button).setOnClickListener(v -> getActivity().startActivityForResult(new Intent(getActivity(), QelmcScanActivity.class), MainActivity.REQUEST_SCAN));
	}
}
