/*
 * Checks the friend profile screen opened from an entry in the home's social strip. Installs
 * posted for the friend, set against a package snapshot taken on this device, decide which apps
 * count as in common; the spinner then switches the list to all of the friend's apps. apps() waits
 * on the list fragment tagged "FRAGMENT_TAG_LIST" and renders each row, and it reads the profile
 * field, so a test must set that first. A profile opened with no friend in its intent finishes at
 * once.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.helper.ApplicationHelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: a friend's profile, opened from the friend's entry in the home's feed strip. */
@RunWith(RobolectricTestRunner.class)
public class FriendsProfileFragmentActivityTest {

    /**
     * Set by each test before apps() runs, because apps() looks up its fragments through this
     * activity.
     */
    private FriendsProfileFragmentActivity profile;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** "name | date" of each app row, once the list has that many. */
    private List<String> apps(final int count) throws Exception {
        // The adapter fills asynchronously. Waiting for the exact count, for example 2 after the
        // spinner change, keeps the helper from reading the earlier one-row list.
        TestSupport.waitUntil(() -> {
            ListFragment list = (ListFragment) profile.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_LIST");
            return list.getListAdapter() != null && list.getListAdapter().getCount() == count;
        });
        ListAdapter adapter = ((ListFragment) profile.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_LIST")).getListAdapter();
        List<String> apps = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Built with no convertView and no parent, so each row is a fresh view bound for
            // position i.
            View row = adapter.getView(i, null, null);
            apps.add(Home.text(row, R.id.friends_profile_item_title) + " | " + Home.text(row, R.id.friends_profile_item_date));
        }
        return apps;
    }

    @Test
    public void feedEntryOpensTheFriendWithCountsAndCommonOrAllApps() throws Exception {
        // Noon two days ago in the local zone, so the formatted install date does not shift
        // whatever hour the test runs.
        long installed = LocalDate.now().minusDays(2).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Each install is "package@millis"; the second comes one minute after the first, on the
        // same day.
        Home.postInstalls("100002", "br.exemplo.xadrez@" + installed, "br.exemplo.yoga@" + (installed + 60000));
        // This device's app snapshot holds Xadrez Mestre.
        TestSupport.installPackage(TestSupport.app(), "br.exemplo.xadrez", 0, installed);
        // Runs after installPackage so that the snapshot includes the package just installed.
        ApplicationHelper.getAppsDiff(TestSupport.app());

        New_MainActivity main = Home.openWithFeed();
        // Clicks only the strip entry whose name text matches the friend with posted installs.
        for (View entry : Home.items(main.findViewById(R.id.listViewSocial))) {
            if (Home.text(entry, R.id.names_text).equals("Bruno Lima")) {
                entry.performClick();
            }
        }
        profile = TestSupport.follow(FriendsProfileFragmentActivity.class);
        // The referer extra records that the profile was opened from the social feed.
        assertEquals("social_feed", profile.getIntent().getStringExtra("referer"));
        assertEquals("Bruno Lima", Home.text(profile, R.id.friends_profile_loading_text));

        String date = "Instalado em " + android.text.format.DateFormat.getDateFormat(profile).format(new Date(installed));
        assertEquals(Arrays.asList("Xadrez Mestre | " + date), apps(1));
        // The apps count covers both posted installs, not just the one in common. The friends
        // count arrives later, so it is polled.
        assertEquals("2", Home.text(profile, R.id.friends_profile_apps_count_text));
        TestSupport.waitUntil(() -> Home.text(profile, R.id.friends_profile_friends_count_text).equals("3"));

        Spinner spinner = (Spinner) profile.findViewById(R.id.friends_profile_spinner);
        assertEquals("APPS EM COMUM", spinner.getSelectedItem());
        // The dispatcher count is taken before the switch, so any new request queue opened for the
        // second list would raise it.
        int dispatchers = TestSupport.volleyDispatchers();
        // Position 1 lists all of the friend's apps; the install posted a minute later comes
        // first.
        spinner.setSelection(1);
        assertEquals(Arrays.asList("Yoga em Casa | " + date, "Xadrez Mestre | " + date), apps(2));
        // The new list's icons load through the same request queue as before.
        assertTrue(TestSupport.volleyDispatchers() <= dispatchers);
    }

    @Test
    public void withoutAFriendTheProfileCloses() throws Exception {
        profile = Robolectric.buildActivity(FriendsProfileFragmentActivity.class,
                new Intent(TestSupport.app(), FriendsProfileFragmentActivity.class)).setup().get();
        // With no friend in the intent, the screen finishes during setup.
        assertTrue(profile.isFinishing());
    }
}
