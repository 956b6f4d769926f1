/*
 * Hosts the app's main screen: one content frame whose fragment is swapped by openFragment, a
 * navigation drawer, and a bottom NavbarView that calls back into openScan, openHistory and
 * openLists. Launch intents and later intents carrying a start_fragment extra are routed by
 * handleIntent to a fragment or to another activity, with home placed underneath each activity it
 * starts. A GoogleApiClient, connected between onStart and onStop, supplies the last known
 * location to CheckConceptsTask. That task's ConceptsUpdated event arrives over EventBus while the
 * activity is resumed and rebuilds the drawer's shops submenu. Scanning runs as a loop of activity
 * results: scanner, then result screen, then scanner again when nothing was found.
 */
package com.pelsanex.qelmc.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelsanex.blueticket.activities.BlueTicketGameRulesActivity;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.fragments.AccountWrapperFragment;
import com.pelsanex.qelmc.fragments.AppsFragment;
import com.pelsanex.qelmc.fragments.GameEnteredTop100Fragment;
import com.pelsanex.qelmc.fragments.GameTutorialFragment;
import com.pelsanex.qelmc.fragments.HomeFragment;
import com.pelsanex.qelmc.fragments.ListsFragment;
import com.pelsanex.qelmc.fragments.SelectRivalShopFragment;
import com.pelsanex.qelmc.fragments.SelectSectionFragment;
import com.pelsanex.qelmc.fragments.SettingsFragment;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.CheckConceptsTask;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.LoginWithEmailTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.NavbarView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import nl.qbusict.cupboard.CupboardFactory;

