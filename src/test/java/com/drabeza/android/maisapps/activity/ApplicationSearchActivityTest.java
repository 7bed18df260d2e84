/*
 * Checks the app search screen when it is started by an ACTION_SEARCH intent carrying the query.
 * Each test starts from reset state and reads the results ListView once its adapter is set. The
 * tests cover the rows and the Play page a row opens, what a second query does to the adapter
 * already shown, and the single remaining row when the backend can't be reached.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J9: the search screen as the search box starts it, with ACTION_SEARCH. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ApplicationSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The results list, once the search is over. */
    private static ListView search(String query) throws Exception {
        final ApplicationSearchActivity screen = Robolectric.buildActivity(ApplicationSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
        // The adapter is set only once results have come back, so null means the search is still
        // running.
        TestSupport.waitUntil(() -> ((ListView) screen.findViewById(R.id.application_search_main_list)).getAdapter() != null);
        return (ListView) screen.findViewById(R.id.application_search_main_list);
    }

    @Test
    public void queryListsTheMatchingAppsWhichOpenTheirPlayPage() throws Exception {
        ListView list = search("mente ágil");
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // The last adapter item is the Play search row, not an app, so it is left out: four items
        // give three rows.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            android.view.View row = adapter.getView(i, null, list);
            rows.add(Home.text(row, R.id.application_search_item_title) + " | " + Home.text(row, R.id.application_search_item_price)
                    + " | " + Home.text(row, R.id.application_search_item_category) + " | " + Home.text(row, R.id.application_search_item_rating));
        }
        // The pt-rBR qualifier makes prices and ratings use Brazilian formats, such as R$ 0,99 and
        // 4,6.
        assertEquals(Arrays.asList("Caça-Palavras | GRÁTIS | Quebra-cabeça | 4,6", "Sudoku Zen | R$ 0,99 | Quebra-cabeça | 4,7",
                "Blocos Coloridos | GRÁTIS | Quebra-cabeça | 4,4"), rows);

        // Row 1 is Sudoku Zen; tapping it starts a market details intent with its package id.
        adapter.getView(1, null, list).performClick();
        assertEquals("market://details?id=br.exemplo.sudoku", TestSupport.nextStarted().getDataString());
    }

    @Test
    public void aSecondSearchLeavesTheShownResultsAsTheyAreUntilItsOwnArrive() throws Exception {
        ActivityController<ApplicationSearchActivity> screen = Robolectric.buildActivity(ApplicationSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mente ágil")).setup();
        final ListView list = (ListView) screen.get().findViewById(R.id.application_search_main_list);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        final ListAdapter first = list.getAdapter();
        // Three apps plus the Play search row.
        assertEquals(4, first.getCount());

        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "truco"));
        // Checked right after newIntent, before the new results could arrive: the old adapter
        // still holds four items.
        assertEquals(4, first.getCount());
        // The new results arrive as a different adapter object, hence the identity check.
        TestSupport.waitUntil(() -> list.getAdapter() != first);
        assertEquals("Truco Online", Home.text(list.getAdapter().getView(0, null, list), R.id.application_search_item_title));
    }

    @Test
    public void backendDownGivesNoRowsButThePlaySearchKeepsTheWholeQuery() throws Exception {
        // BASE_URL is static, so it is restored in finally even if the search throws, which keeps
        // later tests on the local backend.
        String backend = IdeiasAppsClientAPI.BASE_URL;
        // Nothing listens on port 1, so the backend request fails.
        IdeiasAppsClientAPI.BASE_URL = "http://localhost:1/api";
        ListView list;
        try {
            list = search("tom & jerry");
        } finally {
            IdeiasAppsClientAPI.BASE_URL = backend;
        }
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.search_more_button).performClick();
        Uri play = TestSupport.nextStarted().getData();
        assertEquals("market://search", play.getScheme() + "://" + play.getAuthority());
        // The & survives into q, which shows the whole query was encoded; unencoded, q would read
        // "tom " and jerry would become a separate parameter.
        assertEquals("tom & jerry", play.getQueryParameter("q"));
    }
}
