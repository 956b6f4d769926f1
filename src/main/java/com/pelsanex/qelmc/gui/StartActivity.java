/*
 * Entry screen that either skips ahead or syncs the shop catalogue before the user can begin. If a
 * shop is already saved it goes straight to MainActivity, starting a shop sync only when one is
 * due. Otherwise it shows a progress bar and connects a location client to record the user's last
 * position. On each resume it requests the shop list; when the list arrives on a background
 * thread, it replaces the stored shops and posts ShopsSynced, which swaps in the begin button.
 * openMain then opens the shop picker with the location, or NoLocationActivity when there is none.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class StartActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	private ProgressBar loadingProgress;
	private Button beginButton;
	/**
	 * Only built on the start-screen path; onStart and onStop use it.
	 */
	private LocationClient locationClient;
	/**
	 * Stays null until onConnected gets a fix, and openMain branches on it.
	 */
	private Location currentUserLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Pass directly to main screen if a shop is already set.
		if (Preferences.from(this).getSelectedShop(101, false)!=null) {
			//Trigger the shops list sync anyway if needed
			if (Preferences.from(this).shouldRunShopSync()) {
				AsyncExecutor.create().execute(new GetShopsListTask(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())));
			}
			startActivity(new Intent(this, MainActivity.class));
			// Closes this screen so that back does not return to it.
			finish();
		} else {
			setContentView(R.layout.activity_start);
			loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
			beginButton = (Button) findViewById(R.id.begin_button);
			locationClient = new LocationClient(this, this, this);
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		
		locationClient.connect();
	}

	@Override
    protected void onResume() {
        super.onResume();
		// Plain register, so only events posted while resumed arrive here.
		EventBus.getDefault().register(this);
		
		//Show the error dialog if no connection is available when accessing the internet
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
    	// With true, the activity closes after the error dialog is dismissed.
    	ErrorDialogManager.attachTo(this, true);
    	
		// The list is fetched again on every resume; it arrives in onEventBackgroundThread below.
		AsyncExecutor.create().execute(new GetShopsListTask(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())));
	}

	@SuppressWarnings("unused")
	public void onEventBackgroundThread(List<Shop> shops) {
		if (shops==null || shops.isEmpty()) {
			// The failure event makes the attached ErrorDialogManager show the no-connection
			// dialog.
			EventBus.getDefault().post(new ThrowableFailureEvent(new Exception("Empty shops list received from the webservice.")));
		} else {
			SQLiteDatabase db = CupboardDbHelper.from(StartActivity.this);
			DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);
			// An empty selection deletes every shop row, so the table is replaced by the new list
			// and not merged.
			dbc.delete(Shop.class, "", new String[] {});
			dbc.put(shops.toArray());
			db.close();
			EventBus.getDefault().post(new Events.ShopsSynced());
		}
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(Events.ShopsSynced e) {
		// Replaces the progress bar with the begin button once the shops are stored.
		Animations.fadeFlip(beginButton, loadingProgress);
	}
	
	public void openMain(View view){
		if (currentUserLocation==null)
			startActivity(new Intent(this, NoLocationActivity.class));
		else {
			// The fix goes along as an extra.
			startActivity(new Intent(this, SelectShopActivity.class).putExtra("user_location", currentUserLocation));
		}
		finish();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// With no resolution nothing happens; the location stays null and openMain falls back to
		// NoLocationActivity.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
			}
		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		// Can be null when the device has no cached fix.
		currentUserLocation = locationClient.getLastLocation();
		
		if (currentUserLocation!=null) {
			EZAuthClient.sharedInstance().setCoords(currentUserLocation.getLongitude(), currentUserLocation.getLatitude());
		}
		
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

	@Override
	public void onDisconnected() { }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with connect() in onStart.
		locationClient.disconnect();
	}

}
