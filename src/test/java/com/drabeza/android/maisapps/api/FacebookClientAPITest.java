/*
 * Exercises FacebookClientAPI's static calls against the local graph the class comment names.
 * After signIn opens the active session, the calls for self, friends in the app, friends not in
 * it, a friend's friends, app requests and the install action report success with values from that
 * graph. Without a session, each call must still call back, with failure and a null value. Result
 * records what one callback received, and uids() sorts the friend ids so the checks do not depend
 * on response order.
 */
package com.drabeza.android.maisapps.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Response;
import com.facebook.Session;
import com.drabeza.android.maisapps.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Facebook calls answered from the local graph of stubs/local/facebook/graph.json, signed in
 * as 100001, whose friends 100002-100004 use the app and 100005-100008 don't.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookClientAPITest {

    /** What a callback was given. */
    static class Result<T> implements FacebookClientAPI.FacebookCallback<T> {
        /**
         * Tells a callback that never ran apart from one that ran and reported failure.
         */
        boolean called;
        boolean success;
        T value;

        @Override
        public void onComplete(boolean success, T result, Response response) {
            called = true;
            this.success = success;
            value = result;
        }
    }

    static List<Long> uids(List<Map<String, Object>> friends) {
        List<Long> uids = new ArrayList<Long>();
        for (Map<String, Object> friend : friends) {
            // Cast to Number, so an Integer uid or a Long uid both end up as a long.
            uids.add(((Number) friend.get("uid")).longValue());
        }
        Collections.sort(uids);
        return uids;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private Activity signIn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the active session with the login UI allowed and no status callback; every call
        // below reads that session.
        Session.openActiveSession(activity, true, null);
        return activity;
    }

    @Test
    public void selfAndFriendsComeFromTheSignedInAccount() {
        signIn();

        Result<Map<String, String>> self = new Result<Map<String, String>>();
        FacebookClientAPI.getSelf(self, false);
        assertTrue(self.success);
        assertEquals("100001", self.value.get("uid"));
        assertEquals("Souza", self.value.get("last_name"));

        Result<List<Map<String, Object>>> inApp = new Result<List<Map<String, Object>>>();
        FacebookClientAPI.getFriendsInApp(false, inApp);
        assertEquals(Arrays.asList(100002L, 100003L, 100004L), uids(inApp.value));
        // Reads the raw list, not the sorted ids, so the first friend returned must have that last
        // name.
        assertEquals("Lima", inApp.value.get(0).get("last_name"));

        Result<List<Map<String, Object>>> notInApp = new Result<List<Map<String, Object>>>();
        FacebookClientAPI.getFriendsNotInApp(false, notInApp);
        assertEquals(Arrays.asList(100005L, 100006L, 100007L, 100008L), uids(notInApp.value));

        final List<List<Map<String, Object>>> withApp = new ArrayList<List<Map<String, Object>>>();
        FacebookClientAPI.getFriendsWithAppInfo(false, new FacebookClientAPI.FacebookCallbackWithApps<List<Map<String, Object>>>() {
            @Override
            public void onCompleteWithApps(boolean success, List<Map<String, Object>> result, Response response,
                    List<com.drabeza.android.maisapps.helper.beans.GoogleAppTO> list) {
                // Only the friend list is kept; the app list passed alongside it is ignored.
                withApp.add(result);
            }
        });
        assertEquals(Arrays.asList(100002L, 100003L, 100004L), uids(withApp.get(0)));
    }

    @Test
    public void friendsInAppOfAFriend() {
        signIn();
        Result<List<Map<String, Object>>> friends = new Result<List<Map<String, Object>>>();
        FacebookClientAPI.getFriendsInApp("100002", false, friends);
        assertTrue(friends.success);
        // A friend's friends-in-app include the signed-in account, 100001, and 100009, who is not
        // among its own friends.
        assertEquals(Arrays.asList(100001L, 100003L, 100009L), uids(friends.value));
    }

    @Test
    public void withoutAnOpenSessionEachCallFails() {
        Result<Map<String, String>> self = new Result<Map<String, String>>();
        FacebookClientAPI.getSelf(self, false);
        Result<List<Map<String, Object>>> inApp = new Result<List<Map<String, Object>>>();
        FacebookClientAPI.getFriendsInApp(false, inApp);
        Result<List<Map<String, Object>>> notInApp = new Result<List<Map<String, Object>>>();
        FacebookClientAPI.getFriendsNotInApp(false, notInApp);
        Result<Void> announce = new Result<Void>();
        // Without a session the install action returns false and still calls back.
        assertFalse(FacebookClientAPI.openGraphInstallAction("T", "i", "u", announce));

        // Every callback must have run and reported failure with no value.
        for (Result<?> result : Arrays.asList(self, inApp, notInApp, announce)) {
            assertTrue(result.called);
            assertFalse(result.success);
            assertNull(result.value);
        }
    }

    @Test
    public void appRequestAndInstallActionSucceedWhenSignedIn() {
        Activity activity = signIn();

        Result<Bundle> request = new Result<Bundle>();
        FacebookClientAPI.sendAppRequest(Arrays.asList("100005"), activity, request);
        assertTrue(request.success);
        // The returned bundle holds the first recipient under "to[0]".
        assertEquals("100005", request.value.getString("to[0]"));

        Result<Void> announce = new Result<Void>();
        // With a session the install action returns true and reports success.
        assertTrue(FacebookClientAPI.openGraphInstallAction("Instagram", "http://img/i.png", "http://play/i", announce));
        assertTrue(announce.success);
    }
}
