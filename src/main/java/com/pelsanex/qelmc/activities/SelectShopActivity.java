/*
 * Lets the user choose a nearby shop after a location fix. onCreate sets up the views, the map and
 * a location client; onStart connects it; onConnected reads the last known location and, on a
 * background thread, reads every stored shop, keeps those in range, sorts them by distance and
 * finds the current shop. It then builds the adapter and posts a sticky ShopsLoaded event, on
 * which the main thread binds the list and adds the map markers. A tap on a list row or a marker
 * info window calls selectShopAndFinish. The adapter, currentShopPosition and markerMap are
 * written on the worker thread and read later on the main thread.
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

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ShopsListAdapter;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.tasks.RegisterAtServerTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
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

/**
 * Picks a shop of the type given by the "shop_activity" extra from those within 50 km of the user,
 * shown as a list or a map, then returns RESULT_OK to a caller waiting for a result, else opens
 * MainActivity. Needs a location fix; otherwise it hands over to NoLocationActivity.
 */
public class SelectShopActivity extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private MapView shopsMap = null;
	protected ShopsListAdapter shopsListAdapter = null;
	/**
	 * True while the map is shown; it decides which of the two menu items onPrepareOptionsMenu
	 * offers.
	 */
	private boolean showingMap = false;
	private GoogleApiClient locationClient;
	/**
	 * Set in onConnected; it is read by the background load and by the map centering.
	 */
	private Location userLocation;
	private ProgressBar loadingProgress;
	private ListView shopsList;
	private View shopsListContainer;
	/**
	 * Shop type code, taken from the "shop_activity" extra, or the default type when the extra is
	 * missing.
	 */
	private String shopActivity;
	private SearchView searchEdit;
	/**
	 * Index, in the sorted shop list, of the row to show as checked; -1 means none.
	 */
	private int currentShopPosition = -1;
	/**
	 * Marker id to shop id, rebuilt on each load; it stays null until the first load, which
	 * onInfoWindowClick checks.
	 */
	private Map<String, Long> markerMap = null;
	
	private SearchView.OnQueryTextListener onSearchTextChanged = new SearchView.OnQueryTextListener() {
		
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Submitting is consumed and does nothing more, since filtering already runs on every
			// change.
			return true;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			// This listener is attached only after the adapter exists, so the adapter is non-null
			// here.
			shopsListAdapter.getFilter().filter(newText);
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener onShopClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectShopAndFinish(shopsListAdapter.getItem(position).getId());
		}
	};
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this comes first.
		if (android.os.Build.VERSION.SDK_INT >= 11)
			supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        setContentView(R.layout.activity_selectshop);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        shopsList = (ListView) findViewById(R.id.shops_list);
        shopsListContainer = findViewById(R.id.shops_listcontainer);
        searchEdit = (SearchView) findViewById(R.id.search_edit);
		shopsMap = (MapView) findViewById(R.id.shops_map);
		// MapView needs the activity lifecycle forwarded to it; a null bundle means no saved map
		// state is restored.
		shopsMap.onCreate(null);
		
		// Without a working Maps setup the screen cannot work, so it hands over and skips building
		// the location client.
		if (MapsInitializer.initialize(this) != ConnectionResult.SUCCESS) {
			openNoLocationActivity();
			return;
		}
		
		// 101 is the default shop type, 001 the pharmacies
		shopActivity = getIntent().getStringExtra("shop_activity") != null ? getIntent().getStringExtra("shop_activity") : Concept.HYPERMARCHE;
		if (Concept.PARAPHARMACIE.equals(shopActivity)) {
			ab.setTitle(R.string.selectshop_pharmacies);
		}
		
		// The client is connected in onStart and disconnected in onStop. Its results arrive in
		// onConnected, onConnectionSuspended or onConnectionFailed.
		locationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		locationClient.connect();
		
		// A fixed wide view at zoom 4, used until the user switches to the map and it recenters on
		// them.
		shopsMap.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.7135009765625, 2.04345703125), 4.0F));
	}

	@Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().registerSticky(this);
        if (shopsMap!=null)
        	shopsMap.onResume();
        // Logs a list view on every resume, because the list is the view shown first.
        AsyncExecutor.create().execute(new RegisterTrackingTask("/shops/list"));
    }

	@Override
	public void onConnected(Bundle bundle) {
		// Returns the last cached fix, which can be null when the device has none; that case
		// leaves the screen.
		userLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
		
		if (userLocation==null)
			openNoLocationActivity();
		else {
			
			if (userLocation!=null) {
				EZAuthClient.sharedInstance().setCoords(userLocation.getLongitude(), userLocation.getLatitude());
			}
			
			// The database read and sort run off the main thread; the result is handed back
			// through the sticky event.
			AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
				@Override
				public void run() throws Exception {
					SQLiteDatabase db = CupboardDbHelper.from(SelectShopActivity.this);
					DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);
					
					List<Shop> shops = new ArrayList<Shop>();
					QueryResultIterable<Shop> shopRows = dbc.query(Shop.class).query();
					for (Shop shop : shopRows) {
		    			// The provider string is irrelevant here; the Location only serves as a
		    			// target for distanceTo.
		    			Location shopLocation = new Location("");
		    			shopLocation.setLatitude(shop.getLatitude());
		    			shopLocation.setLongitude(shop.getLongitude());
		    			float distance = userLocation.distanceTo(shopLocation);
						// distanceTo gives metres, so the limit is 50,000 m. For example, 12,300 m
						// passes and is stored as 12.3 km. A non-default type also drops shops
						// with no concept of that type.
						if (distance<50*1000 && (Concept.HYPERMARCHE.equals(shopActivity) || lsaIdFor(shop) != null)) {
		    				shop.setDistance(distance/1000);
		    				shops.add(shop);
						}
					}
					// The cursor and database are closed before sorting, because the list already
					// holds every kept shop.
					shopRows.close();
					db.close();
					
					// Nearest first: a shop at 2.1 km sorts before one at 7.8 km.
					Collections.sort(shops, new Comparator<Shop>() {
						@Override
						public int compare(Shop lhs, Shop rhs) {
							return Double.compare(lhs.getDistance(), rhs.getDistance());
						}
					});
					
					// currentShopPosition stays -1 when the given (else the saved) shop is not within range.
					Long currentShopId = getIntent().hasExtra("shop_id") ? Long.valueOf(getIntent().getLongExtra("shop_id", -1)) : Preferences.from(SelectShopActivity.this).getSelectedShopId();
					for (int i = 0; i < shops.size(); i++) {
						if (shops.get(i).getId().equals(currentShopId)) {
							currentShopPosition = i;
							break;
						}
					}
					
					// The adapter is assigned before the event is posted, so the handler finds it
					// set.
					shopsListAdapter = new ShopsListAdapter(SelectShopActivity.this, shops);
					// Sticky, so the result survives if the activity is paused before it arrives.
					EventBus.getDefault().postSticky(new SelectShopActivity.ShopsLoaded());
				}
			});
		}
	}
	
	/**
	 * Delivered on the main thread by EventBus. It arrives only while registered, that is between
	 * onResume and onPause; a load finishing while paused is kept and delivered on the next onResume.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(SelectShopActivity.ShopsLoaded e) {
		// Removed once handled, so the next registerSticky in onResume does not bind the list and
		// markers again.
		EventBus.getDefault().removeStickyEvent(e);
		if (shopsListAdapter == null)
			return;
		shopsList.setAdapter(shopsListAdapter);
		// The row of the current shop is shown as checked, if that shop is in range.
		if (currentShopPosition>=0) {
			shopsList.setItemChecked(currentShopPosition, true);
		}
		shopsList.setOnItemClickListener(onShopClicked);
		searchEdit.setOnQueryTextListener(onSearchTextChanged);
		
		GoogleMap theMap = shopsMap.getMap();
        // The blue dot is shown, but its recenter button is hidden; the menu handler does its own
        // centering.
        theMap.setMyLocationEnabled(true);
        theMap.getUiSettings().setMyLocationButtonEnabled(false);
        
        //Add all shops to the map
        theMap.clear();
        markerMap = new HashMap<String, Long>();
        for (int i = 0; i < shopsListAdapter.getCount(); i++) {
        	Shop shop = shopsListAdapter.getItem(i);
        	LatLng position = new LatLng(shop.getLatitude(), shop.getLongitude());
        	Marker marker = theMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
        	marker.setTitle(shop.getLabel());
        	marker.setSnippet(shop.getCombinedAddress());
        	// Marker ids are the only link from an info-window tap back to a shop.
        	markerMap.put(marker.getId(), shop.getId());
        }
        
        theMap.setOnInfoWindowClickListener(this);
        
        // Replaces the progress bar with the list.
        Animations.fadeFlip(shopsListContainer, loadingProgress);
        // Rebuilds the menu so the map item, hidden while loading, now appears.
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
		// Both items stay hidden until shops load; after that, only the one for the other view
		// shows.
		menu.findItem(R.id.menu_map).setVisible(shopsListAdapter!=null && !showingMap);
		menu.findItem(R.id.menu_list).setVisible(shopsListAdapter!=null && showingMap);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = true;
		
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_map:
	            showingMap = true;
	            Animations.fadeFlip(shopsMap, shopsListContainer);
	            //Center the map on the user shortly after it is shown
	            (new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// userLocation is non-null here: the map item is only visible once the
						// adapter exists, which needs a fix.
						shopsMap.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 10.0F));
					}
				}, 100);
	            supportInvalidateOptionsMenu();
	            // Logs the switch to the map view.
	            AsyncExecutor.create().execute(new RegisterTrackingTask("/shops/map"));
	            break;
	        case R.id.menu_list:
				showingMap = false;
	            Animations.fadeFlip(shopsListContainer, shopsMap);
	            supportInvalidateOptionsMenu();
	            // Logs the switch back to the list view.
	            AsyncExecutor.create().execute(new RegisterTrackingTask("/shops/list"));
	            break;
	        default:
	        		// Other items, such as the home button, go to the default handling.
	        		handled = super.onOptionsItemSelected(item);
	            break;
	    }
		
		return handled;
	}
	
	private void selectShopAndFinish(Long shopId) {
		Preferences prefs = Preferences.from(this);
		// The choice is saved with the current shop type (a concept type selects that shop's
		// concept and keeps the selected shop); the selected shop is then sent to the server.
		if (Concept.HYPERMARCHE.equals(shopActivity)) {
			prefs.setSelectedShop(shopId, shopActivity);
			// The lsaId is copied from the shop that Preferences now reports as selected.
			prefs.setSelectedShopLsaId(prefs.getSelectedShop().getLsaId());
		} else {
			SQLiteDatabase db = CupboardDbHelper.from(this);
			// The shop row is read by id on this thread, to find its concept's lsaId.
			Shop shop = CupboardFactory.cupboard().withDatabase(db).get(Shop.class, shopId);
			db.close();
			prefs.setSelectedConceptLsaId(shopActivity, lsaIdFor(shop));
		}
		
		// For a concept type, prefs.getSelectedShopId() is still the earlier shop, because only
		// the concept was changed.
		AsyncExecutor.create().execute( new RegisterAtServerTask(DeviceSpec.getDeviceId(getApplicationContext()), prefs.getSelectedShopId()));
		
		// A caller waiting for a result gets RESULT_OK; otherwise the main screen opens.
		if (getCallingActivity() != null)
			setResult(RESULT_OK);
		else
			startActivity(new Intent(this, MainActivity.class));
		// Closes the picker in both cases, after setting the result or starting the main screen.
		finish();
	}

	/**
	 * The lsaId a shop stands for in this picker: its own for the default type, else that of its
	 * concept of the picked type (null when it has none, which leaves it out of a concept type's list).
	 */
	private String lsaIdFor(Shop shop) {
		if (Concept.HYPERMARCHE.equals(shopActivity)) return shop.getLsaId();
		for (Concept concept : shop.getConceptList(this)) {
			// The first concept whose act matches the picked type is used.
			if (shopActivity.equals(concept.act)) return concept.lsaId;
		}
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Ignores taps before markers exist and on markers not in the map, such as ones from an
		// earlier load.
		if (markerMap!=null && markerMap.containsKey(marker.getId())) {
			selectShopAndFinish(markerMap.get(marker.getId()));
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		try {
			if (connectionResult.hasResolution()) {
				// Request code 9000 is matched in onActivityResult.
				connectionResult.startResolutionForResult(
				this, 9000);
			} else {
				openNoLocationActivity();
			}
		} catch (IntentSender.SendIntentException e) {
			// A resolution that cannot be started is treated like having no location.
			openNoLocationActivity();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 9000:
				// Reconnects after the resolution flow succeeds; onConnected then reads the location and loads the shops.
				if (resultCode == RESULT_OK)
					locationClient.connect();
				else
					openNoLocationActivity();
				break;
		}
		// Other request codes pass straight to the default handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is also treated as having no location.
		openNoLocationActivity();
	}
	
	private void openNoLocationActivity() {
		// Passes on the shop type and the caller's result target, so the next screen keeps them.
		startActivity(new Intent(this, NoLocationActivity.class).putExtra("shop_activity", getIntent().getStringExtra("shop_activity")).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
		// Closes this screen so that back does not return to a picker with no location.
		finish();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerSticky in onResume. A ShopsLoaded posted while paused waits for the
        // next resume.
        EventBus.getDefault().unregister(this);
		if (shopsMap!=null)
			shopsMap.onPause();
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with connect() in onStart.
		locationClient.disconnect();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwards each lifecycle step the MapView needs, guarded against a null map.
		if (shopsMap!=null)
			shopsMap.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (shopsMap!=null)
			shopsMap.onSaveInstanceState(outState);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (shopsMap!=null)
			shopsMap.onLowMemory();
	}
	
	/**
	 * Marker event carrying no data; the loaded results are read from the activity's fields.
	 */
	public static class ShopsLoaded {
	}

}
