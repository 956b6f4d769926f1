// Stand-in for Play services' ConnectionResult, which no registry here serves: a failed connection
// with no resolution (there is no Play services app to resolve anything).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() { return false; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No Play services app to resolve the connection");
    }
}
