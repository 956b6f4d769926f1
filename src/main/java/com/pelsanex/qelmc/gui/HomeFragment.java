/*
 * Runs the home screen as an auto-advancing carousel of widgets. On each resume it registers on
 * the EventBus, waits for the first layout pass to measure the usable area, and starts a
 * background GetHomescreenWidgetsTask for the selected shop and display format. The resulting List
 * of widgets arrives in onEventMainThread, which records each widget's display duration, fills the
 * pager through WidgetPageAdapter and swaps out the loading bar. onPageSelected then schedules
 * pageAdvancer through a Handler, and onStop cancels any pending advance.
 */
package com.pelsanex.qelmc.gui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.ImageWidget;
import com.pelsanex.qelmc.model.RetortWidget;
import com.pelsanex.qelmc.model.TruthscanWidget;
import com.pelsanex.qelmc.model.WebviewWidget;
import com.pelsanex.qelmc.model.Widget;
import com.pelsanex.qelmc.tasks.GetHomescreenWidgetsTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.List;

/**
 * HomeFragment : fragment showing all the home usual modules
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Display time in seconds for each page, indexed like the widget list; it stays null until
     * widgets arrive, which keeps onPageSelected from scheduling anything before then.
     */
    private int[] displayDurations = null;
    /**
     * Page the pending pageAdvancer will move to, set by onPageSelected just before posting.
     */
    private int nextPage;
    private Handler timerTask = null;
    /**
     * Moving the pager with animation triggers onPageSelected again, which schedules the following
     * advance, so a single run keeps the carousel cycling.
     */
    private Runnable pageAdvancer = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem(nextPage, true);
        }
    };
    private ViewPager pager;
    private ProgressBar loadingProgress;

    public static HomeFragment build() {
        // build fragment with arguments
        HomeFragment f = new HomeFragment();

        // done
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // need a special menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_home, container, false);

        // done
        return mainView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get view objects
        pager = (ViewPager) getView().findViewById(R.id.pager);
        loadingProgress = ((ProgressBar)getView().findViewById(R.id.loading_progress));
    }

    @Override
    public void onResume() {
        super.onResume();

        // register events
        EventBus.getDefault().register(this);

        // register focus on resume
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.app_title), HomeFragment.class.getSimpleName()));

        // wait for layout to be calculated, to get many measures + make wait loading
        if(getView().getViewTreeObserver().isAlive()) {
            // The listener removes itself on its first call, so measuring and loading happen once
            // per resume; without the removal every later layout pass would start another
            // GetHomescreenWidgetsTask.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from Jelly Bean on; older systems
                    // need the deprecated spelling.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // calculate available height : the actual GUI's height, minus the 3-buttons navbar
                    final float availableHeight = getView().getHeight() - getResources().getDimension(R.dimen.navbar_height);
                    final float availableWidth = getView().getWidth();

                    // get current shop's id
                    final Long currentShopId = Preferences.from(getActivity()).getSelectedShopId(101, false);
                    int displayFormatId = DeviceSpec.getDisplayId(getResources(), availableHeight, availableWidth);

                    // launch retrieving in background while showing loading..
                    AsyncExecutor.create().execute(new GetHomescreenWidgetsTask(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()), currentShopId, displayFormatId));
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // disable everywhere
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        // make sure timer is stopped
        if (timerTask != null) {
            // Without this, the pending advance would still fire on the pager after the fragment
            // stops.
            timerTask.removeCallbacks(pageAdvancer);
        }

        // done
        super.onStop();
    }

    /**
     * The EventBus calls this on the main thread. Generic types are erased, so any List posted on
     * the bus reaches this method; checking the first element limits handling to widget lists. An
     * empty list passes the check and yields an empty pager with no timer scheduled.
     */
    public void onEventMainThread(List<Widget> homeWidgets) {
        // only handle lists of widgets
        if (homeWidgets.isEmpty() || homeWidgets.get(0) instanceof Widget) {

            // need to change page regularly ? parse durations and schedule
            displayDurations = new int[homeWidgets.size()];
            for (int i = 0; i < homeWidgets.size(); i++)
                displayDurations[i] = homeWidgets.get(i).getDisplayDuration();
            // Registering this fragment as listener makes every later page change go through
            // onPageSelected, which reschedules the advance.
            pager.setOnPageChangeListener(this);

            // prepare pager and display
            pager.setAdapter(new WidgetPageAdapter(getChildFragmentManager(), homeWidgets));
            // the first page shown gets no selection callback, so schedule its advance here
            if (!homeWidgets.isEmpty())
                onPageSelected(pager.getCurrentItem());

            Animations.fadeFlip(pager, loadingProgress);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // add menu entries for this fragment
        inflater.inflate(R.menu.menu_cgu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // let the parent handle the item first
        boolean isScrollingDrawer = super.onOptionsItemSelected(item);

        // proceed
        switch (item.getItemId()) {
            case R.id.menu_cgu:
                // open game tutorial from activity
                if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).openGameTutorial();
                }
                // Returning true marks the CGU item as handled even when the activity is missing,
                // finishing or not a MainActivity and no tutorial opens; other items keep the
                // parent's result.
                isScrollingDrawer = true;
                break;
        }
        return isScrollingDrawer;
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
     * state, so getItem may be called again for the same position.
     */
    public static class WidgetPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the caller's list by reference, so getCount follows that same list object.
         */
        private List<Widget> widgets;


        public WidgetPageAdapter(final FragmentManager fragmentManager, final List<Widget> widgets) {
            // Page fragments belong to the home fragment's child manager.
            super(fragmentManager);
            this.widgets = widgets;
        }

        @Override
        public int getCount() {
            return widgets.size();
        }

        @Override
        public Fragment getItem(final int position) {
            // The type string selects the page class, and the content is cast to the matching
            // widget model; content of another class under that type would fail the cast.
            String widgetType = widgets.get(position).getType();
            Widget.WidgetContent widgetContent = widgets.get(position).getContent();

            // get legal notes for this widget
            final String legalNotes = widgets.get(position).getLegalNotes();

            // return fragment depending on the type
            return widgetType.equals("localShopComparison") ? HomeComparasionFragment.build((ComparisonWidget) widgetContent, legalNotes)
                    : widgetType.equals("localProductDualComparison") ? HomeRetortFragment.build((RetortWidget) widgetContent, legalNotes)
                    : widgetType.equals("image") ? HomeImageFragment.build((ImageWidget) widgetContent)
                    : widgetType.equals("webview") ? HomeWebviewFragment.build((WebviewWidget) widgetContent)
                    : widgetType.equals("truthScan") ? HomeTruthscanFragment.build((TruthscanWidget) widgetContent, legalNotes)
                    : null;
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // next time, go to next position after the page's display duration is elapsed
        if (displayDurations != null) {
            if (timerTask != null) {
                timerTask.removeCallbacks(pageAdvancer);
            }
            // Example with three widgets: selecting position 2 gives nextPage 3, which wraps to 0,
            // and a duration of 5 posts the advance after 5000 ms.
            nextPage = position + 1;
            if (nextPage >= displayDurations.length)
                nextPage = 0;
            // A fresh Handler is created on each selection, and the previous callback was removed
            // above, so only one advance is pending at a time.
            timerTask = new Handler();
            timerTask.postDelayed(pageAdvancer, displayDurations[position] * 1000);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // nothing to do
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // nothing to do
    }
}
