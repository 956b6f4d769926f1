/*
 * Shows links to app information and three push-notification switches, whose states are loaded
 * from and saved to the server. The switches are enabled only for a logged-in player. Each resume
 * registers on the default EventBus, starts GetPushSettingsTask and posts the screen title. The
 * List<PushOption> result is applied to the switches on the main thread, and only then is this
 * fragment attached as their listener. After that, any toggle sends the current state of all three
 * switches in one UpdatePushSettingsTask.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.pelsanex.ezauth.json.PushOption;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.HelpActivity;
import com.pelsanex.qelmc.activities.InfoConditionsActivity;
import com.pelsanex.qelmc.activities.InfoCreditsActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetPushSettingsTask;
import com.pelsanex.qelmc.tasks.UpdatePushSettingsTask;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.List;

/**
 * A fragment containing the list of available parameters
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Bound in onViewCreated. They get no listener until the first push-settings result arrives,
     * so toggles made before then send nothing.
     */
    private SwitchCompat pushQlmcSwitch;
    private SwitchCompat pushGameSwitch;
    private SwitchCompat pushPrizesSwitch;

    /**
     * Takes no arguments; the fragment reads its state from Preferences and EZPlayer.
     */
    public static SettingsFragment build() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pushQlmcSwitch = (SwitchCompat) view.findViewById(R.id.push_qlmc_switch);
        pushGameSwitch = (SwitchCompat) view.findViewById(R.id.push_game_switch);
        pushPrizesSwitch = (SwitchCompat) view.findViewById(R.id.push_prizes_switch);

        TextView versionTextView = (TextView) view.findViewById(R.id.info_title_text);
        // The version string and number are fixed literals inserted into the R.string.info_title
        // format.
        versionTextView.setText(getString(R.string.info_title, "4.6.7", 245109));

        // Each link starts its activity from the host activity.
        view.findViewById(R.id.info_and_credits_text).setOnClickListener(clicked -> getActivity().startActivity(new Intent(getActivity(), InfoCreditsActivity.class)));
        view.findViewById(R.id.conditions_text).setOnClickListener(clicked -> getActivity().startActivity(new Intent(getActivity(), InfoConditionsActivity.class)));
        view.findViewById(R.id.tutorial_text).setOnClickListener(clicked -> getActivity().startActivity(new Intent(getActivity(), HelpActivity.class)));

        TextView push_qlmc = (TextView) view.findViewById(R.id.push_qlmc_title_text);
        push_qlmc.setText(getString(R.string.push_qlmc_label, getString(R.string.app_title)));

        // When the game is disabled, both the game row and the prizes switch are hidden. The
        // prizes switch is looked up by id again rather than through its field.
        if (!Preferences.from(getActivity()).isGameEnabled()) {
            view.findViewById(R.id.push_game_layout).setVisibility(View.GONE);
            view.findViewById(R.id.push_prizes_switch).setVisibility(View.GONE);
        }

        // Switch configuration
        if (EZPlayer.instance().isLoggedIn()) {
            // User is logged, push info is available
            pushQlmcSwitch.setEnabled(true);
            pushGameSwitch.setEnabled(true);
            pushPrizesSwitch.setEnabled(true);
        } else {
            // When logged out, the switches stay disabled, although updateSwitchStates can still
            // set their checked state when settings arrive.
            pushQlmcSwitch.setEnabled(false);
            pushGameSwitch.setEnabled(false);
            pushPrizesSwitch.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // The fetch runs on every resume, so the switch states are reloaded from the server each
        // time the screen comes back.
        AsyncExecutor.create().execute(new GetPushSettingsTask());
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_settings), SettingsFragment.class.getSimpleName()));
    }

    @Override public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when switch is changed
    */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Nothing is sent for a player who is not logged in.
        if (EZPlayer.instance().isLoggedIn()) {
            // User is logged, push info is available
            UpdatePushSettingsTask updatePushSettingsTask = new UpdatePushSettingsTask(pushGameSwitch.isChecked(), false, pushPrizesSwitch.isChecked(), false, pushQlmcSwitch.isChecked());
            // The update carries all three switch states read at this moment, not just the one
            // that changed, along with two fixed false values. For example, turning the game
            // switch on while the others are off builds UpdatePushSettingsTask(true, false, false,
            // false, false).
            AsyncExecutor.create().execute(updatePushSettingsTask);
        }
    }

    /**
     *  Called when server answer
     */
    public void onEventMainThread(List<PushOption> pushOptionList) {
        // Listeners are cleared first, because a repeated result, such as after another resume,
        // would otherwise fire onCheckedChanged for each setChecked that changes a switch.
        pushQlmcSwitch.setOnCheckedChangeListener(null);
        pushGameSwitch.setOnCheckedChangeListener(null);
        pushPrizesSwitch.setOnCheckedChangeListener(null);
        updateSwitchStates(pushOptionList);
        // Listeners are attached only after the server state is applied, so setChecked in
        // updateSwitchStates sends no update back.
        pushQlmcSwitch.setOnCheckedChangeListener(this);
        pushGameSwitch.setOnCheckedChangeListener(this);
        pushPrizesSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Maps option ids to switches: "D" to pushGameSwitch, "W" to pushPrizesSwitch and "S" to
     * pushQlmcSwitch. Other ids are ignored, a null list changes nothing, and when an id repeats
     * the last entry wins.
     */
    private void updateSwitchStates(List<PushOption> pushOptionList) {
        if (pushOptionList != null) {
            for (PushOption po : pushOptionList) {
                if (po.getId().equals("D")) {
                    pushGameSwitch.setChecked(po.getEna());
                }

                if (po.getId().equals("W")) {
                    pushPrizesSwitch.setChecked(po.getEna());
                }

                if (po.getId().equals("S")) {
                    pushQlmcSwitch.setChecked(po.getEna());
                }
            }
        }
    }
}
