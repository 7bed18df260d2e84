/*
 * Helpers that screen tests call to drive the app through Robolectric and read what it shows.
 * loadStore fills the database first, then open builds the main screen and waits until its footer
 * layout has children. The row, items and text helpers walk that view tree by id, while
 * postInstalls and signIn set up backend and Facebook state before a screen is opened.
 */
package com.drabeza.android.maisapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeza.android.maisapps.activity.New_MainActivity;
import com.drabeza.android.maisapps.helper.ContentLoader;
import com.facebook.Session;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import local.LocalServers;

import org.robolectric.Robolectric;

/** Steps shared by the screen tests: the store in the database, the main screen, views' texts. */
public class Home {

    /** Loads the store into the database with the app's ContentLoader, from an Activity. */
    public static void loadStore() throws Exception {
        // Index 0 means the loader has answered and index 1 means it succeeded; an array lets the
        // anonymous callback write them.
        final boolean[] result = new boolean[2];
        new ContentLoader(Robolectric.buildActivity(Activity.class).setup().get(), new ContentLoader.Callback() {
            @Override
            public void onSuccess() {
                result[0] = result[1] = true;
            }

            @Override
            public void onFailure(boolean hasApplications) {
                result[0] = true;
            }
        }).loadData();
        // Only the answer is waited for, so a failure ends the wait at once and then trips the
        // assertion below.
        TestSupport.waitUntil(() -> result[0]);
        assertTrue("store loaded", result[1]);
    }

    /** The main screen on its store tab, once the home rows (at least the footer) are built. */
    public static New_MainActivity open() throws Exception {
        final New_MainActivity main = Robolectric.buildActivity(New_MainActivity.class).setup().get();
        // The layout may not exist yet right after setup, which is why it is null-checked before
        // its children are counted.
        TestSupport.waitUntil(() -> rows(main) != null && rows(main).getChildCount() > 0);
        return main;
    }

    /** Signs in, opens the main screen and waits until its friends strip shows the fetched feed. */
    public static New_MainActivity openWithFeed() throws Exception {
        signIn();
        final New_MainActivity main = open();
        TestSupport.waitUntil(() -> items(main.findViewById(R.id.listViewSocial)).size() > 0);
        return main;
    }

    public static ViewGroup rows(Activity main) {
        return (ViewGroup) main.findViewById(R.id.footerlayout);
    }

    /** The titles of the home's category rows, top to bottom. */
    public static List<String> rowTitles(Activity main) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(main).getChildCount(); i++) {
            // Children without a category_title view are skipped, so the list can be shorter than
            // the child count.
            View title = rows(main).getChildAt(i).findViewById(R.id.category_title);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }

    public static View row(Activity main, String title) {
        // A title's position in rowTitles is used as the child index; an unknown title gives index
        // -1, for which getChildAt returns null.
        return rows(main).getChildAt(rowTitles(main).indexOf(title));
    }

    /** The views of a TwoWayView, one per adapter item (its single child holds them). */
    public static List<View> items(View twoWayView) {
        // Each item is a child of the TwoWayView's first child, not of the TwoWayView itself.
        ViewGroup row = (ViewGroup) ((ViewGroup) twoWayView).getChildAt(0);
        List<View> items = new ArrayList<View>();
        for (int i = 0; i < row.getChildCount(); i++) {
            items.add(row.getChildAt(i));
        }
        return items;
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        // The view with that id must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Signs in to the Facebook stand-in as 100001. */
    public static void signIn() {
        Session.openActiveSession(Robolectric.buildActivity(Activity.class).setup().get(), true, null);
    }

    /** Gives a Facebook user installs ("id@timestamp") on the backend, as postInstalledFriends posts them. */
    public static void postInstalls(String uid, String... apps) throws Exception {
        // Values are pasted in without escaping; postInstalls("7", "a@100") sends
        // {"user":{"uid":"7"},"friends":[],"apps":[{"id":"a","timestamp":100}]}, with the closing
        // "]}" appended at the write.
        StringBuilder json = new StringBuilder("{\"user\":{\"uid\":\"" + uid + "\"},\"friends\":[],\"apps\":[");
        for (int i = 0; i < apps.length; i++) {
            // Each app string must hold one "@" followed by a numeric timestamp, since the
            // timestamp goes into the JSON unquoted.
            String[] app = apps[i].split("@");
            json.append(i > 0 ? "," : "").append("{\"id\":\"" + app[0] + "\",\"timestamp\":" + app[1] + "}");
        }
        Properties settings = LocalServers.settings();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + settings.getProperty("host") + ":"
                + settings.getProperty("backend.port") + "/api/install/notify").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the stream finishes the body before the response code is requested.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; anything other than 200
        // fails the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
