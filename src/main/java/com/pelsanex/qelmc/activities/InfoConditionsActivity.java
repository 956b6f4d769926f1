/*
 * Displays the conditions page from a fixed URL in a web view and queues a background tracking
 * call for the conditions path.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class InfoConditionsActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_conditions);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setIcon(null);
    actionBar.setDisplayOptions(0x0A);

    WebView webView = (WebView) findViewById(R.id.conditions_webview);
    webView.loadUrl(Constants.CONDITIONS_URL);
    // Started from onCreate, so the tracking call runs once per creation of the activity,
    // including a recreation after a configuration change, but not on each resume.
    AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/conditions"));
  }
}
