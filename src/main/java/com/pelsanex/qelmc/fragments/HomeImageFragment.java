/*
 * Shows one ImageWidget as a home card: build stores the widget in the fragment arguments under
 * "widget", onCreateView inflates the layout, and onViewCreated reads the widget back and passes
 * its image URL to the shared ImageLoader for the image view.
 */
package com.pelsanex.qelmc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ImageWidget;

/**
 * Home card that shows the image of an image widget.
 */
public class HomeImageFragment extends Fragment {

	public static HomeImageFragment build(ImageWidget widget) {
		HomeImageFragment fragment = new HomeImageFragment();
		Bundle bundle = new Bundle();
		// Keeping the widget in the arguments rather than a field lets the framework recreate the
		// fragment with the same widget.
		bundle.putParcelable("widget", widget);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_image, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Relies on the fragment having been made by build, so the arguments and the widget are
		// present.
		ImageWidget widget = (ImageWidget) getArguments().getParcelable("widget");
		ImageLoader.getInstance().displayImage(widget.getImageUrl(), (ImageView) view.findViewById(R.id.image));
	}
}
