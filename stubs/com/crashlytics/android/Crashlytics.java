/*
 * Stand-in for the Crashlytics crash reporter, which is not rebuilt here: it only logs its start.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        // Installs no uncaught-exception handler, unlike Crashlytics.
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
