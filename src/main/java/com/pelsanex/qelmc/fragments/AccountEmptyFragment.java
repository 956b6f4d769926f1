/*
 * Login screen shown when no account is signed in. It offers email and password fields, a
 * forgotten-password action, account creation and, for game v2, a swipeable four-page explanation
 * of the game. Connect checks both fields, swaps the form for a progress indicator and runs the
 * login in the background. The outcome returns over the EventBus: LoginFailed restores the form,
 * and LoginCmd sends the host to history. The fragment listens on the bus only between onResume
 * and onPause, so an outcome posted while it is paused is not handled here.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.AccountProfileActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.LoginWithEmailTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.tasks.SendPasswordForEmailTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;
import com.pelsanex.qelmc.views.NavbarView;
import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class AccountEmptyFragment extends Fragment {
    private CirclePageIndicator gamePrinciplePageIndicator;
    private ViewPager gamePrinciplePager;
    private AppCompatEditText usernameEdit;
    private AppCompatEditText passwordEdit;
    private AppCompatButton forgottenButton;
    private AppCompatButton connectButton;
    private AppCompatButton createAccountButton;
    private Preferences preferences;

    private boolean userObjectRequested = false;
    private boolean isLogged = false;

    private final View.OnClickListener onConnectClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both fields must be non-empty. TextUtils.isEmpty only rejects zero length, so a
            // value of spaces passes this check.
            if (TextUtils.isEmpty(usernameEdit.getText().toString()) ||
                    TextUtils.isEmpty(passwordEdit.getText().toString())) {
                ErrorDialog.showDialog(getFragmentManager(), getString(R.string.error_emptyloginfields), false);
                return;
            }
            // Hides the keyboard before the form is replaced by the progress indicator, which
            // onEventMainThread(LoginFailed) swaps back on failure.
            Util.hideKeyboard(getActivity());
            // Hide email form and display loading indicator
            getView().findViewById(R.id.accountoptions_frame).setVisibility(View.GONE);
            getView().findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

            // The currently selected shop id is sent along with the credentials.
            long currentShopId = preferences.getSelectedShopId();
            String password = passwordEdit.getText().toString();
            // The login runs off the main thread. Its result comes back as a LoginFailed or
            // LoginCmd event.
            AsyncExecutor.create().execute(new LoginWithEmailTask(preferences, usernameEdit.getText().toString(), password, currentShopId));
        }
    };

    private final View.OnClickListener onForgottenClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the email is needed to request a password.
            if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
                ErrorDialog.showDialog(getFragmentManager(), getString(R.string.error_emptyusername), false);
                return;
            }

            Util.hideKeyboard(getActivity());
            AsyncExecutor.create().execute(new SendPasswordForEmailTask(usernameEdit.getText().toString()));
            // The confirmation appears right after the task is queued, without waiting for its
            // outcome.
            ErrorDialog.showDialog(getFragmentManager(), getString(R.string.account_passwordwassend), false);
        }
    };

    /**
     * Opens the profile activity without the "edit_profile" extra, unlike the edit path in
     * AccountDetailsFragment.
     */
    private final View.OnClickListener onCreateAccountClicked = view -> {
        startActivity(new Intent(getActivity(), AccountProfileActivity.class));
    };

    public static AccountEmptyFragment build() {
        return new AccountEmptyFragment();
    }

    public AccountEmptyFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_empty, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        usernameEdit = (AppCompatEditText)view.findViewById(R.id.username_edit);
        passwordEdit = (AppCompatEditText)view.findViewById(R.id.password_edit);
        forgottenButton = (AppCompatButton)view.findViewById(R.id.forgotten_button);
        connectButton = (AppCompatButton)view.findViewById(R.id.connect_button);
        createAccountButton = (AppCompatButton)view.findViewById(R.id.create_account_button);
        gamePrinciplePager = (ViewPager)view.findViewById(R.id.game_principle_pager);
        gamePrinciplePageIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);

        connectButton.setOnClickListener(onConnectClicked);
        forgottenButton.setOnClickListener(onForgottenClicked);
        createAccountButton.setOnClickListener(onCreateAccountClicked);

        // Preferences come from the application context. The click listeners read this field only
        // when clicked, after it has been set here.
        preferences = Preferences.from(getActivity().getApplicationContext());
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/connect"));

        // With the game disabled, the pager, the indicator and account creation are hidden. With
        // it enabled, account creation is shown, and the pager is filled and shown only for v2.
        // For other versions the pager keeps its layout visibility.
        if (!preferences.isGameEnabled()) {
            gamePrinciplePager.setVisibility(View.GONE);
            gamePrinciplePageIndicator.setVisibility(View.GONE);
            createAccountButton.setVisibility(View.GONE);
        } else {
            if (preferences.isGameV2Enabled()) {
                gamePrinciplePager.setAdapter(new GamePrincipleAdapter(getActivity()));
                // The indicator is attached after the pager has an adapter, so it can read the
                // page count of four.
                gamePrinciplePageIndicator.setViewPager(gamePrinciplePager);
                gamePrinciplePager.setVisibility(View.VISIBLE);
                gamePrinciplePageIndicator.setVisibility(View.VISIBLE);
            }
            createAccountButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Posted after registering, telling other subscribers that the connect screen has focus.
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.account_connect), AccountEmptyFragment.class.getSimpleName()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(EZPlayer.LoginFailed response) {
        // Brings the form back and hides the progress indicator, undoing the swap made on connect.
        Animations.fadeFlip(getView().findViewById(R.id.accountoptions_frame), getView().findViewById(R.id.loading_progress));

        ErrorDialog.showDialog(getFragmentManager(), getString(R.string.error_loginerror), false);
        // Only the password is cleared, so the user can retry with the same email.
        passwordEdit.setText("");
    }

    public void onEventMainThread(LoginCmd loginCmd) {
        userObjectRequested = false;
        // On a successful login, the host navigates to history when it implements NavbarNavigator
        // and is not finishing.
        if (getActivity() != null && getActivity() instanceof NavbarView.NavbarNavigator && !getActivity().isFinishing()) {
            ((NavbarView.NavbarNavigator) getActivity()).openHistory();
        }
    }

    public void logout() {
        isLogged = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves one image page for each drawable in pages, for a fixed count of four. Each page view
     * is itself the key object returned by instantiateItem. destroyItem removes that same view,
     * and isViewFromObject compares by identity.
     */
    private static class GamePrincipleAdapter extends PagerAdapter {
        private static final int[] pages = {R.drawable.part_gameprinciple1, R.drawable.part_gameprinciple2,
                R.drawable.part_gameprinciple3, R.drawable.part_gameprinciple4};

        private final Context context;

        private GamePrincipleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View layout = LayoutInflater.from(context).inflate(R.layout.part_gameprinciplepage, container, false);

            ImageView image = (ImageView)layout.findViewById(R.id.game_principle_image);
            // position runs from 0 to 3 and picks the drawable directly from pages.
            image.setImageResource(pages[position]);

            container.addView(layout, 0);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
