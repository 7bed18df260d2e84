/*
 * Drives the search screen under Robolectric with ACTION_SEARCH intents and checks that each
 * query's results replace the list rows. A test builds the activity with one query and reads the
 * rows once the list has an adapter. It then sends a second intent through newIntent and waits for
 * an adapter different from the first before reading again. The rows helper flattens each result
 * row into a pipe-joined string, so the assertions compare text only.
 */
package com.drabeza.android.maisapps.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.ApplicationSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Search (JOBS J9): the search screen runs AppSearchTask on the backend's /applications/search.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSearchTaskTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    static Intent search(String query) {
        // The query travels in the SearchManager.QUERY extra of an ACTION_SEARCH intent, the
        // standard form a searchable activity receives.
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /** Waits for the list to get a new adapter; returns each row as "title|price|category". */
    static List<String> rows(final ListView list, final ListAdapter previous) throws Exception {
        // Waiting for an adapter other than previous is what tells the new search's results apart
        // from the old ones; passing null accepts the first adapter set.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter() != previous);
        assertEquals(1, list.getFooterViewsCount());
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // The loop stops one short of getCount because the footer counts as the adapter's last
        // item: with three results and one footer, getCount is 4 and indices 0 to 2 are read.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.application_search_item_title) + "|" + text(row, R.id.application_search_item_price)
                    + "|" + text(row, R.id.application_search_item_category));
        }
        // The more button lives in the footer, so finding it confirms the footer is still attached
        // after the adapter swap.
        assertNotNull(list.findViewById(R.id.search_more_button));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSearchIntentReplacesTheRowsWithTheBackendsResults() throws Exception {
        ActivityController<ApplicationSearchActivity> controller =
                Robolectric.buildActivity(ApplicationSearchActivity.class, search("mente ágil")).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.application_search_main_list);
        // Captured right after setup; the second read waits for an adapter other than this one.
        ListAdapter first = list.getAdapter();
        assertEquals(3, rows(list, null).size());

        // A new search clears the old rows and keeps one footer.
        controller.newIntent(search("Som da Serra"));
        List<String> found = rows(list, first);
        assertEquals(2, found.size());
        // split takes a regular expression, so the pipe is escaped; index 0 of each row is the
        // title.
        assertEquals("Afinador Pro", found.get(0).split("\\|")[0]);
        assertEquals("Bateria Virtual", found.get(1).split("\\|")[0]);
    }
}
