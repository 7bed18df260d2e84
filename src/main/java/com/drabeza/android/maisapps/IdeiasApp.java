/*
 * Application subclass that holds process-wide state. onCreate sizes an image cache, decodes two
 * placeholder bitmaps into static fields and registers a receiver that keeps a screen-on flag
 * current. Typefaces are loaded on first request and then reused. The class also builds the
 * friends-feed widget's RemoteViews, checks whether the top task is a launcher, and pairs getters
 * and setters over the default SharedPreferences, each with its own fallback value when a key is
 * missing.
 */
package com.drabeza.android.maisapps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.toolbox.ImageLoader;
import com.drabeza.android.maisapps.beans.VitrineCategory;
import com.drabeza.android.maisapps.beans.VitrineContent;
import com.drabeza.android.maisapps.util.BitmapLruCache;
import com.drabeza.android.maisapps.widgets.activities.WidgetFriendsFeedSettingsActivity;
import com.drabeza.android.maisapps.widgets.receivers.WidgetFriendsFeedProvider;
import com.drabeza.android.maisapps.widgets.services.WidgetFriendsFeedService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdeiasApp extends Application {

    /**
     * Values stored under PREFS_PROFILE_VISIBILITY. getProfileVisibility returns the public value
     * when nothing is stored.
     */
    public static final int PREFS_PROFILE_VISIBILITY_PRIVATE = 2;

    public static final int PREFS_PROFILE_VISIBILITY_PUBLIC = 1;

    /**
     * Set in onCreate, so it is null until the application has been created. It is shared by every
     * component in the process.
     */
    public static Bitmap DEFAULT_HIGHLIGHT_BANNER_FRAME;

    public static Bitmap DEFAULT_RECOMMENDED_APP_FRAME;

    private static final String PREFS_CALL_COLDSTART = "callColdstart";

    private static final String PREFS_FIRST_RUN = "PREFS_FIRST_RUN";

    private static final String PREFS_GAMES_CATEGORIES_NAMES = "PREFS_GAMES_CATEGORIES";

    private static final String PREFS_PROFILE_VISIBILITY = "PREFS_PROFILE_VISIBILITY";

    private static final String PREFS_TEST_TOKEN_STRING = "PREFS_TEST_TOKEN_STRING";

    /**
     * Controls only the debug logs in the screen receiver and in currentTaskIsHome.
     */
    private static boolean DEBUG = false;

    private static String TAG = "IdeiasApps";

    /**
     * The cast works only if this class is the application class for the process. Otherwise it
     * throws ClassCastException.
     */
    public static IdeiasApp getInstance(Activity activity) {
        return (IdeiasApp) activity.getApplication();
    }

    public static IdeiasApp getInstance(Service context) {
        return (IdeiasApp) context.getApplication();
    }

    private Typeface fontLight;

    private Typeface fontMedium;

    private Typeface fontThin;

    private BroadcastReceiver screenStateStickyReceiver;

    /**
     * Starts as true because the receiver learns only of changes that happen after it is
     * registered.
     */
    private boolean screenOn = true;
    /**
     * Created in onCreate and returned by getImageCache, so it is null before then.
     */
    private ImageLoader.ImageCache imageCache;

    @Override
    public void onCreate() {
        super.onCreate();

        // BitmapLruCache computes the cache size from this context.
        int cacheSize = BitmapLruCache.getFractionOfMemorySize(this);

        // Use a fraction of the available memory for this memory cache.
        imageCache = new BitmapLruCache(cacheSize);

        // Decoded once per process, so that views needing a placeholder can reuse the same bitmap
        // instead of decoding it again.
        DEFAULT_HIGHLIGHT_BANNER_FRAME = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.highlight_placeholder);

        DEFAULT_RECOMMENDED_APP_FRAME = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.recommendation_placeholder);

        // Registered last, once the cache and the bitmaps are ready.
        registerScreenStateReceiver();
    }

    @Override
    public void onTerminate() {
        removeScreenStateReceiver();

        super.onTerminate();
    }

    private void registerScreenStateReceiver() {
        // Two filters feed the same receiver. Screen on and off broadcasts reach only receivers
        // registered in code, which is why they are not declared in the manifest.
        IntentFilter ioff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter ion = new IntentFilter(Intent.ACTION_SCREEN_ON);

        screenStateStickyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Any action other than screen-off counts as screen-on. With these two filters,
                // only ACTION_SCREEN_ON can take that branch.
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (DEBUG) Log.d(TAG, "screen goes off");
                    setIsScreenOn(false);
                } else {
                    // turned on
                    if (DEBUG) Log.d(TAG, "screen goes on");
                    setIsScreenOn(true);
                }
            }
        };
        registerReceiver(screenStateStickyReceiver, ioff);
        registerReceiver(screenStateStickyReceiver, ion);
    }

    private void removeScreenStateReceiver() {
        // The null check skips unregistering when registration never happened. A single unregister
        // call removes the receiver for both filters.
        if ((screenStateStickyReceiver != null)) {
            unregisterReceiver(screenStateStickyReceiver);
        }
    }

    public void setIsScreenOn(boolean isScreenOn) {
        screenOn = isScreenOn;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Builds the widget views for one widget id. The list is fed by WidgetFriendsFeedService and
     * shows the empty view when it has no items. The settings button opens the settings activity
     * for that widget, and item clicks go to WidgetFriendsFeedProvider.
     */
    public RemoteViews configureWidgetFriendsFeedRemoteView(int id) {
        RemoteViews rviews = new RemoteViews(getPackageName(), R.layout.widget_friends_feed);

        rviews.setEmptyView(android.R.id.list, android.R.id.empty);

        Intent intentService = new Intent(this, WidgetFriendsFeedService.class);
        intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Extras do not count when the system compares intents, so the intent's own URI is stored
        // as its data. This makes each widget id's intent distinct, and without it every widget
        // could share one list adapter.
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

        rviews.setRemoteAdapter(id, android.R.id.list, intentService);

        Intent settingsIntent = new Intent(this, WidgetFriendsFeedSettingsActivity.class);
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

        // One pending intent per widget: the widget id as request code keeps each widget's extra.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(getApplicationContext(), id, settingsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        rviews.setOnClickPendingIntent(R.id.widget_friends_feed_settings_button, settingsPendingIntent);

        Intent showIntent = new Intent(this, WidgetFriendsFeedProvider.class);
        showIntent.setAction(WidgetFriendsFeedProvider.SHOW_ACTION);
        showIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Request code 0 and FLAG_UPDATE_CURRENT mean every call updates the one broadcast pending
        // intent. Each list item's fill-in intent completes this template.
        PendingIntent showPendingIntent = PendingIntent.getBroadcast(this, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        rviews.setPendingIntentTemplate(android.R.id.list, showPendingIntent);

        return rviews;
    }

    /**
     * Returns true only if the first qualifying task among at most two recent ones has a launcher
     * base package, for example "com.android.launcher3", which matches the prefix. The loop stops
     * at the first task that is non-null, has running activities and has a base activity. If no
     * task qualifies, the result is false.
     */
    public boolean currentTaskIsHome() {
        boolean result = false;

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = manager.getRunningTasks(2);
        for (ActivityManager.RunningTaskInfo t : info) {
            if ((t != null) && (t.numRunning > 0) && (t.baseActivity != null)) {
                String pkg = t.baseActivity.getPackageName();
                if (DEBUG) Log.d(TAG, "Running tasks: " + pkg);
                result = ((pkg != null) && ((pkg.startsWith("com.android.launcher")) || (pkg.startsWith("com.sec.android.app.twlauncher"))));
                break;
            }
        }

        return result;
    }

    public void setTestToken(String testToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_TEST_TOKEN_STRING, testToken);
        // commit writes synchronously, and its success result is ignored. The other setters here
        // follow the same pattern.
        editor.commit();
    }

    public String getTestToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns null when no token has been saved.
        return preferences.getString(PREFS_TEST_TOKEN_STRING, null);
    }

    public void setFirstRunEnded() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFS_FIRST_RUN, false);
        editor.commit();
    }

    public boolean isFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so every run counts as the first one until setFirstRunEnded stores
        // false.
        return preferences.getBoolean(PREFS_FIRST_RUN, true);
    }

    public void setCallColdstart(boolean callColdstart) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFS_CALL_COLDSTART, callColdstart);
        editor.commit();
    }

    public boolean shouldCallColdstart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when no value has been saved.
        return preferences.getBoolean(PREFS_CALL_COLDSTART, true);
    }

    public void setProfileVisibility(int visibility) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFS_PROFILE_VISIBILITY, visibility);
        editor.commit();
    }

    public int getProfileVisibility() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt(PREFS_PROFILE_VISIBILITY, PREFS_PROFILE_VISIBILITY_PUBLIC);
    }

    /*
     * games categories names
     */
    public void setGamesCategoriesNames(VitrineContent data) throws JSONException {
        // An empty games list leaves any names stored earlier unchanged. Otherwise the whole
        // stored array is replaced by objects of the form {"id":…, "name":…}.
        if (!data.games.isEmpty()) {
            JSONArray gamesCategories = new JSONArray();

            JSONObject json;
            for (VitrineCategory category : data.games) {
                json = new JSONObject();
                json.put("id", category.id);
                json.put("name", category.name);
                gamesCategories.put(json);
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFS_GAMES_CATEGORIES_NAMES, gamesCategories.toString());
            editor.commit();
        }
    }

    /**
     * Returns null, not an empty list, when nothing has been stored. Stored text that is not a
     * valid array of objects throws JSONException.
     */
    public List<VitrineCategory> getGamesCategoriesNames() throws JSONException {
        List<VitrineCategory> categories = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String jsonString = preferences.getString(PREFS_GAMES_CATEGORIES_NAMES, null);

        if (jsonString != null) {
            JSONArray gamesCategories = new JSONArray(jsonString);
            categories = new ArrayList<VitrineCategory>();
            int length = gamesCategories.length();
            for (int x = 0; x < length; x++) {
                // Each element is rebuilt from its JSON object, in the order it was saved.
                categories.add(new VitrineCategory(gamesCategories.getJSONObject(x)));
            }
        }
        return categories;
    }

    public Typeface getFontLight() {
        if (fontLight == null) {
            // Loaded from the app's assets on first use and cached in the field for later calls.
            // The other font getters work the same way.
            fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        }
        return fontLight;
    }

    public Typeface getFontThin() {
        if (fontThin == null) {
            fontThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        }
        return fontThin;
    }

    public boolean getUpdateFriendFeedWifiOnly() {
        // Reads the key that WidgetFriendsFeedProvider defines, so this getter, its setter and the
        // provider all share one preference.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Default is false.
        return preferences.getBoolean(WidgetFriendsFeedProvider.PREFS_ONLY_WIFI, false);
    }

    public Typeface getFontMedium() {
        if (fontMedium == null) {
            fontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return fontMedium;
    }

    public void setUpdateFriendFeedWifiOnly(boolean onlyWifi) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(WidgetFriendsFeedProvider.PREFS_ONLY_WIFI, onlyWifi);
        editor.commit();
    }

    public ImageLoader.ImageCache getImageCache() {
        return imageCache;
    }
}
