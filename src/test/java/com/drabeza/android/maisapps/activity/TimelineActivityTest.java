/*
 * Checks the friends' timeline built from the stored feed. Installs posted for two friends at
 * fixed dates are grouped under date headers, with the newest date first. The screen opened from
 * the home's social title and the fragment of tab 1 must show the same entries. entries() flattens
 * the adapter and carries the last header's text onto each entry after it. The timeline's request
 * queue must stop when the screen is destroyed, and without Facebook the title only shows a toast
 * and the login panel.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J10: the friends' timeline from the stored feed, as the home's title and the AMIGOS tab show it. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static long noon(int daysAgo) {
        // Noon in the local zone keeps each stamp clear of a day boundary; noon(1) is yesterday at
        // 12:00.
        return LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The same day of the year, a year before. */
    private static long yearBefore(long time) {
        // Keeps the day of the year rather than the month and day. For example, 1 March in a leap
        // year is day 61, and day 61 of the year before is 2 March; the time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.DAY_OF_YEAR, day);
        return calendar.getTimeInMillis();
    }

    /** Each entry as "its date header | names | description". */
    private static List<String> entries(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> entries = new ArrayList<String>();
        String date = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Header rows carry the date text and entry rows do not. Until the first header, date
            // is null and an entry would show "null".
            if (row.findViewById(R.id.timeline_date_text) != null) {
                date = Home.text(row, R.id.timeline_date_text);
            } else {
                entries.add(date + " | " + Home.text(row, R.id.names_text) + " | " + Home.text(row, R.id.description_text));
            }
        }
        return entries;
    }

    private static String day(long time) {
        // Uses the long date format of the app's locale, the same format the headers are compared
        // in.
        return android.text.format.DateFormat.getLongDateFormat(TestSupport.app()).format(new Date(time));
    }

    @Test
    public void friendsInstallsShowUnderTheirOwnDates() throws Exception {
        Home.postInstalls("100003", "br.exemplo.sudoku@" + noon(1));
        // Two installs a minute apart on the same day, plus one on the same day of the year a year
        // earlier.
        Home.postInstalls("100004", "br.exemplo.kart@" + noon(3), "br.exemplo.motos@" + (noon(3) + 60000),
                "br.exemplo.ninja@" + yearBefore(noon(3)));
        New_MainActivity main = Home.openWithFeed();

        main.findViewById(R.id.vitrine_categoria_row_title_social).performClick();
        TimelineActivity timeline = TestSupport.follow(TimelineActivity.class);
        List<String> entries = entries((ListView) timeline.findViewById(R.id.timeline_list));
        assertTrue(entries.toString(), entries.contains(day(noon(1)) + " | Carla Mendes | Acabou de instalar o Sudoku Zen"));
        // The two same-day installs merge into one entry that gives the count.
        assertTrue(entries.toString(), entries.contains(day(noon(3)) + " | Diego Rocha | Instalou 2 aplicativos recentemente"));
        // The newer date comes first in the list.
        assertTrue(entries.indexOf(day(noon(1)) + " | Carla Mendes | Acabou de instalar o Sudoku Zen")
                < entries.indexOf(day(noon(3)) + " | Diego Rocha | Instalou 2 aplicativos recentemente"));
        // A year earlier, on the same day of the year: a date of its own.
        assertTrue(entries.toString(), entries.contains(day(yearBefore(noon(3))) + " | Diego Rocha | Acabou de instalar o Ninja da Selva"));

        main.getActionBar().setSelectedNavigationItem(1);
        // The tab fragment is tagged "1", and its list must hold exactly the entries the screen
        // showed.
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("1") != null);
        ListView tab = (ListView) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.timeline_list);
        assertEquals(entries, entries(tab));
    }

    @Test
    public void closingTheTimelineStopsItsRequestQueue() throws Exception {
        // The baseline is taken before the activity is built, so destroying it must bring the
        // count back to this value or below.
        final int dispatchers = TestSupport.volleyDispatchers();
        Robolectric.buildActivity(TimelineActivity.class).setup().destroy();
        // Polled rather than checked once, so the dispatchers have time to end after destroy.
        TestSupport.waitUntil(() -> TestSupport.volleyDispatchers() <= dispatchers);
    }

    @Test
    public void withoutFacebookTheHomeTitleOnlyAsksToSignIn() throws Exception {
        New_MainActivity main = Home.open();
        main.findViewById(R.id.vitrine_categoria_row_title_social).performClick();
        // Without a sign-in, the tap shows only a toast, starts no activity and leaves the login
        // panel visible.
        assertEquals("Voce precisa estar logado no Facebook para poder visualizar esta pagina.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.facebookLoginLayout).getVisibility());
    }
}
