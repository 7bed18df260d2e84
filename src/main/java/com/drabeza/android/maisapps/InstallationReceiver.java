/*
 * Starts InstallationPublisherService for every broadcast this receiver gets, whatever its action.
 * The broadcast's intent is logged but not passed to the service.
 */
package com.drabeza.android.maisapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabeza.android.maisapps.services.InstallationPublisherService;

public class InstallationReceiver extends BroadcastReceiver {
    private static final String TAG = "IDEIASAPPS InstallationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent);

        context.startService(new Intent(context, InstallationPublisherService.class));
    }
}
