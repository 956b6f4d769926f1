/*
 * Shows a home page that loads the widget's URL into a WebView and labels it with the selected
 * shop. The widget arrives through the fragment arguments, and a private WebViewClient keeps
 * followed links inside the same view.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.model.WebviewWidget;
import com.pelsanex.qelmc.util.Preferences;

public class HomeWebviewFragment extends Fragment {

    /**
     * Unlike the comparison pages, no legal notes are stored for this widget.
     */
    public static HomeWebviewFragment build(WebviewWidget widget) {
        // build fragment with arguments
        HomeWebviewFragment f = new HomeWebviewFragment();
        Bundle b = new Bundle();
        b.putParcelable("widget", widget);
        f.setArguments(b);

        // done
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_webview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final WebView webView = (WebView) getView().findViewById(R.id.webview);
        WebviewWidget widget = getArguments().getParcelable("widget");

        // we need to stay in our webview, and not being redirect outside because of embedded links
        webView.setWebViewClient(new HandleInternallyClient());

        // load the content
        webView.loadUrl(widget.getUrl());

        // set the label
        final TextView labelText = (TextView) getView().findViewById(R.id.label_text);
        // Uses the same getSelectedShop arguments as the other home pages, so this label matches
        // theirs.
        final Shop shop = Preferences.from(getActivity()).getSelectedShop(101, false);
        labelText.setText(shop.getLabel());
    }

    // WebView client that forces urls to be opened internally
    private static class HandleInternallyClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true tells the WebView the navigation is handled,
            // so followed links stay in this view instead of opening another app.
            view.loadUrl(url);
            return true;
        }
    }
}
