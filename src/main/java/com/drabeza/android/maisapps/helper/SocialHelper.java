/*
 * Keeps a cached feed of friends' app activity in the local JSON file "socialList.txt", and chains
 * the Facebook and IdeiasApps client calls that fetch that feed or publish the user's apps. The
 * three feed methods that read or write the file are synchronized on the class, so
 * appendSocialFeed's load-merge-save sequence cannot interleave with another load or save made
 * through them. getFriendsFeed turns a Facebook friends lookup into a back-end feed request and
 * replaces the cached file with the result. The posting methods first fetch the user's own
 * Facebook data and then send app lists to the back end. Every network result arrives later
 * through a handler, never as a return value.
 */
package com.drabeza.android.maisapps.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.drabeza.android.maisapps.api.FacebookClientAPI;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.helper.beans.GoogleAppFlagedTO;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.services.InstallationPublisherService;
import com.drabeza.android.maisapps.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialHelper {
    private final static String TAG = "IDEIASAPPS SocialHelper";

    /**
     * Reports the outcome of an asynchronous request; the methods here pass false with a null
     * result on HTTP or JSON failure.
     */
    public interface SocialHelperCallback<T> {
        public void onComplete(boolean success, T result);
    }

    /**
     * Returns null when FileHelper.load gives null. Otherwise it returns the parsed list, with no
     * limit when max is null. With 15 saved entries and max 10, entries 0 to 9 are returned.
     */
    public static synchronized List<SocialEntry> loadSocialFeed(Integer max, Context context) {
        String json = FileHelper.load("socialList.txt", context);
        List<SocialEntry> items = null;
        if (json != null) {
            Type listType = new TypeToken<ArrayList<SocialEntry>>() {
            }.getType();
            items = new Gson().fromJson(json, listType);
            if (max != null && items.size() > max) {
                // subList returns a view backed by the parsed list, not a separate copy.
                items = items.subList(0, max);
            }
        }
        return items;
    }


    /**
     * Mutates the given entry: it removes from entry's apps every app already listed by an older
     * entry that shares at least one facepile profile with it. Matching relies on the equals
     * methods of Profile and of the app objects, through contains and removeAll. The entry is
     * stored only if some apps remain, and then it goes to the front of the list. Calling
     * loadSocialFeed and saveSocialFeed from here is allowed because the class lock is reentrant.
     */
    public static synchronized void appendSocialFeed(SocialEntry entry, Context context) {
        List<SocialEntry> list = loadSocialFeed(null, context);
        if (list == null) {
            list = new ArrayList<SocialEntry>();
        } else {
            // Drop apps already listed in an earlier entry that shares a profile with the new one
            for (SocialEntry s : list) {
                List<Profile> facepile = s.getFacepile();

                // One shared profile is enough to strip that entry's apps, so the labeled break
                // leaves only the profile loop and moves on to the next saved entry.
                out:
                for (Profile p : facepile) {
                    if (entry.getFacepile().contains(p)) {
                        entry.getApps().removeAll(s.getApps());
                        break out;
                    }
                }

                // Once nothing is left there is no point scanning older entries, and the check
                // below then skips saving.
                if (entry.getApps().isEmpty()) {
                    break;
                }
            }
        }

        if (!entry.getApps().isEmpty()) {
            // Newest entries come first. With 10 saved entries the new one makes 11, and the trim
            // drops the oldest, which is at index 10.
            list.add(0, entry);
            if (list.size() > 10) {
                list = list.subList(0, 10);
            }
            saveSocialFeed(list, context);
        }
    }

    public static synchronized void saveSocialFeed(List<SocialEntry> socialFeed, Context context) {
        String json = new Gson().toJson(socialFeed);
        FileHelper.saveFile(json, "socialList.txt", context);
    }

    /**
     * Starts InstallationPublisherService, copying any extras into the intent so the service
     * receives them.
     */
    public static void triggerInstallationEvent(Context context, Bundle extras) {
        Intent intent = new Intent(context, InstallationPublisherService.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }

    /**
     * Fetches one user's apps from the back end. On success it parses the "data" object's "apps"
     * array into GoogleAppTO objects. In org.json, getJSONObject and getJSONArray throw
     * JSONException when a key is absent, so a missing key reaches the catch and reports failure
     * rather than being caught by the null checks.
     */
    public static void getAppsFromUser(String friendUId, final SocialHelperCallback<List<GoogleAppTO>> callback) {
        IdeiasAppsClientAPI.getAppsFromUser(friendUId, new JsonHttpResponseHandler() {
            @Override
            protected void handleFailureMessage(Throwable e, String s) {
                super.handleFailureMessage(e, s);
                Logger.e(TAG, s);
                if (callback != null) {
                    callback.onComplete(false, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    final JSONObject data = response.getJSONObject("data");
                    if (data != null) {
                        if (data.getJSONArray("apps") != null) {
                            JSONArray jsonArray = data.getJSONArray("apps");
                            Type collectionType = new TypeToken<ArrayList<GoogleAppTO>>() {
                            }.getType();
                            List<GoogleAppTO> app = new Gson().fromJson(jsonArray.toString(),
                                    collectionType);

                            if (callback != null) {
                                callback.onComplete(true, app);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                }
            }
        });

    }

    /**
     * Same flow as the single-user overload, but for a list of ids, and "data.apps" is parsed as
     * an array of arrays of GoogleAppTO.
     */
    public static void getAppsFromUser(List<String> friendsUId, final SocialHelperCallback<List<List<GoogleAppTO>>> callback) {
        IdeiasAppsClientAPI.getAppsFromUser(friendsUId, new JsonHttpResponseHandler() {
            @Override
            protected void handleFailureMessage(Throwable e, String s) {
                super.handleFailureMessage(e, s);
                Logger.e(TAG, s);
                if (callback != null) {
                    callback.onComplete(false, null);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    final JSONObject data = response.getJSONObject("data");
                    if (data != null) {
                        if (data.getJSONArray("apps") != null) {
                            JSONArray jsonArray = data.getJSONArray("apps");
                            Type collectionType = new TypeToken<ArrayList<ArrayList<GoogleAppTO>>>() {
                            }.getType();
                            List<List<GoogleAppTO>> app = new Gson().fromJson(jsonArray.toString(),
                                    collectionType);

                            if (callback != null) {
                                callback.onComplete(true, app);
                            }
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onComplete(false, null);
                    }
                }
            }
        });

    }

    /**
     * Gets the friends who use the app from Facebook and builds a uid-to-Profile map from their
     * names. It then asks the back end for up to quantity feed entries from those uids, overwrites
     * the cached feed with the reply, and runs callback. On a Facebook failure, an HTTP failure or
     * a JSON error, callback is not run.
     */
    public static void getFriendsFeed(final Integer quantity, final Context context, final Runnable callback) {
        FacebookClientAPI.getFriendsInApp(true, new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {
            @Override
            public void onComplete(boolean success, final List<Map<String, Object>> result, Response response) {

                if (success) {
                    final Map<String, Profile> fbIdToProfile = new HashMap<String, Profile>();
                    List<String> uids = new ArrayList<String>();
                    for (Map<String, Object> map : result) {
                        final Number uid = (Number) map.get("uid");
                        // The uid arrives as a Number, possibly a floating type, so it goes
                        // through longValue first. A Double 123.0 becomes "123" rather than
                        // "123.0", which is the form used as the map key below.
                        final String userId = String.valueOf(uid.longValue());
                        uids.add(userId);
                        Profile p = new Profile();
                        p.setFirst_name((String) map.get("first_name"));
                        p.setLast_name((String) map.get("last_name"));
                        p.setName((String) map.get("name"));
                        fbIdToProfile.put(userId, p);
                    }


                    // quantity is passed straight to the back end; the cached feed is not trimmed
                    // here.
                    IdeiasAppsClientAPI.getFriendsFeed(uids, quantity, new JsonHttpResponseHandler() {
                        @Override
                        protected void handleFailureMessage(Throwable e, String s) {
                            super.handleFailureMessage(e, s);
                            Logger.e(TAG, s);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {

                            try {
                                final JSONObject data = response.getJSONObject("data");
                                if (data != null) {
                                    if (data.getJSONArray("feed") != null) {
                                        JSONArray jsonArray = data.getJSONArray("feed");
                                        Type collectionType = new TypeToken<ArrayList<SocialEntry>>() {
                                        }.getType();
                                        List<SocialEntry> feed = new Gson().fromJson(jsonArray.toString(),
                                                collectionType);

                                        // Fill in the friends' names from the Facebook data
                                        for (SocialEntry socialEntryTO : feed) {
                                            final List<Profile> list = socialEntryTO.getFacepile();
                                            for (Profile profileTO : list) {
                                                // The back end returns only uids in each facepile,
                                                // so the names are copied in from the Facebook
                                                // profiles built above, keyed by the same uid
                                                // string.
                                                final Profile profile = fbIdToProfile.get(profileTO.getUid());
                                                profileTO.setFirst_name(profile.getFirst_name());
                                                profileTO.setLast_name(profile.getLast_name());
                                                profileTO.setName(profile.getName());
                                            }
                                        }

                                        // Replaces the whole cached feed rather than merging
                                        // through appendSocialFeed, so entries saved earlier are
                                        // discarded.
                                        saveSocialFeed(feed, context);
                                        if (callback != null) {
                                            callback.run();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }


                    });

                }
            }
        });
    }

    /**
     * Gets the user's own Facebook data, then posts the full app list along with it. Nothing
     * happens if the Facebook lookup fails.
     */
    public static void postAllMyApp(final List<GoogleAppFlagedTO> appsList, final Context context) {
        FacebookClientAPI.getSelf(new FacebookClientAPI.FacebookCallback<Map<String, String>>() {
            @Override
            public void onComplete(boolean success, Map<String, String> result, Response response) {
                if (success) {
                    IdeiasAppsClientAPI.postAllMyApps(result, appsList, new JsonHttpResponseHandler() {

                        @Override
                        protected void handleFailureMessage(Throwable e, String s) {
                            super.handleFailureMessage(e, s);
                            Logger.e(TAG, "postAllMyApps: " + s);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject json) {
                            Logger.i(TAG, "postAllMyApps: onSuccess");

                            // The installed and uninstalled app records are cleared only after the
                            // back end reports success, so a failed post leaves them in place.
                            AppDatabase db = new AppDatabase(context);
                            db.deleteInstalledApps();
                            db.deleteUninstalledApps();

                        }
                    });
                }
            }
        }, false);
    }


    /**
     * Gets the user's own Facebook data, then the friends who use the app, and posts the installed
     * apps together with both to the back end. The Open Graph actions at the end are requested
     * separately from that chain.
     */
    public static void postAppsInstalled(final List<GoogleAppTO> appsList, Context context) {
        FacebookClientAPI.getSelf(new FacebookClientAPI.FacebookCallback<Map<String, String>>() {
            @Override
            public void onComplete(boolean success, Map<String, String> result, Response response) {
                if (success) {
                    Logger.i(TAG, "Got self: " + result.get("name"));

                    // Captured in a final local because the inner callback's result parameter
                    // shadows the outer one and the anonymous handler needs this value.
                    final Map<String, String> self = result;
                    FacebookClientAPI.getFriendsInApp(false, new FacebookClientAPI.FacebookCallback<List<Map<String, Object>>>() {
                        @Override
                        public void onComplete(boolean success, List<Map<String, Object>> result, Response response) {
                            if (success) {
                                Logger.i(TAG, "Got friends: " + result.size());
                                List<String> friendsList = new ArrayList<String>();
                                for (Map<String, Object> map : result) {
                                    // Same Number-to-decimal-string conversion as in
                                    // getFriendsFeed, so the ids sent match the uid format used
                                    // there.
                                    final Number uid = (Number) map.get("uid");
                                    final String userId = String.valueOf(uid.longValue());
                                    friendsList.add(userId);
                                }

                                IdeiasAppsClientAPI.postInstalledFriends(self, appsList, friendsList, new JsonHttpResponseHandler() {
                                    @Override
                                    protected void handleFailureMessage(Throwable e, String s) {
                                        super.handleFailureMessage(e, s);
                                        Logger.e(TAG, s);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, JSONObject json) {
                                        Logger.i(TAG, "posted: onSuccess");
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }, false);

        // Runs right after getSelf is requested, without waiting for it. An install action is
        // published for each app, with its Play Store details URL built from the app id, whether
        // or not the lookups above succeed.
        for (GoogleAppTO googleAppTO : appsList) {
            String url = "https://play.google.com/store/apps/details?id=" + googleAppTO.getId();
            FacebookClientAPI.openGraphInstallAction(googleAppTO.getName(), googleAppTO.getIconUrl(), url, null);
        }
    }
}
