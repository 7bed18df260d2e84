/*
 * Hands each received broadcast on to two SDK receivers in turn, first Tracker and then
 * GooglePlayReceiver.
 */
package com.drabeza.android.maisapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mobileapptracker.Tracker;
import com.drabeza.hermes.sdk.receivers.GooglePlayReceiver;

public class HasOffersReceiver extends BroadcastReceiver {
    private static final String TAG = "IDEIASAPPS HasOffersReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "HasOffers: OnReceive");
        // Each broadcast gets new receiver instances, so no state is kept between broadcasts.
        Tracker tracker = new Tracker();
        tracker.onReceive(context, intent);

        GooglePlayReceiver hermesReceiver = new GooglePlayReceiver();
        hermesReceiver.onReceive(context, intent);
    }
}
