/*
 * Container for the account screen that decides, on each resume, whether to show the login form or
 * the account details. onResume shows the progress indicator, removes any child left in
 * account_frame and starts a background session lookup. A NoSession event puts
 * AccountEmptyFragment into the frame, and a Player event puts AccountDetailsFragment there. Both
 * events fade the frame in and refresh the options menu. Logout asks for confirmation through
 * ConfirmDialog and acts only when a confirmed result with this fragment's request code comes back
 * over the bus.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelsanex.blueticket.activities.BlueTicketGameRulesActivity;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.GameRulesActivity;
import com.pelsanex.qelmc.tasks.GetSessionPlayerTask;
import com.pelsanex.qelmc.tasks.LogoutTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ConfirmDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class AccountWrapperFragment extends Fragment {
    private View loadingProgress;
    private View accountFrame;
    /**
     * True only after a Player event; a NoSession event sets it back to false. It controls which
     * menu items onPrepareOptionsMenu shows.
     */
    private boolean shouldShowSettings;

    /**
     * Identifies this fragment's logout confirmation among ConfirmDialog results, and is checked
     * in the result handler.
     */
    private static final int CODE_LOGOUT_FOR_CONFIRMATION_DIALOG = 7;

    public static AccountWrapperFragment build() {
        AccountWrapperFragment f = new AccountWrapperFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    public AccountWrapperFragment() {
        // Set in the constructor so the options-menu callbacks below run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_wrapper, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProgress = view.findViewById(R.id.loading_progress);
        accountFrame = view.findViewById(R.id.account_frame);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from resume to pause, and the guard keeps a resume from registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadingProgress.setVisibility(View.VISIBLE);
        accountFrame.setVisibility(View.GONE);

        // Remove eventually previous/rotation fragment
        Fragment f = getFragmentManager().findFragmentById(R.id.account_frame);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();

        // The session result arrives as a NoSession or Player event, handled below.
        AsyncExecutor.create().execute(new GetSessionPlayerTask(Preferences.from(getActivity().getApplicationContext())));
        loadingProgress.setVisibility(View.VISIBLE);
        accountFrame.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * This method is called when there is no stored account/logged in.
     */
    public void onEventMainThread(GetSessionPlayerTask.NoSession result) {
        // When the fragment is detached, getFragmentManager returns null and the event is ignored.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.account_frame, AccountEmptyFragment.build())
                    .commit();

            Animations.fadeFlip(accountFrame, loadingProgress);
            shouldShowSettings = false;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * This method is called when there is a stored user and it has been loaded
     */
    public void onEventMainThread(Player result) {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.account_frame, AccountDetailsFragment.build())
                    .commit();
            Animations.fadeFlip(accountFrame, loadingProgress);
            shouldShowSettings = true;
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is inflated only if its logout item is not already there, which keeps the
        // menu_settings items from being added twice.
        if (menu.findItem(R.id.menu_logout) == null) {
            inflater.inflate(R.menu.menu_settings, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Example: when signed out with the game enabled, logout is hidden and game rules is
        // shown. When signed in, logout is shown and game rules is hidden.
        menu.findItem(R.id.menu_logout).setVisible(shouldShowSettings);
        menu.findItem(R.id.menu_game_rule).setVisible(Preferences.from(getContext()).isGameEnabled() && !shouldShowSettings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Preferences preferences = Preferences.from(getContext());
        // The super result is kept unless one of the two handled items matches, in which case true
        // is returned.
        boolean returnVal = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_logout:
                // The warning that mentions a blue ticket is used only when game v4 is on and a
                // current blue ticket exists.
                ConfirmDialog.showDialog(getFragmentManager(), CODE_LOGOUT_FOR_CONFIRMATION_DIALOG,
                        getString(preferences.isGameV4Enabled() && preferences.hasCurrentBlueTicket()
                                ? R.string.account_logout_confirmation_with_blue_ticket : R.string.account_logout_confirmation));
                returnVal = true;
                break;
        }

        switch (item.getItemId()) {
            case R.id.menu_game_rule:
                // v2 opens the v2 rules. Any other configuration opens the blue-ticket rules.
                startActivity(new Intent(getActivity().getApplicationContext(), Preferences.from(getContext()).isGameV2Enabled() ? GameRulesActivity.class : BlueTicketGameRulesActivity.class));
                returnVal = true;
                break;
        }
        return returnVal;
    }

    public void logout() {
        // Logout runs in the background while the frame is emptied and the host moves to history.
        // The next resume queries the session again to choose the child.
        AsyncExecutor.create().execute(new LogoutTask(Preferences.from(getActivity().getApplicationContext())));

        Fragment f = getFragmentManager().findFragmentById(R.id.account_frame);
        // An AccountEmptyFragment child in the frame is told about the logout before it is
        // removed.
        if (f instanceof AccountEmptyFragment) {
            ((AccountEmptyFragment) f).logout();
        }

        // Remove eventually previous/rotation fragment
        f = getFragmentManager().findFragmentById(R.id.account_frame);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();

        if (getActivity() != null && getActivity() instanceof NavbarView.NavbarNavigator && !getActivity().isFinishing()) {
            ((NavbarView.NavbarNavigator) getActivity()).openHistory();
        }
    }

    public void onEventMainThread(ConfirmDialog.ConfirmDialogResult confirmDialog) {
        // Results from other dialogs and declined confirmations are ignored.
        if (confirmDialog.getId() == CODE_LOGOUT_FOR_CONFIRMATION_DIALOG && confirmDialog.isConfirmed()) {
            logout();
        }
    }
}
