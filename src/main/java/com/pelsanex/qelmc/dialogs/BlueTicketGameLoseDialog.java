/*
 * Shows a full-screen, non-cancelable game-over card with title, message and score text, a close
 * button and a retry button. Retry is offered only while the current blue ticket reports
 * hasLive(), and that is checked once when the view is created. Both buttons notify the listener,
 * if set, and then dismiss the dialog. onStart makes the window transparent and sizes it to the
 * display.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.Preferences;

public class BlueTicketGameLoseDialog extends QelmcDialogFragment {
    private DialogListener listener;

    public static BlueTicketGameLoseDialog newInstance(String title, String message, String displayScore) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("displayScore", displayScore);

        BlueTicketGameLoseDialog dialog = new BlueTicketGameLoseDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_blue_ticket_game_lose, container, false);
        // Back presses and outside taps are ignored, so one of the buttons has to end the dialog.
        setCancelable(false);

        TextView titleText = (TextView) root.findViewById(R.id.title_text);
        TextView messageText = (TextView) root.findViewById(R.id.message_text);
        TextView scoreText = (TextView) root.findViewById(R.id.score_text);
        AppCompatButton closeButton = (AppCompatButton) root.findViewById(R.id.close_button);
        AppCompatButton retryButton = (AppCompatButton) root.findViewById(R.id.retry_button);

        final String title = getArguments().getString("title", null);
        final String message = getArguments().getString("message", null);
        // Null values simply leave the text views blank, and no view is hidden here.
        final String displayScore = getArguments().getString("displayScore", null);

        titleText.setText(title);
        messageText.setText(message);
        scoreText.setText(displayScore);

        // Read only when the view is created, so a change to the ticket while the dialog is open
        // does not update the button.
        if (Preferences.from(getActivity()).getCurrentBlueTicket().hasLive()) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRetry();
                }
                dismiss();
            });
        } else {
            // The hidden button gets no click handler, so onRetry cannot fire when no life is
            // left.
            retryButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDismiss();
            }
            dismiss();
        });
        return root;
    }

    /**
     * Stretches the window to the display's full pixel size, for example 1080 by 2340 on such a
     * screen, over a transparent background so only the card's layout is drawn.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setLayout(width, height);
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public static BlueTicketGameLoseDialog createAndShowDialog(Activity activity, String title, String message, String displayScore, DialogListener listener) {
        BlueTicketGameLoseDialog dialog = newInstance(title, message, displayScore);
        dialog.show(activity);
        dialog.setDialogListener(listener);
        return dialog;
    }

    public interface DialogListener {
        void onRetry();

        void onDismiss();
    }
}
