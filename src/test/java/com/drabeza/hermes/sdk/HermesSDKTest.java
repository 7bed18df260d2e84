/*
 * Tests the Hermes SDK through the app's own entry points against the local Hermes server. The
 * splash screen triggers the install, screens send opens, failed sends are queued in the SDK's
 * event table, and later syncs drain that table. setUp records how many requests the server had
 * already seen, and sent() returns only the requests after that point. settle() runs before each
 * assertion on requests and again in tearDown, so sends queued by one test can't land in the next
 * test's count. Some tests point Config.urlHermesProd at a closed port to make sends fail, then
 * call LocalServers.start() before sends are expected to arrive again.
 */
package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.drabeza.android.maisapps.HasOffersReceiver;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.SplashActivity;
import com.drabeza.android.maisapps.services.InstalledAppsToHermesPushService;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.dao.HermesDao;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import local.LocalServers;
import local.hermes.HermesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK as the app calls it, against the Hermes stand-in. The SDK sends from AsyncTask's serial
 * executor; settle() waits (at most 10 s) until the work queued so far is done.
 */
@RunWith(RobolectricTestRunner.class)
public class HermesSDKTest {

    /**
     * The server records each request as method, path and body in one string; tests match this
     * prefix because the install body goes on past appId.
     */
    private static final String INSTALL = "POST /api/1.0/user {\"appId\":\"000000000000000\"";

    private final IHermesSDK sdk = HermesSDKFactory.getHermesSDK();
    private HermesServer server;
    /**
     * Index into server.received() taken at setUp, so requests from earlier tests are left out of
     * sent().
     */
    private int mark;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = LocalServers.hermes();
        mark = server.received().size();
        // A plain activity is used only as the Context for SharedPreferences and for direct SDK
        // calls.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    private static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // A task on the serial executor runs only after every task queued before it, so this
        // countdown proves all earlier sends have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The requests the stand-in got during this test. */
    private List<String> sent() {
        List<String> all = server.received();
        return all.subList(mark, all.size());
    }

