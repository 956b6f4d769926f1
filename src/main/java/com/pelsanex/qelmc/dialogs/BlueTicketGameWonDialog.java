/*
 * Shows a full-screen, non-cancelable win card with title, message and score text. A single close
 * button calls the listener's onDismiss, if set, and then dismisses the dialog. Unlike the lose
 * dialog there is no retry path. onStart makes the window transparent and stretches it to the
 * display size.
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

public class BlueTicketGameWonDialog extends QelmcDialogFragment {
    private DialogListener listener;

    public static BlueTicketGameWonDialog newInstance(String title, String message, String score) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // The score arrives already formatted as text and is shown exactly as given.
        args.putString("score", score);

        BlueTicketGameWonDialog dialog = new BlueTicketGameWonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_blue_ticket_game_won, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);

        TextView titleText = (TextView) root.findViewById(R.id.title_text);
        TextView messageText = (TextView) root.findViewById(R.id.message_text);
        TextView scoreText = (TextView) root.findViewById(R.id.score_text);
        AppCompatButton closeButton = (AppCompatButton) root.findViewById(R.id.close_button);

        final String title = getArguments().getString("title", null);
        final String message = getArguments().getString("message", null);
        // Null values give blank text views, and nothing is hidden.
        final String score = getArguments().getString("score", null);

        titleText.setText(title);
        messageText.setText(message);
        scoreText.setText(score);

        // onDismiss belongs to this class's own listener interface. It fires only from this
        // button, because the dialog cannot be cancelled.
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDismiss();
            }
            dismiss();
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to the display's full pixel width and height, so the dialog covers the
        // whole screen.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setLayout(width, height);
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is attached after show(), and it is read only when the close button is clicked.
     */
    public static BlueTicketGameWonDialog createAndShowDialog(Activity activity, String title, String message, String score, DialogListener listener) {
        BlueTicketGameWonDialog dialog = newInstance(title, message, score);
        dialog.show(activity);
        dialog.setDialogListener(listener);
        return dialog;
    }

    public interface DialogListener {
        void onDismiss();
    }
}
