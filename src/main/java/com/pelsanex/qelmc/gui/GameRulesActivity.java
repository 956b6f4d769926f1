package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

/**
 * Activity to show the rules of the game with a dedicated webview.
 */
public class GameRulesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rules);

        // Init actionbar
        getSupportActionBar().setIcon(null);
        // The rules text comes from a remote page, so it can change without an app update. It is
        // loaded again on each creation.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        
        // Load from URL
        ((WebView) findViewById(R.id.rules_webview)).loadUrl("https://rules.example/data/gameRules.html");
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/game/rule"));
    }
}
