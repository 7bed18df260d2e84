/*
 * Checks the category screen reached from a home row header. setUp loads the store and opens the
 * home. openRow taps a row's header and follows the started CategoriesDetailActivity, and strip
 * reads each app strip as "title price" once it has items. The games test also walks the options
 * menu to a sub-category.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6: a home row header opens its category; the games one has a menu of sub-categories. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CategoriesDetailActivityTest {

    private New_MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Home.loadStore();
        main = Home.open();
    }

    private CategoriesDetailActivity openRow(String title) throws Exception {
        // Rows are found by their upper-case title, and the tap goes to the row's title view
        // rather than the row itself.
        Home.row(main, title).findViewById(R.id.vitrine_categoria_row_title).performClick();
        return TestSupport.follow(CategoriesDetailActivity.class);
    }

    /** "title price" of each app of a strip, once it is filled. */
    private static List<String> strip(final Activity screen, final int id) throws Exception {
        // Waits until the strip has items, then collects them from the same view.
        TestSupport.waitUntil(() -> Home.items(screen.findViewById(id)).size() > 0);
        List<String> apps = new ArrayList<String>();
        for (View item : Home.items(screen.findViewById(id))) {
            apps.add(Home.text(item, R.id.title) + " " + Home.text(item, R.id.price));
        }
        return apps;
    }

    @Test
    public void plainRowShowsFreeAndPaidStrips() throws Exception {
        CategoriesDetailActivity photos = openRow("FOTOGRAFIA");
        // The action bar shows the category's name, not the row's upper-case form.
        assertEquals("Fotografia", photos.getActionBar().getTitle());
        assertEquals(Arrays.asList("Filtros de Foto GRÁTIS", "Colagem Fácil GRÁTIS"), strip(photos, R.id.listview_categories_detail_free));
        assertEquals(Arrays.asList("Câmera Pro HD R$ 5,99", "Editor de Vídeo R$ 8,99"), strip(photos, R.id.listview_categories_detail_paid));
    }

    @Test
    public void gamesMenuOpensTheChosenSubCategoryInstead() throws Exception {
        CategoriesDetailActivity games = openRow("JOGOS");
        assertEquals(Arrays.asList("Futebol Craque GRÁTIS", "Truco Online GRÁTIS"), strip(games, R.id.listview_categories_detail_free));

        Menu menu = shadowOf(games).getOptionsMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // The menu has five items in this order, so index 4 below is Corrida.
        assertEquals(Arrays.asList("Categorias", "Jogos", "Ação", "Quebra-cabeça", "Corrida"), titles);

        // Picked as a user does: the menu dispatches to the screen, which starts the sub-category once.
        menu.performIdentifierAction(menu.getItem(4).getItemId(), 0);
        // Choosing a sub-category finishes the games screen instead of stacking a new one on top
        // of it.
        assertTrue(games.isFinishing());
        CategoriesDetailActivity racing = TestSupport.follow(CategoriesDetailActivity.class);
        // Once the racing screen is taken, no other start is queued, so the sub-category was
        // started exactly once.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
        // The new screen receives the sub-category's id, not its name, in EXTRA_ID.
        assertEquals("GAME_RACING", racing.getIntent().getStringExtra(CategoriesDetailActivity.EXTRA_ID));
        assertEquals(Arrays.asList("Kart Turbo GRÁTIS"), strip(racing, R.id.listview_categories_detail_free));
        assertEquals(Arrays.asList("Motos Radicais R$ 4,99"), strip(racing, R.id.listview_categories_detail_paid));
    }
}
