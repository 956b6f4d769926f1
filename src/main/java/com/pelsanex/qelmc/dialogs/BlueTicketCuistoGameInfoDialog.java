/*
 * Shows a non-cancelable info screen with one confirm button. The button calls the listener's
 * onStartGame, if a listener is set, and then dismisses the dialog.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanex.qelmc.R;

public class BlueTicketCuistoGameInfoDialog extends QelmcDialogFragment {
    private DialogListener listener;

    public static BlueTicketCuistoGameInfoDialog newInstance() {
        BlueTicketCuistoGameInfoDialog dialog = new BlueTicketCuistoGameInfoDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cuisto_game_info, container, false);
        // Back presses and outside taps do not close it, so the confirm button is the only way
        // out.
        setCancelable(false);
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        root.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onStartGame();
            }
            dismiss();
        });
        return root;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is stored after show(), but it is read only on a click, which comes after the
     * view is created.
     */
    public static BlueTicketCuistoGameInfoDialog createAndShowDialog(Activity activity, DialogListener listener) {
        BlueTicketCuistoGameInfoDialog dialog = newInstance();
        dialog.show(activity);
        dialog.setDialogListener(listener);
        return dialog;
    }

    public interface DialogListener {
        void onStartGame();
    }
}
