/*
 * Runs the launch sequence as a chain of EventBus events. onCreate, on a background thread,
 * registers the stored shop, saves the game and survey flags, sets up the auth client and loads
 * the session player. When EZAuthClientReady arrives, the next draws are fetched first if game V2
 * is on; either way it leads to RefreshShop, then to a shop-list sync if one is due, and finally
 * to ShopsSynced. That last handler shows the tutorial layout, opens MainActivity (after any deep
 * link), or switches to the begin button for shop selection. The handlers share the Preferences
 * store and the firstInit flag.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.GameEnabled;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetNextDrawV2Task;
import com.pelsanex.qelmc.tasks.GetSessionPlayerTask;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.tasks.RegisterAtServerTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Start activity
 */
public class StartActivity extends FragmentActivity {

	private static final String TAG = StartActivity.class.getSimpleName();

	/**
	 * Deep-link hosts compared in openDeepLink; each picks a start_fragment extra for
	 * MainActivity, and the pharmaSelect host reuses the shopSelect fragment with an
	 * isParapharmacie flag.
	 */
	private static final String APPS_DEEP_LINK = "apps";
	private static final String WIDGET_DEEP_LINK = "widget";
	private static final String FAN_DEEP_LINK = "fan";
	private static final String SHOP_SELECT_DEEP_LINK = "shopSelect";
	private static final String PARA_SELECT_DEEP_LINK = "pharmaSelect";
	private static final String SCAN_DEEP_LINK = "scan";
	private static final String HISTORY_DEEP_LINK = "history";
	private static final String COMPARED_PRODUCTS_DEEP_LINK = "comparedProducts";
	private static final String BIGGEST_GAP_DEEP_LINK = "biggestGap";

	/**
	 * Private marker event with no data, so the shop refresh can be reached both from the
	 * next-draw result and directly when game V2 is off.
	 */
	private class RefreshShop {}

	/**
	 * Guards the RefreshShop handler so init and the shop sync run once even if RefreshShop is
	 * posted more than once.
	 */
	private boolean firstInit = true;
	/**
	 * Set only by init when no shop is selected and null otherwise, which the ShopsSynced handler
	 * checks before animating.
	 */
	private AppCompatButton beginButton;
	private ProgressBar loadingProgress;

