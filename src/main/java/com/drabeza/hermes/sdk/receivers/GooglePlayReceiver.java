/*
 * Picks the campaign out of the Play install referrer and saves it for the install request. It
 * acts only on the INSTALL_REFERRER action when a referrer extra is present, and writes only when
 * that referrer holds a utm_campaign.
 */
package com.drabeza.hermes.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabeza.hermes.sdk.impl.util.Config;

/**
 * Google Play's INSTALL_REFERRER broadcast: the referrer's utm_campaign is kept in
 * SharedPreferences "mypref", and init sends it with the install request.
 */
public class GooglePlayReceiver extends BroadcastReceiver {

    public static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (INSTALL_REFERRER.equals(intent.getAction()) && referrer != null) {
            // The referrer is a query string, e.g. "utm_source=x&utm_campaign=spring".
            String campaign = Uri.parse("?" + referrer).getQueryParameter("utm_campaign");
            // A referrer without utm_campaign leaves any campaign saved earlier untouched.
            if (campaign != null) {
                context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE).edit()
                        .putString(Config.SHARED_PREFERENCES_UTM_CAMPAIGN, campaign).commit();
            }
        }
    }
}
