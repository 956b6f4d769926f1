/*
 * A yes/no dialog that reports the answer as a ConfirmDialogResult on the default EventBus, not
 * through a callback. showDialog stores a caller-chosen id and the message in the fragment
 * arguments, and onCreateDialog reads them back. Subscribers match each result to their request by
 * that id.
 */
package com.pelsanex.qelmc.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelsanex.qelmc.R;

import de.greenrobot.event.EventBus;

public class ConfirmDialog extends DialogFragment {

    public static void showDialog(FragmentManager fm, long id, String message) {
        ConfirmDialog sortingDialog = new ConfirmDialog();
        Bundle arguments = new Bundle();
        // Kept in the arguments, not in fields, so the id and message come back when the framework
        // recreates the fragment.
        arguments.putLong("id", id);
        arguments.putString("message", message);
        sortingDialog.setArguments(arguments);
        sortingDialog.show(fm, ConfirmDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.QelmcDialogStyle))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    EventBus.getDefault().post(new ConfirmDialogResult(getArguments().getLong("id"), true));
                    dismiss();
                }).setNeutralButton(android.R.string.no, (dialog, which) -> {
                    EventBus.getDefault().post(new ConfirmDialogResult(getArguments().getLong("id"), false));
                    dismiss();
                })
                .create();
    }

    public static class ConfirmDialogResult {

        private final long id;
        private final boolean confirmed;

        public ConfirmDialogResult(long id, boolean isConfirmed) {
            this.id = id;
            this.confirmed = isConfirmed;
        }

        public long getId() {
            return id;
        }

        public boolean isConfirmed() {
            return confirmed;
        }

    }

}
