/*
 * Loads the survey URL in a JavaScript-enabled WebView with two flags taken from preferences,
 * stores -2 as the survey count to mark it taken, lets Back walk the web history, and closes once
 * the page loads a resource whose URL ends in end.asp.
 */
package com.pelsanex.qelmc.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.Preferences;

import java.util.Locale;

/**
 * Survey wrapper activity
 */
public class SurveyWrapperActivity extends Activity {

	private WebView surveyWebview;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surveywrapper);

		surveyWebview = (WebView) findViewById(R.id.survey_webview);

		final Preferences preferences = Preferences.from(this);
		// Both values are yes/no flags, not ids: "1" means yes and "2" means no, so a user who
		// scanned and has a session player gets "1" for both; Locale.US keeps the formatting
		// independent of the device locale.
		final String isScan = preferences.hasUserScanned() ? "1" : "2";
		final String playerId = preferences.getAuthSessionPlayerId() == null ? "2" : "1";
		final String str = String.format(Locale.US, Constants.SURVEY_URL, playerId, isScan);

		preferences.setSurveyCount(-2);

		surveyWebview.setWebViewClient(new SurveyWebViewClient());
		surveyWebview.getSettings().setJavaScriptEnabled(true);
		surveyWebview.loadUrl(str);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && surveyWebview.canGoBack()) {
			surveyWebview.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public class SurveyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			if (url.endsWith("end.asp")) {
				SurveyWrapperActivity.this.finish();
			} else {
				super.onLoadResource(view, url);
			}
		}

	}

}
