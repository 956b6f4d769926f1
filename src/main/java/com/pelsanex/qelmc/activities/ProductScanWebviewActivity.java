/*
 * Shows the page whose URL arrives in the url extra in an in-app WebView with JavaScript enabled,
 * and logs a visit to the /infos/conditions tracking path.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class ProductScanWebviewActivity extends AppCompatActivity {
	/**
	 * Package-private extra key; callers in this package put the page URL under it.
	 */
	static final String INTENT_PRODUCT_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productscan_webview);

		ActionBar actbar = getSupportActionBar();
		actbar.setIcon(null);
		actbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		WebView web  = (WebView) findViewById(R.id.scan_webview);
		// With a WebViewClient set, links the page follows load inside this WebView rather than in
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(getIntent().getStringExtra(INTENT_PRODUCT_URL));
		AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/conditions"));
	}
}