	/**
	 * Registers on the bus before anything can post, so no event from the background chain is
	 * missed; the error dialog factory is set globally, with title and text from the no-connection
	 * strings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// EventBus registration
		EventBus.getDefault().register(this);

		//Customize default failure dialog messages
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
				new ErrorDialogConfig(
						getResources(),
						R.string.error_noconnectiontitle,
						R.string.error_noconnectiontext
				)
		);

		super.onCreate(savedInstanceState);
		Log.d(TAG, "Begin StartActivity...");

		// AsyncExecutor runs this off the main thread and posts an exception thrown here as a
		// ThrowableFailureEvent, which the ErrorDialogManager attached in onResume shows as a
		// dialog.
		AsyncExecutor.create().execute(() -> {
			final Preferences prefs = Preferences.from(StartActivity.this);
			Log.d(TAG, "Register shop...");
			final Long selectedShopId = prefs.getSelectedShopId();
			// With no stored shop, server registration is skipped and the game status query below
			// gets an empty string as shop id.
			if (selectedShopId != null) {
				// The registration takes a Long array; here it always holds exactly the one
				// selected id.
				final List<Long> selectedShopsIds = new ArrayList<>(1);
				selectedShopsIds.add(selectedShopId);

				new RegisterAtServerTask(
						DeviceSpec.getDeviceId(getApplicationContext()),
						selectedShopsIds.toArray(new Long[selectedShopsIds.size()])
				).run();
			}

			Log.d(TAG, "Get game status...");
			final GameEnabled gameEnabled = EZAuthClient.sharedInstance().enabled("QELMC", selectedShopId == null ? "" : Long.toString(selectedShopId));
			prefs.setGameV2Enabled(gameEnabled.getGameV2Enabled());
			prefs.setGameV4Enabled(gameEnabled.getGameV4Enabled());

			// The survey count doubles as state: -1 marks surveys off, and any negative value is
			// reset to 0 when QCM is on; e.g. a stored -2 (set when a survey opens) becomes 0,
			// while 3 stays 3.
			if (!gameEnabled.isQcmEnabled()) {
				prefs.setSurveyCount(-1);
			} else {
				if (prefs.getSurveyCount() < 0) {
					prefs.setSurveyCount(0);
				}
			}

			Log.d(TAG, "Init EZAuthClient...");

			//Initialize EZAuth client (after the game flags are stored: it posts EZAuthClientReady, whose handler reads them)
			EZAuthClient.sharedInstance().setup(
					DeviceSpec.getDeviceId(StartActivity.this),
					"ANDROID",
					DeviceSpec.getAndroidVersion(),
					"4.6.7",
					DeviceSpec.getDeviceModel(),
					QApplication.userAgent,
					"QELMC"
			);

			// Runs in the same background job right after setup, so it uses the client configured
			// above.
			Log.d(TAG, "GetSessionPlayerTask...");
			new GetSessionPlayerTask(prefs).run();
		});

	}

	@Override
	protected void onResume() {
		// Attached on each resume so failure events appear as dialogs; the true argument makes the
		// activity finish after the dialog closes.
		super.onResume();

		// Attach the error dialog manager so failure events are shown as dialogs
		ErrorDialogManager.attachTo(this, true);
	}

	@Override
	protected void onDestroy() {
		// Unregistering means no further events reach a destroyed activity.
		super.onDestroy();

		// EventBus unregistration needed
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reached only on the game V2 path, once the draw fetch completes; it hands over to the shop
	 * refresh.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(final GetNextDrawV2Task.GetNextDrawDone done) {
		Log.d(TAG, "Next draws fetched. Getting shop list...");
		EventBus.getDefault().post(new RefreshShop());
	}

	/**
	 * Runs on the main thread because init sets the layout and looks up views.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(final RefreshShop refreshShop) {
		if (!firstInit) return;
		firstInit = false;

		init();

		// When no sync is due, ShopsSynced is posted at once, so the final step runs without a
		// network call.
		if (Preferences.from(this).shouldRunShopSync()) {
			Log.d(TAG, "Refreshing shops list");

			AsyncExecutor.create().execute(new GetShopsListTask(getApplicationContext()));
		} else {
			Log.d(TAG, "Shops list is already synced");
			EventBus.getDefault().post(new Events.ShopsSynced());
		}
	}

	/**
	 * Runs on a background thread; the tracking call is queued as its own job so it does not delay
	 * the draw fetch or shop refresh, and the game V2 flag read here is the one stored in
	 * onCreate.
	 */
	@SuppressWarnings("unused")
	public void onEventBackgroundThread(final EZAuthClient.EZAuthClientReady ready) {
		AsyncExecutor.create().execute(() -> new RegisterTrackingTask("/application/started").run());

		if (Preferences.from(getApplicationContext()).isGameV2Enabled()) {
			Log.d(TAG, "Game V2 is enabled, getting next draws");
			AsyncExecutor.create().execute(new GetNextDrawV2Task(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())));
		} else {
			Log.d(TAG, "Game V2 is disabled, getting shop list");
			EventBus.getDefault().post(new RefreshShop());
		}
	}

	/**
	 * Handles a List<Shop> posted on the bus; a null or empty list becomes a failure event, shown
	 * as the no-connection dialog, and ShopsSynced is not posted.
	 */
	@SuppressWarnings("unused")
	public void onEventBackgroundThread(final List<Shop> shops) {
		if (shops != null && !shops.isEmpty()) {
			EventBus.getDefault().post(new Events.ShopsSynced());
		} else {
			EventBus.getDefault().post(new ThrowableFailureEvent(new Exception("Empty shops list received from the webservice.")));
		}
	}

	/**
	 * Final routing step: with a selected shop, a deep link in the launching intent is opened
	 * first, then the tutorial layout is set for game V2 or MainActivity starts and this activity
	 * finishes; without a shop, fadeFlip switches between the begin button and the progress bar.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(final Events.ShopsSynced shopsSynced) {
		Log.d(TAG, "Shop synced");

		if (Preferences.from(this).getSelectedShop() != null) {
			if (getIntent() != null && getIntent().getData() != null) {
				openDeepLink(getIntent().getData());
			}

			if (Preferences.from(this).isGameV2Enabled()) {
				setContentView(R.layout.activity_start_gametutorial);
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} else if (beginButton != null && loadingProgress != null) {
			Animations.fadeFlip(beginButton, loadingProgress);
		}
	}

	/**
	 * Public with a single View parameter, the form a layout onClick attribute calls; goes to shop
	 * selection and finishes this activity.
	 */
	public void openMain(final View sender) {
		startActivity(new Intent(this, SelectShopActivity.class));
		finish();
	}

	/**
	 * With a shop selected no layout is set here, since the ShopsSynced handler then sets the
	 * tutorial layout or leaves for MainActivity.
	 */
	private void init() {
		Log.d(TAG, "Init view");
		//If a shop is already selected go directly to MainActivity
		if (Preferences.from(this).getSelectedShop() != null) {
			return;
		}
		setContentView(R.layout.activity_start);

		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		beginButton = (AppCompatButton) findViewById(R.id.begin_button);
	}

	/**
	 * Chooses the MainActivity start fragment from the URI host and forwards named query
	 * parameters as extras; e.g. host history with ?type=x starts the history fragment with type
	 * x, while comparedProducts and biggestGap forward their parameters only when all four are
	 * present.
	 */
	private void openDeepLink(final Uri deepLink){
		final Map<String, String> queryParameters = Util.getQueryParameters(deepLink);
		if(deepLink.getHost().equals(FAN_DEEP_LINK)) {
			startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "fan"));
		} else if(deepLink.getHost().equals(APPS_DEEP_LINK)) {
			startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "apps"));
		} else if(deepLink.getHost().equals(SHOP_SELECT_DEEP_LINK)) {

			if (queryParameters.containsKey("id")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "shopSelect")
						.putExtra("id", queryParameters.get("id")));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "shopSelect"));
			}

		} else if(deepLink.getHost().equals(PARA_SELECT_DEEP_LINK)) {

			if (queryParameters.containsKey("id")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "shopSelect")
						.putExtra("id", queryParameters.get("id"))
						.putExtra("isParapharmacie", true));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "shopSelect").putExtra("isParapharmacie", true));
			}

		} else if(deepLink.getHost().equals(SCAN_DEEP_LINK) && queryParameters.containsKey("ean")) {

			// A scan host without an ean parameter matches no branch and falls to the final else,
			// so nothing starts and the activity is not finished.
			startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "scan")
					.putExtra("ean", queryParameters.get("ean")));

		} else if(deepLink.getHost().equals(HISTORY_DEEP_LINK)) {

			if (queryParameters.containsKey("type")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "history")
						.putExtra("type", queryParameters.get("type")));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "history"));
			}

		} else if(deepLink.getHost().equals(HISTORY_DEEP_LINK)) {

			if (queryParameters.containsKey("type")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "history")
						.putExtra("type", queryParameters.get("type")));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "history"));
			}

		} else if(deepLink.getHost().equals(COMPARED_PRODUCTS_DEEP_LINK)) {

			if (queryParameters.containsKey("r") && queryParameters.containsKey("f") &&
					queryParameters.containsKey("rn") && queryParameters.containsKey("fn")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "comparedProducts")
						.putExtra("sectionLabel", queryParameters.get("rn"))
						.putExtra("familyLabel", queryParameters.get("fn"))
						.putExtra("sectionCode", queryParameters.get("r"))
						.putExtra("familyCode", queryParameters.get("f")));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "comparedProducts"));
			}

		} else if(deepLink.getHost().equals(BIGGEST_GAP_DEEP_LINK)) {

			if (queryParameters.containsKey("concId") && queryParameters.containsKey("concCallsign") &&
					queryParameters.containsKey("concName") && queryParameters.containsKey("periodCode")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "the_largest_prices_discrepancies")
						.putExtra("concId", queryParameters.get("concId"))
						.putExtra("concCallsign", queryParameters.get("concCallsign"))
						.putExtra("concName", queryParameters.get("concName"))
						.putExtra("periodCode", queryParameters.get("periodCode")));
			} else {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "the_largest_prices_discrepancies"));
			}

		} else if(deepLink.getHost().equals(WIDGET_DEEP_LINK)) {

			// A widget link without type starts nothing but still reaches finish below.
			if (queryParameters.containsKey("type")) {
				startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", "widget")
						.putExtra("widgetType", queryParameters.get("type")));
			}

		} else {
			// Unknown hosts return before finish, so the caller's routing continues unchanged.
			return;
		}

		// Each matched branch reaches this finish after its startActivity call.
		finish();

	}

}
