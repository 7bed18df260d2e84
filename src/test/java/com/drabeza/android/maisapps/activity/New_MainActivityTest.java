/*
 * Checks three parts of the main screen. After a sign-in, the social strip fills from the feed and
 * replaces the Facebook login panel. Moving between action-bar tabs must not raise the count from
 * TestSupport.volleyDispatchers, so revisited fragments reuse a request queue. The free-apps
 * adapter must reset a recycled tile for each item it binds.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.adapters.VitrineAppItemsAdapter;
import com.drabeza.android.maisapps.beans.VitrineItem;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen: the friends strip refreshed from the feed, its tabs and the free apps strip.
 */
@RunWith(RobolectricTestRunner.class)
public class New_MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void friendsStripShowsTheRefreshedFeed() throws Exception {
        // The install is stamped with the current time so that it falls within the feed the strip
        // shows.
        Home.postInstalls("100003", "br.exemplo.cifras@" + System.currentTimeMillis());
        // Signed in before: the main screen reopens the session without asking.
        Home.signIn();

        final New_MainActivity main = Robolectric.buildActivity(New_MainActivity.class).setup().get();
        // The feed loads asynchronously, so the test polls until the strip has an adapter with at
        // least one entry.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TwoWayView strip = (TwoWayView) main.findViewById(R.id.listViewSocial);
                return strip != null && strip.getAdapter() != null && strip.getAdapter().getCount() > 0;
            }
        });
        // Once the strip has entries, the social layout is shown and the login panel is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.socialLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.facebookLoginLayout).getVisibility());
    }

    @Test
    public void goingBackToTheStoreAndTimelineTabsStartsNoNewRequestQueues() throws Exception {
        final New_MainActivity main = Home.open();
        final FragmentManager fragments = main.getSupportFragmentManager();
        main.getActionBar().setSelectedNavigationItem(1);
        // Tab 1's fragment is tagged "1". Waiting for its view means any queue it opened is
        // already counted in the baseline.
        TestSupport.waitUntil(() -> fragments.findFragmentByTag("1") != null && fragments.findFragmentByTag("1").getView() != null);
        // The baseline is taken after the first visit, so going to tab 0 and back to tab 1 must
        // not add dispatchers.
        int dispatchers = TestSupport.volleyDispatchers();

        main.getActionBar().setSelectedNavigationItem(0);
        TestSupport.waitUntil(() -> fragments.findFragmentByTag("0").getView() != null);
        main.getActionBar().setSelectedNavigationItem(1);
        TestSupport.waitUntil(() -> fragments.findFragmentByTag("1").getView() != null);
        assertTrue(TestSupport.volleyDispatchers() <= dispatchers);
    }

    @Test
    public void aFreeAppsTileReusedForAnAppWithoutIconShowsItsPlainLayout() {
        VitrineItem day = new VitrineItem();
        day.name = "Cifras Fáceis";
        // This item's iconUrl is the text "null", and the test expects its tile to hide the title.
        day.iconUrl = "null";
        VitrineItem next = new VitrineItem();
        next.name = "Xadrez Mestre";
        VitrineAppItemsAdapter adapter = new VitrineAppItemsAdapter(Arrays.asList(day, next), TestSupport.app(), null);

        View tile = adapter.getView(0, null, null);
        assertEquals(View.GONE, tile.findViewById(R.id.title).getVisibility());
        // The first tile is passed back as convertView for the second item, so this checks that
        // each bind sets visibility again rather than keeping the first item's state.
        adapter.getView(1, tile, null);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.title).getVisibility());
        assertEquals("Xadrez Mestre", Home.text(tile, R.id.title));
        assertEquals(View.GONE, tile.findViewById(R.id.highlight_text_layout).getVisibility());
    }
}
