/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the active session's state changes to the screen's callback.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        onResume();
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * This does nothing here, unlike the SDK's helper, which passes the result on to the active
     * session's onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
