/*
 * Shows a static help layout about using gift cards, with up navigation in the action bar. Each
 * time it is created, it sends a tracking registration for its help path on a background executor.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

/**
 * Activity to show help on how to use gift cards.
 */
public class GameHowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_howtouse);

        // Init actionbar
        getSupportActionBar().setIcon(null);
        // Same action-bar setup as the gift-cards list, so up returns to the previous screen.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCard/help"));
    }
}
