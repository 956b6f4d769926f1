/*
 * Base for the app's dialogs: show(Activity) removes any fragment already held under the "dialog"
 * tag and then shows this one without a title under that same tag.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

public class QelmcDialogFragment extends DialogFragment {
    public void show(Activity activity) {
        setStyle(STYLE_NO_TITLE, 0);

        FragmentManager fm = activity.getFragmentManager();
        Fragment previousDialog = fm.findFragmentByTag("dialog");
        if (previousDialog != null)
            fm.beginTransaction().remove(previousDialog).commit();

        show(fm, "dialog");
    }
}
