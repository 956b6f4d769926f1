/*
 * Shows a grid of competing shops taken from the home-screen widgets and opens the
 * compared-product screen for the shop that is tapped. On each resume the fragment registers on
 * the default EventBus, posts its screen title and starts a background widget fetch. The result
 * comes back through onEventMainThread, where the competitors of the first comparison widget fill
 * the grid adapter. When no widget carries a comparison, a private event is posted back to this
 * same fragment, which shows an error dialog. The family code given to build is kept in the
 * arguments and forwarded with each tapped competitor.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.SelectComparedProductActivity;
import com.pelsanex.qelmc.adapters.RivalShopsAdapter;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Widget;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetHomescreenWidgetsTask;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.views.HeaderGridView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

/**
 * A fragment containing a list of rival shops
 */
public class SelectRivalShopFragment extends Fragment {

    /**
     * Set in onViewCreated; the result handler and the click listener both read it, so they depend
     * on the view having been created first.
     */
    private HeaderGridView rivalShopsGridView;

    /**
     * Stores the family code under "family_code" and substitutes "ALL" for null, so a fragment
     * made here always forwards a non-null family code.
     */
    public static SelectRivalShopFragment build(String familyCode) {
        SelectRivalShopFragment fragment = new SelectRivalShopFragment();

        Bundle args = new Bundle();

        args.putString("family_code", familyCode == null ? "ALL" : familyCode);

        fragment.setArguments(args);

        return fragment;
    }

    public SelectRivalShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rivalshops, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rivalShopsGridView = (HeaderGridView) view.findViewById(R.id.list_rivalshops);
        rivalShopsGridView.setOnItemClickListener(onRivalShopClicked);

        // The header is inflated without a parent and added to the grid before onEventMainThread
        // sets any adapter.
        View headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_header_grid_view, null);

        TextView headerTextView = (TextView) headerLayout.findViewById(R.id.title_text);
        headerTextView.setText(R.string.selectshop_brand);

        rivalShopsGridView.addHeaderView(headerLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is subscribed only between resume and pause, and each resume starts a fresh
        // widget fetch.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_the_largest_prices_discrepancies_title), SelectRivalShopFragment.class.getSimpleName()));
        // Runs the fetch off the main thread with the default shared preferences of the
        // application context; the handler below takes a GetHomescreenWidgetsResult.
        AsyncExecutor.create().execute(new GetHomescreenWidgetsTask(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A marker event with no fields, used only to hand the no-comparison case to the main-thread
     * handler below.
     */
    private class NoLocalComparison {

    }

    public void onEventMainThread(NoLocalComparison noLocalComparisonEvent) {
        ErrorDialog.showDialog(getFragmentManager(), getString(R.string.scan_nosection), false);
    }

    /**
     * Scans the widgets in order and uses only the first one whose content is a ComparisonWidget.
     * For example, with widgets [banner, comparison A, comparison B] the grid shows A's
     * competitors and B is ignored. Reaching the end without a match posts NoLocalComparison.
     */
    public void onEventMainThread(GetHomescreenWidgetsTask.GetHomescreenWidgetsResult homescreenWidgetsResult) {
        for (Widget widget : homescreenWidgetsResult.getWidgets()) {
            if (widget.getContent() instanceof ComparisonWidget) {
                ComparisonWidget comparisonWidget = (ComparisonWidget) widget.getContent();
                rivalShopsGridView.setAdapter(new RivalShopsAdapter(getActivity(), comparisonWidget.getCompetitors()));
                return;
            }
        }

        // No widget
        EventBus.getDefault().post(new NoLocalComparison());
    }

    /**
     * Looks the item up through the grid rather than the adapter and ignores anything that is not
     * a competitor, so taps on other rows open nothing.
     */
    private final AdapterView.OnItemClickListener onRivalShopClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Check if the user clicked a valid item
            Object item = rivalShopsGridView.getItemAtPosition(position);
            if (item instanceof ComparisonWidget.ComparisonWidgetCompetitor) {
                ComparisonWidget.ComparisonWidgetCompetitor selectedShop = (ComparisonWidget.ComparisonWidgetCompetitor) item;

                // Open the compared product list
                Intent intent = new Intent(getActivity(), SelectComparedProductActivity.class);
                // The LSA id is sent as a String, and the shop's name is sent under the
                // "competitor_city" key, so the receiving screen must read these keys with these
                // types.
                intent.putExtra("competitor_lsaId", Long.toString(selectedShop.getLsaId()));
                intent.putExtra("competitor_callsign",selectedShop.getCallsign());
                intent.putExtra("competitor_city",selectedShop.getName());
                intent.putExtra("competitor_period",selectedShop.getPeriodCode());
                intent.putExtra("family_code", getArguments().getString("family_code"));
                startActivity(intent);
            }
        }
    };
}
