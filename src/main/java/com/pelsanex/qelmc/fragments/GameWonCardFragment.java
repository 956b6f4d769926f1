/*
 * Shows the screen after a game win. The factory stores the won card's value and validity
 * timestamp in the fragment arguments, and onViewCreated reads them back to fill the texts. The
 * message and button depend on whether the player is logged in when the view is created. Logged-in
 * players get the validity date and a button to their cards; other players get a button to the
 * account screen. Each time the view is created, a tracking call is queued on a background
 * executor.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.GameGiftcardsActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment shown when the user won a card
 */

public class GameWonCardFragment extends Fragment {

    private TextView amountText;
    private TextView woncardText;
    private Button viewcardsButton;
    private Button registerButton;

    /**
     * Values go into the arguments Bundle so the framework can restore them when it recreates the
     * fragment. cardValidity is later read as milliseconds since the epoch by new Date.
     */
    public static GameWonCardFragment build(int cardValue, long cardValidity) {
        GameWonCardFragment f = new GameWonCardFragment();
        Bundle args = new Bundle();
        args.putInt("cardValue", cardValue);
        args.putLong("cardValidity", cardValidity);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_won, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Login state is read once per view creation, so the screen does not change if it changes
        // while shown.
        boolean isLogged = EZPlayer.instance().isLoggedIn();

        amountText = (TextView) view.findViewById(R.id.amount_text);
        woncardText = (TextView) view.findViewById(R.id.woncard_text);

        viewcardsButton = (Button) view.findViewById(R.id.viewcards_button);
        registerButton = (Button) view.findViewById(R.id.register_button);

        // The fragment has to be created through build, because these reads need the arguments
        // Bundle that only build sets.
        int cardValue = getArguments().getInt("cardValue");
        Date cardValidity = new Date(getArguments().getLong("cardValidity"));

        if (isLogged) {
            viewcardsButton.setVisibility(View.VISIBLE);

            // The pattern is always day/month/year; the default locale only affects how the digits
            // are written.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            woncardText.setText(getString(R.string.game_woncard_logged, cardValue, sdf.format(cardValidity)));
        } else {
            woncardText.setText(getString(R.string.game_woncard_unlogged, cardValue));
            registerButton.setVisibility(View.VISIBLE);
        }

        amountText.setText(getString(R.string.giftcards_amount, cardValue));

        // Both listeners are set in either case; which button can be reached depends on the
        // visibility set above.
        viewcardsButton.setOnClickListener(onViewcardsClicked);
        registerButton.setOnClickListener(onRegisterClicked);


        registerTracking();

    }

    private void registerTracking()
    {
        // The tracking task runs off the main thread, and nothing here waits for its result.
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCard/win"));
    }


    /**
     * The null check skips the click once the fragment is detached, since the Intent needs the
     * activity as its Context.
     */
    private final View.OnClickListener onViewcardsClicked = v -> {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), GameGiftcardsActivity.class);
            startActivity(i);
        }
    };

    /**
     * MainActivity is started with the start_fragment extra set to "account", on top of the
     * current screen.
     */
    private final View.OnClickListener onRegisterClicked = v -> {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), MainActivity.class).putExtra("start_fragment", "account");
            startActivity(i);
        }
    };

}
