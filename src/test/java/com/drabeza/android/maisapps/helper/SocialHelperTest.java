/*
 * Posts installs to the test backend the way friends' devices would, then checks two SocialHelper
 * calls. getFriendsFeed fetches the feed, stores it for loadSocialFeed and signals completion
 * through a Runnable. getAppsFromUser hands one user's app list to a SocialHelperCallback. The
 * feed fetch runs only after Home.signIn. Both calls complete asynchronously, so each test polls
 * with TestSupport.waitUntil.
 */
package com.drabeza.android.maisapps.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.helper.beans.GoogleAppTO;
import com.drabeza.android.maisapps.helper.beans.Profile;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The friends feed (JOBS J11) and a friend's apps (J12) from the installs friends posted to the
 * backend, which starts empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialHelperTest {

    /** Noon of a fixed day, so a friend's installs fall on one day. */
    static final long NOON = new GregorianCalendar(2024, 4, 10, 12, 0).getTimeInMillis();
    /**
     * One hour in milliseconds, used to space one friend's installs within the day so that their
     * order is fixed.
     */
    static final long HOUR = 3600000L;

    /** What a callback was given. */
    static class Result<T> implements SocialHelper.SocialHelperCallback<T> {
        /**
         * A Boolean that stays null until onComplete runs, so the tests can poll for completion
         * separately from the success value.
         */
        Boolean success;
        T value;

        @Override
        public void onComplete(boolean success, T result) {
            this.success = success;
            value = result;
        }
    }

    private Context context;
    /**
     * Set by the feed's completion Runnable, and fetchFeed clears it first so that each wait sees
     * only its own fetch.
     */
    private boolean ran;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = TestSupport.app();
    }


    /** A friend's device reports its installs (id, name, timestamp triples), as the app does. */
    static void postInstalls(String uid, String name, Object... apps) {
        Map<String, String> user = new HashMap<String, String>();
        user.put("uid", uid);
        user.put("name", name);
        List<GoogleAppTO> list = new ArrayList<GoogleAppTO>();
        // The apps argument is read in steps of three, so callers must pass whole id, name and
        // timestamp triples.
        for (int i = 0; i < apps.length; i += 3) {
            GoogleAppTO app = new GoogleAppTO();
            app.setId((String) apps[i]);
            app.setName((String) apps[i + 1]);
            // The cast needs Long values, which the NOON and HOUR sums are.
            app.setTimestamp((Long) apps[i + 2]);
            list.add(app);
        }
        // Lists 100001 as the poster's friend, so a feed fetched for 100001 includes these
        // installs.
        IdeiasAppsClientAPI.postInstalledFriends(user, list, Arrays.asList("100001"), new JsonHttpResponseHandler());
    }

    static List<String> ids(List<GoogleAppTO> apps) {
        List<String> ids = new ArrayList<String>();
        for (GoogleAppTO app : apps) {
            ids.add(app.getId());
        }
        return ids;
    }

    private void fetchFeed(Integer quantity) throws Exception {
        ran = false;
        SocialHelper.getFriendsFeed(quantity, context, () -> ran = true);
        TestSupport.waitUntil(() -> ran);
    }

    @Test
    public void friendsInstallsBecomeTheStoredFeedAndTheirAppLists() throws Exception {
        postInstalls("100002", "Bruno Lima", "br.exemplo.truco", "Truco Online", NOON,
                "br.exemplo.xadrez", "Xadrez Mestre", NOON + HOUR);
        postInstalls("100003", "Carla Mendes", "br.exemplo.sudoku", "Sudoku Zen", NOON + 2 * HOUR);
        Home.signIn();

        fetchFeed(10);
        List<SocialEntry> feed = SocialHelper.loadSocialFeed(null, context);
        // Newest first: the second friend's single later install leads. Within the first friend's
        // entry, the later install is also listed first.
        assertEquals(2, feed.size());
        Profile carla = feed.get(0).getFacepile().get(0);
        assertEquals("100003", carla.getUid());
        assertEquals("Carla Mendes", carla.getName());
        // The first and last names are split out of the posted full name, since only the full name
        // was posted.
        assertEquals("Carla", carla.getFirst_name());
        assertEquals("Mendes", carla.getLast_name());
        assertEquals(Arrays.asList("br.exemplo.sudoku"), ids(feed.get(0).getApps()));
        assertEquals("Bruno", feed.get(1).getFacepile().get(0).getFirst_name());
        assertEquals(Arrays.asList("br.exemplo.xadrez", "br.exemplo.truco"), ids(feed.get(1).getApps()));

        // A new fetch replaces the stored feed; the quantity limits it.
        fetchFeed(1);
        feed = SocialHelper.loadSocialFeed(null, context);
        assertEquals(1, feed.size());
        assertEquals("100003", feed.get(0).getFacepile().get(0).getUid());

        final Result<List<GoogleAppTO>> bruno = new Result<List<GoogleAppTO>>();
        SocialHelper.getAppsFromUser("100002", bruno);
        TestSupport.waitUntil(() -> bruno.success != null);
        assertTrue(bruno.success);
        // The user's app list also comes newest first, and each app keeps the name and timestamp
        // that were posted for it.
        assertEquals(Arrays.asList("br.exemplo.xadrez", "br.exemplo.truco"), ids(bruno.value));
        assertEquals("Truco Online", bruno.value.get(1).getName());
        assertEquals(Long.valueOf(NOON), bruno.value.get(1).getTimestamp());
    }

    @Test
    public void withoutSessionOrBackendNothingArrives() throws Exception {
        // No Home.signIn in this test, so the feed fetch must neither store a feed nor run the
        // Runnable.
        SocialHelper.getFriendsFeed(10, context, () -> ran = true);
        TestSupport.waitUntil(() -> true);
        assertNull(SocialHelper.loadSocialFeed(null, context));
        assertFalse(ran);

        // Uses the same closed-port approach: the socket is closed before the request, so
        // getAppsFromUser reports false with a null list.
        try (ServerSocket socket = new ServerSocket(0)) {
            IdeiasAppsClientAPI.BASE_URL = "http://localhost:" + socket.getLocalPort() + "/api";
        }
        final Result<List<GoogleAppTO>> apps = new Result<List<GoogleAppTO>>();
        SocialHelper.getAppsFromUser("100002", apps);
        TestSupport.waitUntil(() -> apps.success != null);
        assertFalse(apps.success);
        assertNull(apps.value);
    }
}
