/*
 * Shows a non-cancelable screen that names a finished recipe and shows its image. One button calls
 * the listener's onContinue, if set, and then dismisses the dialog. The name and drawable id
 * travel in the fragment arguments and are read back from there in onCreateView.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanex.qelmc.R;

public class BlueTicketCuistoRecipeFinishedDialog extends QelmcDialogFragment {
    private DialogListener listener;

    /**
     * recipeResId must be a drawable resource id, since it is passed to setImageResource.
     */
    public static BlueTicketCuistoRecipeFinishedDialog newInstance(String recipeName, int recipeResId) {
        Bundle args = new Bundle();
        args.putString("recipeName", recipeName);
        args.putInt("recipeResId", recipeResId);

        BlueTicketCuistoRecipeFinishedDialog dialog = new BlueTicketCuistoRecipeFinishedDialog();
        // The system keeps fragment arguments when it re-creates a fragment, but it does not keep
        // constructor values.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cuisto_recipe_finished, container, false);
        // Since the dialog cannot be cancelled, the confirm button is the user's only way to leave
        // this screen.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ((TextView) root.findViewById(R.id.recipe_name_text)).setText(getArguments().getString("recipeName"));
        ((ImageView) root.findViewById(R.id.recipe_logo_image)).setImageResource(getArguments().getInt("recipeResId"));

        root.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onContinue();
            }
            dismiss();
        });
        return root;
    }

    /**
     * The listener lives only in this field and is not stored in the arguments.
     */
    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public static BlueTicketCuistoRecipeFinishedDialog createAndShowDialog(Activity activity, String recipeName, int recipeResId, DialogListener listener) {
        BlueTicketCuistoRecipeFinishedDialog dialog = newInstance(recipeName, recipeResId);
        dialog.show(activity);
        dialog.setDialogListener(listener);
        return dialog;
    }

    public interface DialogListener {
        void onContinue();
    }
}
