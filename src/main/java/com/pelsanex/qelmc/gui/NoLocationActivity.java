package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.pelsanex.qelmc.R;

public class NoLocationActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		setContentView(R.layout.activity_nolocation);
	}

	/**
	 * Passes on the caller's "shop_activity" extra (101 when absent) and finishes, so Back from
	 * the shop picker does not return to this screen.
	 */
	public void startGeolocalisation(View v) {
		startActivity(new Intent(this, SelectShopActivity.class).putExtra(
				"shop_activity",
				getIntent().getIntExtra("shop_activity",
						101)));
		finish();
	}
}
