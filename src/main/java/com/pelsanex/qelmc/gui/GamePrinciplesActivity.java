package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.GameRulesActivity;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

/**
 * Activity to explain to player the theory behind the game. Provides a link to
 * the actual rules.
 */
public class GamePrinciplesActivity extends AppCompatActivity {

    /*
     * (non-Javadoc)
     * @see androidx.appcompat.app.AppCompatActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking is sent once per creation, not per resume.
        setContentView(R.layout.activity_game_principles);

        // Init actionbar
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/game"));
    }

    /**
     * Launch rules activity
     */
    public void openConditions(View garbage) {
        // Has the public void (View) signature that a layout onClick attribute needs. The view
        // argument is unused.
        startActivity(new Intent(this, GameRulesActivity.class));
    }

}
