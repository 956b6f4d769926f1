/*
 * Sets up the scanning screen on top of ScanActivity: a full-screen window with the navigation bar
 * hidden, the selected shop's label, and a navbar whose buttons are rerouted. The scan button
 * opens manual code entry, while history and lists go back to MainActivity through its
 * start_fragment extra.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.NavbarView;

public class QelmcScanActivity extends ScanActivity implements SurfaceHolder.Callback {
	/**
	 * Request code for manual entry, used only for this activity's own results.
	 */
	private static final int REQUEST_MANUAL_ENTRY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, window flags and navigator are all set before super.onCreate, so ScanActivity's
		// onCreate runs with them already in place.
		setContentView(R.layout.activity_scan);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		// Immersive sticky mode lets the hidden navigation bar reappear briefly on a swipe and
		// then hide again.
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		((TextView) findViewById(R.id.shoplabel_text)).setText(Preferences.from(this).getSelectedShop().getLabel());

		NavbarView navbarView = (NavbarView) findViewById(R.id.navbar_view);
		navbarView.setNavigator(new NavbarView.NavbarNavigator() {
			@Override
			public void openScan() {
				startActivityForResult(new Intent(QelmcScanActivity.this, ScanManualEntryActivity.class), REQUEST_MANUAL_ENTRY);
			}

			@Override
			public void openHistory() {
				// MainActivity handles history by opening home and then the history list. This
				// screen is not finished here, unlike in openLists below.
				startActivity(new Intent(QelmcScanActivity.this, MainActivity.class).putExtra("start_fragment", "history"));
			}

			@Override
			public void openLists() {
				startActivity(new Intent(QelmcScanActivity.this, MainActivity.class).putExtra("start_fragment", "lists"));
				finish();
			}
		});
		// Marks the scan button as the current one in the navbar.
		navbarView.scanFocused();

		super.onCreate(savedInstanceState);
	}
}
