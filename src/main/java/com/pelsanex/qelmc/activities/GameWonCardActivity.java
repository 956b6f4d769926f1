package com.pelsanex.qelmc.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.fragments.GameWonCardFragment;

/**
 * Activity to show a gift card won in the game
 */
public class GameWonCardActivity extends AppCompatActivity {

    /**
     * Extra keys are prefixed with the class name. Callers must use these constants.
     */
    public final static String EXTRA_CARD_VALUE = "GameWonCardActivity.card_value";
    public final static String EXTRA_CARD_VALIDITY = "GameWonCardActivity.card_validity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_won_card);

        //Send the Intent values to the Fragment to display
        GameWonCardFragment gwcf = GameWonCardFragment.build(getIntent().getIntExtra(EXTRA_CARD_VALUE, 10), getIntent().getLongExtra(EXTRA_CARD_VALIDITY, 0));
        // On recreation, this replaces the container with a new fragment built from the same
        // Intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, gwcf).commit();
    }

}
