// Stand-in for Facebook SDK 3's Session, which no registry serves (Facebook sign-in is a host
// service): a session is never opened; opening one fails with CLOSED_LOGIN_FAILED, reported to the
// callback on the main looper. Nothing is ever cached.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() { return activeSession; }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session();
        activeSession = session;
        session.state = SessionState.CLOSED_LOGIN_FAILED;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    callback.call(session, session.state, new FacebookException("Facebook sign-in is not available"));
                }
            });
        }
        return session;
    }

    public static Session openActiveSessionFromCache(Context context) { return null; }

    public SessionState getState() { return state; }
    public boolean isOpened() { return state.isOpened(); }
    public boolean isClosed() { return state.isClosed(); }

    public void closeAndClearTokenInformation() { state = SessionState.CLOSED; }
}
