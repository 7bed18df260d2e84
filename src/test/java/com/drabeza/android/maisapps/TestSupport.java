/*
 * Resets global state between Robolectric tests and provides helpers for waiting and launching
 * that run on the main looper. reset clears the listed static singletons by reflection, makes a
 * connected Wi-Fi network the active one and restarts the local servers. waitUntil drives the
 * looper until a condition holds, and follow and nextStarted build on it to pick up activities the
 * app starts.
 */
package com.drabeza.android.maisapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.NetworkDispatcher;
import com.drabeza.android.maisapps.util.AndroidUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import local.LocalServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared test set-up. The app and its SDK keep singletons built with the first context, and every
 * test gets a new application, so they are dropped before each test; the local servers are
 * started afresh and the app pointed at them.
 */
public class TestSupport {

    /**
     * Each entry is a class name plus the name of a static field declared on that class; a renamed
     * class or field makes reset throw.
     */
    private static final String[][] SINGLETONS = {
            { "com.drabeza.android.maisapps.db.AppDatabase$DatabaseHelper", "mInstance" },
            { "com.drabeza.hermes.sdk.impl.dao.HermesDao", "instance" },
            { "com.drabeza.hermes.sdk.impl.dao.EventsDao", "instance" },
            { "com.drabeza.hermes.sdk.impl.dao.InboxDao", "instance" },
            { "com.drabeza.hermes.sdk.impl.controller.SyncBufferController", "instance" },
            { "com.facebook.Session", "activeSession" } };

    public static void reset() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A null receiver is allowed because the field is static, so this clears the shared
            // instance.
            field.set(null, null);
        }
        // A static flag of the app that would otherwise carry over from the previous test.
        AndroidUtil.runningApp = false;
        // Every test starts online on Wi-Fi, so connectivity checks see a connected network.
        connect(ConnectivityManager.TYPE_WIFI);
        LocalServers.restart();
    }

    /** Makes a connected network of that type the active one, as a device has. */
    public static void connect(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The type name is set by hand; any type other than TYPE_WIFI is named MOBILE.
        ReflectionHelpers.setField(network, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** The live network dispatcher threads of Volley's request queues (each queue starts four). */
    public static int volleyDispatchers() {
        int count = 0;
        // Every live thread in the JVM is counted, including ones left running by earlier tests.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock going forward with real time, and waits for background work until the condition holds (at most 15 s).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 15000 ms budget starts before the first check; because the condition is checked
        // before every step, one that is already true returns without waiting.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper by 20 ms runs main-thread tasks that are due by then, and the
            // sleep gives background threads 20 ms of real time.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Runs any main-thread work still posted once the condition holds, so callers see a
        // settled state.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the next activity the app starts, checks it is the expected one and brings it up
     * as Android would, with the intent it was started with.
     */
    public static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent intent = nextStarted();
        // getComponent is null for an implicit intent, so this expects an explicit one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for an activity start and takes its intent (the most recent one, as Robolectric keeps them). */
    public static Intent nextStarted() throws Exception {
        // peek leaves the intent queued, so the wait can poll without consuming it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        // get removes the intent, so the next call waits for a later start.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Installs a package in Robolectric's package manager.
     */
    public static void installPackage(Context context, String packageName, int flags, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // sourceDir is built from the package name, for example /data/app/com.example.apk for
        // com.example.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