    /** The app's splash screen starts the SDK when it is created. */
    private void init() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).create();
    }

    private String userId() {
        return activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userId", null);
    }

    private static String closedPort() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at once leaves a URL nothing
        // listens on, so sends to it fail to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://localhost:" + socket.getLocalPort() + "/api";
    }

    @Test
    public void initSendsTheInstallAndKeepsTheUserId() throws Exception {
        init();
        settle();

        // Creating the splash sends exactly one request, the install, and the install's answer
        // must leave the install flag and a userId in the preferences.
        assertEquals(1, sent().size());
        assertTrue(sent().get(0).startsWith(INSTALL));
        SharedPreferences prefs = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("install", false));
        assertNotNull(prefs.getString("userId", null));
    }

    @Test
    public void startedScreenSendsAnOpen() throws Exception {
        // The splash starts the SDK, then its session, like every screen.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // setup() carries the splash through resume, unlike init()'s create() alone; that is what
        // adds the open after the install.
        settle();

        assertEquals(2, sent().size());
        assertEquals("GET /api/open?appId=000000000000000&userId=" + userId(), sent().get(1));
    }

    @Test
    public void getMidIsNeverNullAndReturnsWhatUpdatePostStored() {
        // A MID comes back even before updatePost has stored one.
        assertNotNull(sdk.getMID(activity));

        MID mid = new MID();
        mid.setHomolog(true);
        mid.setReceive_push(true);
        sdk.updatePost(activity, null, mid, null, null);

        assertTrue(sdk.getMID(activity).isHomolog());
        // The stored JSON must equal Gson's serialisation of the same MID, field for field.
        assertEquals(new Gson().toJson(mid), sdk.getMIDJson(activity));
    }

    @Test
    public void installedAppsReachTheStandInInTheMidJsonLeavingPushAsItWas() throws Exception {
        init();
        TestSupport.installPackage(activity, "br.exemplo.cifras", 0, 1000L);
        Robolectric.buildIntentService(InstalledAppsToHermesPushService.class, new Intent()).create().handleIntent();
        settle();

        // The install is followed by one user update. Its body holds homolog and the installed
        // package mapped to itself, and no push field.
        assertEquals(2, sent().size());
        assertEquals("POST /api/1.0/user/" + userId() + " {\"homolog\":false,"
                + "\"userDetails\":{\"br.exemplo.cifras\":\"br.exemplo.cifras\"}}", sent().get(1));
    }

    @Test
    public void referrerCampaignGoesWithTheInstall() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=x&utm_campaign=spring");
        // The referrer is delivered before init, so the install body already carries utm_campaign
        // as "campaign"; utm_source does not appear in it.
        new HasOffersReceiver().onReceive(activity.getApplicationContext(), referrer);
        init();
        settle();

        assertEquals(INSTALL + ",\"campaign\":\"spring\"}", sent().get(0));
    }

    @Test
    public void failedSendsStayQueuedAndGoWithTheNextSyncTwentyAtATime() throws Exception {
        init();
        settle();
        Config.urlHermesProd = closedPort();
        for (int i = 0; i < 24; i++) {
            sdk.startSession(activity);
        }
        settle();
        // All 24 opens failed: only the earlier install reached the server, and every open is
        // still counted as unregistered.
        assertEquals(1, sent().size());
        assertEquals(24, sdk.getUnregisteredEventsCount(activity, EventsEnum.OPEN));

        LocalServers.start();
        sdk.startSession(activity);
        settle();

        // The 25th open brings the queue to 25; the sync sends 20 of them, so 1 + 20 requests
        // arrive and 25 - 20 = 5 stay queued.
        assertEquals(1 + 20, sent().size());
        assertEquals(5, sdk.getUnregisteredEventsCount(activity, EventsEnum.OPEN));
    }

    @Test
    public void opensQueuedBeforeTheInstallWasAnsweredGoWithItsUserId() throws Exception {
        // Here the install fails too, so the first open is queued without a userId.
        Config.urlHermesProd = closedPort();
        init();
        sdk.startSession(activity);
        settle();

        LocalServers.start();
        sdk.startSession(activity);
        settle();

        String open = "GET /api/open?appId=000000000000000&userId=1";
        // The install goes first and its answer gives userId 1; then both queued opens are sent
        // with that id.
        assertEquals(3, sent().size());
        assertTrue(sent().get(0).startsWith(INSTALL));
        assertEquals(open, sent().get(1));
        assertEquals(open, sent().get(2));
    }

    @Test
    public void installIsQueuedOnceKeptWhenOldAndNotRepeated() throws Exception {
        Config.urlHermesProd = closedPort();
        init();
        // The second init must not queue a second install while the first is still unsent.
        init();
        sdk.startSession(activity);
        settle();
        assertEquals(1, sdk.getUnregisteredEventsCount(activity, EventsEnum.INSTALL));

        // Three days later the OPEN is pruned before the sync; the INSTALL still goes.
        HermesDao.getHermesDao(activity).getWritableDatabase().execSQL("UPDATE event SET date = ?",
                new Object[] { System.currentTimeMillis() - 3 * Config.MILLISECONDS_IN_A_DAY });
        LocalServers.start();
        init();
        settle();
        init();
        settle();

        // Only the install was sent: the backdated OPEN was dropped, and the second init sent no
        // install again. A null type counts events of every kind.
        assertEquals(1, sent().size());
        assertTrue(sent().get(0).startsWith(INSTALL));
        assertEquals(0, sdk.getUnregisteredEventsCount(activity, null));
    }

    @Test
    public void inboxStatusChangesAreCountedAndListed() {
        InboxMessage message = new InboxMessage();
        message.setInboxMessageId("m1");
        message.setAlert("Novidades");
        message.setStatus(InboxMessageStatusEnum.UNREAD);
        message.setInsertedTime(System.currentTimeMillis());
        // The message goes into the inbox table directly, with no server involved.
        InboxDao.getInboxDao(activity).insertMessage(message);

        sdk.updateMessageStatus(activity, "m1", InboxMessageStatusEnum.READ);

        // After the change the message counts only under READ, and the stored fields come back
        // unchanged.
        assertEquals(0, sdk.getMessagesCount(activity, InboxMessageStatusEnum.UNREAD));
        InboxMessage read = sdk.getInboxMessages(activity, InboxMessageStatusEnum.READ).get(0);
        assertEquals("Novidades", read.getAlert());
        // Stored without an expiration time, it has none.
        assertNull(read.getExpirationTime());
    }
}
