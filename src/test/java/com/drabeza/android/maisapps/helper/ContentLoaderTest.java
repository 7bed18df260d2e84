/*
 * Runs ContentLoader.loadData against the test backend and checks what it stores in AppDatabase
 * and DataHelper and what it reports through its callback. When APP_LOADED_MILLIS is within the
 * hour and FORCE_FETCH is not set, the loader answers synchronously from the database. Otherwise
 * it goes to the network and reports later, which is why load waits for the outcome.
 * backendUnreachable points the static IdeiasAppsClientAPI.BASE_URL at a port with no listener, so
 * the network path fails.
 */
package com.drabeza.android.maisapps.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.beans.CategoriesItems;
import com.drabeza.android.maisapps.beans.VitrineCategory;
import com.drabeza.android.maisapps.db.AppDatabase;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The store content sync (JOBS J2) against the local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

    /** What the loader reported: "success", "failure true" or "failure false". */
    static class Result implements ContentLoader.Callback {
        /**
         * Stays null until one of the callbacks runs, and the helpers poll it to know that the
         * load has finished.
         */
        String outcome;

        @Override
        public void onSuccess() {
            outcome = "success";
        }

        @Override
        public void onFailure(boolean hasApplications) {
            outcome = "failure " + hasApplications;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts a load and blocks until the callback fires, then returns the outcome string. It
     * therefore works for both the synchronous database path and the asynchronous network path.
     */
    static String load(Context context) throws Exception {
        final Result result = new Result();
        new ContentLoader(context, result).loadData();
        TestSupport.waitUntil(() -> result.outcome != null);
        return result.outcome;
    }

    /**
     * Categories map to their id and anything else maps to its toString, so lists of categories
     * and of applications can both be compared as lists of strings.
     */
    static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<String>();
        for (Object item : items) {
            ids.add(item instanceof VitrineCategory ? ((VitrineCategory) item).id : item.toString());
        }
        return ids;
    }

    /**
     * Binds port 0 to get a system-chosen port, then closes the socket at once, so nothing is
     * listening there and requests to BASE_URL fail to connect.
     */
    static void backendUnreachable() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // BASE_URL is a static field, so every later request in the test goes to this dead
        // endpoint.
        IdeiasAppsClientAPI.BASE_URL = "http://localhost:" + port + "/api";
    }

    @Test
    public void fetchesAndStoresThenAnswersFromTheDatabaseWithinTheHourUnlessForced() throws Exception {
        // Taken before the load, so the saved APP_LOADED_MILLIS can be shown to be this load's
        // time.
        long before = System.currentTimeMillis();
        assertEquals("success", load(activity));

        AppDatabase database = new AppDatabase(activity);
        // Rows by name: Estilo de vida, Fotografia, Infantil, Música..., Viagens.
        assertEquals(Arrays.asList("LIFESTYLE", "PHOTOGRAPHY", "KIDS", "MUSIC_AND_AUDIO",
                "NEWS_AND_MAGAZINES", "PRODUCTIVITY", "HEALTH_AND_FITNESS", "TRAVEL_AND_LOCAL"),
                ids(database.findCategories(false)));
        assertEquals("GAME", database.findTopGamesCategory().id);
        assertEquals(Arrays.asList("br.exemplo.radiobrasil", "br.exemplo.cifras"),
                ids(database.findApplicationsByCategory("MUSIC_AND_AUDIO", true)));
        assertEquals(4, new JSONArray(DataHelper.load(DataHelper.Key.HIGHLIGHTS_DATA, activity)).length());
        assertTrue(Long.parseLong(DataHelper.load(DataHelper.Key.APP_LOADED_MILLIS, activity)) >= before);
        assertEquals(Arrays.asList("GAME", "GAME_ACTION", "GAME_PUZZLE", "GAME_RACING"),
                ids(IdeiasApp.getInstance(activity).getGamesCategoriesNames()));

        // Within the hour the stored rows answer, even with the backend gone.
        backendUnreachable();
        Result fromDatabase = new Result();
        new ContentLoader(activity, fromDatabase).loadData();
        // There is no wait here because a load within the hour calls onSuccess before loadData
        // returns, so the dead backend is never involved.
        assertEquals("success", fromDatabase.outcome);

        // A forced fetch goes to the network (which fails here, with the old rows kept) and
        // clears the flag.
        DataHelper.save(DataHelper.Key.FORCE_FETCH, "true", activity);
        Result forced = new Result();
        new ContentLoader(activity, forced).loadData();
        // A null outcome right after loadData shows that the forced load reported nothing
        // synchronously and went to the network.
        assertNull(forced.outcome);
        // The flag is cleared before the request completes, so a single forced fetch does not
        // repeat on the next load.
        assertEquals("false", DataHelper.load(DataHelper.Key.FORCE_FETCH, activity));
        TestSupport.waitUntil(() -> forced.outcome != null);
        // The outcome is true because the rows from the first load are still stored to fall back
        // on.
        assertEquals("failure true", forced.outcome);
        assertTrue(database.hasApplications());
    }

    @Test
    public void failuresWithoutStoredContentReportNothingToFallBackOn() throws Exception {
        // Kept so the error-status case can build a path under the working backend.
        String backend = IdeiasAppsClientAPI.BASE_URL;
        // Loaded within the hour but nothing stored.
        DataHelper.save(DataHelper.Key.APP_LOADED_MILLIS, String.valueOf(System.currentTimeMillis()), activity);
        Result nothingStored = new Result();
        new ContentLoader(activity, nothingStored).loadData();
        // With a fresh timestamp the loader reads the empty database and reports failure false
        // synchronously.
        assertEquals("failure false", nothingStored.outcome);

        // A zero timestamp is far older than an hour, so the next load goes to the network.
        DataHelper.save(DataHelper.Key.APP_LOADED_MILLIS, "0", activity);
        backendUnreachable();
        assertEquals("failure false", load(activity));

        // The backend answers with an error status (and a JSON error body).
        IdeiasAppsClientAPI.BASE_URL = backend + "/missing";
        // Prefixing /missing makes every request path invalid, so the backend answers with an
        // error status.
        assertEquals("failure false", load(activity));
        // A failed fetch stores no applications.
        assertFalse(new AppDatabase(activity).hasApplications());
    }

    @Test
    public void chosenInterestsThenChosenCategoriesFilterTheRows() throws Exception {
        Context context = activity.getApplicationContext();
        // Interests are saved comma-separated, and with only these two chosen the home rows are
        // cut down to the matching categories.
        DataHelper.save(DataHelper.Key.PROFILE_SELECTED, "music,news", context);
        assertEquals("success", load(context));
        AppDatabase database = new AppDatabase(context);
        assertEquals(Arrays.asList("MUSIC_AND_AUDIO", "NEWS_AND_MAGAZINES"), ids(database.findCategories(false)));
        // No games interest was chosen, so no top games row is stored.
        assertNull(database.findTopGamesCategory());

        // The edited home categories take over from the interests; a games one brings the games.
        FileHelper.saveObjectFile(new ArrayList<CategoriesItems>(Arrays.asList(
                new CategoriesItems("KIDS", "Infantil"), new CategoriesItems("GAME_PUZZLE", "Quebra-cabeça"))),
                "categoriesList", context);
        // The fetch is forced because the previous load was within the hour and would otherwise be
        // answered from the database.
        DataHelper.save(DataHelper.Key.FORCE_FETCH, "true", context);
        assertEquals("success", load(context));
        assertEquals(Arrays.asList("KIDS"), ids(database.findCategories(false)));
        // The games sub-categories come back in this order from findCategories(true), while the
        // non-games list keeps only the chosen KIDS.
        assertEquals(Arrays.asList("GAME_ACTION", "GAME_RACING", "GAME", "GAME_PUZZLE"), ids(database.findCategories(true)));
        // Outside an Activity the games sub-categories are not kept in the app's settings.
        assertNull(IdeiasApp.getInstance(activity).getGamesCategoriesNames());
    }
}
