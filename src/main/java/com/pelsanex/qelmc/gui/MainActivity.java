/*
 * Hosts the app's main screens, swapping content fragments into one frame from a navigation drawer
 * and from the NavbarView, for which this activity is the navigator. Each fragment announces
 * itself with a ContentFocusChanged event on EventBus, and that event sets the action bar title
 * and the checked drawer row. The activity also runs the scan flow, where ScanActivity and
 * ScanResultActivity hand off to each other through onActivityResult. Between onStart and onStop a
 * LocationClient is connected so the last known position can be passed to EZAuthClient. On each
 * resume it may register the device for push messages and it always records a tracking entry.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.gcm.GCMHelper;
import com.pelsanex.qelmc.lists.NavigationDrawerAdapter;
import com.pelsanex.qelmc.lists.NavigationSelectedShopView;
import com.pelsanex.qelmc.tasks.RegisterDeviceTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

public class MainActivity extends ActionBarActivity implements  GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, NavbarView.NavbarNavigator {

	// --------------------------------------------------------------------------------------------------------------------------------
	/**
	 * I/O VARIABLES
	 */
	// --------------------------------------------------------------------------------------------------------
	private String focusedContentTitle;
	
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView drawerList;
	
	private NavbarView navbarView;
	
    /**
     * Created in the first onStart and reused after that; it is connected in every onStart and
     * disconnected in every onStop.
     */
    private LocationClient locationClient = null;

	// --------------------------------------------------------------------------------------------------------------------------------
	/**
	 * CONSTANTS
	 */
	// --------------------------------------------------------------------------------------------------------
	private final static int REQUEST_SCAN = 0;
	/**
	 * Request codes that tell onActivityResult which screen of the scan flow has returned.
	 */
	private final static int REQUEST_SHOWRESULT = 1;
	
	// --------------------------------------------------------------------------------------------------------------------------------
	/**
	 * INIT METHODS
	 */
	// --------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Init the way ErrorDialogs are included in Android
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
		
		// The error dialog factory set above is a static field of ErrorDialogManager, so it is
		// already in place when onResume attaches this activity to the manager.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
				
		navbarView = (NavbarView)findViewById(R.id.navbar_view);
		navbarView.setNavigator(this);
		
		initializeNavigationDrawer();
		
		// Runs only on a fresh start. After recreation the fragment manager restores the fragment
		// that was in the content frame, and opening one here would replace it.
		if (savedInstanceState == null) {			
			//Check if we need to start a specific fragment
			if (getIntent() != null && getIntent().hasExtra("start_fragment")) {
				// Each recognised start_fragment value opens its screen and returns, and an
				// unrecognised value falls through to the home screen. For lists, add_to_list is
				// passed on, with -1 when the extra is missing.
				if (getIntent().getStringExtra("start_fragment").equals("lists")) {
					openFragment(ListsFragment.build(getIntent().getLongExtra("add_to_list", -1)));
					return;
				} else if (getIntent().getStringExtra("start_fragment").equals("account")) {
					openAccount();
					return;
				} else if (getIntent().getStringExtra("start_fragment").equals("enteredtop100")) {
					openFragment(new GameEnteredTop100Fragment());
					return;
				} else if (getIntent().getStringExtra("start_fragment").equals("woncard")) {
					openFragment(new GameWonCardFragment());
					return;					
				}			
			}
			openHome();
		}
	}	

	private void initializeNavigationDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		
		drawerList.setAdapter(new NavigationDrawerAdapter(this));
		// Each tap on a drawer row goes to navigateTo with that row's position.
		drawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				navigateTo(position);				
			}			
		});
		
		//ActionBarDrawerToggle ties together the the proper interactions
		//between the sliding drawer and the action bar app icon
		drawerToggle = new ActionBarDrawerToggle(
				this,
				drawerLayout,
				R.drawable.ic_navigation_drawer,
				R.string.app_opendrawer,
				R.string.app_closedrawer) {
			
			public void onDrawerClosed(View view) {
				// While the drawer is closed the bar shows the title of the current content; while
				// it is open it shows the app title.
				getSupportActionBar().setTitle(focusedContentTitle);
	            supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(R.string.app_title);
	            supportInvalidateOptionsMenu(); // creates call to
	             								// onPrepareOptionsMenu()
			}
		};
	    // The toggle is also the drawer listener, so the open and close callbacks above fire and
	    // its icon follows the drawer.
	    drawerLayout.setDrawerListener(drawerToggle);
	    
	    ActionBar ab = getSupportActionBar();
	    ab.setIcon(null);
	    ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//Sync the toggle state after onRestoreInstanceState has occurred
		drawerToggle.syncState();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();			  
		      
	    //Set up location Client
	    if (locationClient == null) {
	    	// This activity acts as the context and as both the connection callback and the
	    	// failure callback.
	    	locationClient = new LocationClient(this, this, this); // callbackObject implements the callback interfaces
	    }
	    locationClient.connect();
	    
		// Registers the navbar on EventBus; navbarView.onStop in onStop undoes it.
		navbarView.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Register EventBus
		EventBus.getDefault().register(this);
		
		//Register ErrrorDialog
		ErrorDialogManager.attachTo(this, true);
		
		//Check if you need to register at the GCM server
		if (GCMHelper.checkPlayServices(this)) {
			// Registration runs on a background thread through AsyncExecutor. It happens only when
			// Play Services are present and GCMHelper.shouldRegister allows it.
			if (GCMHelper.shouldRegister(this)) {
				AsyncExecutor.create().execute(new RegisterDeviceTask(this));
			}
		} else {
			QLog.w(this, "Google Play Services not available, so we can not register at the Google Cloud Messaging server.");
		}
		
		//Register a tracking entry for this screen
		AsyncExecutor.create().execute(new RegisterTrackingTask("/main"));
	}	
		
    @Override
	protected void onPause() {
		super.onPause();
		// This mirrors the register call in onResume, so each resume registers the activity once;
		// EventBus refuses a second registration of the same subscriber.
		EventBus.getDefault().unregister(this);
	}

	@Override
    protected void onStop() {
    	super.onStop();
	    
	    locationClient.disconnect();
	    navbarView.onStop();
    }
	
	private void navigateTo(int position) {
		// The drawer adapter's items are the row views themselves. A shop row carries its shop
		// activity ID, and every other row carries an Integer tag that picks a destination in the
		// switch below; a tag with no matching case does nothing.
		View navigationItem = (View)drawerList.getItemAtPosition(position);
		if ((navigationItem) instanceof NavigationSelectedShopView) {
			startActivity(new Intent(this, SelectShopActivity.class).putExtra("shop_activity", ((NavigationSelectedShopView)navigationItem).getShopActivityId()));
		} else {
			//The item tag identifies the navigation entry
			switch ((Integer)navigationItem.getTag()) {
			case 0: //Home
				openHome();
				break;
				
			case 1: //History
				// When no history list is saved, an error dialog is shown instead of the list
				// screen.
				Long historyId = Preferences.from(this).getHistoryListId();
				if (historyId == null) {
					ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_nohistory), false);
				} else {					
					startActivity(new Intent(this, ListsShoppingListActivity.class).putExtra("shopping_list_id", historyId).putExtra("shopping_list_name", getString(R.string.error_nohistory)));
				}
				break;
				
			case 2: //Lists
				openLists();
				break;
				
			case 3: //Campaign
				openFragment(CampaignFragment.build());
				break;
				
			case 4: //Account
				openAccount();
				break;
				
			case 5: //Help
				openFragment(HelpFragment.build());
				break;
				
			case 6: //Tutorial
				openGameTutorial();
				break;
				
			case 7: //About
				openFragment(InfoFragment.build());
				break;
			}
		}
	}
	
	/**
	 * Removes whatever fragment occupies content_frame and adds the new one in the same
	 * transaction. It then closes the drawer, so every navigation path, from the drawer, the
	 * navbar or onCreate, ends with the drawer shut.
	 */
	private void openFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (currentFragment != null) {
			fragmentTransaction.remove(currentFragment);
		}
		fragmentTransaction.add(R.id.content_frame, fragment);
		fragmentTransaction.commit();
		drawerLayout.closeDrawer(drawerList);
	}

	/**
	 * Called on the main thread for each ContentFocusChanged event. The title is stored so the
	 * drawer can restore it when it closes.
	 */
	public void onEventMainThread(Events.ContentFocusChanged event) {
		focusedContentTitle = event.getContentTitle();
		getSupportActionBar().setTitle(focusedContentTitle);
		
		//Select the correct navigation drawer entry
		int positionToSelect = -1;
		
		// The class name is mapped to the drawer tag used in navigateTo, and both account
		// fragments map to 4. A name not listed leaves positionToSelect at -1.
		String className = event.getFocussedClassName();
		if (className.equals(HomeFragment.class.getSimpleName())) {
			positionToSelect = 0;
		} else if (className.equals(ListsFragment.class.getSimpleName())) {
			positionToSelect = 2;
		} else if (className.equals(InfoFragment.class.getSimpleName())) {
			positionToSelect = 7;
		} else if (className.equals(HelpFragment.class.getSimpleName())) {
			positionToSelect = 5;
		} else if (className.equals(GameTutorialFragment.class.getSimpleName())) {
			positionToSelect = 6;
		} else if (className.equals(CampaignFragment.class.getSimpleName())) {
			positionToSelect = 3;
		} else if (className.equals(AccountEmptyFragment.class.getSimpleName())) {
			positionToSelect = 4;
		} else if (className.equals(AccountDetailsFragment.class.getSimpleName())) {
			positionToSelect = 4;
		}
		
		//Reset selection
		drawerList.setItemChecked(drawerList.getCheckedItemPosition(), false);
		
		// For an unknown screen nothing is checked after the reset; otherwise the tag is passed
		// through the adapter's getPosition and the returned row is checked.
		if (positionToSelect >= 0) {
			//Select the matching navigation item
			drawerList.setItemChecked(((NavigationDrawerAdapter)drawerList.getAdapter()).getPosition(positionToSelect), true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the drawer toggle adjust after a configuration change such as rotation.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = super.onPrepareOptionsMenu(menu);
		
	    //If the nav drawer is open, hide action items related to the content view
	    boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
	    // Runs after each supportInvalidateOptionsMenu from the drawer callbacks. While the drawer
	    // is open every item is hidden, and all of them reappear once it closes.
	    for (int i = 0; i<menu.size(); i++) {
	    	menu.getItem(i).setVisible(! drawerOpen);
	    }
	    return handled;
	}
	
	// --------------------------------------------------------------------------------------------------------------------------------
	/* Navigation methods */
	// --------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void openHome() {
		openFragment(HomeFragment.build());
	}
	
	@Override
	public void openScan() {
		// The scanner's result comes back to onActivityResult under REQUEST_SCAN.
		startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
	}

	@Override
	public void openAccount() {		
		openFragment(AccountWrapperFragment.build());
	}	
	
	@Override
	public void openLists() {
		openFragment(ListsFragment.build());
	}	
	
	public void openGameTutorial() {
		openFragment(GameTutorialFragment.build());
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the action bar home button to open or close the drawer, and other
		// items go to the superclass.
		if (drawerToggle.onOptionsItemSelected(item)) return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SCAN:
			if (resultCode == RESULT_OK) {
				// A successful scan opens the result screen, passing the scanned code from the
				// contents extra on as ean.
				startActivityForResult(new Intent(this, ScanResultActivity.class).putExtra("ean", data.getStringExtra("contents")), REQUEST_SHOWRESULT);
			}
			break;
		case REQUEST_SHOWRESULT:
			// Together with the case above this forms a loop: scan, view the result, back out of
			// it, scan again. The loop ends when the scanner returns without RESULT_OK.
			if (resultCode == RESULT_CANCELED) {
				// Reopen the scanner; the result of this scan is delivered to REQUEST_SCAN.
				startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
			}
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Google Play services can resolve some errors it detects.
		if (result.hasResolution()) {			
			// The outcome of the resolution activity comes back to onActivityResult with request
			// code 9000, which matches no case and goes to the superclass.
			try {
				// Start an Activity that tries to resolve the error
				result.startResolutionForResult(this, 9000);
				/*
				 * Thrown if Google Play services canceled the original PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
			}
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
	    // getLastLocation can return null when no position is known, and then nothing is sent.
	    // setCoords takes the longitude before the latitude.
	    Location userLocation = locationClient.getLastLocation();
	    
	    if (userLocation != null) {
	    	EZAuthClient.sharedInstance().setCoords(userLocation.getLongitude(), userLocation.getLatitude());
	    }	    	    	    
	}

	@Override
	public void onDisconnected() {
	}
}
