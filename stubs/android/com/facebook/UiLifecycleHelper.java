// Stand-in for Facebook SDK 3's UiLifecycleHelper, which no registry serves: with no Facebook app
// there is nothing to track, so the lifecycle calls do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {}
    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {}
}
