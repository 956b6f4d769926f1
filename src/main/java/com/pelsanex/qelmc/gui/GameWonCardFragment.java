/*
 * Shows the result of winning a gift card, from values passed in the fragment arguments: the
 * player's points on the score bar, the card amount, and the value plus validity date. The
 * arguments "playerPoints" and "card_value" are read as int and "card_validity" as epoch
 * milliseconds. Arguments must be set before onActivityCreated runs. Its button opens the
 * gift-cards list, and each view setup sends one tracking registration.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

import java.util.Date;

/**
 * This fragment is showed when player has just won a card.
 */
public class GameWonCardFragment extends Fragment {

    /* GUI components */
    private ScorebarView scorebarView;
    private TextView amountText, woncardText;
    private Button viewcardsButton;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        return inflater.inflate(R.layout.fragment_game_won, container, false);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views and arguments are read here, after the view exists, so getView is not null.
        super.onActivityCreated(savedInstanceState);

        // Initialize GUI
        scorebarView = (ScorebarView) getView().findViewById(R.id.scorebar_view);
        amountText = (TextView) getView().findViewById(R.id.amount_text);
        woncardText = (TextView) getView().findViewById(R.id.woncard_text);
        viewcardsButton = (Button) getView().findViewById(R.id.viewcards_button);

        // Restore arguments
        int playerPoints = getArguments().getInt("playerPoints");
        int cardValue = getArguments().getInt("card_value");
        Date cardValidity = new Date(getArguments().getLong("card_validity"));

        // Set data
        scorebarView.updatePoints(playerPoints);
        amountText.setText(getString(R.string.giftcards_amount, cardValue));
        // The validity date uses the device's locale date format, the same format the gift-cards
        // screen uses for draws.
        woncardText.setText(getString(R.string.game_woncard,
                cardValue, DateFormat.getDateFormat(getActivity())
                        .format(cardValidity)));
        viewcardsButton.setOnClickListener(onViewcardsClicked);
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCard/win"));
    }

    /**
     * Launch player's card list
     */
    private View.OnClickListener onViewcardsClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click can arrive after the fragment is detached, when getActivity returns null
            // and there is no context to start from.
            if (getActivity() != null)
                startActivity(new Intent(getActivity(), GameGiftcardsActivity.class));
        }

    };

}
