/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A session signs in at once, with no login screen, as the account of the local graph. Signing in
 * is remembered until the token is cleared, so a later open without the login UI finds it.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }

        /**
         * The request code is ignored here, unlike the SDK, where it is the code that the
         * permissions screen's result comes back with.
         */
        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private static final String PREFERENCES = "facebook-session";
    private static final String SIGNED_IN = "signedIn";

    private static Session activeSession;

    private final SharedPreferences preferences;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions;
    private SessionState state;

    private Session(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        permissions = LocalGraph.permissions();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Without the login UI a session opens only when the account signed in before.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity.getApplicationContext());
        if (!allowLoginUI && !session.preferences.getBoolean(SIGNED_IN, false)) {
            return null;
        }
        activeSession = session;
        session.preferences.edit().putBoolean(SIGNED_IN, true).commit();
        session.addCallback(callback);
        session.setState(SessionState.OPENED);
        return session;
    }

    /**
     * Package-private here, but public in the SDK.
     */
    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        state = newState;
        // The callbacks run at once, inside the call that changes the state, unlike the SDK, which
        // posts them to the session's handler.
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void closeAndClearTokenInformation() {
        preferences.edit().remove(SIGNED_IN).commit();
        setState(SessionState.CLOSED);
    }

    /**
     * There is no login screen whose result could come back.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The account grants what is asked at once, as it signs in at once.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }
}
