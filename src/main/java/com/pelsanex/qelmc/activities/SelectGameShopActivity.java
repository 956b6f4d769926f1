/*
 * Lets the user pick a shop near their current position from a list or a map, and returns the
 * choice to the caller. onCreate sets up the map view and a location client, and onStart connects
 * that client. onConnected reads the last known location and, on a background thread, loads every
 * stored shop, keeps those within 50 km sorted by distance, and posts a sticky ShopsLoaded event.
 * The main-thread handler for that event fills the list and the map markers and reveals the
 * content. Tapping a row or a marker's info window returns the shop id and name with RESULT_OK;
 * location or map setup failures show an error dialog instead.
 */
package com.pelsanex.qelmc.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ShopsListAdapter;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class SelectGameShopActivity extends AppCompatActivity implements
	GoogleMap.OnInfoWindowClickListener,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{

	private ProgressBar loadingProgress;
	private ListView shopsList;
	/**
	 * Stays null until the background load finishes; the event handler and the options menu both
	 * read null as "not loaded yet".
	 */
	protected ShopsListAdapter shopsListAdapter = null;
	private View shopsListContainer;
	private MapView shopsMap = null;
	private SearchView searchEdit;
	/**
	 * Tells which of list or map is in front, and so which toggle menu item is visible.
	 */
	private boolean showingMap = false;
	
	/**
	 * Both maps are keyed by the map's own marker id string and rebuilt on every load; together
	 * they turn a tapped info window back into the shop id and label.
	 */
	private Map<String, Long> markerIdMap = null;
	private Map<String, String> markerNameMap = null;
	
	/**
	 * This is the row index, in the sorted list, of the shop named by the current_shop_id extra.
	 * It is -1 when there is no extra and is left as it was when no nearby shop matches.
	 */
	private int currentShopPosition = -1;
	/**
	 * Stays null when the maps initializer fails, and onStart and onStop then skip it.
	 */
	private GoogleApiClient locationClient;
	private Location userLocation;


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay feature has to be requested before setContentView, and it is requested only
		// from API level 11 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		ActionBar ab = getSupportActionBar();
		ab.setIcon(null);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		setContentView(R.layout.activity_selectshop);

		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		shopsList = (ListView)findViewById(R.id.shops_list);
		shopsListContainer = findViewById(R.id.shops_listcontainer);
		searchEdit = (SearchView)findViewById(R.id.search_edit);
		shopsMap = (MapView)findViewById(R.id.shops_map);
		// MapView needs its host's lifecycle calls forwarded to it; here it is created without any
		// saved state.
		shopsMap.onCreate(null);

		// If the maps library cannot be initialized, the error dialog is shown and no location
		// client is built.
		if (MapsInitializer.initialize(this) != ConnectionResult.SUCCESS) {
			noLocationAvailable();
			return;
		}
		locationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		// The caller gets a cancelled result unless selectShopAndFinish later replaces it.
		setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (locationClient == null) {
			return;
		}
		// Connecting leads to either onConnected or onConnectionFailed.
		locationClient.connect();
		// Initialize map cam position
		shopsMap.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.7135009765625, 2.04345703125), 4f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sticky registration hands over at once any ShopsLoaded posted while the activity was
		// paused.
		EventBus.getDefault().registerSticky(this);
		if (shopsMap != null) {
			shopsMap.onResume();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The bundle is unused.
		userLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
		// Without a last known fix no distances can be computed, so no shops are loaded.
		if (userLocation == null) {
			noLocationAvailable();
		} else {
			// Runs off the main thread; the results reach the UI only through the adapter field
			// and the ShopsLoaded event.
			AsyncExecutor.create().execute(
				new AsyncExecutor.RunnableEx() {
					@Override
					public void run() throws Exception {
						SQLiteDatabase db = CupboardDbHelper.from(SelectGameShopActivity.this);
						DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);
						final List<Shop> shops = new ArrayList<Shop>();
						QueryResultIterable<Shop> shopRows = dbc.query(Shop.class).query();
						for (Shop shop : shopRows) {
							Location shopLocation = new Location("");
							shopLocation.setLatitude(shop.getLatitude());
							shopLocation.setLongitude(shop.getLongitude());
							// distanceTo returns metres between the two coordinate pairs.
							float distance = userLocation.distanceTo(shopLocation);
							// Keeps shops closer than 50000 m and stores the distance in km, so
							// 12345 m becomes 12.345.
							if (distance < 50 * 1000f) {
								shop.setDistance(distance / 1000f);
								shops.add(shop);
							}
						}
						// The iterator and the database are closed once all rows have been read,
						// before sorting.
						shopRows.close();
						db.close();
						
						// Sorts by ascending distance, so the nearest shop is row 0.
						Collections.sort(shops, new Comparator<Shop>() {
							@Override
							public int compare(Shop lhs, Shop rhs) {
								return Double.compare(lhs.getDistance(), rhs.getDistance());
							}
						});
						
						// The match runs on the sorted list, so the position found is the row the
						// list will show.
						if (getIntent() != null && getIntent().hasExtra("current_shop_id")) {
							long currentShopId = getIntent().getLongExtra("current_shop_id", -1);
							for (int i = 0; i < shops.size(); i++) {
								if (shops.get(i).getId().equals(currentShopId)) {
									currentShopPosition = i;
									break;
								}
							}
						}
						
						// The adapter is built here, off the main thread, and attached to the
						// ListView only in the event handler.
						shopsListAdapter = new ShopsListAdapter(SelectGameShopActivity.this, shops);
						// Delivered while this activity is registered, between onResume and onPause;
						// a load finishing while paused is kept and delivered on the next onResume.
						EventBus.getDefault().postSticky(new ShopsLoaded());
					}
				}
			);
		}
	}

	/**
	 * An empty marker event meaning that shopsListAdapter and currentShopPosition are ready.
	 */
	public static class ShopsLoaded {}
	/**
	 * EventBus runs this on the main thread because of the method name. Removing the sticky copy
	 * keeps a later resume from rebuilding the list and the markers again.
	 */
	public void onEventMainThread(ShopsLoaded shopsLoaded) {
		EventBus.getDefault().removeStickyEvent(shopsLoaded);
		if (shopsListAdapter == null)
			return;
		shopsList.setAdapter(shopsListAdapter);
		// Pre-checks the caller's current shop when it was found among the nearby shops.
		if (currentShopPosition >= 0) {
			shopsList.setItemChecked(currentShopPosition, true);
		}
		shopsList.setOnItemClickListener(onShopClicked);
		searchEdit.setOnQueryTextListener(onSearchTextChanged);
		
		// Populate the map with shop markers
		GoogleMap theMap = shopsMap.getMap();
		theMap.setMyLocationEnabled(true);
		theMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Clears the old markers and replaces both maps, so a repeated load leaves no stale
		// entries.
		theMap.clear();
		markerIdMap = new HashMap<String, Long>();
		markerNameMap = new HashMap<String, String>();
		for (int i = 0; i < shopsListAdapter.getCount(); i++) {
			Shop shop = shopsListAdapter.getItem(i);
			LatLng position = new LatLng(shop.getLatitude(), shop.getLongitude());
			// Adds one marker per adapter item, with the shop label as title and the combined
			// address as snippet.
			Marker marker = theMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
			marker.setTitle(shop.getLabel());
			marker.setSnippet(shop.getCombinedAddress());
			markerIdMap.put(marker.getId(), shop.getId());
			markerNameMap.put(marker.getId(), shop.getLabel());
		}
		theMap.setOnInfoWindowClickListener(this);
		// Shows the list in place of the progress bar, then refreshes the menu so the map toggle
		// appears.
		Animations.fadeFlip(shopsListContainer, loadingProgress);
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_selectshop, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Neither toggle shows before loading; afterwards exactly one shows, chosen by showingMap.
		menu.findItem(R.id.menu_map).setVisible(shopsListAdapter != null && !showingMap);
		menu.findItem(R.id.menu_list).setVisible(shopsListAdapter != null && showingMap);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_map:
			showingMap = true;
			Animations.fadeFlip(shopsMap, shopsListContainer);
			// The camera move is posted 100 ms later on the main thread and centres on the user's
			// last location at zoom 10.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					shopsMap.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 10f));
					
				}
			}, 100);
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_list:
			showingMap = false;
			Animations.fadeFlip(shopsListContainer, shopsMap);
			supportInvalidateOptionsMenu();
			break;
		default:
			// Other items, including home-as-up, go to the superclass.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private SearchView.OnQueryTextListener onSearchTextChanged = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return true;
		}
		@Override
		public boolean onQueryTextChange(String newText) {
			// Each text change re-filters the adapter; a submit is consumed without any action.
			shopsListAdapter.getFilter().filter(newText);
			return true;
		}
	};

	private AdapterView.OnItemClickListener onShopClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The row position is resolved through the adapter to get the shop's id and label.
			Shop selectedShop = shopsListAdapter.getItem(position);
			selectShopAndFinish(selectedShop.getId(), selectedShop.getLabel());
		}
	};

	/**
	 * shopId is unboxed, so it must be non-null; the caller reads selected_shop_id and
	 * selected_shop_name.
	 */
	private void selectShopAndFinish(Long shopId, String shopName) {
		Intent data = new Intent();
		data.putExtra("selected_shop_id", shopId.longValue());
		data.putExtra("selected_shop_name", shopName);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only markers recorded by the last load are accepted; taps before any load, or on unknown
		// markers, are ignored.
		if (markerIdMap != null && markerIdMap.containsKey(marker.getId()) && markerNameMap != null && markerNameMap.containsKey(marker.getId())) {
			selectShopAndFinish(markerIdMap.get(marker.getId()), markerNameMap.get(marker.getId()));
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Start an Activity that tries to resolve the error
		if (result.hasResolution()) {
			try {
				// Request code 9000 is the one onActivityResult checks for.
				result.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				noLocationAvailable();
			}
		} else {
			noLocationAvailable();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
	        case 9000:
	        	// Reconnects after the resolution flow succeeds; onConnected then runs.
	        	if (resultCode == RESULT_OK)
	        		locationClient.connect();
	        	else
	        		noLocationAvailable();
	        	break;
	        default:
	        	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Any suspension is treated the same as having no location.
		noLocationAvailable();
	}
	
	private void noLocationAvailable() {
		ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.nolocation_text), true);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the sticky registration in onResume.
		EventBus.getDefault().unregister(this);
		if (shopsMap != null) {
			shopsMap.onPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (locationClient != null) {
			// onStart connects again, which runs onConnected and reloads the shops.
			locationClient.disconnect();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView lifecycle calls here and below are forwarded because the Maps SDK requires
		// it.
		if (shopsMap != null) {
			shopsMap.onDestroy();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (shopsMap != null) {
			shopsMap.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (shopsMap != null) {
			shopsMap.onLowMemory();
		}
	}
	
}
