/*
 * Robolectric tests of the friends-feed widget provider. They check that shouldUpdate follows the
 * connection type and the app's Wi-Fi-only setting, and that onUpdate swaps a widget's loading row
 * for the list layout. They also check that each widget's settings button carries its own widget
 * id, and that the SHOW_ACTION broadcast starts the splash screen. Connectivity is driven only
 * through TestSupport.connect, after setUp has reset TestSupport and fetched the app.
 */
package com.drabeza.android.maisapps.widgets.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.SplashActivity;
import com.drabeza.android.maisapps.widgets.activities.WidgetFriendsFeedSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The friends-feed widget provider (JOBS J22): the Wi-Fi-only rule and the row tap.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetFriendsFeedProviderTest {

    private IdeiasApp app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The cast is needed because setUpdateFriendFeedWifiOnly is called on IdeiasApp, not on a
        // plain Context.
        app = (IdeiasApp) TestSupport.app();
    }

    @Test
    public void wifiOnlyWidgetIsUpdatedOnlyOnWifi() {
        // On mobile data the widget updates by default; setting Wi-Fi-only on the same mobile
        // connection must turn updates off.
        TestSupport.connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(WidgetFriendsFeedProvider.shouldUpdate(app));
        app.setUpdateFriendFeedWifiOnly(true);
        assertFalse(WidgetFriendsFeedProvider.shouldUpdate(app));

        // The launcher adds the widget (showing the loading row) and asks the provider to update it.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // The shadow inflates the given layout as the widget's first view, so before any update
        // the view is the loading row, which has no list.
        int id = widgets.createWidget(WidgetFriendsFeedProvider.class, R.layout.widget_friends_feed_loading_row);
        assertNull(widgets.getViewFor(id).findViewById(android.R.id.list));

        TestSupport.connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(WidgetFriendsFeedProvider.shouldUpdate(app));
        // Calling onUpdate directly takes the place of the manager's update broadcast; the list
        // and settings button appearing afterwards show that the provider replaced the loading
        // row.
        widgets.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] { id });
        assertNotNull(widgets.getViewFor(id).findViewById(android.R.id.list));
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.widget_friends_feed_settings_button));
    }

    @Test
    public void eachWidgetsSettingsButtonOpensItsOwnSettings() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Both widgets are updated in one onUpdate call, so the id in the first widget's button
        // must come from that widget and not from the last one updated.
        int[] ids = widgets.createWidgets(WidgetFriendsFeedProvider.class, R.layout.widget_friends_feed_loading_row, 2);
        widgets.getAppWidgetProviderFor(ids[0]).onUpdate(app, manager, ids);

        widgets.getViewFor(ids[0]).findViewById(R.id.widget_friends_feed_settings_button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetFriendsFeedSettingsActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing widget-id extra fail the assertion rather than match.
        assertEquals(ids[0], started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void tappingARowOpensTheSplash() throws Exception {
        // The provider is built directly and handed the broadcast, with no widget created first.
        new WidgetFriendsFeedProvider().onReceive(app, new Intent(WidgetFriendsFeedProvider.SHOW_ACTION));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        // Building the splash from the very intent the provider sent, and finding it not
        // finishing, shows the splash accepts that intent.
        assertFalse(splash.isFinishing());
    }
}
