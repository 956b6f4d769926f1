// Stand-in for Play services' ConnectionResult, which no registry here serves: an error code with
// no resolution (there is no Play services app to resolve anything).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

    public int getErrorCode() { return errorCode; }
    public boolean isSuccess() { return errorCode == SUCCESS; }
    public boolean hasResolution() { return false; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
    }

    @Override public String toString() { return "ConnectionResult{errorCode=" + errorCode + "}"; }
}
