/*
 * Checks that a package-added broadcast makes InstallationPublisherService post the user's
 * installs to the test backend, then reads the backend's answers back over HTTP. packageAdded runs
 * the receiver, confirms that it started this service, runs the service inline and idles the main
 * looper so queued work finishes before the assertions. What gets posted comes from the
 * ApplicationHelper snapshot diff and from the install and removal rows in AppDatabase. Posting
 * needs both a signed-in session and a public profile.
 */
package com.drabeza.android.maisapps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.InstallationReceiver;
import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.helper.ApplicationHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.facebook.Session;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Publishing installs (JOBS J19) as the signed-in user 100001, checked through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationPublisherServiceTest {

    private Application app;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = TestSupport.app();
        database = new AppDatabase(app);
    }


    /** A package broadcast as the app receives it: the receiver starts the service, which runs. */
    private void packageAdded(String packageName) {
        new InstallationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InstallationPublisherService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(InstallationPublisherService.class, started).create().handleIntent();
        // Runs work that the service left queued on the main looper before the test reads the
        // backend.
        ShadowLooper.idleMainLooper();
    }

    /** The ids in a backend answer's app list ("user") or in all its feed entries ("friends"). */
    static Set<String> backendIds(String path) throws Exception {
        try (InputStream in = new URL(IdeiasAppsClientAPI.BASE_URL + path).openStream()) {
            JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
            Set<String> ids = new TreeSet<String>();
            JSONArray lists = data.has("feed") ? data.getJSONArray("feed") : new JSONArray().put(data);
            for (int i = 0; i < lists.length(); i++) {
                JSONArray apps = lists.getJSONObject(i).getJSONArray("apps");
                for (int j = 0; j < apps.length(); j++) {
                    ids.add(apps.getJSONObject(j).getString("id"));
                }
            }
            return ids;
        }
    }

    @Test
    public void newInstallAndAppListWithItsEventsReachTheBackend() throws Exception {
        // An earlier install of 100001 that this device has since removed from the store.
        Map<String, String> self = new HashMap<String, String>();
        self.put("uid", "100001");
        GoogleAppTO gone = new GoogleAppTO();
        gone.setId("br.exemplo.colorir");
        IdeiasAppsClientAPI.postInstalledFriends(self, Arrays.asList(gone), Collections.<String>emptyList(),
                new JsonHttpResponseHandler());

        long now = System.currentTimeMillis();
        TestSupport.installPackage(app, "br.exemplo.mapas", 0, now - 100000);
        // Taking the diff here puts mapas into the snapshot, so kart is the only new package when
        // the service runs.
        ApplicationHelper.getAppsDiff(app);
        TestSupport.installPackage(app, "br.exemplo.kart", 0, now);
        // A store install row for mapas and a store removal row for colorir, both flagged 1, are
        // the events the service sends along with the app list.
        database.insertInstalledApp(String.valueOf(now - 100000), "br.exemplo.mapas", 1);
        database.insertUninstalledApp(String.valueOf(now), "br.exemplo.colorir", 1);
        Home.signIn();

        packageAdded("br.exemplo.kart");

        // The app list with its events: mapas (installed from the store), kart, colorir gone.
        assertEquals(new TreeSet<String>(Arrays.asList("br.exemplo.kart", "br.exemplo.mapas")), backendIds("/install/user/100001"));
        // Friends see the new install (notify) and the store install (myapps' INSTALLED).
        Set<String> installs = backendIds("/install/friends?fbIds=100001");
        assertTrue(installs.contains("br.exemplo.kart"));
        assertTrue(installs.contains("br.exemplo.mapas"));
        assertFalse(installs.contains("br.exemplo.colorir"));
        // The sent event rows are deleted, leaving both tables empty, which reads as null.
        assertNull(database.getInstalledApps());
        assertNull(database.getUinstalledApps());
    }

    @Test
    public void aPrivateProfileOrNoSessionPostsNothing() throws Exception {
        TestSupport.installPackage(app, "br.exemplo.motos", 0, System.currentTimeMillis());
        database.insertInstalledApp(String.valueOf(System.currentTimeMillis()), "br.exemplo.motos", 1);

        ((IdeiasApp) app).setProfileVisibility(IdeiasApp.PREFS_PROFILE_VISIBILITY_PRIVATE);
        Home.signIn();
        packageAdded("br.exemplo.motos");
        // Nothing was looked at: the snapshot is not taken.
        assertTrue(ApplicationHelper.load(app).getApps().isEmpty());

        ((IdeiasApp) app).setProfileVisibility(IdeiasApp.PREFS_PROFILE_VISIBILITY_PUBLIC);
        // The profile is public again but the user is signed out, and still nothing may be posted.
        Session.getActiveSession().closeAndClearTokenInformation();
        packageAdded("br.exemplo.motos");

        assertFalse(backendIds("/install/user/100001").contains("br.exemplo.motos"));
        assertFalse(backendIds("/install/friends?fbIds=100001").contains("br.exemplo.motos"));
        // The unsent store install row stays in the database.
        assertEquals("br.exemplo.motos", database.getInstalledApps().get(0).getId());
    }
}