public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        NavbarView.NavbarNavigator,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes for the scanner and the result screen; onActivityResult chains them, and the
     * scan deep link also starts the result screen under REQUEST_SHOW_RESULT.
     */
    public static final int REQUEST_SCAN = 0;
    public static final int REQUEST_SHOW_RESULT = 1;

    private ActionBarDrawerToggle drawerToggle;

    private GoogleApiClient googleApiClient;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private NavbarView navbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog factory is a static field shared by the whole process and is set before
        // super.onCreate. ErrorDialogManager.attachTo in onResume then shows failure events with
        // the no-connection title and text.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navbarView = (NavbarView) findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);

        initializeNavigationDrawer();

        // Location is the only API requested. The client is connected in onStart, and the outcome
        // arrives in onConnected or onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Startup steps run only on a fresh launch: after recreation savedInstanceState is
        // non-null, handleIntent is not even evaluated, and the restored fragment stays. When
        // handleIntent opens a screen it returns true, which skips home, the background login and
        // the survey counter.
        if (savedInstanceState == null && !handleIntent(getIntent())) {
            openHome();

            // With no logged-in player and the V2 game enabled, a login runs in the background on
            // AsyncExecutor, with the shop id saved in preferences.
            if (!EZPlayer.instance().isLoggedIn() && Preferences.from(this).isGameV2Enabled()) {
                Preferences prefs = Preferences.from(getApplicationContext());

                long selectedShopId = prefs.getSelectedShopId();
                AsyncExecutor.create().execute(new LoginWithEmailTask(prefs, "", "", selectedShopId));
            }

            // Ask for the survey on every third launch
            Preferences pref = Preferences.from(this);
            // The count is read before it is incremented, so stored values 3, 6, 9 and so on
            // trigger the prompt, and a stored 0 never does. Example: a stored 2 shows nothing and
            // saves 3; the next launch shows the prompt 3000 ms later and saves 4.
            if (pref.getSurveyCount() > 0 && pref.getSurveyCount() % 3 == 0) {
                Handler handler = new Handler();
                handler.postDelayed(() -> startActivity(new Intent(MainActivity.this, SurveyAskActivity.class)), 3000);
            }

            pref.setSurveyCount(pref.getSurveyCount() + 1);
        }
    }

    /**
     * EventBus calls these onEventMainThread handlers on the main thread, and only while
     * registered, between onResume and onPause. This one sets the activity title from the event.
     */
    public void onEventMainThread(Events.ContentFocusChanged event) {
        setTitle(event.getContentTitle());
    }

    /**
     * Logout events and, below, Player events both reset the drawer header's click handler.
     */
    public void onEventMainThread(EZPlayer.LoggedOut event) {
        initializeNavigationDrawerHeader();
    }

    public void onEventMainThread(Player event) {
        initializeNavigationDrawerHeader();
    }

    /**
     * Posted by CheckConceptsTask, which onConnected starts; the shops submenu is then cleared and
     * rebuilt from preferences.
     */
    public void onEventMainThread(CheckConceptsTask.ConceptsUpdated event) {
        initializeConcepts();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The game menu entries follow the current preference flags (the toolbar and drawer toggle
        // are set up once, in onCreate: setting them up again freezes the toolbar's title).
        initializeGameMenuEntries();
        handleIntent(intent);
    }

    /**
     * Returns true only when the start_fragment value opened a screen that stands in place of
     * home. It returns false with no extra or an unknown value, so onCreate then still opens home
     * and runs its startup steps.
     */
    private boolean handleIntent(Intent intent) {
        // Each branch reads start_fragment again. Any value not matched below falls to the final
        // else and returns false.
        if (intent != null && intent.hasExtra("start_fragment")) {
            if (intent.getStringExtra("start_fragment").equals("lists")) {
                // add_to_list and player_points default to -1 when absent.
                openFragment(ListsFragment.build(intent.getLongExtra("add_to_list", Long.valueOf(-1))), true);
            } else if (intent.getStringExtra("start_fragment").equals("enteredtop100")) {
                openFragment(GameEnteredTop100Fragment.build(intent.getIntExtra("player_points", -1)), true);
            } else if (intent.getStringExtra("start_fragment").equals("the_largest_prices_discrepancies")) {
                // Three cases. A family_code opens the rival-shop picker for that family. All four
                // competitor extras open the compared-product list for family ALL, with the extras
                // renamed to competitor_ keys. Otherwise the picker opens for ALL.
                if (intent.hasExtra("family_code")) {
                    openFragment(SelectRivalShopFragment.build(intent.getStringExtra("family_code")), true);
                }
                else if (intent.hasExtra("concId") && intent.hasExtra("periodCode") && intent.hasExtra("concCallsign") && intent.hasExtra("concName")) {
                    Intent i = new Intent(this, SelectComparedProductActivity.class);
                    i.putExtra("competitor_lsaId", intent.getStringExtra("concId"));
                    i.putExtra("competitor_callsign", intent.getStringExtra("concCallsign"));
                    i.putExtra("competitor_city", intent.getStringExtra("concName"));
                    i.putExtra("competitor_period", intent.getStringExtra("periodCode"));
                    i.putExtra("family_code", "ALL");
                    openHome();  // home stays under the list screen
                    startActivity(i);
                } else {
                    openFragment(SelectRivalShopFragment.build("ALL"), true);
                }
            } else if (intent.getStringExtra("start_fragment").equals("home")) {
                openHome();
            } else if (intent.getStringExtra("start_fragment").equals("account")) {
                openFragment(AccountWrapperFragment.build(), true);
            } else if (intent.getStringExtra("start_fragment").equals("apps")) {
                openFragment(AppsFragment.build(), true);
            } else if (intent.getStringExtra("start_fragment").equals("comparedProducts")) {
                // All four section and family extras are needed to open the family's products; if
                // any one is missing, the section picker opens instead.
                if (intent.hasExtra("sectionCode") && intent.hasExtra("sectionLabel") && intent.hasExtra("familyCode") && intent.hasExtra("familyLabel")) {
                    Intent i = new Intent(this, SelectProductOfFamilyActivity.class);
                    i.putExtra("sectionCode", intent.getStringExtra("sectionCode"));
                    i.putExtra("sectionLabel", intent.getStringExtra("sectionLabel"));
                    i.putExtra("familyCode", intent.getStringExtra("familyCode"));
                    i.putExtra("familyLabel", intent.getStringExtra("familyLabel"));
                    openHome();  // home stays under the list screen
                    startActivity(i);
                } else {
                    openFragment(SelectSectionFragment.build(false), true);
                }
            } else if (intent.getStringExtra("start_fragment").equals("scan")) {
                openHome();  // home stays under the scan result, as under each screen below
                // The ean extra is passed through as is. The result screen reports back under
                // REQUEST_SHOW_RESULT like a normal scan, so a miss reopens the scanner.
                startActivityForResult(new Intent(this, ScanResultActivity.class).putExtra("ean", intent.getStringExtra("ean")).putExtra("scan_mode", "scan"), REQUEST_SHOW_RESULT);
            } else if  (intent.getStringExtra("start_fragment").equals("fan")) {
                openHome();  // as the drawer's item does: home is there on return from the browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr-fr.facebook.com/ExampleShop")));
            } else if (intent.getStringExtra("start_fragment").equals("shopSelect")) {
                openHome();
                // The pharmacy link's flag picks the pharmacy type; null is the picker's default type.
                Intent picker = new Intent(this, SelectShopActivity.class).putExtra("shop_activity", intent.getBooleanExtra("isParapharmacie", false) ? Concept.PARAPHARMACIE : null);
                // id arrives as a string and must be a decimal number, because Long.parseLong
                // throws NumberFormatException otherwise. Example: id "42" with isParapharmacie
                // true starts the picker with Concept.PARAPHARMACIE and shop_id 42L.
                if (intent.hasExtra("id")) {
                    startActivity(picker.putExtra("shop_id", Long.parseLong(intent.getStringExtra("id"))));
                } else {
                    startActivity(picker);
                }
            } else if (intent.getStringExtra("start_fragment").equals("history")) {
                // openHistory(Intent) forwards this intent's type extra to the history list.
                openHome();
                openHistory(intent);
            } else if (intent.getStringExtra("start_fragment").equals("widget") && intent.hasExtra("widgetType")) {
                openFragment(HomeFragment.build(intent.getStringExtra("widgetType")), true);
            } else {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Called once from onCreate, before any intent is handled, because openFragment and the drawer
     * code use navigationView and drawerLayout.
     */
    private void initializeNavigationDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Without a toolbar in the layout, the support action bar is left as is and the toggle is
        // built with a null toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The header view is hidden. A null icon tint list keeps each menu icon in its own colours
        // instead of the default tint.
        navigationView.getHeaderView(0).setVisibility(View.GONE);
        navigationView.setItemIconTintList(null);
        navigationView.setVerticalScrollBarEnabled(false);
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle listens to drawer slides so its icon follows the drawer; onPostCreate and
        // onConfigurationChanged keep it in sync.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_opendrawer, R.string.app_closedrawer);
        drawerLayout.addDrawerListener(drawerToggle);

        initializeGameMenuEntries();
        navigationView.getMenu().findItem(R.id.nav_item_social_networks).setVisible(true);

        initializeNavigationDrawerHeader();
    }

    private void initializeGameMenuEntries() {
        // Visibility follows the preference flags at the time of the call, so onNewIntent applies
        // them again.
        navigationView.getMenu().findItem(R.id.nav_item_game_rules).setVisible(Preferences.from(this).isGameV2Enabled());
        navigationView.getMenu().findItem(R.id.nav_item_blue_ticket).setVisible(Preferences.from(this).isGameV4Enabled());
    }

    private void initializeNavigationDrawerHeader() {
        // Runs at startup and again on each login or logout event. Each call replaces the previous
        // listener, and the header opens the history list with no type extra.
        navigationView.getHeaderView(0).setOnClickListener(v -> {
            openHistory();
        });
    }

    private void initializeConcepts() {
        // Called from each onResume and each ConceptsUpdated event, so the submenu is cleared
        // first; without clear, the items would pile up on every call.
        SubMenu cptMenu = navigationView.getMenu().findItem(R.id.menu_shops).getSubMenu();
        cptMenu.clear();

        SQLiteDatabase db = CupboardDbHelper.from(this);
        CupboardFactory.cupboard().withDatabase(db);

        // The first entry is always the selected shop and opens the section picker. The loop below
        // adds one entry per concept id that has a selected concept in preferences. Example: with
        // two ids in the list and a saved concept for only one, the submenu holds two entries.
        MenuItem shopItem = cptMenu.add("ExampleShop - " + Preferences.from(this).getSelectedShop().getLabel());
        shopItem.setIcon(R.drawable.concept_logo_hyper);
        shopItem.setOnMenuItemClickListener(item -> {
            openFragment(SelectSectionFragment.build(true), true);
            return true;
        });

        for (String cptId:Concept.CONCEPTS_ACTIVITIES_SHOW_LIST) {
            final Concept concept = Preferences.from(this).getSelectedConcept(cptId);
            if (concept != null) {
                MenuItem item = cptMenu.add(concept.getLabel() + " - " + concept.getShop(this).getLabel());
                item.setIcon(concept.getLogo());
                item.setOnMenuItemClickListener(item1 -> {
                    // The Concept object itself is passed as the concept extra to the concept's
                    // section screen.
                    startActivity(new Intent(MainActivity.this, SelectConceptSectionActivity.class).putExtra("concept", concept));
                    return true;
                });
            }
        }

        db.close();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // closeDrawer runs before the switch, so the drawer also closes for ids that end in return
        // false.
        int id = item.getItemId();

        drawerLayout.closeDrawer(GravityCompat.START);

        switch (id) {
            case R.id.nav_item_products_comparison: {
                openFragment(SelectSectionFragment.build(false), true);
            } break;
            case R.id.nav_item_the_largest_prices_discrepancies: {
                openFragment(SelectRivalShopFragment.build("ALL"), true);
            } break;
            case R.id.nav_item_game_rules: {
                openGameTutorial();
            } break;
            case R.id.nav_item_blue_ticket: {
                startActivity(new Intent(this, BlueTicketGameRulesActivity.class));
            } break;
            case R.id.nav_item_home: {
                openHome();
            } break;
            case R.id.nav_item_apps: {
                openFragment(AppsFragment.build(), true);
            } break;
            case R.id.nav_item_settings: {
                openFragment(SettingsFragment.build(), true);
            } break;
            case R.id.nav_item_lists: {
                openLists();
            } break;
            case R.id.nav_item_history: {
                // Same rule as openHistory with no intent: when no history list id is stored, an
                // error dialog shows instead.
                Long shoppingListId = Preferences.from(this).getHistoryListId();

                if (shoppingListId == null) {
                    ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_nohistory), false);
                } else {
                    startActivity(new Intent(this, ListsShoppingListActivity.class).putExtra("shopping_list_id", shoppingListId).putExtra("shopping_list_name", getString(R.string.menu_history)));
                }
            } break;
            case R.id.nav_item_social_networks: {
                // Home is opened first so it is the screen shown on return from the browser.
                openHome();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fr-fr.facebook.com/ExampleShop")));
            } break;
            default: {
                // Returning false tells NavigationView not to show the item as selected; the true
                // below does.
                return false;
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after the state restore so the toggle's icon matches whether the drawer was left
        // open.
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so each return to the foreground reconnects and
        // onConnected runs the location and concept check again.
        googleApiClient.connect();
        navbarView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so EventBus events posted while the activity is
        // paused are not delivered here.
        EventBus.getDefault().register(this);
        Preferences.from(this).getCurrentBlueTicket().register(this);
        ErrorDialogManager.attachTo(this, true);
        // The submenu is rebuilt on each resume so it reflects the current preferences.
        AsyncExecutor.create().execute(new RegisterTrackingTask("/main"));
        initializeConcepts();
    }

    /**
     * Content is swapped without the back stack; onBackPressed provides back behaviour by
     * returning to home. Every caller shown passes true, so the navbar stays visible.
     */
    private void openFragment(Fragment fragment, boolean navbar) {
        drawerLayout.closeDrawer(GravityCompat.START);
        navbarView.setVisibility(navbar ? View.VISIBLE : View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment previousFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle updates itself for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The apps screen handles back first (closing an app's details). Back from any other fragment
     * returns to home; only from home does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A false return from AppsFragment.onBackPressed means it handled back itself, so nothing
        // else happens.
        if (content instanceof AppsFragment && !((AppsFragment) content).onBackPressed()) return;
        if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment)) {
            openHome();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void openScan() {
        // The scanner's result arrives in onActivityResult under REQUEST_SCAN.
        startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
    }

    @Override
    public void openHistory() {
        openHistory(null);
    }

    /**
     * Used by the navbar (with no intent) and by the history deep link. The history list id comes
     * from preferences, and a missing id shows an error dialog instead of a screen.
     */
    public void openHistory(Intent intent) {
        Long shoppingListId = Preferences.from(this).getHistoryListId();

        if (shoppingListId == null) {
            ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_nohistory), false);
        } else {
            Intent i = new Intent(this, ListsShoppingListActivity.class);
            i.putExtra("shopping_list_id", shoppingListId);
            i.putExtra("shopping_list_name", getString(R.string.menu_history));

            // Only the type extra is copied from the source intent.
            if (intent != null && intent.hasExtra("type")) {
                i.putExtra("type", intent.getStringExtra("type"));
            }

            startActivity(i);
        }
    }

    @Override
    public void openLists() {
        openFragment(ListsFragment.build(), true);
    }

    public void openGameTutorial() {
        openFragment(GameTutorialFragment.build(true), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan hands the code in the contents extra to the result screen; a cancelled
        // scan does nothing.
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(new Intent(this, ScanResultActivity.class).putExtra("ean", data.getStringExtra("contents")).putExtra("scan_mode", "scan"), REQUEST_SHOW_RESULT);
            }
        } else {
            // Product not found: go back to scanning
            if (requestCode == REQUEST_SHOW_RESULT && resultCode == Activity.RESULT_OK && (data == null || !data.getBooleanExtra("ScanResultActivity.result_found", false))) {
                startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
            }
            // Results other than REQUEST_SCAN reach super, which passes them on to fragments.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only failures that have a resolution start it. The outcome returns under request code
        // 9000, which onActivityResult sends to super.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                // The resolution intent could not be sent; ignored.
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Either coarse or fine permission is enough. With neither, no location is read and no
        // concept check starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==   PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                // setCoords takes longitude first, then latitude.
                EZAuthClient.sharedInstance().setCoords(lastLocation.getLongitude(), lastLocation.getLatitude());
            }

            // The check runs even when no last location is known, with a null location.
            AsyncExecutor.create().execute(new CheckConceptsTask(this, lastLocation));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is disconnected only while it is connected or still connecting.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
        navbarView.onStop();
    }

    /**
     * Home is the back target of every other fragment and the screen placed under each activity
     * that handleIntent starts.
     */
    public void openHome() {
        openFragment(HomeFragment.build(), true);
    }
}
