/*
 * Parses a fixed store JSON into VitrineContent and checks how each group maps onto its fields:
 * highlights, free apps of the day, recommendation packs, app categories and game categories.
 * STORE is the shared input, and tests either parse it as is or alter it before parsing, by
 * JSONObject edits or by string replacement. The checks cover several rules. HTML entities in
 * names are decoded, and comma-decimal prices are parsed. Null or Gratuito prices mean free. The
 * game flag follows the group a category sits in, and only some groups are mandatory.
 */
package com.drabeza.android.maisapps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store content of GET /recommend/store/international, read as ContentLoader reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class VitrineContentTest {

    /**
     * Each group covers one case: an escaped ampersand in a free app's name, comma-decimal prices,
     * a null price, a category with no item lists (NEWS), and a game category whose own game flag
     * is false.
     */
    private static final String STORE = "{"
            + "\"highlights\":[{\"id\":\"com.a\",\"bannerImageUrl\":\"http://img/a.png\"}],"
            + "\"groupAppsFree\":[{\"id\":\"com.free\",\"name\":\"Free &amp; Fun\",\"developer\":\"D\",\"iconUrl\":\"http://img/f.png\"}],"
            + "\"groupRecomendation\":[{\"id\":\"pack1\",\"bannerImageUrl\":\"http://img/p.png\","
            + "  \"apps\":[{\"id\":\"com.p\",\"name\":\"P\",\"developer\":\"D\",\"iconUrl\":\"u\",\"price\":\"2,50\"}]}],"
            + "\"groupsApps\":[{\"id\":\"MUSIC\",\"name\":\"Música\","
            + "  \"itemsFree\":[{\"id\":\"com.m1\",\"name\":\"M1\",\"developer\":\"D\",\"iconUrl\":\"u\",\"price\":null}],"
            + "  \"itemsPaid\":[{\"id\":\"com.m2\",\"name\":\"M2\",\"developer\":\"D\",\"iconUrl\":\"u\",\"price\":\"1,99\"}]},"
            + "  {\"id\":\"NEWS\",\"name\":\"Notícias\"}],"
            + "\"groupsGames\":[{\"id\":\"GAME_ACTION\",\"name\":\"Ação\",\"game\":false}]"
            + "}";

    @Test
    public void readsEveryGroupOfTheStore() throws JSONException {
        VitrineContent content = new VitrineContent(new JSONObject(STORE));

        assertEquals("http://img/a.png", content.highlights.get(0).bannerImageUrl);

        VitrineItem free = content.freeApps.get(0);
        // The &amp; entity in the JSON name comes back decoded as a plain ampersand.
        assertEquals("Free & Fun", free.name);
        // Apps from groupAppsFree are marked as day highlights and free, and take the DAYHIGHLIGHT
        // category id rather than one of their own.
        assertTrue(free.dayHighlight);
        assertTrue(free.free);
        assertEquals(VitrineCategory.DAYHIGHLIGHT.id, free.category);

        VitrineItem packApp = content.appsPacks.get(0).apps.get(0);
        assertEquals(VitrineCategory.APPSPACK.id, packApp.category);
        // The price string 2,50 uses a comma as decimal separator and is read as the double 2.5.
        assertEquals(2.5, packApp.price, 0.001);

        VitrineCategory music = content.categories.get(0);
        assertFalse(music.game);
        assertTrue(music.itemsFree.get(0).free);
        // A JSON null price leaves price null and free true.
        assertNull(music.itemsFree.get(0).price);
        assertFalse(music.itemsPaid.get(0).free);
        assertEquals(1.99, music.itemsPaid.get(0).price, 0.001);
        // Items inside a category carry that category's id, MUSIC here.
        assertEquals("MUSIC", music.itemsPaid.get(0).category);
        // NEWS has no itemsFree key, yet its list comes back empty rather than null.
        assertTrue(content.categories.get(1).itemsFree.isEmpty());

        // The JSON says game false, but being listed under groupsGames makes the category a game.
        assertTrue(content.games.get(0).game);
    }

    @Test
    public void gamesMayBeNullButOtherGroupsAreRequired() throws JSONException {
        JSONObject json = new JSONObject(STORE);
        // JSONObject.NULL is an explicit null, which the parser accepts as no games.
        json.put("groupsGames", JSONObject.NULL);
        assertTrue(new VitrineContent(json).games.isEmpty());

        // Removing the key entirely, unlike nulling games, must make parsing fail with
        // JSONException.
        json.remove("groupRecomendation");
        try {
            new VitrineContent(json);
            fail("a store without packs must be refused");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void storeItemPricedGratuitoIsFree() throws JSONException {
        VitrineContent content = new VitrineContent(new JSONObject(
                STORE.replace("\"iconUrl\":\"http://img/f.png\"", "\"iconUrl\":\"http://img/f.png\",\"price\":\"Gratuito\"")));
        assertTrue(content.freeApps.get(0).free);
        assertNull(content.freeApps.get(0).price);
    }

    @Test
    public void searchItemReadsGratuitoAsFree() throws JSONException {
        // Search results use a flat shape with a category name and a rating, parsed by the
        // single-item constructor rather than through VitrineContent.
        VitrineItem item = new VitrineItem(new JSONObject("{\"id\":\"com.s\",\"name\":\"S\",\"developer\":\"D\","
                + "\"iconUrl\":\"u\",\"category\":\"Música\",\"rating\":\"4.5\",\"price\":\"Gratuito\"}"));
        assertTrue(item.free);
        assertNull(item.price);
        // Unlike store items, a search item keeps the category text given in its JSON.
        assertEquals("Música", item.category);
    }
}
