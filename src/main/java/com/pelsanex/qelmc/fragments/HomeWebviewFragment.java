/*
 * Shows a web page for a webview widget: build stores the widget in the arguments, and
 * onViewCreated loads its URL into the WebView. It also writes the selected shop's label, read
 * from Preferences, into the label text. HandleInternallyClient keeps followed links inside the
 * same WebView.
 */
package com.pelsanex.qelmc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.WebviewWidget;
import com.pelsanex.qelmc.util.Preferences;

public class HomeWebviewFragment extends Fragment {
	
	public static HomeWebviewFragment build(WebviewWidget widget) {
		HomeWebviewFragment fragment = new HomeWebviewFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("widget", widget);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_webview, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		WebviewWidget widget = (WebviewWidget) getArguments().getParcelable("widget");

		// The client is set before loadUrl, so links followed from the first page already go
		// through it.
		webView.setWebViewClient(new HandleInternallyClient());
		webView.loadUrl(widget.getUrl());
		((TextView) view.findViewById(R.id.label_text)).setText(Preferences.from(getActivity()).getSelectedShop().getLabel());
	}
	
	/**
	 * A static nested class, so the client holds no reference to the fragment.
	 */
	private static class HandleInternallyClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Loads followed URLs inside the webview instead of handing them to the default browser
			webView.loadUrl(url);
			// Returning true means the app has consumed the URL, so the WebView does not load it again.
			return true;
		}
	}
}
