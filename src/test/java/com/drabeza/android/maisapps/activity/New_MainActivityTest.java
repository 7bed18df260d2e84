package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.Session;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import local.LocalServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen: the friends strip refreshed from the feed, and the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class New_MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** An install posted from a friend's phone, as the app posts its own. */
    static void friendInstalled(String uid, String appId) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:"
                + LocalServers.settings().getProperty("backend.port") + "/api/install/notify").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        OutputStream out = post.getOutputStream();
        out.write(("{\"user\":{\"uid\":\"" + uid + "\"},\"apps\":[{\"id\":\"" + appId + "\",\"timestamp\":"
                + System.currentTimeMillis() + "}],\"friends\":[]}").getBytes("UTF-8"));
        out.close();
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void friendsStripShowsTheRefreshedFeed() throws Exception {
        friendInstalled("100003", "br.exemplo.cifras");
        // Signed in before: the main screen reopens the session without asking.
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        Session.openActiveSession(before, true, null);

        final New_MainActivity main = Robolectric.buildActivity(New_MainActivity.class).setup().get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TwoWayView strip = (TwoWayView) main.findViewById(R.id.listViewSocial);
                return strip != null && strip.getAdapter() != null && strip.getAdapter().getCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.socialLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.facebookLoginLayout).getVisibility());
    }
}
