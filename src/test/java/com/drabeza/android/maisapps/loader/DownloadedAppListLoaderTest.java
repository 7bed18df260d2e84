package com.drabeza.android.maisapps.loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.beans.MyAppsItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadedAppListLoaderTest {

    @Test
    public void listsUserAppsNewestFirstWithoutSystemAppsOrItself() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installPackage(context, "com.old", 0, 1000L);
        TestSupport.installPackage(context, "com.system", ApplicationInfo.FLAG_SYSTEM, 3000L);
        TestSupport.installPackage(context, "com.new", 0, 2000L);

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
