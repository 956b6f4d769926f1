/*
 * Confirms a shop alert for a scan and shows the points it earned. On each resume it registers on
 * the default EventBus, sets up the shared no-connection error dialog, and starts
 * RegisterScanAlertTask with the "scan_id" intent extra, plus tracking under a path ending in the
 * "ean" extra. The AlertCmd result fills the points text and swaps the loading view for the
 * content frame. Any Player event delivered while resumed updates the score bar. Since onResume
 * reruns the task, each resume registers the alert again.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.pelsanex.ezauth.json.AlertCmd;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterScanAlertTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Simple activity to show the player the points won by alerting a shop.
 */
public class GameShopNotifiedActivity extends ActionBarActivity {
    
    /** Activity result constants */
    protected static final int REQUEST_SELECTSHOP = 0;
    
    /* GUI components */
    private ScorebarView scorebarView;
    private TextView pointsText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_shopnotified);
        
        // Initialize GUI
        scorebarView = (ScorebarView) findViewById(R.id.scorebar_view);
        pointsText = (TextView) findViewById(R.id.points_text);
        
        // Init actionbar
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        EventBus.getDefault().register(this);
        
        // Set up crash dlg
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(),
                R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        // The flag makes the activity close after the error dialog, so a failed alert registration
        // leaves this screen.
        ErrorDialogManager.attachTo(this, true);
        
        // Register alert
        AsyncExecutor.create().execute(new RegisterScanAlertTask(getIntent().getStringExtra("scan_id")));
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/scan/alerted/" + getIntent().getStringExtra("ean")));
    }
    
    /**
     * Alert registered: show the points won.
     */
    public void onEventMainThread(AlertCmd alertCmd) {
        // Styles only the text before the first space at 2.5 times size, so the formatted string
        // must contain a space. For example, text starting "25 …" gets the span over indices 0 to
        // 2.
        SpannableString ss = new SpannableString(getString(R.string.game_wonxpoints, alertCmd.getPoints()));
        ss.setSpan(new RelativeSizeSpan(2.5f), 0, ss.toString().indexOf(" "), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        pointsText.setText(ss);

        Animations.fadeFlip(findViewById(R.id.shopnotified_frame), findViewById(R.id.loading_progress));
    }
    
    /**
     * Player data loaded: update the score bar.
     */
    public void onEventMainThread(Player player) {
        // The score bar follows the player's current points, separately from the alert result.
        scorebarView.updatePoints(player.getCurrentPoints());
    }
    
    /**
     * Pause registering from event bus
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the register call in onResume, so no handler here runs while paused.
        EventBus.getDefault().unregister(this);
    }
}
