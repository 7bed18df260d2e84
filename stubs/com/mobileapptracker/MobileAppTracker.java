/*
 * Stand-in for the MobileAppTracker (HasOffers) install tracker, which is not rebuilt here: it
 * only logs what it is given.
 */
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

    private static final String TAG = "MobileAppTracker";

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "advertiser " + advertiserId);
    }

    public void setAllowDuplicates(boolean allow) {
        Log.d(TAG, "setAllowDuplicates " + allow);
    }

    public void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public void trackInstall() {
        Log.i(TAG, "trackInstall");
    }

    public void trackUpdate() {
        Log.i(TAG, "trackUpdate");
    }

    public void setEventReferrer(String referrer) {
        Log.d(TAG, "setEventReferrer " + referrer);
    }

    public void trackAction(String action) {
        Log.i(TAG, "trackAction " + action);
    }
}
