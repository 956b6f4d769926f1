/*
 * Shows one scan result: a fresh lookup of a product code, or a scan stored earlier. On the first
 * onResume only, it starts either LoadSavedScanTask or GetScanProductTask. Replies come back over
 * EventBus. A Comparison is written to the local database on a background thread, filed in the
 * history list and reposted as ScanDataLoaded, which the main thread shows through
 * ScanResultAdapter. ProductNotFound and ProductWithURL lead to an error dialog or a web page
 * instead. Facebook sharing tries the native share dialog first. Otherwise it uses a web feed
 * dialog, opening a session first if none is open.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.Comparison;
import com.pelsanex.ezauth.json.Game;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ScanResultAdapter;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetScanProductTask;
import com.pelsanex.qelmc.tasks.RegisterScanShareTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;
import com.pelsanex.qelmc.views.NavbarView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Shows one scan result. It either looks up a new "ean" (in "scan_mode" "scan", or
 * "comparablesProducts" at the shop of the "concept" extra) or reloads a stored scan by
 * "saved_scan_id"; "ean" wins when both are present.
 */
public class ScanResultActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {

	/**
	 * Extra key in this screen's result. A parent result screen reads it, and a false or missing
	 * value makes the parent open the scanner again.
	 */
	private static final String RESULT_FOUND = "ScanResultActivity.result_found";

	/**
	 * Scanner started from the navbar or after a failed lookup, while REQUEST_SHOWRESULT is a
	 * nested result screen for the code it returns.
	 */
	private static final int REQUEST_SCAN = 0;
	private static final int REQUEST_SHOWRESULT = 1;

	private UiLifecycleHelper facebookUiHelper;

	/**
	 * True until the end of the first onResume, so data is loaded once per instance and not again
	 * when the screen comes back from a dialog or child screen.
	 */
	private boolean freshStart = true;

	private String ean = null;
	private String scanMode = "scan";
	private Concept concept;
	/**
	 * -1 means there is no stored scan to load. It is set from the extra, or from the id of the
	 * scan just saved.
	 */
	private long savedScanId = -1;

	private Preferences preferences;

	private ListView scanresultList;

