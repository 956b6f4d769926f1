package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.pelsanex.qelmc.R;

public class NoLocationActivity extends AppCompatActivity {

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
	 * Passes on the caller's "shop_activity" extra (the picker reads null as 101) and result
	 * target, and finishes, so Back from the shop picker does not return to this screen.
	 */
	public void startGeolocalisation(View v) {
		startActivity(new Intent(this, SelectShopActivity.class).putExtra(
				"shop_activity",
				getIntent().getStringExtra("shop_activity")).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		finish();
	}
}
