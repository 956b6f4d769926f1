/*
 * Shows one thematic widget as a tappable card. build packs the widget into the fragment
 * arguments, and onViewCreated reads it back, loads its image through the shared ImageLoader and
 * fills the text views. A tap on the card opens SelectFamilyActivity with the widget's section
 * code, title, image URL and color as extras. The widget field is set in onViewCreated and read
 * later by the click listener.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.pelsanex.qelmc.model.ThematicWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeThematicFragment extends Fragment {
	/**
	 * Assigned from the arguments in onViewCreated; the click listener reads it at tap time, so it
	 * has to stay set for the view's lifetime.
	 */
	private ThematicWidget widget;
	
	/**
	 * The widget goes into the arguments under "widget" rather than a field, so the framework
	 * keeps it when it recreates the fragment; onViewCreated reads the same key.
	 */
	public static HomeThematicFragment build(ThematicWidget widget) {
        HomeThematicFragment fragment = new HomeThematicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("widget", widget);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_thematic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        
        // Must run before the image and text calls and before any click, since all of them
        // dereference widget.
        widget = (ThematicWidget) getArguments().getParcelable("widget");
        
        ImageLoader.getInstance().displayImage(widget.imageUrl, image);
        
        ((TextView) view.findViewById(R.id.title_text)).setText(widget.title);
        ((TextView) view.findViewById(R.id.description_text)).setText(widget.description);

		((TextView) view.findViewById(R.id.title_text)).setText(widget.title);
		((TextView) view.findViewById(R.id.sub_title_text)).setText(widget.subTitle);
		((TextView) view.findViewById(R.id.mentions_text)).setText(widget.mentions);
		
		// The listener sits on the root view, so a tap anywhere on the card opens the section
		// screen, with the title passed as "sectionLabel".
		view.setOnClickListener(v -> {
			Intent intent = new Intent(getActivity(), SelectFamilyActivity.class);
			intent.putExtra("sectionCode", widget.sectionCode);
			intent.putExtra("sectionLabel", widget.title);
			intent.putExtra("sectionImageUrl", widget.imageUrl);
			intent.putExtra("themeColor", widget.color);
			startActivity(intent);
		});

    }
}
