/*
 * Loads the stored home-screen widgets on each resume and shows the first one whose content is a
 * price comparison, inside campaign_frame. On resume it registers on the bus, posts a focus-change
 * event with the app title and this class's simple name, and starts GetHomescreenWidgetsTask. The
 * result handler either displays the campaign or posts a ThrowableFailureEvent when no comparison
 * widget exists. The fragment unregisters on pause.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.fragments.HomeComparasionFragment;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Widget;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetHomescreenWidgetsTask;
import com.pelsanex.qelmc.util.Animations;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.util.List;

/**
 * Fragment that displays the price comparison campaign
 * taken from the stored home screen widgets.
 *
 */
public class CampaignFragment extends Fragment {

    /**
     * Simple factory constructor.
     *
     * @return A new instance of fragment
     */
    public static CampaignFragment build() {
        return new CampaignFragment();
    }

    /**
     * Gives the layout for the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_campaign, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens before the task starts, so the fragment is subscribed when the
        // result is posted.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.app_title), CampaignFragment.class.getSimpleName()));
        AsyncExecutor.create().execute(new GetHomescreenWidgetsTask(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())));
    }

    public void onEventMainThread(GetHomescreenWidgetsTask.GetHomescreenWidgetsResult result) {
        List<Widget> widgets = result.getWidgets();
        Widget currentWidget;

        // The first comparison widget in list order wins and the search stops there. An empty list
        // goes straight to the failure event.
        for(int i = 0, s = widgets.size(); i < s; ++i) {
            currentWidget = widgets.get(i);

            if(currentWidget.getContent() instanceof ComparisonWidget) {
                displayCampaign(currentWidget);
                return;
            }
        }

        // No comparison widget found, report it as a failure
        EventBus.getDefault().post(
                new ThrowableFailureEvent(
                        new Exception("No stored local comparison home screen widget; either the user never had a connection since a fresh install or this particular shop has no associated data perhaps?")));
    }

    private void displayCampaign(Widget campaign) {
        // The transaction uses replace, so repeated resumes swap the comparison fragment instead
        // of stacking new ones in the frame.
        getFragmentManager().beginTransaction()
            .replace(R.id.campaign_frame, HomeComparasionFragment.build((ComparisonWidget) campaign.getContent(), campaign.getLegalNotes())).commit();

        // Passes the campaign frame first and the loading view second, which is the same order
        // used when moving from loading to content.
        Animations.fadeFlip(getView().findViewById(R.id.campaign_frame), getView().findViewById(R.id.loading_progress));
    }

    /**
     * We have to unsubscribe from events.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
