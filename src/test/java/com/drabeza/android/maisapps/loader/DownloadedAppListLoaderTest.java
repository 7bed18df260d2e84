package com.drabeza.android.maisapps.loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.drabeza.android.maisapps.beans.MyAppsItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadedAppListLoaderTest {

    static void install(Context context, String packageName, int flags, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserAppsNewestFirstWithoutSystemAppsOrItself() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.old", 0, 1000L);
        install(context, "com.system", ApplicationInfo.FLAG_SYSTEM, 3000L);
        install(context, "com.new", 0, 2000L);

        List<String> names = new ArrayList<String>();
        for (MyAppsItem item : new DownloadedAppListLoader(context).loadInBackground()) {
            names.add(item.fullPackageName);
        }

        List<String> expected = new ArrayList<String>();
        expected.add("com.new");
        expected.add("com.old");
        assertEquals(expected, names);
    }
}
