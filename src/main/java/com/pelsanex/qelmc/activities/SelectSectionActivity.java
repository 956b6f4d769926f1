package com.pelsanex.qelmc.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.fragments.SelectSectionFragment;

/**
 * Shows the sections of the selected shop (SelectSectionFragment, without the shop change) on its
 * own screen.
 */
public class SelectSectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_products_comparison_title);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, SelectSectionFragment.build(false)).commit();
        }
    }
}
