/*
 * Asks the user for a new list name and hands it to a listener. The click handler rejects an empty
 * name by putting an error on the field and keeping the dialog open. A non-empty name goes to the
 * listener, if one is set, and then the dialog closes.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelsanex.qelmc.R;

public class AddNewListDialog extends QelmcDialogFragment {
    private AddNewListDialogListener listener;

    public interface AddNewListDialogListener {
        void onAddNewList(String listName);
    }

    public static AddNewListDialog newInstance() {
        AddNewListDialog dialog = new AddNewListDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_add_new_list, container, false);
        final AppCompatEditText editText = (AppCompatEditText) root.findViewById(R.id.list_name_edit);

        root.findViewById(R.id.add_list_button).setOnClickListener(v -> {
            String listName = editText.getEditableText().toString();
            // Only null or zero-length text is rejected, so a name made only of spaces passes
            // through unchanged.
            if (TextUtils.isEmpty(listName)) {
                editText.setError(getString(R.string.error_invalidlistname));
            } else {
                if (listener != null) {
                    listener.onAddNewList(listName);
                }
                dismiss();
            }
        });
        return root;
    }

    private void setListener(AddNewListDialogListener listener) {
        this.listener = listener;
    }

    /**
     * show() only schedules the fragment transaction, and the listener is read only on a button
     * click, so setting it after show() is still in time.
     */
    public static AddNewListDialog createAndShowDialog(Activity activity, AddNewListDialogListener listener) {
        AddNewListDialog dialog = newInstance();
        dialog.show(activity);
        dialog.setListener(listener);
        return dialog;
    }
}
