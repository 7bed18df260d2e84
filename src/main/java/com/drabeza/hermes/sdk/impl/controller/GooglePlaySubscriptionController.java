package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;

import java.util.Date;

/**
 * Google Play billing is not rebuilt here: subscriptions always read as expired.
 */
public class GooglePlaySubscriptionController {

    /**
     * Keeps nothing: no subscription is ever paid.
     */
    public static void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) {
    }
}
