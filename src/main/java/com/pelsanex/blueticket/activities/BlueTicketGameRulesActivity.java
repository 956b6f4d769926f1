/*
 * Shows the Blue Ticket game rules by loading a fixed URL into the WebView of the conditions
 * layout, under an action bar showing home and title but no icon.
 */
package com.pelsanex.blueticket.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;

public class BlueTicketGameRulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_conditions);

        //actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(null);
        // Sets all display flags at once, so any option not listed here is turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        //game rules page
        WebView webView = (WebView) findViewById(R.id.conditions_webview);
        webView.loadUrl(Constants.BLUETICKET_RULES_URL);

    }

}
