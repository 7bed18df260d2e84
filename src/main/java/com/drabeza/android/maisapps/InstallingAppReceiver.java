/*
 * Passes the package named in a broadcast's data URI to InstalledAppsFromAppPushService, which
 * runs as a started service.
 */
package com.drabeza.android.maisapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.android.maisapps.services.InstalledAppsFromAppPushService;

public class InstallingAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent reportServiceIntent = new Intent(context, InstalledAppsFromAppPushService.class);
        // The scheme-specific part of a URI such as "package:com.example.app" is
        // "com.example.app", and it goes in the "installedApp" extra.
        reportServiceIntent.putExtra("installedApp", intent.getData().getSchemeSpecificPart().toString());
        context.startService(reportServiceIntent);

    }
}
