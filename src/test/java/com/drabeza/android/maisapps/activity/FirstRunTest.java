/*
 * Drives the first-run flow under Robolectric. A launcher start of the splash leads to the
 * interests screen, its ticked boxes and next button lead to the Facebook screen, and that leads
 * to the main screen. TestSupport.follow picks up the activity the previous step started, so each
 * step needs the one before it. The other two tests use the interests screen alone: a second next
 * tap after a failed load, and a fourth ticked interest that is refused so only three are saved.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.helper.DataHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from TestSupport's common state; the second
        // test changes IdeiasAppsClientAPI.BASE_URL, which is a static field.
        TestSupport.reset();
    }

    @Test
    public void firstRunGoesThroughInterestsAndFacebookToTheFilledHome() throws Exception {
        // Built from the state reset() leaves, this launcher start is expected to lead to the
        // interests screen that follow() picks up next.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        // The two boxes ticked here decide which category rows the main screen shows at the end.
        ColdStartCategoriesActivity interests = TestSupport.follow(ColdStartCategoriesActivity.class);
        ((CheckBox) interests.findViewById(R.id.coldstart_categories_games_image)).setChecked(true);
        ((CheckBox) interests.findViewById(R.id.coldstart_categories_music_movies_image)).setChecked(true);
        interests.findViewById(R.id.coldstart_categories_next_layout).performClick();

        ColdStartFacebookActivity facebook = TestSupport.follow(ColdStartFacebookActivity.class);
        facebook.findViewById(R.id.coldstart_facebook_connect_button).performClick();

        final New_MainActivity main = TestSupport.follow(New_MainActivity.class);
        // The rows fill in asynchronously, so the test polls until the footer layout has more than
        // one child before it asserts anything.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup rows = (ViewGroup) main.findViewById(R.id.footerlayout);
                return rows != null && rows.getChildCount() > 1;
            }
        });

        // The rows follow the interests picked: music, then the games row, then the footer.
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.footerlayout);
        // Two category rows, one for each interest ticked, plus the footer make three children.
        assertEquals(3, rows.getChildCount());
        assertEquals("MÚSICA E ÁUDIO", ((TextView) rows.getChildAt(0).findViewById(R.id.category_title)).getText().toString());
        assertEquals("JOGOS", ((TextView) rows.getChildAt(1).findViewById(R.id.category_title)).getText().toString());
        // The connect click on the Facebook screen must leave the active session open.
        assertTrue(Session.getActiveSession().isOpened());
    }

    @Test
    public void nextTappedAgainAfterAFailedLoadLeavesNoLoadingDialog() throws Exception {
        // Points the client at port 1 on localhost so that the load the next button starts fails.
        IdeiasAppsClientAPI.BASE_URL = "http://localhost:1/api";
        ColdStartCategoriesActivity interests = Robolectric.buildActivity(ColdStartCategoriesActivity.class).setup().get();
        interests.findViewById(R.id.coldstart_categories_games_image).performClick();

        // The first tap leaves a failed load and its loading dialog behind. The second tap checks
        // that a new attempt also ends with the latest dialog dismissed, and waitUntil polls until
        // it is.
        for (int tap = 0; tap < 2; tap++) {
            interests.findViewById(R.id.coldstart_categories_next_layout).performClick();
            TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Both loads failed, so the interests screen must stay open.
        assertFalse(interests.isFinishing());
    }

    @Test
    public void aFourthInterestIsUndoneAndNextGoesOnWithTheThree() throws Exception {
        ColdStartCategoriesActivity interests = Robolectric.buildActivity(ColdStartCategoriesActivity.class).setup().get();
        // Four boxes are tapped but only three may stay ticked; the fourth is unchecked again.
        for (int box : new int[] { R.id.coldstart_categories_games_image, R.id.coldstart_categories_sports_health_image,
                R.id.coldstart_categories_information_education_image, R.id.coldstart_categories_trip_travel_image }) {
            interests.findViewById(box).performClick();
        }
        assertFalse(((CheckBox) interests.findViewById(R.id.coldstart_categories_trip_travel_image)).isChecked());

        interests.findViewById(R.id.coldstart_categories_next_layout).performClick();

        // Reaching the Facebook screen shows that the next tap went through with three interests
        // before the saved profile is read.
        TestSupport.follow(ColdStartFacebookActivity.class);
        // The three kept interests are joined by commas in the order they were picked.
        assertEquals("game,health,news", DataHelper.load(DataHelper.Key.PROFILE_SELECTED, interests));
    }
}
