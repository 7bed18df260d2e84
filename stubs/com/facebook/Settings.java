/*
 * Part of the Facebook SDK 3.x stand-in (sign-in service, not rebuilt): see LocalGraph.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class Settings {

    /**
     * Install reporting for ads is not rebuilt: it is only logged.
     */
    public static void publishInstallAsync(Context context, String applicationId) {
        Log.i("Facebook", "publishInstall " + applicationId);
    }
}
