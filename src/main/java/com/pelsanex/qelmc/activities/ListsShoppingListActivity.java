/*
 * Shows one saved shopping list as two tabs, comparable products and other products. Each onResume
 * starts LoadShoppingListTask, which reads the list's entries from the local Cupboard database on
 * a background thread. It splits their saved scans by case code, collects shop labels and posts a
 * ShoppingListLoaded. The main-thread handler then installs a fresh two-page adapter built from
 * that snapshot.
 */
package com.pelsanex.qelmc.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.fragments.ListsShoppingListFragment;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class ListsShoppingListActivity extends AppCompatActivity {

  /**
   * Intent extra choosing the opening tab: the value "other" selects the second page, any other
   * value the first.
   */
  public static final String EXTRA_TYPE = "type";

  private ViewPager listsPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lists_shoppinglist);
    listsPager = (ViewPager) findViewById(R.id.lists_pager);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setIcon(null);
    actionBar.setDisplayOptions(0x0A);
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    tabLayout.setupWithViewPager(listsPager);
  }

  @Override
  protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    // Both the title and the list id come from the launching intent, so the same list is read
    // again from the database on every resume.
    setTitle(getIntent().getStringExtra("shopping_list_name"));
    AsyncExecutor.create().execute(new LoadShoppingListTask());
    AsyncExecutor.create().execute(new RegisterTrackingTask("/product/list"));
  }

  @Override
  protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Runs on the UI thread even though the result is posted from the background task. Each load
   * replaces the pager adapter, whose state adapter removes the old pages' fragments (a plain
   * FragmentPagerAdapter would attach them again, with their old lists).
   */
  public void onEventMainThread(ShoppingListLoaded loadedHistory) {
    listsPager.setAdapter(
            new HistoryPagerAdapter(getSupportFragmentManager(), loadedHistory));
    if (getIntent().hasExtra(EXTRA_TYPE)) {
      // Applied after each load, so the tab chosen by the intent is reselected on every resume.
      listsPager.setCurrentItem(getIntent().getStringExtra(EXTRA_TYPE).equals("other") ? 1 : 0);
    }
  }

  /**
   * Snapshot handed from the background task to the UI thread through the event bus; both pages
   * share its list id and shop name map.
   */
  private static class ShoppingListLoaded {
    long shoppingListId;
    List<SavedScan> productsComparable;
    List<SavedScan> productsOther;
    Map<Long, String> shopNames;
  }

  private class HistoryPagerAdapter extends FragmentStatePagerAdapter {
    private final ShoppingListLoaded loadedHistory;

    private HistoryPagerAdapter(FragmentManager fm, ShoppingListLoaded loadedHistory) {
      super(fm);
      this.loadedHistory = loadedHistory;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position == 0) {
        return getString(R.string.lists_comparable);
      } else {
        return getString(R.string.lists_others);
      }
    }

    @Override
    public Fragment getItem(int position) {
      if (position == 0) {
        return new ListsShoppingListFragment().setProducts(loadedHistory.shoppingListId,
                loadedHistory.productsComparable, loadedHistory.shopNames);
      } else {
        return new ListsShoppingListFragment().setProducts(loadedHistory.shoppingListId,
                loadedHistory.productsOther, loadedHistory.shopNames);
      }
    }

    @Override
    public int getCount() {
      // Fixed at two pages; getPageTitle and getItem treat any position other than 0 as the
      // "others" page.
      return 2;
    }
  }

  private class LoadShoppingListTask implements AsyncExecutor.RunnableEx {
    @Override
    public void run() throws Exception {
      long shoppingListId = getIntent().getLongExtra("shopping_list_id", -1L);

      SQLiteDatabase db = CupboardDbHelper.from(ListsShoppingListActivity.this);
      DatabaseCompartment store = CupboardFactory.cupboard().withDatabase(db);
      List<SavedScan> productsComparable = new ArrayList<>();
      List<SavedScan> productsOther = new ArrayList<>();
      Map<Long, String> shopNames = new HashMap<>();
      // Entries come newest first by entryDate, and that order holds within each page because
      // scans are appended as they are read.
      for (ShoppingList.ShoppingListEntry entry : store.query(ShoppingList.ShoppingListEntry.class)
              .withSelection("shoppingListId = ?", Long.toString(shoppingListId))
              .orderBy("entryDate desc").query()) {
        // Loads the entry's linked saved scan from the store; entries whose scan is still null
        // afterwards are skipped.
        ShoppingList.ShoppingListEntry.fillFromDb(store, entry);
        if (entry != null && entry.getSavedScan() != null) {
          // Order scans by comparable/non-comparable
          if (entry.getSavedScan().getCaseCode() == 2) {
            productsComparable.add(entry.getSavedScan());
          } else {
            productsOther.add(entry.getSavedScan());
          }
          // Each shop is looked up once; later scans from the same shop reuse the cached label.
          if (!shopNames.containsKey(entry.getSavedScan().getShopId())) {
            Shop shop = store.get(Shop.class, entry.getSavedScan().getShopId());
            shopNames.put(entry.getSavedScan().getShopId(), shop.getLabel());
          }
        }
      }
      // Closed before posting, so the handler works only with the in-memory lists and map.
      db.close();

      ShoppingListLoaded result = new ShoppingListLoaded();
      result.shoppingListId = shoppingListId;
      result.productsComparable = productsComparable;
      result.productsOther = productsOther;
      result.shopNames = shopNames;
      // Posted from the executor's thread; delivered only while the activity is registered,
      // between onResume and onPause.
      EventBus.getDefault().post(result);
    }
  }
}
