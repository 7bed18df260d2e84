/*
 * Wraps the Facebook SDK's active Session to send app invites through a requests web dialog, read
 * the signed-in user, look up profiles and friend lists with FQL queries on the /fql Graph path,
 * publish an Open Graph install action, and show an alert for a request error. Every method that
 * talks to Facebook first checks Session.getActiveSession() for an open session, and when there is
 * none it reports failure through its callback with a null result and a null Response. The query
 * methods build a Request, read the 'data' JSON array of the reply, convert it with Gson and hand
 * the outcome to a FacebookCallback. Their async flag picks between executeAsync and
 * executeAndWait. No state is kept between calls apart from the constant permission list and the
 * mobile site URI.
 */
package com.drabeza.android.maisapps.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers and caches nothing, so every call reads the current active session
 * again.
 */
public class FacebookClientAPI {

    private static final String TAG = "IDEIASAPPS FacebookClientAPI";

    /**
     * Permissions the session must already hold before openGraphInstallAction posts. The check
     * uses containsAll, so any extra permissions the user granted do no harm.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Opened when the user taps OK on an AUTHENTICATION_RETRY error dialog in handleError.
     */
    private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");

    /**
     * Single completion hook for the query methods. success tells whether a result was produced.
     * response is null whenever no Graph request was made: with no open session, in the
     * dialog-based sendAppRequest, and when a permission is missing.
     */
    public static interface FacebookCallback<T> {
        public void onComplete(boolean success, T result, Response response);
    }

    /**
     * Variant used by getFriendsWithAppInfo. In this class its list argument is passed as null on
     * every path.
     */
    public static interface FacebookCallbackWithApps<T> {
        public void onCompleteWithApps(boolean success, T result, Response response,
                List<GoogleAppTO> list);
    }

