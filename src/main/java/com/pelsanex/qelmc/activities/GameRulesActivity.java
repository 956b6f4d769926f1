/*
 * Shows the game rules page from Constants.GAME_RULES_URL in a WebView with JavaScript enabled,
 * and logs a tracking hit for the rules screen each time it is created.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class GameRulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_rules);

        //Remove the icon
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        WebView rulesWebView = (WebView) findViewById(R.id.rules_webview);
        WebSettings webSettings = rulesWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        rulesWebView.loadUrl(Constants.GAME_RULES_URL);

        // The tracking task runs through AsyncExecutor off the main thread, and nothing here waits
        // for its result.
        AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/game/rule"));
    }

}
