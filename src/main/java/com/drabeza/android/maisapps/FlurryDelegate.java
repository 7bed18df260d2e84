/*
 * Wraps the FlurryAgent analytics calls so that the rest of the app never configures the agent
 * itself. onStartSession sets up logging, location reporting, crash capture and the version label,
 * and only then opens the session. onEndSession closes it. logEvent sends an event with a
 * parameter map built fresh on each call.
 */
package com.drabeza.android.maisapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.maisapps.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

public class FlurryDelegate {

    public static void onStartSession(Context context) {
        // A single flag drives both logging and location reporting, so the two are always on or
        // off together.
        boolean isProduction = AndroidUtil.isProductionEnvironment();

        //configure flurry
        FlurryAgent.setLogEnabled(isProduction);
        FlurryAgent.setReportLocation(isProduction);
        // Uncaught exceptions are always left to other handlers, whatever the environment.
        FlurryAgent.setCaptureUncaughtExceptions(false);

        //flurry will report session from app versions
        String version = "UNKNOWN";
        // If the package lookup fails, the version stays "UNKNOWN" and the session still starts.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
			Log.e("FlurryDelegate", "NameNotFoundException", e);
        } 
		
		// The version name is set before the session opens so that it is attached to that session.
		FlurryAgent.setVersionName(version);
        FlurryAgent.onStartSession(context, context.getString(R.string.FLURRY_API_KEY));
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logEvent(String eventID) {
        // A null map means only the default parameters are sent, which for now is an empty map.
        logEvent(eventID, null);
    }

    public static void logEvent(String eventID, Map<String, String> eventParameters) {
        // Parameters are copied into a fresh map, so the caller's map is never changed and later
        // calls start clean.
        Map<String, String> parameters = getDefaultParametersMap();
        if (eventParameters != null) {
            parameters.putAll(eventParameters);
        }
        FlurryAgent.logEvent(eventID, parameters);
    }
	
    private static Map<String, String> getDefaultParametersMap() {
        return new HashMap<String, String>();
    }
}
