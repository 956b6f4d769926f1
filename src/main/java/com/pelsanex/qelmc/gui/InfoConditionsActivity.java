/*
 * Shows the usage conditions in a web view loaded from a bundled HTML asset, under the same
 * title-and-up-arrow action bar as the other info screens, and registers a tracking hit for the
 * conditions path off the main thread.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class InfoConditionsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_conditions);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		WebView webview = (WebView) findViewById(R.id.conditions_webview);
		webview.loadUrl("file:///android_asset/html/conditions.html");
		AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/conditions"));
	}

}
