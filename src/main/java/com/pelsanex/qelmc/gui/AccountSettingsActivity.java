/*
 * Shows the logged-in player's name and five push-notification switches, and sends the state of
 * all five switches to the server whenever the user flips one. Each resume registers on the event
 * bus, reads the player held in memory, fills in the name and switches, and only then attaches the
 * shared change listener. A Player event arriving later hides the progress view and applies that
 * player's options again. The applyingSwitches flag is raised around every programmatic update, so
 * only user changes start an UpdatePushSettingsTask. Bus registration spans onResume to onPause.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Player;
import com.pelsanex.ezauth.json.PushOption;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.AccountProfileActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.LogoutTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.tasks.UpdatePushSettingsTask;
import com.pelsanex.qelmc.util.Preferences;
import com.facebook.Session;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import androidx.appcompat.widget.SwitchCompat;

public class AccountSettingsActivity extends AppCompatActivity {

    // Views, to interact with the XML layout
    private SwitchCompat drawopensSwitch;
    private SwitchCompat newticketSwitch;
    private SwitchCompat weekwinnersSwitch;
    private SwitchCompat entertop100Switch;
    private SwitchCompat sharingSwitch;
    private TextView nameText;

    private View loadingProgress;

    // True while updateSwitches applies states, so those changes send no update.
    private boolean applyingSwitches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        nameText = (TextView) findViewById(R.id.name_text);
        loadingProgress = findViewById(R.id.loading_progress);
        drawopensSwitch = (SwitchCompat) findViewById(R.id.drawopens_switch);
        newticketSwitch = (SwitchCompat) findViewById(R.id.newticket_switch);
        weekwinnersSwitch = (SwitchCompat) findViewById(R.id.weekwinners_switch);
        entertop100Switch = (SwitchCompat) findViewById(R.id.entertop100_switch);
        sharingSwitch = (SwitchCompat) findViewById(R.id.sharing_switch);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(null);
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Replaces the static error dialog factory shared by ErrorDialogManager, so the failure
        // dialogs it shows for this activity use the no-connection title and text.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(
                        getResources(),
                                R.string.error_noconnectiontitle,
                                R.string.error_noconnectiontext));

        ErrorDialogManager.attachTo(this, true);

        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/preferences"));

        // The player is used without a null check, so a player must already be held in memory when
        // this screen resumes.
        Player loadedPlayer = EZPlayer.instance().getPlayerFromMemory();

        // TextUtils.isEmpty treats a null nickname like an empty one, so either case falls back to
        // the first name.
        if(TextUtils.isEmpty(loadedPlayer.getNickname())) {
            nameText.setText(loadedPlayer.getFirstname());
        }
        else {
            nameText.setText(loadedPlayer.getNickname());
        }

        // Switches are set before the listener is attached. On later resumes the listener is
        // already attached, and the applyingSwitches flag keeps these calls from sending updates.
        updateSwitches(loadedPlayer);
        drawopensSwitch.setOnCheckedChangeListener(onSettingChanged);
        newticketSwitch.setOnCheckedChangeListener(onSettingChanged);
        weekwinnersSwitch.setOnCheckedChangeListener(onSettingChanged);
        entertop100Switch.setOnCheckedChangeListener(onSettingChanged);
        sharingSwitch.setOnCheckedChangeListener(onSettingChanged);
    }

    /**
     * Maps option ids to switches: D to draw opens, T to new ticket, W to week winners, H to top
     * 100 and S to sharing. Options with any other id are ignored. If an id appears twice, the
     * later entry wins. A switch with no matching option keeps its current state.
     */
    private void updateSwitches(Player loadedPlayer) {
        applyingSwitches = true;
        for(PushOption option : loadedPlayer.getPushOptions()) {
            if(option.getId().equals("D")) {
                drawopensSwitch.setChecked(option.getEna());
                continue;
            }

            if(option.getId().equals("T")) {
                newticketSwitch.setChecked(option.getEna());
                continue;
            }

            if(option.getId().equals("W")) {
                weekwinnersSwitch.setChecked(option.getEna());
                continue;
            }

            if(option.getId().equals("H")) {
                entertop100Switch.setChecked(option.getEna());
                continue;
            }

            if(option.getId().equals("S")) {
                sharingSwitch.setChecked(option.getEna());
            }
        }
        applyingSwitches = false;
    }

    /**
     * This handler is the only place in this class that hides the progress view shown by the
     * change listener.
     */
    public void onEventMainThread(Player loadedPlayer) {
        loadingProgress.setVisibility(View.GONE);
        updateSwitches(loadedPlayer);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One listener serves all five switches, and it always sends the full set of states. For
     * example, turning off new ticket while the others are on sends (true, false, true, true,
     * true).
     */
    private CompoundButton.OnCheckedChangeListener onSettingChanged = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(applyingSwitches) {
                return;
            }
            loadingProgress.setVisibility(View.VISIBLE);
            AsyncExecutor.create().execute(
                    new UpdatePushSettingsTask(
                            drawopensSwitch.isChecked(),
                            newticketSwitch.isChecked(),
                            weekwinnersSwitch.isChecked(),
                            entertop100Switch.isChecked(),
                            sharingSwitch.isChecked()));
        }
    };

    /**
     * Opens the profile screen in edit mode.
     */
    public void editProfile(View ignore) {
        // The edit_profile extra makes the profile screen load the session player instead of
        // showing an empty creation form.
        startActivity(new Intent(this, AccountProfileActivity.class).putExtra("edit_profile", true));
    }

    /**
     * Destroys our current session, clearing the Facebook
     * session too if there is one.
     */
    public void logout(View ignore) {
        // Clears the cached Facebook session's token, if there is one, before the app session is
        // ended. The activity finishes at once and does not wait for LogoutTask to complete.
        Session session = Session.openActiveSessionFromCache(this);

        if(session != null) {
            session.closeAndClearTokenInformation();
        }

        AsyncExecutor.create().execute(new LogoutTask(Preferences.from(getApplicationContext())));
        finish();
    }
}
