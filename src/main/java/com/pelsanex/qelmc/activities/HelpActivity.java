package com.pelsanex.qelmc.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.fragments.HelpFragment;

/**
 * Shows the tutorial (HelpFragment) on its own screen.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_title);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, HelpFragment.build()).commit();
        }
    }
}
