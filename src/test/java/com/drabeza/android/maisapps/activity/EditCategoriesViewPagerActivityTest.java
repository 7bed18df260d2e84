/*
 * Drives the categories editor opened from the home's footer button, then checks both the saved
 * list and the home rows. openEditor waits until both pager pages have their list, and tap moves
 * an item using its edit button. back sends the editor's result to the home and waits for the rows
 * to change, and saved reads the stored category ids.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.beans.CategoriesItems;
import com.drabeza.android.maisapps.helper.FileHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the home's categories editor, from the footer button back to the reloaded home. */
@RunWith(RobolectricTestRunner.class)
public class EditCategoriesViewPagerActivityTest {

    private New_MainActivity main;
    /**
     * Both fields are set by openEditor, which each test must call before the other helpers.
     */
    private EditCategoriesViewPagerActivity editor;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Taps the footer button and brings up the editor with both pages. */
    private void openEditor() throws Exception {
        main = Home.open();
        main.findViewById(R.id.vitrine_edit_categories_button).performClick();
        editor = TestSupport.follow(EditCategoriesViewPagerActivity.class);
        TestSupport.waitUntil(() -> list(0) != null && list(1) != null);
    }

    private ListView list(int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // pages 0 and 1 can be looked up without the adapter.
        Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        // Null until the fragment exists and has built its view, which openEditor waits for.
        return fragment == null || fragment.getView() == null ? null
                : (ListView) fragment.getView().findViewById(R.id.edit_categories_list);
    }

    private List<String> names(int page) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    /** Taps the button of the item of that name. */
    private void tap(int page, String name) {
        // The item is found by name on that page; a name that isn't there gives index -1.
        View row = list(page).getAdapter().getView(names(page).indexOf(name), null, list(page));
        row.findViewById(R.id.edit_categories_edit_button).performClick();
    }

    /** Back, the editor's result handed to the home, and the home's new rows. */
    private List<String> back() throws Exception {
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's starting intent identifies the request, so the home receives RESULT_OK as
        // the answer to the start it made.
        shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
        final List<String> before = Home.rowTitles(main);
        // Waits until the rows differ from the snapshot, so a result that leaves the rows
        // unchanged ends in a timeout.
        TestSupport.waitUntil(() -> !Home.rowTitles(main).equals(before));
        return Home.rowTitles(main);
    }

    @SuppressWarnings("unchecked")
    private List<String> saved() {
        List<String> ids = new ArrayList<String>();
        // The stored list holds CategoriesItems under "categoriesList", and the ids come out in
        // stored order.
        for (CategoriesItems item : (List<CategoriesItems>) FileHelper.loadObject("categoriesList", main)) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void movedCategoriesBecomeTheHomeRows() throws Exception {
        Home.loadStore();
        openEditor();
        List<String> mine = Arrays.asList("Estilo de vida", "Fotografia", "Infantil", "Música e áudio", "Notícias e revistas",
                "Produtividade", "Saúde e fitness", "Viagens", "Jogos");
        // Page 0 holds the home's categories and page 1 those not chosen, here the three game
        // sub-categories.
        assertEquals(mine, names(0));
        assertEquals(Arrays.asList("Ação", "Quebra-cabeça", "Corrida"), names(1));

        tap(0, "Infantil");
        tap(1, "Corrida");
        // Tapping moves an item to the other page, and each page stays sorted: Infantil leaves
        // page 0, Corrida joins it first, and Jogos falls into its alphabetical place.
        assertEquals(Arrays.asList("Corrida", "Estilo de vida", "Fotografia", "Jogos", "Música e áudio", "Notícias e revistas",
                "Produtividade", "Saúde e fitness", "Viagens"), names(0));
        assertEquals(Arrays.asList("Ação", "Infantil", "Quebra-cabeça"), names(1));

        List<String> rows = back();
        // Saved ids follow page 0's order: Corrida becomes GAME_RACING first, and Jogos becomes
        // GAME fourth.
        assertEquals(Arrays.asList("GAME_RACING", "LIFESTYLE", "PHOTOGRAPHY", "GAME", "MUSIC_AND_AUDIO", "NEWS_AND_MAGAZINES",
                "PRODUCTIVITY", "HEALTH_AND_FITNESS", "TRAVEL_AND_LOCAL"), saved());
        // The home shows eight rows, not nine: GAME_RACING gets no row, and JOGOS comes last even
        // though GAME is saved fourth.
        assertEquals(Arrays.asList("ESTILO DE VIDA", "FOTOGRAFIA", "MÚSICA E ÁUDIO", "NOTÍCIAS E REVISTAS", "PRODUTIVIDADE",
                "SAÚDE E FITNESS", "VIAGENS", "JOGOS"), rows);
    }

    @Test
    public void homeWithoutRowsEditsFromAnEmptyList() throws Exception {
        openEditor();
        // Without loadStore nothing is saved, so page 0 starts empty and all twelve categories sit
        // on page 1.
        assertEquals(Arrays.asList(), saved());
        assertEquals(Arrays.asList(), names(0));
        assertEquals(12, names(1).size());

        tap(1, "Fotografia");
        assertEquals(Arrays.asList("Fotografia"), names(0));

        assertEquals(Arrays.asList("FOTOGRAFIA"), back());
        assertEquals(Arrays.asList("PHOTOGRAPHY"), saved());
    }
}
