package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.GetSessionPlayerTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

/**
 * Wraps the right frame, with a loading progress bar
 * and then with one of these:
 *   {@link AccountEmptyFragment}: When the user is not logged in
 *   {@link AccountDetailsFragment}: When the user is logged in
 */
public class AccountWrapperFragment extends Fragment {

    /**
     * Simple factory constructor.
     *
     * @return A new instance of fragment
     */
    public static AccountWrapperFragment build() {
        return new AccountWrapperFragment();
    }

    // Views, to interact with the XML layout
    private View loadingProgress;
    private View accountFrame;

    // Whether or not the menu items should be visible, whether we have a player currently logged in
    private boolean shouldShowSettings;

    /**
     * Constructor.
     */
    public AccountWrapperFragment() {
        // Set in the constructor so the menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Gives the layout for the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_wrapper, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingProgress = getView().findViewById(R.id.loading_progress);
        accountFrame = getView().findViewById(R.id.account_frame);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is unregistered when the first of the two results arrives, or in onPause. Each
        // resume therefore handles at most one result.
        EventBus.getDefault().register(this);

        loadingProgress.setVisibility(View.VISIBLE);
        accountFrame.setVisibility(View.GONE);

        // Remove any previously shown account fragment before loading the player again
        Fragment existing = getFragmentManager().findFragmentById(R.id.account_frame);

        // The previous account child is removed before the reload so the new child added by an
        // event does not stack on top of it.
        if(existing != null) {
            getFragmentManager().beginTransaction().remove(existing).commit();
        }

        AsyncExecutor.create().execute(new GetSessionPlayerTask(Preferences.from(getActivity().getApplicationContext())));

        loadingProgress.setVisibility(View.VISIBLE);
        accountFrame.setVisibility(View.GONE);
    }

    /**
     * When there is no player session, we display the
     * fragment for users that are not logged in.
     *
     * @param result Request result
     */
    public void onEventMainThread(GetSessionPlayerTask.NoSession result) {
        // Unregistering first keeps a later Player or NoSession event from adding a second child.
        EventBus.getDefault().unregister(this);

        getFragmentManager().beginTransaction()
                .add(R.id.account_frame, AccountEmptyFragment.build()).commit();

        Animations.fadeFlip(accountFrame, loadingProgress);

        shouldShowSettings = false;
        // Forces onPrepareOptionsMenu to run again so the settings item follows the new
        // shouldShowSettings value.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * When we get the player from memory or the server, then we
     * choose to display the account details
     *
     * @param loadedPlayer Request result
     */
    public void onEventMainThread(Player loadedPlayer) {
        EventBus.getDefault().unregister(this);

        getFragmentManager().beginTransaction()
                .add(R.id.account_frame, AccountDetailsFragment.build()).commit();

        Animations.fadeFlip(accountFrame, loadingProgress);

        shouldShowSettings = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Creates the {@link Menu} with the settings item.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The host may have inflated the same menu already, and a second inflation would give a
        // duplicate settings item.
        if(menu.findItem(R.id.menu_settings) == null) {
            inflater.inflate(R.menu.menu_settings, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        // Hidden until a player is loaded. Before any event arrives the default false keeps it
        // hidden.
        settingsItem.setVisible(shouldShowSettings);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The settings item counts as consumed even when the superclass did not handle it.
        boolean consumed = super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_settings: {
                startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
                consumed = true;
                break;
            }
        }

        return consumed;
    }
}
