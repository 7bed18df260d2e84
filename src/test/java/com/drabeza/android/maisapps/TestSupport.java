package com.drabeza.android.maisapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;

/**
 * Shared test set-up. The app keeps one database helper per process, built with the first
 * context; every test gets a new application, so the helper is dropped before each test.
 */
public class TestSupport {

    public static void resetAppDatabase() throws Exception {
        Field instance = Class.forName("com.drabeza.android.maisapps.db.AppDatabase$DatabaseHelper")
                .getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
