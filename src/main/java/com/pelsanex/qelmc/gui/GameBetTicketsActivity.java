/*
 * Lets the player change how many tickets are bet on the coming draw. On resume it registers on
 * EventBus and starts GetDrawsListTask. The DrawsCmd result fills in the next and following draw
 * dates and the player's current bet, taken from the in-memory player, then wires the buttons and
 * swaps the progress view for the ticket frame. Minus and plus edit a count held only in the
 * newbet text. Confirm asks for confirmation and starts RegisterBetTicketsTask, and the
 * BetTicketsResult event either finishes the activity or returns to the frame with an error
 * dialog.
 */
package com.pelsanex.qelmc.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsanex.ezauth.json.DrawsCmd;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetDrawsListTask;
import com.pelsanex.qelmc.tasks.RegisterBetTicketsTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ErrorDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.io.IOException;
import java.text.DateFormat;

public class GameBetTicketsActivity extends AppCompatActivity {
    private View loadingProgress, betticketsFrame;
    private TextView
            nextdrawText, followingdrawText, haveticketsText, newbetText,
            ticketsselectedText;
    private ImageButton minButton, plusButton;
    private Button cancelButton, confirmButton;

    /**
     * Date of the first draw, used in the confirmation message; it is null until the draws list
     * arrives, and confirm is only wired after that.
     */
    private String nextdrawDateString = null;
    /**
     * Bet as loaded from the player; on confirm it is compared with the edited count to detect no
     * change and to choose add or remove wording.
     */
    private int playerOldBet;
    /**
     * Upper bound that stops the plus button.
     */
    private int playerTicketsAvailable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_bettickets);

        loadingProgress = findViewById(R.id.loading_progress);
        betticketsFrame = findViewById(R.id.bettickets_frame);
        nextdrawText = (TextView) findViewById(R.id.nextdraw_text);
        followingdrawText = (TextView) findViewById(R.id.followingdraw_text);
        haveticketsText = (TextView) findViewById(R.id.havetickets_text);
        newbetText = (TextView) findViewById(R.id.newbet_text);
        minButton = (ImageButton) findViewById(R.id.min_button);
        plusButton = (ImageButton) findViewById(R.id.plus_button);
        ticketsselectedText = (TextView) findViewById(R.id.ticketsselected_text);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE |
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    protected  void onResume() {
        super.onResume();
        // Registered before the tasks start so their result events reach the handlers below; every
        // resume fetches the draws list again.
        EventBus.getDefault().register(this);

        // ErrorDialogManager.factory is a static field shared across activities, so it is set
        // again on each resume; attachTo then shows posted failure events as dialogs in this
        // activity.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(),
                R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        ErrorDialogManager.attachTo(this, true);

        // trigger draws list retrieval
        AsyncExecutor.create().execute(new GetDrawsListTask());
        // send tracking to analytics service
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/tickets"));
    }

    @SuppressWarnings("unused") // called by EventBus
    public void onEventMainThread(DrawsCmd drawsList) {
        // Coming from this activity means we have a player in memory
        final Player player = EZPlayer.instance().getPlayerFromMemory();

        java.text.DateFormat dateFormat =
                android.text.format.DateFormat.getDateFormat(this);
        // Draws are used in list order: the first is the next draw and the second is the following
        // one. With fewer draws a dash is shown, so a one-draw list gives a date and a dash.
        nextdrawDateString = (drawsList.getDraws().size() > 0) ?
                dateFormat.format(drawsList.getDraws().get(0).getDate()) :
                "–";
        String followingdrawDateString = (drawsList.getDraws().size() > 1) ?
                dateFormat.format(drawsList.getDraws().get(1).getDate()) :
                "–";
        // Format a small string to emphasize next draw's date string a little more
        SpannableString nextdrawString =
                new SpannableString(getString(R.string.game_nextdrawdate, nextdrawDateString));
        // The span runs from the last space in the formatted text to its end, so the part after
        // the final space is drawn at 1.2 times the normal size.
        nextdrawString.setSpan(new RelativeSizeSpan(1.2F),
                nextdrawString.toString().lastIndexOf(" "),
                nextdrawString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        nextdrawText.setText(nextdrawString);
        followingdrawText.setText(getString(R.string.game_followingdrawdate, followingdrawDateString));

        haveticketsText.setText(getString(R.string.game_ticketscount, player.getTicketsBet()));
        // The count is shown as two-digit text, so 7 becomes 07. The click handlers parse it back
        // with Integer.parseInt, so this text is the only place the edited count is held.
        newbetText.setText(String.format("%02d", player.getTicketsBet()));
        ticketsselectedText.setText(getString(R.string.game_ticketsselected, player.getTicketsBet()));
        playerOldBet = player.getTicketsBet().intValue();
        playerTicketsAvailable = player.getAvailableTickets().intValue();

        // All information required for interaction is now available, so allow interaction from
        // user.
        minButton.setOnClickListener(onMinClicked);
        // Listeners are attached only here, so the buttons do nothing until the draws list and the
        // player values are loaded.
        plusButton.setOnClickListener(onPlusClicked);
        cancelButton.setOnClickListener(onCancelClicked);
        confirmButton.setOnClickListener(onConfirmClicked);

        // show frame to allow user interaction
        Animations.fadeFlip(betticketsFrame, loadingProgress);
    }

    private View.OnClickListener onMinClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int ticketsSelected = Integer.parseInt(newbetText.getText().toString());
            // The count never goes below zero.
            if (ticketsSelected != 0) {
                ticketsSelected--;
                newbetText.setText(String.format("%02d", ticketsSelected));
                ticketsselectedText.setText(getString(R.string.game_ticketsselected, ticketsSelected));
            }
        }
    };

    private View.OnClickListener onPlusClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int ticketsSelected = Integer.parseInt(newbetText.getText().toString());
            // The count stops at the number of available tickets; with 3 available, the text 03 no
            // longer grows.
            if (ticketsSelected != playerTicketsAvailable) {
                ticketsSelected++;
                newbetText.setText(String.format("%02d", ticketsSelected));
                ticketsselectedText.setText(getString(R.string.game_ticketsselected, ticketsSelected));
            }
        }
    };

    private View.OnClickListener onCancelClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Nothing much, just finish / back to us.
            finish();
        }
    };

    private View.OnClickListener onConfirmClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // confirm selected bet
            AlertDialog dialog;
            int newBet = Integer.parseInt(newbetText.getText().toString());
            // An unchanged count shows a message dialog and sends nothing to the server.
            if (playerOldBet == newBet) {
                ErrorDialog.showDialog(getSupportFragmentManager(),
                        getString(R.string.game_confirmbet_nochange), false);
                return;
            }
            // The wording depends on whether the count grows or shrinks, and the message is filled
            // with the new count and the next draw date.
            dialog = new AlertDialog.Builder(GameBetTicketsActivity.this)
                    .setMessage(getString(playerOldBet < newBet ? R.string.game_confirmbet_add : R.string.game_confirmbet_remove, newBet, nextdrawDateString))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The count is read again from the text when OK is pressed.
                            int newBet = Integer.parseInt(newbetText.getText().toString());
                            AsyncExecutor.create().execute(new RegisterBetTicketsTask(newBet));
                            // Progress stays visible until the BetTicketsResult event arrives.
                            Animations.fadeFlip(loadingProgress, betticketsFrame); // show progress on the view
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.show();
        }
    };

    @SuppressWarnings("unused") // called by EventBus
    public void onEventMainThread(RegisterBetTicketsTask.BetTicketsResult betResult) {
        // On failure the frame is shown again with the edited count kept. A ThrowableFailureEvent
        // is posted so the ErrorDialogManager attached in onResume shows the connection error
        // dialog.
        if (!betResult.isUpdated()) {
            // stay on view, hide progressbar
            Animations.fadeFlip(betticketsFrame, loadingProgress);
            // @TODO parse error from response
            // Through EventBus so it will find and pass the Error dialog for you: 
            EventBus.getDefault().post(new ThrowableFailureEvent(new IOException(
                "Forcefully stopped after betTickets failed; see log")));
        } else {
            // send tracking to analytics service, in a bit of a hurry so forget about
            // async processing result, not required here.
            AsyncExecutor.create().execute(new RegisterTrackingTask("/account/tickets/bet/"
                    + newbetText.getText().toString()));
            // all ok, return to previous screen
            finish();
        }
    }

    @Override
    protected  void onPause() {
        super.onPause();
        // After this, results posted while the activity is paused are not delivered to it.
        EventBus.getDefault().unregister(this);
    }
}
