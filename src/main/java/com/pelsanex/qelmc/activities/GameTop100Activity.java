/*
 * Shows two leaderboards, regional and national, as tabs over a ViewPager. Each onResume posts a
 * GetTop100Task and a tracking hit. The RankCmd result arrives through EventBus on the main
 * thread, fills the rankings array, gives the pager a new adapter, and then swaps the loading view
 * for the content. The adapter reads the shared rankings array for its page count and fragments,
 * so it is built only after that array is set.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.ezauth.json.RankCmd;
import com.pelsanex.ezauth.json.Ranking;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.fragments.GameRankingFragment;
import com.pelsanex.qelmc.tasks.GetTop100Task;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Activity to show the top 100
 */
public class GameTop100Activity extends AppCompatActivity {

    private View loadingProgress;

    /**
     * Index 0 holds the regional ranking and index 1 the national one, matching the titles in
     * getPageTitle; the field is null until the first RankCmd.
     */
    private Ranking[] rankings;

    private ViewPager rankingsPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set the ErrorDialog configuration
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));

        super.onCreate(savedInstanceState);

        //Layout
        setContentView(R.layout.activity_game_top100);

        //Find references
        loadingProgress = findViewById(R.id.loading_progress);
        rankingsPager = (ViewPager) findViewById(R.id.rankings_pager);

        //Remove the icon
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        //Find out the tab layout, attach it to the ViewPager for PageTitle
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        // The tab layout is linked to the pager before any adapter exists; tab titles come from
        // the adapter the pager receives in onEventMainThread.
        tabLayout.setupWithViewPager(rankingsPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
        ErrorDialogManager.attachTo(this, true);

        AsyncExecutor.create().execute(new GetTop100Task());
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/top100"));
    }

    public void onEventMainThread(RankCmd rankCmd) {
        //Something to show
        rankings = new Ranking[2];
        rankings[0] = rankCmd.getRegion();
        rankings[1] = rankCmd.getNational();

        // A new adapter is set on every RankCmd, so a result after a later resume replaces the
        // pages with the new rankings.
        rankingsPager.setAdapter(new RankingPagerAdapter(getSupportFragmentManager()));

        Animations.fadeFlip(findViewById(R.id.content_layout), loadingProgress);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }


    private class RankingPagerAdapter extends FragmentPagerAdapter {

        private RankingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the national title, which fits the two-entry array.
            return getString(position == 0 ? R.string.game_topregional : R.string.game_topnational);
        }

        @Override
        public int getCount() {
            return rankings.length;
        }

        @Override
        public Fragment getItem(int position) {
            return new GameRankingFragment().setRanking(rankings[position]);
        }

        /**
         * super.instantiateItem either finds the fragment already held by the manager or creates
         * one through getItem; the cast relies on every page being a GameRankingFragment, which
         * getItem ensures.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments kept by the manager (reload, recreation) also get the current ranking.
            return ((GameRankingFragment) super.instantiateItem(container, position)).setRanking(rankings[position]);
        }

    }

}
