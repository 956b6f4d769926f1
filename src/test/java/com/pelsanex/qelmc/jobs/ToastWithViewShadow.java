package com.pelsanex.qelmc.jobs;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test-side Toast shadow: makeText gives the toast the view a device gives (the platform's
 * transient_notification layout with its message text), which Robolectric's own shadow leaves out.
 */
@Implements(Toast.class)
public class ToastWithViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"))).setText(text);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
