package com.pelsanex.qelmc.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelsanex.qelmc.R;

/**
 * Shows an error message with a close button. With finishOnClose, closing the dialog (button or
 * back) also finishes the activity that shows it.
 */
public class ErrorDialog extends DialogFragment {

    public static void showDialog(FragmentManager fm, String message, boolean finishOnClose) {
        ErrorDialog errorDialog = new ErrorDialog();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putBoolean("finishOnClose", finishOnClose);
        errorDialog.setArguments(arguments);
        errorDialog.show(fm, ErrorDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.QelmcDialogStyle))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.app_close, (dialog, which) -> close())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        close();
    }

    private void close() {
        // The dialog dismisses itself; only the activity is left to close.
        if (getArguments().getBoolean("finishOnClose") && getActivity() != null) {
            getActivity().finish();
        }
    }
}
