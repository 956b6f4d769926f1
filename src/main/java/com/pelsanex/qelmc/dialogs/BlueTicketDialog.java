/*
 * Shows a non-cancelable message card with a title, a message, a confirm button and an optional
 * cancel button, and reports the user's choice to a listener. All texts and the dark-mode flag go
 * into the fragment arguments. onCreateView reads them back, hides any text view whose value is
 * empty and falls back to the platform OK label for the confirm button. The int overloads of
 * createAndShowDialog resolve string resources, always use the light colour and delegate to the
 * String overload.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelsanex.qelmc.R;

public class BlueTicketDialog extends QelmcDialogFragment {
    private DialogListener listener;

    /**
     * Any text may be null. A null title, message or cancel text hides that view, and a null
     * confirm text gives the platform OK label.
     */
    public static BlueTicketDialog newInstance(boolean darkMode, String title, String message, String confirmButton, String cancelButton) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("confirmText", confirmButton);
        args.putString("cancelText", cancelButton);
        args.putBoolean("darkMode", darkMode);

        BlueTicketDialog dialog = new BlueTicketDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_blue_ticket, container, false);
        // Falls back to the light card colour when the flag is absent.
        boolean darkMode = getArguments().getBoolean("darkMode", false);
        setCancelable(false);

        CardView cardView = (CardView) root.findViewById(R.id.card_view);
        TextView titleText = (TextView) root.findViewById(R.id.title_text);
        TextView messageText = (TextView) root.findViewById(R.id.message_text);
        AppCompatButton cancelButton = (AppCompatButton) root.findViewById(R.id.cancel_button);
        AppCompatButton confirmButton = (AppCompatButton) root.findViewById(R.id.confirm_button);

        // Dark mode changes only the card background, choosing between two colour resources.
        if (darkMode) {
            cardView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
        } else {
            cardView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }

        // Hidden when the title is null or empty, and set back to visible otherwise.
        final String title = getArguments().getString("title", null);
        if (TextUtils.isEmpty(title))
            titleText.setVisibility(View.GONE);
        else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }

        final String message = getArguments().getString("message", null);
        if (TextUtils.isEmpty(message))
            messageText.setVisibility(View.GONE);
        else {
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        }

        // Bundle.getString returns the default both when the key is missing and when it maps to
        // null, so a null confirmButton shows OK. An empty string is kept and gives a blank
        // button.
        final String confirmText = getArguments().getString("confirmText", getString(android.R.string.ok));
        confirmButton.setText(confirmText);
        // onConfirmation runs before dismiss(), while the fragment is still attached.
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmation();
            }
            dismiss();
        });

        // With no cancel text the button is gone and no click handler is attached, so
        // onCancellation cannot fire.
        final String cancelText = getArguments().getString("cancelText", null);
        if (TextUtils.isEmpty(cancelText))
            cancelButton.setVisibility(View.GONE);
        else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancellation();
                }
                dismiss();
            });
            cancelButton.setVisibility(View.VISIBLE);
        }
        return root;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * All four ids are resolved with getString, so each must be a valid string resource id.
     */
    public static BlueTicketDialog createAndShowDialog(Activity activity, int title, int message, int confirmButton, int cancelButton, DialogListener listener) {
        return createAndShowDialog(activity, false, activity.getString(title), activity.getString(message), activity.getString(confirmButton), activity.getString(cancelButton), listener);
    }

    /**
     * Passes null as the cancel text, which hides the cancel button.
     */
    public static BlueTicketDialog createAndShowDialog(Activity activity, int title, int message, int confirmButton, DialogListener listener) {
        return createAndShowDialog(activity, false, activity.getString(title), activity.getString(message), activity.getString(confirmButton), null, listener);
    }

    public static BlueTicketDialog createAndShowDialog(Activity activity, boolean darkMode, String title, String message, String confirmButton, String cancelButton, DialogListener listener) {
        BlueTicketDialog dialog = newInstance(darkMode, title, message, confirmButton, cancelButton);
        dialog.show(activity);
        dialog.setDialogListener(listener);
        return dialog;
    }

    public interface DialogListener {
        void onConfirmation();

        void onCancellation();
    }
}