	private NavbarView navbarView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scanresult);

		scanresultList = (ListView) findViewById(R.id.scanresult_list);

		navbarView = (NavbarView) findViewById(R.id.navbar_view);
		navbarView.setNavigator(this);

		preferences = Preferences.from(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);

		// The helper is passed each lifecycle call that this class overrides, and the result of
		// each activity it starts, so pending Facebook dialogs and sessions keep working.
		facebookUiHelper = new UiLifecycleHelper(this, facebookCallback);
		facebookUiHelper.onCreate(savedInstanceState);

		// With neither extra, an error is only logged and no result is set. ean stays null and
		// savedScanId stays -1, so onResume still starts a lookup with a null code.
		if (getIntent() == null || (!getIntent().hasExtra("saved_scan_id") &&
				!getIntent().hasExtra("ean"))) {
			QLog.e(this, "Scan results screen needs to be supplied with a scan result to show or an ean code to " +
					"start a search for.");
		}
		else {
			if (getIntent().hasExtra("ean"))
				ean = getIntent().getStringExtra("ean");
			else if (getIntent().hasExtra("saved_scan_id"))
				savedScanId = getIntent().getLongExtra("saved_scan_id", -1);
			// Without the extra, the mode stays "scan".
			if (getIntent().hasExtra("scan_mode"))
				scanMode = getIntent().getStringExtra("scan_mode");
			concept = (Concept) getIntent().getSerializableExtra("concept");
			// result_found stays true unless onEventMainThread(ProductNotFound) clears it, which
			// makes the caller open the scanner again.
			setResult(RESULT_OK, new Intent().putExtra(RESULT_FOUND, true));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SCAN:
				if (resultCode == RESULT_OK) {
					// The scanner's code opens a nested result screen for a result, so a "not
					// found" there can restart the scanner.
					startActivityForResult(new Intent(ScanResultActivity.this, ScanResultActivity.class).
							putExtra("ean", data.getStringExtra("contents")).putExtra("scan_mode", "scan"), REQUEST_SHOWRESULT);
				}
				break;

			case REQUEST_SHOWRESULT:
				// Reopens the scanner unless the nested screen reported a found product. This
				// gives a loop of scan, then result, that repeats until a product is found or the
				// user cancels. With no break, this case falls through to the default handling.
				if (resultCode == RESULT_OK && (data == null || !data.getBooleanExtra(RESULT_FOUND, false))) {
					startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
				}
			default:
				super.onActivityResult(requestCode, resultCode, data);

				// Passes results on so that tracked share dialogs end in facebookDialogCallback.
				facebookUiHelper.onActivityResult(requestCode, resultCode, data, facebookDialogCallback);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		navbarView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered only between onResume and onPause, so replies posted while paused do not
		// reach this screen.
		EventBus.getDefault().register(this);

// TODO There should be a generic error handler configured in the custom application class.
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
				new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
		// Sets the no-connection dialog for the error events reported on the event bus for this
		// activity.
		ErrorDialogManager.attachTo(this, true);

		// Catches a session change that happened while paused, for example a login started by
		// shareOnFacebook, so a pending share can carry on.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed()))
			onFacebookSessionStateChange(session, session.getState(), null);

		facebookUiHelper.onResume();

		EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_scanner), ScanResultActivity
				.class.getSimpleName()));

		// A stored scan is reloaded only when an id was given and "ean" was absent. For example,
		// saved_scan_id 5 with no ean gives LoadSavedScanTask(5), while any ean starts a lookup.
		if (savedScanId >= 0 && freshStart)
			AsyncExecutor.create().execute(
					new LoadSavedScanTask(savedScanId, preferences)
			);
		else if (freshStart)
		{
			// The selected shop is passed as the first argument in every mode, including
			// comparable lookups.
			Long shopId = preferences.getSelectedShopId();

			List<Pair<Long, String>> pairs = new ArrayList<>();
			// A comparable product is looked up at the concept's shop, a scan at the selected shop.
			if ("comparablesProducts".equals(scanMode) && concept != null) {
				pairs.add(new Pair<>(concept.shopId, concept.act));
			} else {
				pairs.add(new Pair<>(shopId, preferences.getSelectedShopActivity()));
			}

			AsyncExecutor.create().

						  execute(new GetScanProductTask(shopId, scanMode, ean, pairs)

			);
		}

		// Cleared after the first resume so that later resumes do not load again.
		freshStart = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		facebookUiHelper.onSaveInstanceState(outState);
	}

	public void onEventMainThread(GetScanProductTask.ProductNotFound result) {
		// Switches this screen's result to "not found" so that a parent result screen reopens the
		// scanner.
		setResult(RESULT_OK, new Intent().putExtra(RESULT_FOUND, false));
		ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_productnotfound), true);
	}

	public void onEventMainThread(GetScanProductTask.ProductWithURL result) {
		// Finishing hands over to the product page, so Back does not return to this empty screen.
		startActivity(new Intent(this, ProductScanWebviewActivity.class).putExtra(ProductScanWebviewActivity.INTENT_PRODUCT_URL, result.url));
		finish();
	}

	/**
	 * Runs on a background thread for each Comparison posted while the screen is registered. It
	 * stores the scan, adds it to the history list and loads its shop, then hands everything to
	 * the main thread as ScanDataLoaded. It also queues the tracking paths.
	 */
	public void onEventBackgroundThread(Comparison scan) {
		// Save the scan to local DB and work from the saved scan.
		SQLiteDatabase db = CupboardDbHelper.from(this);
		DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);

		SavedScan savedScan = SavedScan.toDb(this, dbc, scan, new Date());

		Long id = Preferences.from(this).getHistoryListId();
		// The history list is created on the first stored scan, and its id is kept in preferences
		// so that later scans are added to the same list.
		if (id == null) {
			ShoppingList historyList = new ShoppingList(getString(R.string.menu_history));
			dbc.put(historyList);
			id = historyList.getID();
			Preferences.from(this).setHistoryListId(historyList.getID());
		}

		dbc.put(new ShoppingList.ShoppingListEntry(id, savedScan, new Date()));

		// The shop may be missing locally. Then it is only logged, and ScanDataLoaded carries a
		// null shop.
		Shop shop = dbc.get(Shop.class, savedScan.getShopId());
		if (shop == null) {
			QLog.w(this, "Scan result points to a shop with id " + savedScan.getShopId() + " but that does not exist " +
					"in our local databse.");
		}

		// Closed before posting, since the objects are already loaded.
		db.close();

		Player player = EZPlayer.instance().getSessionPlayer(preferences);
		// The player's score is updated only for a session player and a scan that came with a
		// game.
		if (player != null && scan.getGame() != null)
			EZPlayer.instance().updateSessionPlayer(scan.getGame().getScore());

		ScanDataLoaded result = new ScanDataLoaded();
		result.savedScan = savedScan;
		result.shop = shop;
		result.game = scan.getGame();
		result.player = player;

		EventBus.getDefault().post(result);

		AsyncExecutor.create().execute(
				new RegisterTrackingTask("/scan/result")
		);
		AsyncExecutor.create().execute(
				new RegisterTrackingTask("/scan/result/ean/" + savedScan.getEan())
		);
		AsyncExecutor.create().execute(
				new RegisterTrackingTask("/scan/result/shop/" + savedScan.getShopId())
		);

		AsyncExecutor.create().execute(
				new RegisterTrackingTask(player == null ? "/scan/result/player/not_registered" : "/scan/result/player/registered")
		);

		// An equal price counts as not more expensive. For example, a price of 2.00 against
		// competitors at 2.50, 1.80 and 2.00 gives a count of 3, with 1 above and 2 not above.
		int pricesCount = savedScan.getCompetitorPrices().size();
		int moreExpensiveCount = 0;
		for (SavedScan.CompetitorPrice price : savedScan.getCompetitorPrices()) {
			if (price.getPrice() > savedScan.getPrice())
				moreExpensiveCount++;
		}

		AsyncExecutor.create().execute(
				new RegisterTrackingTask("/scan/concPricesNumber/" + pricesCount)
		);
		AsyncExecutor.create().execute(
				new RegisterTrackingTask("/scan/concPricesBelowLeclecr/" + (pricesCount - moreExpensiveCount))
		);
		AsyncExecutor.create().execute(
				new RegisterTrackingTask("/scan/concPricesAboveLeclerc/" + moreExpensiveCount)
		);
		// isTruthScan is a Boolean object, so null is checked before it is unboxed.
		if (scan.getGame() != null && scan.getGame().isTruthScan() != null && scan.getGame().isTruthScan())
			AsyncExecutor.create().execute(
					new RegisterTrackingTask("/scan/truth/" + savedScan.getEan())
			);
	}

	public void onEventMainThread(
			ScanDataLoaded result
	) {
		// Keeps the id of the scan now on screen.
		savedScanId = result.savedScan.getID();

		// The constructor that takes a concept is used only when the screen was opened with one.
		scanresultList.setAdapter(concept != null ? new ScanResultAdapter(ScanResultActivity.this, result, concept)
				: new ScanResultAdapter(ScanResultActivity.this, result));

		// A scanned product counts towards the blue ticket's next life (addScanForLife ignores it
		// while the ticket has all its lives).
		// It also tells the survey that the user has scanned.
		if (ean != null && "scan".equals(scanMode)) {
			preferences.addScanForLife(this, result.savedScan.getEan());
			preferences.setUserScanned(true);
		}

		// Swaps the loading indicator for the result list.
		Animations.fadeFlip(scanresultList, findViewById(R.id.loading_progress));
	}

	@Override
	public void onPause() {
		super.onPause();

		EventBus.getDefault().unregister(this);

		facebookUiHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		navbarView.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		facebookUiHelper.onDestroy();
	}

	/**
	 * A share that is still waiting for a Facebook session. A non-null text means the share is
	 * still due, and it is sent once the session opens.
	 */
	private String gameShareFacebookText;
	private String gameShareProductPhoto;
	private String gameScanId;

	/**
	 * Stores the share data first, then takes one of three paths. The native share dialog is used
	 * if it is available. An open session gives a web feed dialog. With neither, a session is
	 * opened, and onFacebookSessionStateChange shares when it opens, because the text is still
	 * set.
	 */
	public void shareOnFacebook(String gameScanId, String gameShareText,
								String productPhoto) {
		this.gameScanId = gameScanId;
		this.gameShareFacebookText = gameShareText;
		this.gameShareProductPhoto = productPhoto;

		if (FacebookDialog.canPresentShareDialog(
				getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
					.setName(getString(R.string.app_title))
					.setCaption(getString(R.string.app_eleclerc))
					.setDescription(gameShareText)
					.setPicture(productPhoto)
					.build();
			
			// Tracking the call routes its outcome through onActivityResult to
			// facebookDialogCallback.
			facebookUiHelper.trackPendingDialogCall(shareDialog.present());

			// We presented the dialog, so no need to keep a share text.
			gameShareFacebookText = null;
		}


		else if (Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened())
			shareOnFacebookWithWebDialog();
		else
			Session.openActiveSession(this, true, facebookCallback);
	}

	/**
	 * Builds the feed post from the stored share fields and needs an open active session.
	 */
	private void shareOnFacebookWithWebDialog() {
		Bundle params = new Bundle();
		params.putString("name", getString(R.string.app_title));
		params.putString("caption", getString(R.string.app_eleclerc));
		params.putString("description", gameShareFacebookText);
		params.putString("picture", gameShareProductPhoto);

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// A post id means the story was posted.
							final String postId = values.getString("post_id");
							if (postId != null)
								facebookShareCompleted();
							else
								// User clicked the Cancel button
								QLog.w(this, "Facebook share canceled: user canceled explicitly");
						}
						else {
							if (error instanceof FacebookOperationCanceledException)
								// User clicked the "x" button
								QLog.w(this, "Facebook share canceled: user canceled the Feed Dialog share");
							else
								QLog.w(this, "Facebook share canceled: network error?");
						}
					}

				})
				.build();

		feedDialog.show();
	}

	/**
	 * Reports the share for the stored gameScanId.
	 */
	private void facebookShareCompleted() {
		QLog.i(this, "Facebook share completed");
		AsyncExecutor.create().execute(new RegisterScanShareTask(gameScanId, false, true));
	}

	private Session.StatusCallback facebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onFacebookSessionStateChange(session, state, exception);
		}
	};

	private com.facebook.widget.FacebookDialog.Callback facebookDialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			QLog.w(this, "Facebook share canceled: " + error.toString());
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			// Only the "post" completion gesture counts as a share, so a cancelled dialog is not
			// reported.
			if ("post".equals(data.getString("com.facebook.platform.extra.COMPLETION_GESTURE"))) {
				facebookShareCompleted();
			}
		}
	};

	/**
	 * Called from the session callback and from onResume. It shares only when a share is pending,
	 * and clears the text so the post is not shown twice.
	 */
	protected void onFacebookSessionStateChange(Session session, SessionState state, Exception exception) {
		QLog.d(this, "Facebook session change: " + state.toString());

		if (session.isOpened() && gameShareFacebookText != null) {
			shareOnFacebookWithWebDialog();
			// After we show the webdialog, we don't need to keep this string
			// around
			gameShareFacebookText = null;
		}
	}

	public void openHome() {
		openMainActivity("home");
	}

	@Override
	public void openHistory() {
		openMainActivity("history");
	}

	@Override
	public void openScan() {
		// The scanner's code comes back to onActivityResult under REQUEST_SCAN.
		startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
	}

	public void openAccount() {
		openMainActivity("account");
	}

	@Override
	public void openLists() {
		openMainActivity("lists");
	}

	/**
	 * Each navbar target goes through MainActivity's "start_fragment" extra, and this screen stays
	 * open under it.
	 */
	private void openMainActivity(String fragmentToOpen) {
		startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", fragmentToOpen));
	}

	/**
	 * Carries a loaded result from the background thread to onEventMainThread. game is set only
	 * for fresh lookups, and shop may be null.
	 */
	public static class ScanDataLoaded {
		public SavedScan savedScan;
		public Shop shop;
		public Game game;
		public Player player;
	}

	/**
	 * Inner class, so it can use the activity as the database context. It reads the stored scan
	 * and its shop and posts the session player on its own, then posts ScanDataLoaded, which has
	 * no game.
	 */
	private class LoadSavedScanTask implements AsyncExecutor.RunnableEx {

		private final long savedScanId;
		private final Preferences preferences;

		public LoadSavedScanTask(long savedScanId, Preferences preferences) {
			this.savedScanId = savedScanId;
			this.preferences = preferences;
		}

		@Override
		public void run() throws Exception {

			SQLiteDatabase db = CupboardDbHelper.from(ScanResultActivity.this);
			DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);
			SavedScan savedScan = SavedScan.fromDb(dbc, savedScanId);
			Shop shop = dbc.get(Shop.class, savedScan.getShopId());
			if (shop == null) {
				QLog.w(ScanResultActivity.this, "Scan result points to a shop with id " + savedScan.getShopId() + " " +
						"but that does not exist in our local databse.");
			}

			db.close();

			Player player = EZPlayer.instance().getSessionPlayer(preferences);
			if (player != null)
				EventBus.getDefault().post(player);

			ScanDataLoaded result = new ScanDataLoaded();
			result.savedScan = savedScan;
			result.shop = shop;
			result.player = player;

			EventBus.getDefault().post(result);
		}
	}
}
