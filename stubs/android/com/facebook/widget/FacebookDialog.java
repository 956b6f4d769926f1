// Stand-in for Facebook SDK 3's FacebookDialog, which no registry serves: the native share dialog
// needs the Facebook app, which no machine here has, so it can never be presented.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FacebookDialog {
    public enum ShareDialogFeature { SHARE_DIALOG }

    public static class PendingCall {}

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) { return false; }

    public PendingCall present() { return new PendingCall(); }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {}

        public ShareDialogBuilder setName(String name) { return this; }
        public ShareDialogBuilder setCaption(String caption) { return this; }
        public ShareDialogBuilder setDescription(String description) { return this; }
        public ShareDialogBuilder setPicture(String picture) { return this; }
        public FacebookDialog build() { return new FacebookDialog(); }
    }
}