    /**
     * Shows the Facebook requests dialog, limited to friends who do not use the app, and reports
     * back through callback once the dialog closes. When tos is non-empty it is joined with commas
     * into the 'to' field so the dialog opens pre-addressed; for example ["11","22"] becomes
     * "11,22". callback must not be null, and it always receives a null Response because no Graph
     * request is made here.
     */
    public static void sendAppRequest(List<String> tos, Context context,
            final FacebookCallback<Bundle> callback) {
        Session session = Session.getActiveSession();

        if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            params.putString("message", "Learn how to make your Android apps social");
            params.putString("title", "Convide amigos");
            params.putString("filters", "app_non_users");

            if (tos != null && !tos.isEmpty()) {
                String to = TextUtils.join(",", tos);
                params.putString("to", to);
            }

            // The listener runs when the user finishes with the dialog, so the callback fires on
            // dialog completion rather than before this method returns.
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context, session,
                    params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {

                    // A dialog closed without sending comes back with no 'request' id. That case
                    // counts as failure even when error is null. The values Bundle is still passed
                    // on, so the caller can inspect what the dialog returned.
                    if (error != null || values.getString("request") == null) {
                        callback.onComplete(false, values, null);
                    } else {
                        callback.onComplete(true, values, null);
                    }
                }

            }).build();
            requestsDialog.show();
        } else {
            callback.onComplete(false, null, null);
        }
    }

    /**
     * Fetches the signed-in user with a /me request and copies the id, name, first name and last
     * name into a map under the keys uid, name, first_name and last_name. With async false the
     * request blocks the calling thread, and the callback has already run by the time this method
     * returns.
     */
    public static void getSelf(final FacebookCallback<Map<String, String>> callback, boolean async) {

        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            // A fresh map is made for each call and filled inside the Graph callback, so results
            // from calls running at the same time never mix.
            final Map<String, String> result = new HashMap<String, String>();
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                // Callback
                @Override
                public void onCompleted(GraphUser user, Response response) {

                    // A null user means the request produced no user and is reported as failure.
                    // callback may be null while a session is open, but the no-session branch
                    // below calls it unconditionally.
                    if (user != null) {
                        result.put("uid", user.getId());
                        result.put("name", user.getName());
                        result.put("first_name", user.getFirstName());
                        result.put("last_name", user.getLastName());
                        if (callback != null) {
                            callback.onComplete(true, result, response);
                        }
                    } else if (callback != null) {
                        callback.onComplete(false, null, response);
                    }
                }
            });
            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } else {
            callback.onComplete(false, null, null);
        }
    }

    /**
     * Looks up one user's uid, first_name and last_name with an FQL query and maps the first row
     * of 'data' onto Profile with Gson. fbId goes unquoted into the WHERE clause, so it is
     * expected to be a numeric uid string. The request always runs asynchronously.
     */
    public static void getProfile(String fbId, final FacebookCallback<Profile> callback) {
        Session session = Session.getActiveSession();

        if (session != null && session.isOpened()) {
            StringBuilder fql = new StringBuilder();
            fql.append("SELECT uid, first_name, last_name FROM user");
            fql.append(" WHERE uid = ").append(fbId);

            Bundle params = new Bundle();
            params.putString("q", fql.toString());

            Request request = new Request(session, "/fql", params, HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            if (response.getError() != null
                                    && callback != null) {
                                Logger.e(TAG, "getProfile ERROR: " + response.toString());
                                callback.onComplete(false, null, response);
                            } else {
                                try {

                                    JSONArray data = (JSONArray) response.getGraphObject()
                                            .getProperty("data");
                                    // An empty 'data' array, for example when no such user exists,
                                    // makes getJSONObject(0) throw. The catch below turns that
                                    // into a failed callback, and a missing graph object fails the
                                    // same way.
                                    JSONObject o = data.getJSONObject(0);

                                    Gson gson = new Gson();
                                    Profile profile = gson.fromJson(o.toString(), Profile.class);

                                    callback.onComplete(true, profile, response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onComplete(false, null, response);
                                }
                            }
                        }

                    });
            request.executeAsync();
        } else if (callback != null) {
            callback.onComplete(false, null, null);
        }
    }

    /**
     * Lists up to 25 friends of the signed-in user who also use the app. Each row becomes a map
     * keyed by the selected column names. Because Gson is given the raw List type, the rows come
     * back as generic maps and any JSON numbers in them become Double.
     */
    public static void getFriendsInApp(boolean async, final FacebookCallback<List<Map<String, Object>>> callback) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {

            StringBuilder fql = new StringBuilder();
            fql.append("SELECT uid, first_name, last_name, name, pic_square, is_app_user FROM user");
            fql.append(" WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
            // 'AND is_app_user' keeps only rows whose flag is true. LIMIT 25 caps the list however
            // many friends there are.
            fql.append("   AND is_app_user");
            fql.append(" LIMIT 25");

            Bundle params = new Bundle();
            params.putString("q", fql.toString());

            Request request = new Request(session, "/fql", params, HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            if (response.getError() != null) {
                                Logger.e(TAG, "getFriendsInApp ERROR: " + response.toString());
                                callback.onComplete(false, null, response);
                            } else {
                                try {
                                    JSONArray data = (JSONArray) response.getGraphObject()
                                            .getProperty("data");
                                    Gson gson = new Gson();
                                    List<Map<String, Object>> friends = gson.fromJson(
                                            data.toString(), List.class);
                                    callback.onComplete(true, friends, response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onComplete(false, null, response);
                                }
                            }
                        }
                    });

            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } else {
            callback.onComplete(false, null, null);
        }
    }

    /**
     * Runs the same query as the overload above, but for the friends of fbId instead of me(); fbId
     * goes unquoted into the subquery. Before converting, it logs each row's uid, name and
     * pic_square. getString throws if any row lacks one of these, which fails the whole call.
     */
    public static void getFriendsInApp(String fbId, boolean async, final FacebookCallback<List<Map<String, Object>>> callback) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {

            StringBuilder fql = new StringBuilder();
            fql.append("SELECT uid, first_name, last_name, name, pic_square, is_app_user FROM user");
            fql.append(" WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = ").append(fbId);
            // The ')' closes the friend subquery opened by the previous append, before the
            // is_app_user filter is applied.
            fql.append(")  AND is_app_user");
            fql.append(" LIMIT 25");

            Bundle params = new Bundle();
            params.putString("q", fql.toString());

            Request request = new Request(session, "/fql", params, HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            if (response.getError() != null) {
                                Logger.e(TAG, "getFriendsInApp ERROR: " + response.toString());
                                callback.onComplete(false, null, response);
                            } else {
                                try {
                                    GraphObject graphObject = response.getGraphObject();
                                    // Reads 'data' from the raw inner JSONObject. getJSONArray
                                    // throws when the key is missing, and the catch then reports
                                    // failure.
                                    JSONObject jsonObject = graphObject.getInnerJSONObject();

                                    Logger.e("data", jsonObject.toString(0));

                                    JSONArray data = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject friend = data.getJSONObject(i);

                                        Logger.e("uid", friend.getString("uid"));
                                        Logger.e("name", friend.getString("name"));
                                        Logger.e("pic_square", friend.getString("pic_square"));
                                    }

                                    Gson gson = new Gson();
                                    List<Map<String, Object>> friends = gson.fromJson(
                                            data.toString(), List.class);
                                    callback.onComplete(true, friends, response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onComplete(false, null, response);
                                }
                            }
                        }
                    });

            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } else {
            callback.onComplete(false, null, null);
        }
    }

    /**
     * Picks up to 5 friends who do not use the app. Because of ORDER BY rand(), repeated calls can
     * return a different set each time.
     */
    public static void getFriendsNotInApp(boolean async,
            final FacebookCallback<List<Map<String, Object>>> callback) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            StringBuilder fql = new StringBuilder();
            fql.append("SELECT uid, first_name, last_name, name, pic_square, is_app_user FROM user");
            fql.append(" WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
            // is_app_user = 0 is the opposite of the filter used by getFriendsInApp.
            fql.append(" AND is_app_user = 0");
            fql.append(" ORDER BY rand()");
            fql.append(" LIMIT 5");

            Bundle params = new Bundle();
            params.putString("q", fql.toString());

            Request request = new Request(session, "/fql", params, HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            if (response.getError() != null) {
                                Logger.e(TAG, "getFriendsNotInApp ERROR: " + response.toString());
                                callback.onComplete(false, null, response);
                            } else {
                                try {
                                    JSONArray data = (JSONArray) response.getGraphObject()
                                            .getProperty("data");
                                    Gson gson = new Gson();
                                    List<Map<String, Object>> friends = gson.fromJson(
                                            data.toString(), List.class);

                                    callback.onComplete(true, friends, response);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onComplete(false, null, response);
                                }
                            }
                        }
                    });

            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } else {
            callback.onComplete(false, null, null);
        }
    }

    /**
     * Runs the same friend query as getFriendsInApp but without the is_app_user column, and
     * reports through FacebookCallbackWithApps. The app list argument is null on every path.
     */
    public static void getFriendsWithAppInfo(boolean async,
            final FacebookCallbackWithApps<List<Map<String, Object>>> facebookCallback) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {

            StringBuilder fql = new StringBuilder();
            fql.append("SELECT uid, first_name, last_name, name, pic_square FROM user");
            fql.append(" WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
            fql.append("   AND is_app_user");
            fql.append(" LIMIT 25");

            Bundle params = new Bundle();
            params.putString("q", fql.toString());

            Request request = new Request(session, "/fql", params, HttpMethod.GET,
                    new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {

                            if (response.getError() != null) {
                                Logger.e(TAG, "getFriendsInApp ERROR: " + response.toString());
                                facebookCallback.onCompleteWithApps(false, null, response, null);
                            } else {
                                try {
                                    JSONArray data = (JSONArray) response.getGraphObject()
                                            .getProperty("data");
                                    Gson gson = new Gson();
                                    List<Map<String, Object>> friends = gson.fromJson(
                                            data.toString(), List.class);

                                    facebookCallback.onCompleteWithApps(true, friends, response,
                                            null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    facebookCallback.onCompleteWithApps(false, null, response, null);
                                }
                            }
                        }
                    });

            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } else {
            facebookCallback.onCompleteWithApps(false, null, null, null);
        }
    }

    /**
     * Publishes the 'install' Open Graph action for the user and blocks until the Graph POST
     * finishes. It returns true only when that request had no error. The callback, if given, also
     * receives the outcome, including on the no-session and missing-permission paths, where
     * nothing is sent and the method returns false.
     */
    public static boolean openGraphInstallAction(String ogTitle, String ogImage, String ogUrl,
            final FacebookCallback<Void> callback) {

        boolean success = false;

        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {

            if (callback != null) {
                callback.onComplete(false, null, null);
            }

        } else {
            List<String> permissions = session.getPermissions();
            // Posts only when every entry of PERMISSIONS is already granted. This method never
            // requests a missing permission; it just reports failure.
            if (permissions.containsAll(PERMISSIONS)) {

                // RequestParams renders the three values as a key=value query string, such as
                // ogTitle=X&ogImage=Y&ogUrl=Z (the order is not guaranteed). That string becomes
                // the query part of the 'app' object URL sent with the action.
                RequestParams requestParams = new RequestParams();
                requestParams.put("ogTitle", ogTitle);
                requestParams.put("ogImage", ogImage);
                requestParams.put("ogUrl", ogUrl);
                String params = requestParams.toString();

                Bundle postParams = new Bundle();
                postParams.putString("app", "http://og-dev.example/fb/og.jsp?" +
                        params);

                Request request = new Request(session, "me/ideiasapps:install", postParams,
                        HttpMethod.POST, new Request.Callback() {

                            @Override
                            public void onCompleted(Response response) {
                                if (response.getError() != null) {
                                    if (callback != null) {
                                        callback.onComplete(false, null, response);
                                    }

                                } else if (callback != null) {
                                    callback.onComplete(true, null, response);
                                }
                            }
                        });

                // The return value comes from the Response returned here and does not depend on
                // whether a callback was given.
                success = request.executeAndWait().getError() == null;
            } else if (callback != null) {
                callback.onComplete(false, null, null);
            }
        }

        return success;
    }

    /**
     * Turns a request error into an alert with a single OK button. For some error categories, the
     * button's listener carries a follow-up action. A null error means no response reached the
     * app, and it is shown with a generic message. context must be able to show a dialog and, in
     * the retry case, start an activity.
     */
    public static void handleError(final Context context, FacebookRequestError error) {
        DialogInterface.OnClickListener listener = null;
        String dialogBody = null;

        if (error == null) {
            dialogBody = "No response from server.";
        } else {
            switch (error.getCategory()) {
                case AUTHENTICATION_RETRY:
                    // tell the user what happened and offer to open the mobile Facebook site
                    String userAction = (error.shouldNotifyUser()) ? ""
                            : context.getString(error.getUserActionMessageId());
                    // %1$s puts userAction at the end of the sentence, so an empty value leaves
                    // only the first sentence and a trailing space.
                    dialogBody = String
                            .format("An error occurred that requires your attention. %1$s",
                                    userAction);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // ACTION_VIEW on the mobile site URI opens it in whatever app handles
                            // web links.
                            Intent intent = new Intent(Intent.ACTION_VIEW, M_FACEBOOK_URL);
                            context.startActivity(intent);
                        }
                    };
                    break;

                case AUTHENTICATION_REOPEN_SESSION:
                    // close the session so the user has to log in again
                    dialogBody = "An error occurred, please re-login.";
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Session session = Session.getActiveSession();
                            // Closing the session and clearing its token forces a new login. This
                            // is skipped when there is no session or it is already closed, so
                            // tapping OK again does nothing more.
                            if (session != null && !session.isClosed()) {
                                session.closeAndClearTokenInformation();
                            }
                        }
                    };
                    break;

                case PERMISSION:
                    dialogBody = "Please allow us to post on your behalf.";
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    };
                    break;

                case SERVER:
                case THROTTLING:
                    // this is usually temporary, ask the user to try again
                    dialogBody = "The server is busy, please retry later.";
                    break;

                case BAD_REQUEST:
                    // this is likely a coding error, ask the user to contact the developer
                    dialogBody = String
                            .format("An error occurred, please contact the developer "
                                    + "with the following message: %1$s", error.getErrorMessage());
                    break;

                case CLIENT:
                default:
                    // an unknown issue occurred, ask the user to contact the developer
                    dialogBody = String
                            .format(
                                    "An unknown error occurred, please contact the developer with the following message: %1$s",
                                    error.getErrorMessage());
                    break;
            }
        }

        // listener stays null for SERVER, THROTTLING, BAD_REQUEST, CLIENT, unknown categories and
        // the null-error case, so in those cases OK only dismisses the dialog.
        new AlertDialog.Builder(context).setPositiveButton("OK", listener)
                .setTitle("Error").setMessage(dialogBody).show();
    }

}
