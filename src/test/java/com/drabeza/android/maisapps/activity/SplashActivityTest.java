/*
 * Checks the splash on launches after the first run. setUp turns off the cold start, so a launcher
 * intent loads store content, starts the main screen and a push service, and then finishes. Other
 * tests cover a second intent during loading, content marked as fresh but not stored, a failed
 * load with its retry dialog, and the app-of-the-day action, which puts a store page over the main
 * screen. launch() builds and sets up the activity, and launcher() makes the MAIN/LAUNCHER intent.
 */
package com.drabeza.android.maisapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.api.IdeiasAppsClientAPI;
import com.drabeza.android.maisapps.helper.DataHelper;
import com.drabeza.android.maisapps.services.InstalledAppsToHermesPushService;
import com.drabeza.android.maisapps.util.AndroidUtil;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import local.LocalServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Launches after the first run (J1): the store content is loaded before the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ((IdeiasApp) TestSupport.app()).setCallColdstart(false);
    }

    private static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void laterLaunchLoadsTheStoreAndGoesStraightToTheMainScreen() throws Exception {
        SplashActivity splash = launch(launcher());

        assertEquals(New_MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // Besides the main screen, the splash starts the service that takes the installed apps.
        assertEquals(InstalledAppsToHermesPushService.class.getName(),
                shadowOf(TestSupport.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anotherLaunchWhileLoadingOpensNoStorePage() throws Exception {
        // newIntent hands a second launcher intent to the same activity while it is still loading.
        Robolectric.buildActivity(SplashActivity.class, launcher()).setup().newIntent(launcher());

        // The main screen is the last start: no store page follows it.
        assertEquals(New_MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withTheAppRunningContentThatIsNotStoredJustLeavesTheSplash() throws Exception {
        AndroidUtil.runningApp = true;
        // Loaded within the hour, so nothing is fetched, but nothing is stored either.
        DataHelper.save(DataHelper.Key.APP_LOADED_MILLIS, String.valueOf(System.currentTimeMillis()), TestSupport.app());

        // The load time was saved as now, so the splash finishes and moves on without loading.
        assertTrue(launch(launcher()).isFinishing());
        assertEquals(New_MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void contentThatCantBeLoadedAndIsNotStoredAsksToRetry() throws Exception {
        // Binding to port 0 gets a free port, and closing it at once leaves BASE_URL naming a port
        // that nothing in the test listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        IdeiasAppsClientAPI.BASE_URL = "http://localhost:" + closed.getLocalPort() + "/api";
        launch(launcher());

        // The failure shows as an alert dialog, so the test polls until one is showing.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ops! Parece que você está sem conexão de internet.", shadowOf(dialog).getTitle());

        // The connection is back: "Sim" loads again and goes on.
        LocalServers.start();
        // The positive button starts the load again, and this time it reaches the main screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(New_MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void appOfTheDayOpensItsStorePageOverTheMainScreen() throws Exception {
        // The custom action carries the package to open in its "appId" extra.
        launch(new Intent("com.drabeza.android.maisapps.APP_OF_THE_DAY").putExtra("appId", "br.exemplo.cifras"));

        // The store page is started last, over the main screen.
        Intent store = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=br.exemplo.cifras", store.getDataString());
        // The next call gives the main screen, which was started before the store page.
        assertEquals(New_MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
