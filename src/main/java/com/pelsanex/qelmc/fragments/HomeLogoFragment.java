package com.pelsanex.qelmc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.LogoWidget;

/**
 * Home card that shows the shop's logo. A LogoWidget carries no data, so there are no arguments.
 */
public class HomeLogoFragment extends Fragment {

	public static HomeLogoFragment build(LogoWidget widget) {
		return new HomeLogoFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_logo, container, false);
	}
}
