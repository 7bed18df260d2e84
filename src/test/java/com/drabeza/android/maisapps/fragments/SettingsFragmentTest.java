/*
 * Drives the settings tab of the main screen. setUp builds New_MainActivity, selects navigation
 * item 4, waits until the Facebook toggle exists and keeps the fragment's root view in settings.
 * Each test toggles a switch or clicks an entry, then checks the result outside the screen. The
 * results checked are the Facebook session state, the last request a local server received, and
 * the test token and force-fetch flag saved through the secret settings screen. The last test
 * checks the intent started after the feedback dialog.
 */
package com.drabeza.android.maisapps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.Session;
import com.drabeza.android.maisapps.IdeiasApp;
import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.New_MainActivity;
import com.drabeza.android.maisapps.activity.SecretSettingsActivity;
import com.drabeza.android.maisapps.helper.DataHelper;

import java.util.List;
import java.util.concurrent.Callable;

import local.LocalServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings tab of the main screen (J17).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private View settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // main is effectively final, which lets the anonymous Callable below capture it.
        New_MainActivity main = Robolectric.buildActivity(New_MainActivity.class).setup().get();
        main.getActionBar().setSelectedNavigationItem(4);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toggle's presence shows the settings layout has been inflated.
                return main.findViewById(R.id.facebook_toggle) != null;
            }
        });
        // The fragment is tagged with its navigation index, 4.
        settings = main.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    @Test
    public void facebookSwitchSignsInAndOut() {
        CompoundButton facebook = (CompoundButton) settings.findViewById(R.id.facebook_toggle);
        assertFalse(facebook.isChecked());

        // Checking the switch opens the active session before setChecked returns, since the
        // assertion follows with no wait.
        facebook.setChecked(true);
        assertTrue(Session.getActiveSession().isOpened());

        // Unchecking closes the same active session rather than clearing it.
        facebook.setChecked(false);
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void pushSwitchSendsTheChoiceToHermes() throws Exception {
        ((CompoundButton) settings.findViewById(R.id.notification_toggle)).setChecked(true);

        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> received = LocalServers.hermes().received();
                // Only the latest request is checked, and only how it ends, so earlier requests
                // and any prefix before the JSON body don't matter.
                return !received.isEmpty() && received.get(received.size() - 1).endsWith("{\"homolog\":false,\"receive_push\":true}");
            }
        });
    }

    @Test
    public void secretMenuOpensTheTestTokenScreen() throws Exception {
        settings.findViewById(R.id.settings_secret_view).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The secret view opens a list dialog whose first item leads to SecretSettingsActivity.
        assertEquals("secret settings", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);

        SecretSettingsActivity secret = TestSupport.follow(SecretSettingsActivity.class);
        ((TextView) secret.findViewById(R.id.secret_test_token_text)).setText("token-1");
        ((CompoundButton) secret.findViewById(R.id.secret_toggle_button)).setChecked(true);
        // The entered token and the checked toggle must be stored by the time back has been
        // handled, since the checks follow directly.
        secret.onBackPressed();

        assertEquals("token-1", ((IdeiasApp) TestSupport.app()).getTestToken());
        // The checked toggle reads back as the string true under FORCE_FETCH.
        assertEquals("true", DataHelper.load(DataHelper.Key.FORCE_FETCH, secret));
    }

    @Test
    public void faqOpensOnceTheFeedbackDialogIsAccepted() throws Exception {
        settings.findViewById(R.id.feedback_label).performClick();
        // The dialog may appear only after work off the main thread, so the test polls for it
        // instead of reading it at once.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestSupport.app().getString(R.string.feedback_dialog_title), shadowOf(dialog).getTitle());

        // Accepting the dialog starts an intent whose data is the FAQ address.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://support.example/home", TestSupport.nextStarted().getDataString());
    }
}
