/*
 * Exercises the MEUS APPS tab against a faked device. setUp installs three user packages and one
 * system package with chosen install times, and registers running tasks through the
 * ActivityManager shadow. It then opens the main screen on navigation item 3 and waits for the
 * first page's list. Helpers find the tab's fragment by tag 3 and each page's ListFragment by the
 * ViewPager switcher tag, and page taps an indicator child as a user would. Tests read row titles
 * and click row views, then check the intents started and the values saved through DataHelper.
 */
package com.drabeza.android.maisapps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.New_MainActivity;
import com.drabeza.android.maisapps.helper.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: the MEUS APPS tab, its pages EM EXECUÇÃO (0) and INSTALADOS (1). */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerFragmentTest {

    /**
     * Milliseconds in one day, used to space the install times.
     */
    private static final long DAY = 86400000L;
    /**
     * Captured once per test so the install times and the saved uninstall time are compared
     * against the same instant.
     */
    private final long now = System.currentTimeMillis();
    private New_MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Context context = TestSupport.app();
        TestSupport.installPackage(context, "br.exemplo.velho", 0, now - 30 * DAY);
        // Installed half a day after velho.
        TestSupport.installPackage(context, "br.exemplo.junto", 0, now - 30 * DAY + DAY / 2);
        TestSupport.installPackage(context, "br.exemplo.novo", 0, now - 2 * DAY);
        // FLAG_SYSTEM marks this package as a system app, so its row can be checked for a disabled
        // uninstall action.
        TestSupport.installPackage(context, "com.android.sistema", ApplicationInfo.FLAG_SYSTEM, now - 20 * DAY);
        // Running tasks: novo runs in two; junto was installed within a day of the oldest, velho.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        for (String running : Arrays.asList("br.exemplo.velho", "br.exemplo.junto", "com.android.sistema", "br.exemplo.novo", "br.exemplo.novo")) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Only the package of baseActivity identifies the running app; the class name after it
            // is arbitrary.
            task.baseActivity = new ComponentName(running, running + ".Main");
            tasks.add(task);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);

        main = Home.open();
        // Navigation item 3 is the tab whose fragment is tagged 3 in the helpers below.
        main.getActionBar().setSelectedNavigationItem(3);
        // Page 0 must have rows before any test taps a page.
        TestSupport.waitUntil(() -> adapter(0) != null && adapter(0).getCount() > 0);
    }

    /** Taps the page's tab, as the user does, and waits for its list. */
    private List<View> page(final int page) throws Exception {
        AppsManagerFragment manager = (AppsManagerFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        ((ViewGroup) manager.getView().findViewById(R.id.indicator)).getChildAt(page).performClick();
        TestSupport.waitUntil(() -> adapter(page) != null && adapter(page).getCount() > 0);
        return rows(page);
    }

    private ListAdapter adapter(int page) {
        AppsManagerFragment manager = (AppsManagerFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        // ViewPager pages are found by the tag FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>. A null anywhere along the chain means the page
        // isn't ready, and the waits treat that as not yet.
        ListFragment list = manager == null ? null
                : (ListFragment) manager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return list == null || list.getView() == null ? null : list.getListAdapter();
    }

    private List<View> rows(int page) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter(page).getCount(); i++) {
            // Null convertView and parent make the adapter build a fresh row view for each
            // position.
            rows.add(adapter(page).getView(i, null, null));
        }
        return rows;
    }

    private static List<String> titles(List<View> rows) {
        List<String> titles = new ArrayList<String>();
        for (View row : rows) {
            titles.add(Home.text(row, R.id.myAppsItemTitle));
        }
        return titles;
    }

    @Test
    public void installedPageListsUserAppsNewestFirstWithUninstallAndDetails() throws Exception {
        List<View> rows = page(1);
        // Newest first: novo at 2 days old, then junto at 29.5 days, then velho at 30; the system
        // package is left out of this page.
        assertEquals(Arrays.asList("br.exemplo.novo", "br.exemplo.junto", "br.exemplo.velho"), titles(rows));

        rows.get(0).findViewById(R.id.myAppsItemActionUninstall).performClick();
        Intent delete = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:br.exemplo.novo", delete.getDataString());
        // The tap also saves the package being removed and the current time, which may differ from
        // now by at most a minute.
        assertEquals("br.exemplo.novo", DataHelper.load(DataHelper.Key.PACK_UNINSTALLED, main));
        assertTrue(Math.abs(Long.parseLong(DataHelper.load(DataHelper.Key.TIME_UNINSTALLED, main)) - now) < 60000);

        // Row 2 is velho, the oldest install.
        rows.get(2).findViewById(R.id.myAppsItemInfoLayout).performClick();
        Intent details = TestSupport.nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:br.exemplo.velho", details.getDataString());
    }

    @Test
    public void runningPageListsEachAppOnceWithoutTheOldestDayAndSystemAppsNotUninstallable() throws Exception {
        List<View> rows = page(0);
        // Five tasks yield two rows. The repeated novo task collapses to one row. Velho and junto,
        // both installed within the oldest day, are dropped, and the system package stays.
        assertEquals(Arrays.asList("br.exemplo.novo", "com.android.sistema"), titles(rows));
        assertTrue(rows.get(0).findViewById(R.id.myAppsItemActionUninstall).isEnabled());
        // The system app's row keeps its uninstall action disabled, while the user app's row has
        // it enabled.
        assertFalse(rows.get(1).findViewById(R.id.myAppsItemActionUninstall).isEnabled());
    }
}
