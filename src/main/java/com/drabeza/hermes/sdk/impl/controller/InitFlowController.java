/*
 * Sends one install registration to the Hermes server and records the outcome on the device. The
 * request body is built from the UserContext's app id and the given campaign and Facebook id, then
 * posted through RequestURL. The server's user_id is stored together with the install flag in a
 * single editor commit.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitFlowController {

    /**
     * Registers the install with the server (POST Config.URL_HERMES_INSTALL). On success the
     * answer's user_id is kept, with the install flag, in SharedPreferences "mypref"; on failure
     * nothing is kept. The fallback scenario and the listener carry nothing used here.
     */
    public void installRequest(Context context, UserContext userContext, String campaign, String facebookId,
            ScenarioV2 fallbackScenario, InstallEventListener listener) {
        // A LinkedHashMap keeps insertion order, so the JSON lists appId, campaign and facebookId
        // in that order.
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("appId", userContext.getAppId());
        body.put("campaign", campaign);
        body.put("facebookId", facebookId);

        try {
            String jsonResponse = RequestURL.doHttpPost(Config.URL_HERMES_INSTALL, new Gson().toJson(body),
                    "application/json; charset=utf-8");
            // getString throws when user_id is absent or the answer is not a JSON object, and the
            // catch is reached before anything is written.
            String userId = new JSONObject(jsonResponse).getString("user_id");
            context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE).edit()
                    .putBoolean(Config.SHARED_PREFERENCES_INSTALL, true)
                    .putString(Config.SHARED_PREFERENCES_USER_ID, userId).commit();
        } catch (Exception e) {
            Log.e(Config.HERMES_TAG, "Install request failed: " + e.getMessage());
        }
    }
}
