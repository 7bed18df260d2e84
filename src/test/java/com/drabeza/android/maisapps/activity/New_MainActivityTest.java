package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;

import java.util.concurrent.Callable;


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

    @Test
    public void friendsStripShowsTheRefreshedFeed() throws Exception {
        Home.postInstalls("100003", "br.exemplo.cifras@" + System.currentTimeMillis());
        // Signed in before: the main screen reopens the session without asking.
        Home.signIn();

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
