/*
 * Shows the player's current blue ticket as a row of three heart icons plus a time label, and
 * hides itself once that ticket is registered. The ticket is read again from Preferences on
 * creation, on every onResume and whenever a BlueTicketUpdated event arrives on the EventBus, so
 * the display follows the stored ticket. As a plain view it has no lifecycle of its own, so the
 * host activity must call onResume and onPause in pairs; those calls subscribe it to the bus and
 * unsubscribe it. Tapping it opens a dialog that either says lives are full or offers to open the
 * ticket scan screen.
 */
package com.pelsanex.blueticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.blueticket.activities.BlueTicketScanActivity;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.dialogs.BlueTicketDialog;
import com.pelsanex.qelmc.events.BlueTicketUpdated;
import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;

public class BlueTicketGameInfoView extends RelativeLayout {

    private BlueTicket blueTicket;
    private LinearLayout livesLayout;
    private TextView timeText;

    /**
     * All three constructors end in init, so the view is set up the same way whether it is built
     * in code or inflated from XML.
     */
    public BlueTicketGameInfoView(Context context) {
        super(context);
        init();
    }

    public BlueTicketGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlueTicketGameInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating the view
        LayoutInflater.from(getContext()).inflate(R.layout.view_blue_ticket_game_info, this);

        // Finding views
        livesLayout = findViewById(R.id.lives_layout);
        timeText = findViewById(R.id.time_text);

        // Showing a dialog about the lives on click
        setOnClickListener((View.OnClickListener) v -> {
            // The dialog helper takes an Activity, so taps are ignored when the view sits in a
            // non-Activity context or before a ticket has been loaded.
            if (getContext() instanceof Activity && blueTicket != null) {
                if (blueTicket.hasMaxLives()) {
                    BlueTicketDialog.createAndShowDialog((Activity) getContext(), R.string.blue_ticket_full_life_title, R.string.blue_ticket_full_life_message, R.string.app_close, null);
                } else {
                    // Two-button dialog: confirming opens the scan screen to earn a life, and
                    // cancelling does nothing.
                    BlueTicketDialog.createAndShowDialog((Activity) getContext(), R.string.blue_ticket_need_life_title, R.string.blue_ticket_need_life_message, R.string.blue_ticket_lets_go, R.string.blue_ticket_later, new BlueTicketDialog.DialogListener() {
                        @Override
                        public void onConfirmation() {
                            getContext().startActivity(new Intent(getContext(), BlueTicketScanActivity.class));
                        }

                        @Override
                        public void onCancellation() {

                        }
                    });
                }
            }
        });

        // Setting current values
        setCurrentBlueTicket();
    }

    private void setCurrentBlueTicket() {
        blueTicket = Preferences.from(getContext()).getCurrentBlueTicket();

        if (blueTicket.isRegistered()) {
            setVisibility(GONE);
        } else {
            // Setting time
            timeText.setText(blueTicket.totalTimeDisplay());
            // Setting full or empty heart
            livesLayout.removeAllViews();
            // There are always three slots, and the first getLives() of them get full hearts. For
            // example, 2 lives gives full, full, empty; more than 3 lives shows three full hearts,
            // and 0 shows three empty ones.
            for (int i=0; i < 3; i++) {
                ImageView heartImage = new ImageView(getContext());
                if (i < blueTicket.getLives()) {
                    heartImage.setImageResource(R.drawable.full_heart_icon);
                } else {
                    heartImage.setImageResource(R.drawable.empty_heart_icon);
                }
                livesLayout.addView(heartImage);
            }
            setVisibility(VISIBLE);
        }
    }

    public void onResume() {
        EventBus.getDefault().register(this);
        setCurrentBlueTicket();
    }

    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(BlueTicketUpdated blueTicketUpdated) {
        setCurrentBlueTicket();
    }
}
