/*
 * Opens the friends screen through the main screen's options menu. After a sign-in it lists the
 * friends who use the app, and each row opens that friend's profile with its id and a referer;
 * without Facebook the list stays empty. openFromMenu finds the menu item by its title and
 * follow() picks up the activity it started, and names() renders every adapter row to read its
 * name text.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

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

/** J14: "Meus amigos" of the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static MyFriendsActivity openFromMenu() throws Exception {
        New_MainActivity main = Home.open();
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The item is matched by its visible title and then fired through the menu, as a tap
            // would fire it.
            if ("Meus amigos".equals(item.getTitle().toString())) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        }
        return TestSupport.follow(MyFriendsActivity.class);
    }

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(Home.text(adapter.getView(i, null, list), R.id.myprofilefriend_name_text));
        }
        return names;
    }

    @Test
    public void listsFriendsUsingTheAppAndOpensTheirProfile() throws Exception {
        Home.signIn();
        final ListView list = (ListView) openFromMenu().findViewById(R.id.myfriends_list);
        // The list fills asynchronously, so the test waits for the first rows.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Bruno Lima", "Carla Mendes", "Diego Rocha"), names(list));

        // Row index 2 is the third friend in the list. Its click must start the profile with that
        // friend's facebookId and the "my_friends" referer.
        list.getAdapter().getView(2, null, list).performClick();
        FriendsProfileFragmentActivity diego = TestSupport.follow(FriendsProfileFragmentActivity.class);
        assertEquals("100004", diego.getIntent().getStringExtra("facebookId"));
        assertEquals("my_friends", diego.getIntent().getStringExtra("referer"));
        assertEquals("Diego Rocha", Home.text(diego, R.id.friends_profile_loading_text));
    }

    @Test
    public void withoutFacebookTheListStaysEmpty() throws Exception {
        ListView list = (ListView) openFromMenu().findViewById(R.id.myfriends_list);
        TestSupport.waitUntil(() -> true);
        assertEquals(0, list.getAdapter().getCount());
    }
}
