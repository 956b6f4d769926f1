/*
 * Shows the regional and national top-100 rankings as two swipeable pages tied to two action-bar
 * tabs. onCreate adds the tabs, and each resume registers on the default EventBus and starts
 * GetTop100Task. The RankCmd result fills a two-element array, binds a new pager adapter and links
 * page changes back to the selected tab. Tab selection in turn moves the pager. The inner adapter
 * reads the same array, creating a GameRankingFragment per page or handing the current ranking to
 * fragments the FragmentManager already holds.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanex.ezauth.json.RankCmd;
import com.pelsanex.ezauth.json.Ranking;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.GetTop100Task;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Activity to show national and regional top100 lists
 */
public class GameTop100Activity extends ActionBarActivity implements ActionBar.TabListener {

    /* GUI components */
    private View loadingProgress;
    /**
     * Looked up before the tabs are added, so onTabSelected can already reach it while the first
     * tab is being added.
     */
    private ViewPager rankingsPager;

    /* Runtime */
    private Ranking rankings[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_top100);

        // Initialize GUI
        loadingProgress = findViewById(R.id.loading_progress);
        rankingsPager = (ViewPager) findViewById(R.id.rankings_pager);

        // Init actionbar
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        // tabs
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab order matters: position 0 is regional and 1 is national, matching the indices filled
        // in the rankings array.
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText(R.string.game_topregional).setTabListener(this));
        getSupportActionBar().addTab(getSupportActionBar().newTab().setText(R.string.game_topnational).setTabListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        // Set up crash dlg
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(),
                R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        // The error dialog closes this activity after a load failure, so the loading view is never
        // left showing with no data.
        ErrorDialogManager.attachTo(this, true);

        // Load data
        AsyncExecutor.create().execute(
                new GetTop100Task());
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/top100"));
    }

    /**
     * Pause registering from event bus
     */
    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Rankings loaded: fill the pager.
     */
    public void onEventMainThread(RankCmd rankCommand) {
        // Show top 100, in the same order as the tabs
        rankings = new Ranking[2];
        // Index 0 regional, index 1 national, kept in step with the tab order set in onCreate.
        rankings[0] = rankCommand.getRegion();
        rankings[1] = rankCommand.getNational();
        // A new adapter is bound on every result, so each resume's load replaces the pages.
        rankingsPager.setAdapter(new RankingPagerAdapter(getSupportFragmentManager()));

        // Listen to tabs
        rankingsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab. onTabSelected then asks the pager for the page
                // it already shows.
                getSupportActionBar().setSelectedNavigationItem(position);
                // Asks the activity to rebuild its options menu after the page changes.
                supportInvalidateOptionsMenu();
            }
        });
        
        // Show GUI
        Animations.fadeFlip(rankingsPager, loadingProgress);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.app.ActionBar.TabListener#onTabReselected(android.support.v7.app.ActionBar.Tab, android.support.v4.app.FragmentTransaction)
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.app.ActionBar.TabListener#onTabSelected(android.support.v7.app.ActionBar.Tab, android.support.v4.app.FragmentTransaction)
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (rankingsPager != null) {
            // Animates to the page whose index equals the tab's position, which is valid because
            // tabs and array share the same order.
            rankingsPager.setCurrentItem(tab.getPosition(), true);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.app.ActionBar.TabListener#onTabUnselected(android.support.v7.app.ActionBar.Tab, android.support.v4.app.FragmentTransaction)
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Basic pager adapter for the view pager, using {@link Ranking}s.
     */
    public class RankingPagerAdapter extends FragmentPagerAdapter {

        public RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the activity's array, so this is 2 once a result has been bound. The adapter
            // is only created after the array is filled.
            return rankings.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only called when the FragmentManager has no fragment for this page yet.
            return new GameRankingFragment().setRanking(rankings[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments kept by the manager also get the current ranking.
            Object item = super.instantiateItem(container, position);
            ((GameRankingFragment) item).setRanking(rankings[position]);
            // After a rebind or a restore, the manager can return an existing fragment. Setting
            // the ranking again makes it show the latest data, and setRanking refreshes its views
            // if they already exist.
            return item;
        }
    }
}
