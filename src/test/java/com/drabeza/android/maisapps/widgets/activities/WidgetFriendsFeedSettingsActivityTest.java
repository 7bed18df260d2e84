/*
 * Checks that the Wi-Fi-only checkbox on the widget settings screen starts unchecked, saves its
 * state to IdeiasApp on each click, and shows the saved state when the screen is built again.
 */
package com.drabeza.android.maisapps.widgets.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: the widget's settings screen, and the widget's refresh rule that reads its choice. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFriendsFeedSettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a new activity on every call, so the box reflects the saved setting and not a view
     * kept from an earlier call.
     */
    private static CheckBox wifiOnly() {
        return (CheckBox) Robolectric.buildActivity(WidgetFriendsFeedSettingsActivity.class).setup().get()
                .findViewById(R.id.widget_friends_feed_settings_general_option_checkbox);
    }

    @Test
    public void wifiOnlyChoiceIsSavedOnChange() throws Exception {
        IdeiasApp app = (IdeiasApp) TestSupport.app();
        CheckBox box = wifiOnly();
        assertFalse(box.isChecked());

        box.performClick();
        assertTrue(app.getUpdateFriendFeedWifiOnly());
        assertTrue(wifiOnly().isChecked());

        // A click on a newly built screen turns the saved setting back off.
        wifiOnly().performClick();
        assertFalse(app.getUpdateFriendFeedWifiOnly());
    }
}
