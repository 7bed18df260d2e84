/*
 * Checks the PERFIL tab. setUp saves two chosen interests, installs two packages and runs
 * ApplicationHelper.getAppsDiff, which matches the app count of 2 checked later. openTab opens the
 * main screen on navigation item 2 and keeps the fragment's root view in profile, which the
 * helpers read. Signed-in tests wait for the profile name and seven friend rows. They then check
 * the interest icons, counts, friend ordering, opening a friend's profile and the reload after an
 * invite. The signed-out test checks which areas are hidden.
 */
package com.drabeza.android.maisapps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.FriendsProfileFragmentActivity;
import com.drabeza.android.maisapps.activity.New_MainActivity;
import com.drabeza.android.maisapps.helper.ApplicationHelper;
import com.drabeza.android.maisapps.helper.DataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the PERFIL tab. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileFragmentTest {

    /**
     * Set by openTab and read by every helper, so openTab must run before any of them.
     */
    private View profile;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Two interests saved comma-separated; the tab shows icons for them in the first two slots
        // and hides the third.
        DataHelper.save(DataHelper.Key.PROFILE_SELECTED, "music,news", TestSupport.app());
        TestSupport.installPackage(TestSupport.app(), "br.exemplo.xadrez", 0, 1000L);
        TestSupport.installPackage(TestSupport.app(), "br.exemplo.yoga", 0, 2000L);
        ApplicationHelper.getAppsDiff(TestSupport.app());
    }

    private New_MainActivity openTab() throws Exception {
        final New_MainActivity main = Home.open();
        main.getActionBar().setSelectedNavigationItem(2);
        // The fragment is tagged with its navigation index, so tag 2 exists only once the tab has
        // been built.
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
        profile = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        return main;
    }

    private List<String> friends() {
        List<String> names = new ArrayList<String>();
        for (View friend : Home.items(profile.findViewById(R.id.twv_friends_list))) {
            names.add(Home.text(friend, R.id.names_text));
        }
        return names;
    }

    private int icon(int id) {
        // Compares the resource id the ImageView's drawable was created from, which the
        // Robolectric shadow records.
        return shadowOf(((ImageView) profile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsInterestsCountsNameAndFriendsAndRefreshesAfterAnInvite() throws Exception {
        Home.signIn();
        openTab();
        TestSupport.waitUntil(() -> Home.text(profile, R.id.myself_text).equals("Ana Souza") && friends().size() == 7);

        assertEquals(R.drawable.coldstart_categories_music_movies_click, icon(R.id.profile_image1));
        assertEquals(R.drawable.coldstart_categories_information_education_click, icon(R.id.profile_image2));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.profile_image3).getVisibility());
        assertEquals("2", Home.text(profile, R.id.apps_count_text));
        // The count shows 3 while the list holds seven rows.
        assertEquals("3", Home.text(profile, R.id.friends_count_text));
        assertEquals(Arrays.asList("Bruno Lima", "Carla Mendes", "Diego Rocha"), friends().subList(0, 3));
        // The first three friends come in a fixed order and the other four in any order, hence the
        // set comparison.
        assertEquals(new HashSet<String>(Arrays.asList("Elisa Prado", "Fábio Torres", "Gabriela Nunes", "Heitor Alves")),
                new HashSet<String>(friends().subList(3, 7)));

        // Clicking the second row opens that friend's profile, passing the friend's Facebook id
        // and my_profile as referer.
        Home.items(profile.findViewById(R.id.twv_friends_list)).get(1).performClick();
        FriendsProfileFragmentActivity carla = TestSupport.follow(FriendsProfileFragmentActivity.class);
        assertEquals("100003", carla.getIntent().getStringExtra("facebookId"));
        assertEquals("my_profile", carla.getIntent().getStringExtra("referer"));

        ((android.widget.TextView) profile.findViewById(R.id.friends_count_text)).setText("");
        // The count was cleared first, so the wait below passes only once the invite has made the
        // screen fill it again.
        profile.findViewById(R.id.invite_button).performClick();
        TestSupport.waitUntil(() -> Home.text(profile, R.id.friends_count_text).equals("3") && friends().size() == 7);
    }

    @Test
    public void friendsWhosePicturesCantBeFetchedKeepThePlaceholder() throws Exception {
        Home.signIn();
        openTab();
        TestSupport.waitUntil(() -> friends().size() == 7);

        // graph.facebook.com can't be reached here, so every picture download fails.
        final ThreadPoolExecutor downloads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so no active or queued work
        // means every picture download has finished or failed.
        TestSupport.waitUntil(() -> downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty());
        for (View friend : Home.items(profile.findViewById(R.id.twv_friends_list))) {
            // A non-null bitmap on every avatar shows the placeholder stayed after its download
            // failed.
            assertNotNull(((BitmapDrawable) ((ImageView) friend.findViewById(R.id.avatar_image)).getDrawable()).getBitmap());
        }
    }

    @Test
    public void withoutFacebookTheProfileAndFriendsAreasAreHidden() throws Exception {
        // signIn is not called here, so the tab opens without a Facebook session.
        openTab();
        assertEquals(View.GONE, profile.findViewById(R.id.topProfileArea).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.bottomProfileArea).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.show_categories).getVisibility());
    }
}
