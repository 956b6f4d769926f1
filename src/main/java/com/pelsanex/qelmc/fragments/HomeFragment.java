/*
 * Drives the home screen: a paged carousel of widgets fetched in the background, a horizontal row
 * of highlighted sections, and a game-info menu entry. onResume registers with the EventBus, waits
 * for the first layout to measure the height left above the navbar, and queues the widget request.
 * Results arrive through the onEventMainThread handlers, which fill the pager or the section row.
 * Each page stays for its widget's display duration, then a Handler moves to the next page,
 * wrapping to the first. onPageSelected re-arms that timer and updates the next-widget label, and
 * onStop cancels it.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.blueticket.activities.BlueTicketGameInfoActivity;
import com.pelsanex.ezauth.json.Sections;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.adapters.HighlightedSectionsAdapter;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.ImageWidget;
import com.pelsanex.qelmc.model.LogoWidget;
import com.pelsanex.qelmc.model.RetortWidget;
import com.pelsanex.qelmc.model.ThematicWidget;
import com.pelsanex.qelmc.model.TruthscanWidget;
import com.pelsanex.qelmc.model.WebviewWidget;
import com.pelsanex.qelmc.model.Widget;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetHighlightedSectionsListTask;
import com.pelsanex.qelmc.tasks.GetHomescreenWidgetsTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The Home fragment
 *  - Widget carousel with navigation dots
 *  - Preview of the next widget below
 *
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private CirclePageIndicator circlePageIndicator;
    private View cardPager;
    private ProgressBar loadingProgress;
    private TextView nextWidgetText;

    /**
     * The same list object is handed to WidgetPageAdapter, so the adapter reads whatever this list
     * holds; it is cleared and refilled in place.
     */
    private List<Widget> widgets;
    /**
     * Display time in seconds per page, index-aligned with widgets. It stays null until the first
     * widget result, and until then onPageSelected does nothing.
     */
    private int[] displayDurations = null;

    /**
     * Holds the pending pageAdvancer; a new Handler replaces it on each page selection.
     */
    private Handler timerTask = null;

    /**
     * Page index the pending auto-advance moves to.
     */
    private int nextPage;

    private RecyclerView highlightedSectionsRecyclerView;

    public static HomeFragment build() {
        HomeFragment frag = new HomeFragment();
        return frag;
    }

    /**
     * widgetType names the widget type to open first once widgets load, compared against
     * Widget.getType. Without it the carousel starts on page 0.
     */
    public static HomeFragment build(String openedWidget) {
        HomeFragment frag = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("widgetType", openedWidget);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created in onCreate so the list exists before any event handler can touch it.
        widgets = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.circlepage_indicator);
        pager = (ViewPager) view.findViewById(R.id.pager);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
        nextWidgetText = (TextView) view.findViewById(R.id.next_widget_text);
        highlightedSectionsRecyclerView = view.findViewById(R.id.highlighted_sections_list);
        cardPager = view.findViewById(R.id.card_pager);

        // Manual advance stops at the last page, unlike the timer, which wraps to the first.
        nextWidgetText.setOnClickListener(v -> {
            int broughtNextWidget = pager.getCurrentItem() + 1;
            // stay within the pager bounds
            if (broughtNextWidget < pager.getAdapter().getCount()) {
                pager.setCurrentItem(broughtNextWidget);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(
            getActivity(), LinearLayoutManager.HORIZONTAL, false
        );

        highlightedSectionsRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        EventBus.getDefault().register(this);

        // The title and this screen's class name are posted on every resume.
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.app_title), HomeFragment.class.getSimpleName()));

        // The view's size is only known after layout, so the widget request is deferred to the
        // first global layout pass.
        if (getView() != null && getView().getViewTreeObserver().isAlive()) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only needed once, after the first layout
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Height available for the widgets, navbar excluded
                    float usefulHeight = (getView().getHeight() - getResources().getDimension(R.dimen.navbar_height));
                    float borderLessWidth = getView().getWidth();

                    Long shopId = Long.valueOf(Preferences.from(getActivity()).getSelectedShopLsaId());

                    // Widgets are requested for the selected shop and for a display id that
                    // DeviceSpec derives from the measured height and width.
                    int displayId = DeviceSpec.getDisplayId(getResources(), usefulHeight, borderLessWidth);

                    // The request runs on a background executor. Its result is handled by
                    // onEventMainThread(GetHomescreenWidgetsResult) only while this fragment is
                    // registered, between onResume and onPause.
                    AsyncExecutor.create().execute(
                        new GetHomescreenWidgetsTask(
                            PreferenceManager
                                .getDefaultSharedPreferences(getActivity().getApplicationContext()),
                            shopId,
                            displayId
                        )
                    );
                }
            });
        }

        // Requested on every resume, without waiting for layout.
        AsyncExecutor.create().execute(new GetHighlightedSectionsListTask());
    }

    /**
     * When the list is empty the row is hidden, instead of showing an empty strip.
     */
    public void onEventMainThread(Sections sectionsHighlightedList){

        if (sectionsHighlightedList.getSections().size() > 0) {
            HighlightedSectionsAdapter adapter = new HighlightedSectionsAdapter(
                getActivity(), sectionsHighlightedList.getSections()
            );

            highlightedSectionsRecyclerView.setAdapter(adapter);
            highlightedSectionsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            highlightedSectionsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole carousel from each result: list contents, durations, a new adapter and
     * the indicator binding.
     */
    public void onEventMainThread(GetHomescreenWidgetsTask.GetHomescreenWidgetsResult result) {
        widgets.clear();
        widgets.addAll(result.getWidgets());

        if (Preferences.from(getContext()).isGameV4Enabled()) {
            // The game page is put first with a 10 second duration and no content object; the
            // adapter builds it without reading content.
            Widget blueTicketGame = new Widget("blueTicketGame", 10,
                                               R.string.blue_ticket_title, "", null);
            widgets.add(0, blueTicketGame);
        }

        // Fallback so the pager always has a page. It is reached only when nothing was fetched and
        // game V4 is off. With a single page, no timer is armed below.
        if (widgets.size() == 0) {
            widgets.add(new Widget("logo", Integer.MAX_VALUE, 0, null, new LogoWidget()));
        }

        // For example, with game V4 on and 3 fetched widgets there are 4 entries, and index 0
        // holds 10.
        displayDurations = new int[widgets.size()];

        for (int i = 0; i < widgets.size(); i++) {
            displayDurations[i] = widgets.get(i).getDisplayDuration();
        }

        // The listener is attached before the jump below, so a jump to a requested widget other
        // than page 0 also passes through onPageSelected.
        pager.addOnPageChangeListener(this);
        pager.setAdapter(new WidgetPageAdapter(getChildFragmentManager(), widgets));

        circlePageIndicator.setViewPager(pager);

        // Open the requested widget type, if any
        if (getArguments() != null && getArguments().containsKey("widgetType")) {
            String widgetType = getArguments().getString("widgetType");

            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                if (widgets.get(i).getType().equals(widgetType)) {
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }

        // Animations.fadeFlip switches between the pager container and the loading spinner.
        Animations.fadeFlip(cardPager, loadingProgress);

        if (pager.getAdapter().getCount() > 1) {
            circlePageIndicator.setVisibility(View.VISIBLE);
            nextWidgetText.setVisibility(View.VISIBLE);
            // Arms the page timer and sets the label: ViewPager calls onPageSelected only on a
            // change, never for the first page.
            onPageSelected(pager.getCurrentItem());
        } else {
            // With one page there is nothing to navigate to, so the dots and the label are hidden
            // and no timer is started.
            circlePageIndicator.setVisibility(View.GONE);
            nextWidgetText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_cgu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem cguMenu = menu.findItem(R.id.menu_cgu);
        // The game-info item appears only when the game is enabled in preferences.
        cguMenu.setVisible(Preferences.from(getActivity()).isGameEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu item is marked handled even when nothing was started, for example when the host
        // is not MainActivity or is finishing.
        boolean handled = super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_cgu) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (getActivity() instanceof MainActivity) {

                    // With game V2 enabled the tutorial opens inside MainActivity; otherwise a
                    // separate activity shows the game info.
                    if (Preferences.from(getActivity()).isGameV2Enabled()) {

                        ((MainActivity) getActivity()).openGameTutorial();

                    } else {
                        startActivity(
                                new Intent(getActivity(), BlueTicketGameInfoActivity.class)
                        );
                    }
                }
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the register in onResume, so events stop reaching this fragment while it is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Smooth-scrolls to nextPage. The resulting page change calls onPageSelected again, which arms
     * the next timer, so the carousel keeps cycling.
     */
    private final Runnable pageAdvancer = () -> pager.setCurrentItem(nextPage, true);

    @Override
    public void onStop() {
        // Stops the cycle while the fragment is not visible; the timer is armed again on the next
        // page selection or widget result.
        if (timerTask != null) {
            timerTask.removeCallbacks(pageAdvancer);
        }

        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

    @Override
    public void onPageSelected(int position) {
        // Ignores page events that arrive before the first widget result.
        if (displayDurations == null) return;

        if (timerTask != null) {
            timerTask.removeCallbacks(pageAdvancer);
        }

        // Wraps around: with 4 widgets, position 3 gives nextPage 4, which is reset to 0.
        nextPage = position + 1;

        if (nextPage >= displayDurations.length) nextPage = 0;

        // Handler() binds to the calling thread's Looper. This method is called from pager
        // callbacks and main-thread event handlers, so the timer fires on the main thread.
        timerTask = new Handler();
        // Durations are in seconds, so an entry of 10 posts the advance 10000 ms later; any
        // earlier pending advance was removed above.
        timerTask.postDelayed(pageAdvancer, displayDurations[position] * 1000);

        setNextWidgetText();
    }

    private void setNextWidgetText() {
        // The label does not wrap: on the last page it is empty and its arrow is removed.
        int broughtNextWidget = pager.getCurrentItem() + 1;

        // stay within the pager bounds
        if (broughtNextWidget < pager.getAdapter().getCount()) {
            Widget nextWidget = widgets.get(broughtNextWidget);
            nextWidgetText.setText(nextWidget.getLabel(getContext()));

            nextWidgetText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,R.drawable.ic_arrow_right_orange, 0
            );
        } else {
            nextWidgetText.setText("");
            nextWidgetText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * A static nested class, so it keeps no reference to the fragment, only the shared widget
     * list.
     */
    private static class WidgetPageAdapter extends FragmentStatePagerAdapter {

        private final List<Widget> widgets;

        private WidgetPageAdapter(FragmentManager fragmentManager, List<Widget> widgets) {
            // Page fragments belong to the given manager, the home fragment's child manager.
            super(fragmentManager);
            this.widgets = widgets;
        }

        @Override
        public Fragment getItem(int position) {
            // The type string chooses the page fragment. Each known type expects content of the
            // matching model class, which is cast below.
            String widgetType = widgets.get(position).getType();
            Widget.WidgetContent widgetContent = widgets.get(position).getContent();
            String widgetLegalNotes = widgets.get(position).getLegalNotes();

            switch (widgetType) {
                case "logo":
                    return HomeLogoFragment.build((LogoWidget) widgetContent);
                case "thematic":
                    return HomeThematicFragment.build((ThematicWidget) widgetContent);
                case "image":
                    return HomeImageFragment.build((ImageWidget) widgetContent);
                case "webview":
                    return HomeWebviewFragment.build((WebviewWidget) widgetContent);
                case "blueTicketGame":
                    // The game page does not use widgetContent, which is null for the entry that
                    // onEventMainThread adds.
                    return BlueTicketGameInfoFragment.build(false);
                case "localShopComparison":
                    return HomeComparasionFragment.build((ComparisonWidget) widgetContent, widgetLegalNotes);
                case "localProductDualComparison":
                    return HomeRetortFragment.build((RetortWidget) widgetContent, widgetLegalNotes);
                case "truthScan":
                    return HomeTruthscanFragment.build((TruthscanWidget) widgetContent, widgetLegalNotes);
                // Unknown widget types show the logo page.
                default:
                    return HomeLogoFragment.build(new LogoWidget());
            }
        }

        @Override
        public int getCount() {
            // Reads the live list size, so the count follows the shared list in place.
            return widgets.size();
        }
    }
}
