/*
 * Reads the application id from the SDK's SharedPreferences once, when constructed, and hands it
 * out unchanged; it is null when nothing was saved under that key.
 */
package com.drabeza.hermes.sdk.impl;

import android.content.Context;

import com.drabeza.hermes.sdk.impl.util.Config;

/**
 * What the install request says about the app: the application id that init saved.
 */
public class UserContext {

    private String appId;

    public UserContext(Context context) {
        appId = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE)
                .getString(Config.SHARED_PREFERENCES_APPLICATION_ID, null);
    }

    public String getAppId() {
        return appId;
    }
}
