/*
 * Passes the package named in a broadcast's data URI to RemovedAppsPushService.
 */
package com.drabeza.android.maisapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.android.maisapps.services.RemovedAppsPushService;

public class RemovingAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent service = new Intent(context, RemovedAppsPushService.class);
        // For "package:com.example.app" the "removedApp" extra is "com.example.app".
        service.putExtra("removedApp", intent.getData().getSchemeSpecificPart().toString());
        context.startService(service);

    }
}
