/*
 * Loads the store catalogue, opens the main screen and taps its first pack, then checks the pack
 * screen's rows and the Play intent its install button sends. A pack id the store does not hold
 * makes the screen finish. The pt-rBR qualifier fixes the locale, so prices format as "R$ 5,99"
 * and free apps show "GRÁTIS".
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabeza.android.maisapps.Home;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J7: a pack of the home opens its apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class RecommendationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void packOfTheHomeShowsItsAppsAndOpensTheirPlayPage() throws Exception {
        // The catalogue is loaded before the main screen opens, so the packs row already has its
        // entries.
        Home.loadStore();
        New_MainActivity main = Home.open();

        // The first pack of the catalogue: pack-viagem.
        Home.items(main.findViewById(R.id.listviewRecomenda)).get(0).performClick();
        RecommendationActivity pack = TestSupport.follow(RecommendationActivity.class);
        assertEquals("pack-viagem", pack.getIntent().getStringExtra(RecommendationActivity.EXTRA_ID));

        ListView list = (ListView) pack.findViewById(R.id.recommendation_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        View camera = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh. rows.get(i) is the entry just added, because one entry is
            // added for each index.
            View row = adapter.getView(i, null, list);
            rows.add(Home.text(row, R.id.recommendation_item_title) + " | " + Home.text(row, R.id.recommendation_item_developer)
                    + " | " + Home.text(row, R.id.recommendation_item_price));
            if (rows.get(i).startsWith("Câmera")) {
                // The matching row is kept so its install button can be tapped after the check.
                camera = row;
            }
        }
        // Sorted so the check does not depend on the order the adapter returns.
        Collections.sort(rows);
        assertEquals(Arrays.asList("Câmera Pro HD | Pixel Sul | R$ 5,99", "Guia do Rio | Rota Certa | R$ 3,99",
                "Mapas Offline | Rota Certa | GRÁTIS", "Passaporte de Viagem | Rota Certa | GRÁTIS"), rows);

        camera.findViewById(R.id.recommendation_item_install).performClick();
        // The install tap must start a market view of the app's package.
        Intent play = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=br.exemplo.camerapro", play.getDataString());
    }

    @Test
    public void packNotStoredClosesTheScreen() throws Exception {
        Home.loadStore();
        // The store is loaded first, so the screen finishes because this id is missing, not
        // because nothing is stored.
        RecommendationActivity pack = Robolectric.buildActivity(RecommendationActivity.class,
                new Intent(TestSupport.app(), RecommendationActivity.class).putExtra(RecommendationActivity.EXTRA_ID, "pack-inexistente"))
                .setup().get();
        assertTrue(pack.isFinishing());
    }
}
