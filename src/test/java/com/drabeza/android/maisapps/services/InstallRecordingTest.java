/*
 * Drives the install and removal receivers as the system would and checks the rows their services
 * write to AppDatabase. broadcast calls a receiver's onReceive, takes the service intent it
 * started from the Robolectric shadow and runs that IntentService inline, so each assertion sees a
 * finished write. The store marks an app as opened by saving its package and time in DataHelper. A
 * matching broadcast within a day of that time is recorded with inApp true.
 */
package com.drabeza.android.maisapps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;

import com.drabeza.android.maisapps.InstallingAppReceiver;
import com.drabeza.android.maisapps.RemovingAppReceiver;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.db.AppDatabase;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.helper.beans.GoogleAppFlagedTO;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Package broadcasts recorded through the receivers and their services (JOBS J18): an app opened
 * in the store within a day is flagged as installed or removed from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallRecordingTest {

    /**
     * One day in milliseconds, the window that the late-install test steps outside of.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        database = new AppDatabase(app);
    }

    private void broadcast(BroadcastReceiver receiver, String action, String packageName) throws Exception {
        receiver.onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
        // The receiver only starts a service, and the shadow application records that start
        // instead of running it.
        Intent started = shadowOf(app).getNextStartedService();
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the database write is done
        // when broadcast returns.
        Robolectric.buildIntentService(service, started).create().handleIntent();
    }

    private void install(String packageName) throws Exception {
        broadcast(new InstallingAppReceiver(), Intent.ACTION_PACKAGE_ADDED, packageName);
    }

    private void openedInStore(String packageName, long when) {
        DataHelper.save(DataHelper.Key.PACK_INSTALLED, packageName, app);
        DataHelper.save(DataHelper.Key.TIME_INSTALLED, String.valueOf(when), app);
    }

    @Test
    public void installOfTheAppOpenedInTheStoreIsFlagged() throws Exception {
        // One minute ago, well inside the one-day window.
        long opened = System.currentTimeMillis() - 60000;
        openedInStore("com.chosen", opened);

        install("com.chosen");

        List<GoogleAppFlagedTO> rows = database.getInstalledApps();
        assertEquals(1, rows.size());
        assertEquals("com.chosen", rows.get(0).getId());
        // The row carries the time the app was opened in the store, not the time of the broadcast.
        assertEquals(Long.valueOf(opened), rows.get(0).getTimestamp());
        assertTrue(rows.get(0).getInApp());
        // A matched install empties both saved keys.
        assertEquals("", DataHelper.load(DataHelper.Key.PACK_INSTALLED, app));
        assertEquals("", DataHelper.load(DataHelper.Key.TIME_INSTALLED, app));
    }

    @Test
    public void otherOrLateInstallsAreNotFlagged() throws Exception {
        // Two days old, which is outside the window, so even the chosen package is not flagged.
        openedInStore("com.chosen", System.currentTimeMillis() - 2 * DAY);
        long before = System.currentTimeMillis();
        install("com.other");
        install("com.chosen");

        List<GoogleAppFlagedTO> rows = database.getInstalledApps();
        assertEquals(2, rows.size());
        assertFalse(rows.get(0).getInApp());
        // Another app's install is dated now, not with the time saved for the chosen one.
        assertTrue(rows.get(0).getTimestamp() >= before);
        // The late install of the chosen package is still recorded as a row, but with inApp false.
        assertFalse(rows.get(1).getInApp());
        // A late install keeps the saved keys.
        assertEquals("com.chosen", DataHelper.load(DataHelper.Key.PACK_INSTALLED, app));
    }

    @Test
    public void matchWithoutSavedTimeWritesNothing() throws Exception {
        // Only the package is saved, with no time.
        DataHelper.save(DataHelper.Key.PACK_INSTALLED, "com.chosen", app);
        install("com.chosen");
        // getInstalledApps gives null rather than an empty list when no row was written.
        assertNull(database.getInstalledApps());
    }

    @Test
    public void removalOfTheAppOpenedInTheStoreIsFlagged() throws Exception {
        DataHelper.save(DataHelper.Key.PACK_UNINSTALLED, "com.gone", app);
        DataHelper.save(DataHelper.Key.TIME_UNINSTALLED, String.valueOf(System.currentTimeMillis()), app);

        broadcast(new RemovingAppReceiver(), Intent.ACTION_PACKAGE_REMOVED, "com.gone");

        // Removals go to their own table, which is read through getUinstalledApps.
        List<GoogleAppFlagedTO> rows = database.getUinstalledApps();
        assertEquals("com.gone", rows.get(0).getId());
        assertTrue(rows.get(0).getInApp());
        // The removal adds nothing to the installed table.
        assertNull(database.getInstalledApps());
    }
}
