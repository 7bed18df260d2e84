/*
 * Checks ApplicationHelper.getAppsDiff, which compares the installed packages with a saved
 * snapshot. The first call reports a new non-system package with its install time. A repeat call
 * with nothing changed reports nothing. A later install appears alone, and the saved snapshot
 * grows to hold both packages.
 */
package com.drabeza.android.maisapps.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The installed-apps snapshot and the diff that InstallationPublisherService posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationHelperTest {

    @Test
    public void diffReportsOnlyAppsNewSinceTheLastSnapshot() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installPackage(context, "com.first", 0, 1000L);
        // The system-flagged package must stay out of every diff, so the first diff holds only one
        // entry.
        TestSupport.installPackage(context, "com.system", ApplicationInfo.FLAG_SYSTEM, 1000L);

        List<GoogleAppTO> diff = ApplicationHelper.getAppsDiff(context);
        assertEquals(1, diff.size());
        assertEquals("com.first", diff.get(0).getId());
        assertEquals(Long.valueOf(1000L), diff.get(0).getTimestamp());

        // Nothing was installed since the previous call, so the snapshot saved by that call
        // already covers everything.
        assertTrue(ApplicationHelper.getAppsDiff(context).isEmpty());

        TestSupport.installPackage(context, "com.second", 0, 2000L);
        diff = ApplicationHelper.getAppsDiff(context);
        assertEquals(1, diff.size());
        assertEquals("com.second", diff.get(0).getId());
        // Two apps, not three, because the system package is kept out of the snapshot as well as
        // out of the diff.
        assertEquals(2, ApplicationHelper.load(context).getApps().size());
    }
}
