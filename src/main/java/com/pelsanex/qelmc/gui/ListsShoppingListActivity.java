/*
 * Shows the products saved in one shopping list on two swipeable pages, comparable products and
 * all others, each with a matching action bar tab. On every resume LoadShoppingListTask reads the
 * list's entries off the main thread, sorts them into the two groups, collects shop labels and
 * posts HistoryLoaded; the main-thread handler builds the pager from that result. Tab selection
 * moves the pager and page swipes select the tab, which keeps the two in step. The list id and
 * title come from intent extras.
 */
package com.pelsanex.qelmc.gui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ListsShoppingListActivity extends ActionBarActivity implements ActionBar.TabListener {

	private ViewPager listsPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists_shoppinglist);

		listsPager = (ViewPager) findViewById(R.id.lists_pager);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		// Tabs are added in the same order as the pager pages, so a tab's position equals its page
		// index.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		getSupportActionBar().addTab(getSupportActionBar().newTab().setText(R.string.lists_comparable).setTabListener(this));
		getSupportActionBar().addTab(getSupportActionBar().newTab().setText(R.string.lists_others).setTabListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		EventBus.getDefault().register(this);
		// The factory is a static field, so setting it here affects every screen that attaches; it
		// is set before attachTo so this activity's error dialogs use the no-connection title and
		// text.
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
		ErrorDialogManager.attachTo(this, true);

		setTitle( getIntent().getStringExtra("shopping_list_name") );

		AsyncExecutor.create().execute(new LoadShoppingListTask());
		AsyncExecutor.create().execute(new RegisterTrackingTask("/product/list"));
	}

	public class LoadShoppingListTask implements AsyncExecutor.RunnableEx {

		@Override
		public void run() throws Exception {

			// If the extra is missing, -1 is used as the list id in the selection.
			long shoppingListId = getIntent().getLongExtra("shopping_list_id", -1L);

			SQLiteDatabase db = CupboardDbHelper.from(ListsShoppingListActivity.this);
			DatabaseCompartment dbc = cupboard().withDatabase(db);

			List<SavedScan> productsComparable = new ArrayList<SavedScan>();
			List<SavedScan> productsOther = new ArrayList<SavedScan>();
			Map<Long, String> shopNames = new HashMap<Long, String>();

			// Entries are read newest first, so both pages put the most recently added products at
			// the top; fillFromDb then loads each entry's saved scan, which the lines below read
			// through getSavedScan.
			for( ShoppingList.ShoppingListEntry item : dbc.query(ShoppingList.ShoppingListEntry.class).withSelection("shoppingListId = ?", Long.toString(shoppingListId)).orderBy("entryDate desc").query() ) {

				// Fill the saved scan of the entry from the DB
				ShoppingList.ShoppingListEntry.fillFromDb(dbc, item);

				// Categorize a comparable product or not.
				if( item.getSavedScan().getCaseCode()==2 ) {
					// Case code 2 sends a product to the comparable page; every other value goes
					// to the second page.
					productsComparable.add(item.getSavedScan());
				}
				else {
					productsOther.add(item.getSavedScan());
				}

				// Extract the shop name for correct labeling
				if( !shopNames.containsKey(item.getSavedScan().getShopId()) ) {
					// Shop labels are cached by shop id, so each distinct shop is read once; for
					// example, five entries from two shops cost two shop lookups.
					Shop shop = dbc.get(Shop.class,item.getSavedScan().getShopId());
					shopNames.put(item.getSavedScan().getShopId(), shop.getLabel());
				}

			}

			db.close();

			HistoryLoaded result = new HistoryLoaded();
			result.productsComparable = productsComparable;
			result.productsOther = productsOther;
			result.shopNames = shopNames;
			EventBus.getDefault().post(result);

		}

	}

	/**
	 * Result of one load, posted from the background task to the main-thread handler.
	 */
	private static class HistoryLoaded {
		public List<SavedScan> productsComparable;
		public List<SavedScan> productsOther;
		public Map<Long,String> shopNames;
	}

	/**
	 * Runs on the main thread; each load builds a new adapter, and the page listener selects the
	 * matching tab and refreshes the options menu.
	 */
	public void onEventMainThread(HistoryLoaded result) {

		listsPager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager(),result));

		listsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().setSelectedNavigationItem(position);
				supportInvalidateOptionsMenu();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moves the pager to the tab's page with animation; the swipe listener then selects the
		// same tab again.
		if( listsPager != null ) {
			listsPager.setCurrentItem(tab.getPosition(), true);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public class HistoryPagerAdapter extends FragmentPagerAdapter {

		private HistoryLoaded loadedHistory;

		public HistoryPagerAdapter(FragmentManager fm, HistoryLoaded loadedHistory) {
			super(fm);
			this.loadedHistory = loadedHistory;
		}

		@Override
		public int getCount() {
			// Always two pages: the comparable products first, then the others.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Both pages share the same shop-name map; page 0 gets the comparable products so it
			// matches the first tab.
			return position == 0 ? 
					new ListsShoppingListFragment().setProducts(loadedHistory.productsComparable,loadedHistory.shopNames) :
					new ListsShoppingListFragment().setProducts(loadedHistory.productsOther,loadedHistory.shopNames);
		}

	}

}
