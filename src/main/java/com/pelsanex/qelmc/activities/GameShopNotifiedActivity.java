/*
 * Confirms that a shop was alerted after a scan and shows the points text once the server answers.
 * Each onResume posts a RegisterScanAlertTask for the scan_id extra and a tracking hit built from
 * the ean extra. The AlertCmd result arrives through EventBus on the main thread and swaps the
 * loading view for the content. With the game V2 preference off, the points text stays hidden.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.AlertCmd;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterScanAlertTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Activity to confirm that the user was properly alerted and won points
 */
public class GameShopNotifiedActivity extends AppCompatActivity {

    protected final static int REQUEST_SELECTSHOP = 0;

    private TextView pointsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set the ErrorDialog configuration
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_shopnotified);

        //Find references
        pointsText = (TextView) findViewById(R.id.points_text);

        if(!Preferences.from(this).isGameV2Enabled())
            pointsText.setVisibility(View.GONE);

        //Remove the icon
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
        ErrorDialogManager.attachTo(this, true);

        //Register the transaction
        AsyncExecutor.create().execute(new RegisterScanAlertTask(getIntent().getStringExtra("scan_id")));

        // Both tasks are posted again on every resume, so returning to this screen sends the alert
        // task again.
        AsyncExecutor.create().execute(new RegisterTrackingTask("/scan/alerted/" + getIntent().getStringExtra("ean")));
    }

    public void onEventMainThread(AlertCmd ac) {
        //Show that the shop was correctly alerted and show the earned points
        SpannableString ss = new SpannableString(getString(R.string.game_wonxpoints));
        // The first word of game_wonxpoints is drawn at 2.5 times its size, so in a text "X Y"
        // only "X" is enlarged. The string needs a space, because indexOf returning -1 would give
        // an invalid span end.
        ss.setSpan(new RelativeSizeSpan(2.5f), 0, ss.toString().indexOf(" "), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        pointsText.setText(ss);

        //Show the content just received
        Animations.fadeFlip(findViewById(R.id.shopnotified_frame), findViewById(R.id.loading_progress));
    }

    /**
     * Player events are accepted here and dropped without changing the screen.
     */
    public void onEventMainThread(Player p) {
        //Ignore
    }


    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

}
