/*
 * Sends requests to the app's own backend under BASE_URL using the Android Async Http library. It
 * asks for friends' install feeds, a user's apps, recommendations and the app of the day, and
 * posts the user's installs as JSON. Reads go through the shared asyncClient or a client supplied
 * by the caller, return at once and deliver their results to the given JsonHttpResponseHandler.
 * The two POST methods use syncClient and block until their handler has run. Both clients are
 * static and shared by every caller.
 */
package com.drabeza.android.maisapps.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.drabeza.android.maisapps.beans.CategoriesItems;
import com.drabeza.android.maisapps.helper.beans.GoogleAppFlagedTO;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class IdeiasAppsClientAPI {

    /**
     * Its onRequestFailed override returns null for every failed synchronous request.
     */
    private static SyncHttpClient syncClient;

    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    static {
        // 30 * 1000 ms sets a 30-second timeout that applies to every request made through
        // asyncClient.
        asyncClient.setTimeout(30 * 1000);
    }

    /**
     * This field is public and can be changed. Every URL in this class is built from it at call
     * time, so a new value affects only the calls made after the change.
     */
    public static String BASE_URL = "https://backend.example/api";

    static {
        syncClient = new SyncHttpClient() {
            @Override
            public String onRequestFailed(Throwable error, String content) {
                return null;
            }
        };
    }

    // ===================== METHODS =========================

    public static void getCategoriesNames(AsyncHttpClient client,
            JsonHttpResponseHandler responseHandler) {
        // Uses the caller's client rather than asyncClient, so the timeout and other settings come
        // from the caller.
        StringBuilder sb = new StringBuilder(BASE_URL);
        sb.append("/applications/categoryNames");
        client.get(sb.toString(), responseHandler);
    }

    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        asyncClient.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        asyncClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * The relative URL is appended with no separator, so relativeUrl must start with '/'; for
     * example "/x" gives BASE_URL + "/x".
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static void getFriendsFeed(List<String> fbIds, Integer limit,
            JsonHttpResponseHandler responseHandler) {
        RequestParams rp = new RequestParams();
        // fbIds must not be null. It is copied into a new ArrayList so that RequestParams sends it
        // as a list parameter, and limit is sent as text only when it is non-null.
        rp.put("fbIds", new ArrayList<String>(fbIds));

        if (limit != null) {
            rp.put("limit", limit.toString());
        }

        Logger.d(">>>>><<<<<", "URL = " + BASE_URL + "/install/friends");
        asyncClient.get(BASE_URL + "/install/friends", rp, responseHandler);

    }

    public static void getAppsFromUser(String fbId, JsonHttpResponseHandler responseHandler) {
        Logger.d(">>>>><<<<<", "URL = " + BASE_URL + "/install/user/");
        // fbId becomes the last segment of the path.
        asyncClient.get(BASE_URL + "/install/user/" + fbId, null, responseHandler);
    }

    public static void postInstalledFriends(Map<String, String> user, List<GoogleAppTO> apps, List<String> fbIds, JsonHttpResponseHandler responseHandler) {

        try {
            // Builds a single JSON object with the keys user, apps and friends, then posts it as
            // application/json and blocks until responseHandler has run.
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("user", user);
            postData.put("apps", apps);
            postData.put("friends", fbIds);

            Gson gson = new Gson();
            String json = gson.toJson(postData);

            // The UTF-8 charset name is why the checked UnsupportedEncodingException is caught. If
            // it is ever thrown, nothing is sent and the handler is never called.
            StringEntity stringEntity = new StringEntity(json, "UTF-8");

            syncClient.post(
                    null,
                    BASE_URL + "/install/notify",
                    stringEntity,
                    "application/json",
                    responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void postAllMyApps(Map<String, String> user, List<GoogleAppFlagedTO> apps, JsonHttpResponseHandler responseHandler) {

        try {
            // Same JSON post as postInstalledFriends, with the keys user and apps only, sent to
            // /install/myapps.
            Map<String, Object> postData = new HashMap<String, Object>();
            postData.put("user", user);
            postData.put("apps", apps);

            Gson gson = new Gson();
            String json = gson.toJson(postData);

            StringEntity stringEntity = new StringEntity(json, "UTF-8");

            syncClient.post(
                    null,
                    BASE_URL + "/install/myapps",
                    stringEntity,
                    "application/json",
                    responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void getAppsFromUser(List<String> listFbId, JsonHttpResponseHandler responseHandler) {

        // Joins the ids with commas into one path segment; for example ["1","2"] gives
        // /install/user/1,2. An empty list leaves the path ending in /install/user/ with no id.
        String idForSpliting = "";

        for (String fbId : listFbId) {
            idForSpliting = idForSpliting + fbId + ",";
        }

        // Removes the trailing comma left by the loop. The length check prevents substring(0, -1)
        // when the list is empty.
        if (idForSpliting.length() > 0) {
            idForSpliting = idForSpliting.substring(0, idForSpliting.length() - 1);
        }

        Logger.d(">>>>><<<<<", "URL = " + BASE_URL + "/install/user");
        asyncClient.get(BASE_URL + "/install/user/" + idForSpliting, null, responseHandler);
    }

    public static void askAppOfDay(String fbToken, JsonHttpResponseHandler responseHandler) {

        RequestParams rp = new RequestParams();
        // fbToken is sent as the token query parameter.
        rp.put("token", fbToken);

        Logger.d(">>>>><<<<<", "URL = " + BASE_URL + "/recommend/appNotification");
        asyncClient.get(BASE_URL + "/recommend/appNotification", rp, responseHandler);

    }

    public static void getProfileApplications(AsyncHttpClient client,
            List<CategoriesItems> selectedCategoriesIDHash, List<String> selectedDemographicInterestsHash,
            String testToken, JsonHttpResponseHandler responseHandler) {

        // Each filter is added only when it has content. Interests and categories are joined with
        // commas, with categories using each item's toString, and testToken is sent only when it
        // contains non-blank text. The request goes through the caller's client.
        RequestParams rp = new RequestParams();

        if (selectedDemographicInterestsHash != null && !selectedDemographicInterestsHash.isEmpty()) {
            String interests = TextUtils.join(",", selectedDemographicInterestsHash);
            rp.put("profiles", interests);
        }

        if (selectedCategoriesIDHash != null && !selectedCategoriesIDHash.isEmpty()) {
            String categories = TextUtils.join(",", selectedCategoriesIDHash);
            rp.put("categories", categories);
        }

        if (testToken != null && !testToken.trim().isEmpty()) {
            rp.put("testToken", testToken);
        }

        Logger.d(">>>>><<<<<", "URL = " + BASE_URL + "/recommend/store");
        client.get(BASE_URL + "/recommend/store/international", rp, responseHandler);
    }
}
