/*
 * Builds friends-feed JSON by hand, stores it through SocialHelper.saveSocialFeed, then takes the
 * widget service's factory and inflates the rows it produces. The factory holds no rows until
 * onDataSetChanged loads the stored feed. Rows are applied into a plain FrameLayout so their text
 * and slot visibility can be read. description and slots turn a row into strings, so the checks
 * cover the wording, how many names and apps a row mentions, and which avatar and app slots show.
 */
package com.drabeza.android.maisapps.widgets.factory;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.helper.SocialHelper;
import com.drabeza.android.maisapps.helper.beans.SocialEntry;
import com.drabeza.android.maisapps.widgets.services.WidgetFriendsFeedService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rows of the friends-feed widget (JOBS J22), from the stored feed.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetFriendsFeedViewsFactoryTest {

    /**
     * Each friend has a distinct uid, first name and full name, so a description shows which of
     * them it used.
     */
    static final String BRUNO = friend("100002", "Bruno", "Bruno Lima");
    static final String CARLA = friend("100003", "Carla", "Carla Mendes");
    static final String DIEGO = friend("100004", "Diego", "Diego Rocha");
    static final String IGOR = friend("100009", "Igor", "Igor Campos");

    private Application app;

    /**
     * Builds the JSON by concatenation, so the values must not contain quotes.
     */
    static String friend(String uid, String firstName, String name) {
        return "{\"uid\":\"" + uid + "\",\"first_name\":\"" + firstName + "\",\"name\":\"" + name
                + "\",\"picture\":\"http://graph.facebook.com/" + uid + "/picture\"}";
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = TestSupport.app();
    }

    /** A feed entry of those friends and apps (names; ids made from them). */
    static String entry(String friends, String... apps) {
        // Each app's id and icon path come from its name's hashCode, so equal names give equal ids
        // across entries. A comma is added only when the last character is not the opening
        // bracket, that is before every app except the first.
        StringBuilder json = new StringBuilder("{\"facepile\":[" + friends + "],\"apps\":[");
        for (String app : apps) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":\"br.exemplo.").append(app.hashCode()).append("\",\"name\":\"").append(app)
                    .append("\",\"iconUrl\":\"http://localhost/img/").append(app.hashCode()).append(".png\"}");
        }
        return json.append("]}").toString();
    }

    static void saveFeed(List<String> entries) {
        // Gson parses the joined entries into SocialEntry objects, so the feed is saved through
        // the same call the app uses.
        List<SocialEntry> feed = new Gson().fromJson("[" + String.join(",", entries) + "]",
                new TypeToken<ArrayList<SocialEntry>>() {}.getType());
        SocialHelper.saveSocialFeed(feed, TestSupport.app());
    }

    /** The factory as the widget's list service gives it to the launcher. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        // The same intent, carrying a widget id extra, goes both to the service and to
        // onGetViewFactory.
        Intent intent = new Intent(app, WidgetFriendsFeedService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(WidgetFriendsFeedService.class, intent).create().get().onGetViewFactory(intent);
        // onCreate runs before any onDataSetChanged, in the order the launcher uses.
        factory.onCreate();
        return factory;
    }

    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // apply inflates the RemoteViews into a real view under a throwaway parent.
        return factory.getViewAt(position).apply(app, new FrameLayout(app));
    }

    /** The description, bold parts in <b>. */
    static String description(View row) {
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.description)).getText();
        // toHtml wraps the text in paragraph tags and can add newlines, so stripping them leaves
        // only the inline b markup.
        return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE).replaceAll("</?p[^>]*>|\n", "");
    }

    /** Which of the three avatar and three app slots show, e.g. "VVV VVI". */
    static String slots(View row) {
        // The 0 is not a view id; it marks where the space between the avatar slots and the app
        // slots goes.
        int[] ids = { R.id.widget_friends_feed_picture_left, R.id.widget_friends_feed_picture_middle,
                R.id.widget_friends_feed_picture_right, 0, R.id.widget_friends_feed_app_left,
                R.id.widget_friends_feed_app_middle, R.id.widget_friends_feed_app_right };
        StringBuilder slots = new StringBuilder();
        for (int id : ids) {
            slots.append(id == 0 ? " " : row.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "I");
        }
        return slots.toString();
    }

    @Test
    public void rowsDescribeTheStoredFeedEntries() throws Exception {
        saveFeed(List.of(entry(BRUNO + "," + CARLA + "," + DIEGO, "Truco Online", "Xadrez Mestre"),
                entry(BRUNO, "Truco Online"),
                entry(BRUNO + "," + CARLA + "," + DIEGO + "," + IGOR, "Kart Turbo", "Sudoku Zen", "Ninja da Selva"),
                entry(BRUNO + "," + CARLA, "Sudoku Zen")));
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Zero rows before onDataSetChanged, so creating the factory does not read the stored
        // feed.
        assertEquals(0, factory.getCount());
        factory.onDataSetChanged();
        assertEquals(4, factory.getCount());

        View three = row(factory, 0);
        // Three friends are named by first name and joined with e, and the app count is given as a
        // number. Two apps fill the left and middle app slots and leave the right one hidden.
        assertEquals("<b>Bruno, Carla e Diego</b> instalaram 2 aplicativos recentemente.", description(three));
        assertEquals("VVV VVI", slots(three));
        View one = row(factory, 1);
        assertEquals("<b>Bruno Lima</b> acabou de instalar o <b>Truco Online</b>.", description(one));
        // One friend shows only the middle avatar slot, and one app shows only the left app slot.
        assertEquals("IVI VII", slots(one));
        View four = row(factory, 2);
        // With four friends only the first three are named, followed by e outros, and all three
        // app slots show three apps.
        assertEquals("<b>Bruno, Carla, Diego e outros</b> instalaram 3 aplicativos recentemente.", description(four));
        assertEquals("VVV VVV", slots(four));
        // Two friends with one app: the first friend is named in full and the second by first
        // name, with the plural verb.
        assertEquals("<b>Bruno Lima e Carla</b> acabaram de instalar o <b>Sudoku Zen</b>.", description(row(factory, 3)));

        // A row view the list reuses shows every slot its new entry fills.
        factory.getViewAt(0).reapply(app, one);
        assertEquals("VVV VVI", slots(one));
    }

    @Test
    public void atMostTenRowsAndALoadingRow() throws Exception {
        // Twelve identical entries, two more than the row limit.
        saveFeed(Collections.nCopies(12, entry(BRUNO, "Truco Online")));
        RemoteViewsService.RemoteViewsFactory factory = factory();
        factory.onDataSetChanged();
        // The factory caps the count at ten no matter how many entries are stored.
        assertEquals(10, factory.getCount());

        RemoteViews loading = factory.getLoadingView();
        // The loading view inflates to a bare TextView holding the placeholder text.
        assertEquals("Carregando...", ((TextView) loading.apply(app, new FrameLayout(app))).getText().toString());
    }
}
