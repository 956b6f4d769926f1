// Stand-in for Facebook SDK 3's WebDialog, which no registry serves: there is no Facebook sign-in,
// so showing the feed dialog reports it cancelled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    private WebDialog(OnCompleteListener listener) { this.listener = listener; }

    public void show() {
        if (listener != null) listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Facebook is not available"));
    }

    public static class FeedDialogBuilder {
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {}

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) { this.listener = listener; return this; }
        public WebDialog build() { return new WebDialog(listener); }
    }
}
