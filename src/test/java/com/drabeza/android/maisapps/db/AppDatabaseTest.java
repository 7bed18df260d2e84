/*
 * Writes parsed store content into AppDatabase and reads it back through the queries the screens
 * use, checking ordering, deduplication, pack lookups and replacement on a second insert. The
 * store input repeats app ids across groups: com.day1 is in the free-of-the-day group and in NEWS,
 * and com.m.free2 is in a pack and in MUSIC. This shows that an app keeps the first category it
 * was stored under. Each test gets a fresh AppDatabase over the application context after
 * TestSupport.reset. One test reaches the private open helper by reflection to hold a readable
 * database across a refresh, and the last covers the installed and uninstalled event logs.
 */
package com.drabeza.android.maisapps.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.beans.VitrineAppsPack;
import com.drabeza.android.maisapps.beans.VitrineContent;
import com.drabeza.android.maisapps.beans.VitrineItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store content kept in SQLite and read back by the home, category and pack screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Builds one app's JSON with the id reused as name; a null price omits the key so the item
     * parses as free, otherwise the price is a comma-decimal string such as 1,99.
     */
    static String app(String id, String price) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"developer\":\"D\",\"iconUrl\":\"u\""
                + (price == null ? "" : ",\"price\":\"" + price + "\"") + "}";
    }

    static VitrineContent store() throws Exception {
        return new VitrineContent(new JSONObject("{"
                + "\"highlights\":[],"
                + "\"groupAppsFree\":[" + app("com.day1", null) + "," + app("com.day2", null) + "],"
                + "\"groupRecomendation\":[{\"id\":\"pack\",\"bannerImageUrl\":\"b\",\"apps\":["
                + app("com.packed", "3,00") + "," + app("com.m.free2", null) + "]}],"
                + "\"groupsApps\":["
                + "{\"id\":\"NEWS\",\"name\":\"Notícias\",\"itemsFree\":[" + app("com.day1", null) + "]},"
                + "{\"id\":\"MUSIC\",\"name\":\"Música\",\"itemsFree\":[" + app("com.m.free1", null) + ","
                + app("com.m.free2", null) + "],\"itemsPaid\":[" + app("com.m.paid", "1,99") + "]}],"
                + "\"groupsGames\":[{\"id\":\"GAME\",\"name\":\"Jogos\",\"itemsFree\":[" + app("com.g", null) + "]},"
                + "{\"id\":\"GAME_ACTION\",\"name\":\"Ação\"}]}"));
    }

    /**
     * Uses each item's toString, which the assertions show yields its id, so a result reads as a
     * joined list such as [MUSIC, NEWS].
     */
    static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<String>();
        for (Object item : items) {
            ids.add(item.toString());
        }
        return ids;
    }

    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        database = new AppDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesTheStoreAndReadsItBackAsTheScreensDo() throws Exception {
        // A fresh database reports no applications until content is inserted.
        assertFalse(database.hasApplications());
        database.insertContent(store());
        assertTrue(database.hasApplications());

        // Home rows: plain categories by name, the games row only for GAME.
        assertEquals("[MUSIC, NEWS]", ids(database.findCategories(false)).toString());
        // findCategories(false) returned the plain categories sorted by name, MUSIC before NEWS
        // though NEWS came first in the JSON; the top-games row comes from GAME, not GAME_ACTION.
        assertEquals("GAME", database.findTopGamesCategory().id);
        // Apps of the day come back in their JSON order.
        assertEquals("[com.day1, com.day2]", ids(database.findApplicationsByDayHighlight()).toString());

        // Category rows in catalogue order, split into free and paid.
        assertEquals("[com.m.free1, com.m.free2]", ids(database.findApplicationsByCategory("MUSIC", true)).toString());
        List<VitrineItem> paid = database.findApplicationsByCategory("MUSIC", false);
        assertEquals("[com.m.paid]", ids(paid).toString());
        // The comma-decimal 1,99 survives the round trip as the double 1.99.
        assertEquals(1.99, paid.get(0).price, 0.001);

        // An app seen first among the free apps of the day stays there only.
        assertTrue(database.findApplicationsByCategory("NEWS", true).isEmpty());

        // Packs keep their app ids; an app seen before keeps its first category.
        VitrineAppsPack pack = database.findAppsPackById("pack");
        // appsIds is one comma-joined string in pack order, which the next line splits to fetch
        // the apps themselves.
        assertEquals("com.packed,com.m.free2", pack.appsIds);
        List<VitrineItem> packApps = database.findApplicationsByIds(pack.appsIds.split(","));
        // Both ids resolve, including com.m.free2, which is stored once though it also appears
        // under MUSIC.
        assertEquals(2, packApps.size());
        // An unknown pack id yields null rather than an exception.
        assertNull(database.findAppsPackById("none"));
        assertEquals(1, database.getPacks().size());
    }

    @Test
    public void newContentReplacesTheOld() throws Exception {
        database.insertContent(store());
        // This store has no groupsGames key, which the parser accepts, and empty pack and
        // free-of-the-day lists.
        VitrineContent other = new VitrineContent(new JSONObject("{\"highlights\":[],\"groupAppsFree\":[],"
                + "\"groupRecomendation\":[],\"groupsApps\":[{\"id\":\"KIDS\",\"name\":\"Crianças\","
                + "\"itemsFree\":[" + app("com.k", null) + "]}]}"));
        database.insertContent(other);

        // Only the new content remains: the old categories, games category, packs and apps of the
        // day are all gone.
        assertEquals("[KIDS]", ids(database.findCategories(false)).toString());
        assertNull(database.findTopGamesCategory());
        assertTrue(database.getPacks().isEmpty());
        assertTrue(database.findApplicationsByDayHighlight().isEmpty());
    }

    @Test
    public void aScreenReadingThroughTheSameHelperKeepsItsDatabaseOpenDuringARefresh() throws Exception {
        database.insertContent(store());
        // A screen's query has taken the database from the shared helper when a refresh writes.
        SQLiteDatabase reading = ((SQLiteOpenHelper) ReflectionHelpers.getField(database, "mOpenHelper")).getReadableDatabase();
        database.insertContent(store());
        database.insertInstalledApp("1000", "com.a", 0);

        Cursor cursor = reading.rawQuery("SELECT id FROM app_item", null);
        // The handle taken earlier still answers after two writes. Seven rows means the second
        // insert replaced the content rather than adding to it: com.day1, com.day2, com.packed,
        // com.m.free2, com.m.free1, com.m.paid and com.g, each once.
        assertEquals(7, cursor.getCount());
        cursor.close();
    }

    @Test
    public void eventLogsAreNullWhenEmptyAndClearedOnDelete() {
        // Empty logs return null rather than an empty list, so callers must check for null.
        assertNull(database.getInstalledApps());
        assertNull(database.getUinstalledApps());

        // The timestamp is passed as a string and read back as a Long; the last argument 1 reads
        // back as inApp true and 0 as false.
        database.insertInstalledApp("1000", "com.a", 1);
        database.insertUninstalledApp("2000", "com.b", 0);
        assertEquals("com.a", database.getInstalledApps().get(0).getId());
        assertEquals(Long.valueOf(1000), database.getInstalledApps().get(0).getTimestamp());
        assertTrue(database.getInstalledApps().get(0).getInApp());
        // The uninstall log records its event name as UNINSTALLED.
        assertEquals("UNINSTALLED", database.getUinstalledApps().get(0).getEvent());
        assertFalse(database.getUinstalledApps().get(0).getInApp());

        // After deletion both getters return null again, the same as on a fresh database.
        database.deleteInstalledApps();
        database.deleteUninstalledApps();
        assertNull(database.getInstalledApps());
        assertNull(database.getUinstalledApps());
    }
}
