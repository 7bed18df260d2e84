/*
 * A JUnit entry point that walks the app screen by screen. It resolves the launcher activity, then
 * loops: it builds the intended activity with Robolectric, lets it run for 3 s, prints and saves
 * the screen, makes the first-run choices, and takes the next activity the app started as the next
 * intent. The loop ends when no activity starts within the wait or an intent targets another
 * package. The screens counter numbers both the printout and the saved files.
 */
package local;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabeza.android.maisapps.R;
import com.drabeza.android.maisapps.TestSupport;
import com.drabeza.android.maisapps.activity.ColdStartCategoriesActivity;
import com.drabeza.android.maisapps.activity.ColdStartFacebookActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric is the Android host. The local servers are started and the
 * app pointed at them; the launcher activity is launched as Android would, and each activity that
 * the app starts is brought up in turn. Each screen is printed (activity and visible texts) and
 * saved as a PNG under target/start/, on a Brazilian phone of 400x1000 dp. Where the first run waits for the user, the start picks two
 * interests and connects Facebook. It ends at the main screen.
 *
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rBR-w400dp-h1000dp")
public class AppStart {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File SCREENS = new File("target/start");

    /**
     * Incremented before use in show(), so the first screen is 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        SCREENS.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.app().getPackageName());
        ResolveInfo launcher = TestSupport.app().getPackageManager().resolveActivity(intent, 0);
        // Making the intent explicit gives it a component, which the loop needs both for the
        // package check and for Class.forName.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        while (intent != null) {
            // An intent with no component gives null here, which never equals the package name, so
            // implicit intents also end the walk.
            if (!TestSupport.app().getPackageName().equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
                System.out.println("== leaves the app: " + intent);
                break;
            }
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle(3000);
            show(activity);
            if (activity instanceof ColdStartCategoriesActivity) {
                ((CheckBox) activity.findViewById(R.id.coldstart_categories_games_image)).setChecked(true);
                ((CheckBox) activity.findViewById(R.id.coldstart_categories_music_movies_image)).setChecked(true);
                System.out.println("   (picks Jogos and Música e filmes, taps Próximo)");
                // The checkboxes are set before the click, so the next step sees both interests
                // chosen.
                activity.findViewById(R.id.coldstart_categories_next_layout).performClick();
            } else if (activity instanceof ColdStartFacebookActivity) {
                System.out.println("   (taps Conectar com o Facebook)");
                activity.findViewById(R.id.coldstart_facebook_connect_button).performClick();
            }
            intent = nextStarted();
        }
        System.out.println("== " + screens + " screens saved under " + SCREENS);
    }

    /** The next activity the app starts, or null when none comes within 15 s. */
    private Intent nextStarted() throws Exception {
        try {
            TestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // peek leaves the intent queued, so getNextStartedActivity below still returns
                    // and removes it.
                    return shadowOf(TestSupport.app()).peekNextStartedActivity() != null;
                }
            });
        } catch (AssertionError nothingStarted) {
            // waitUntil signals a timeout with AssertionError, which here just means the walk has
            // ended.
            return null;
        }
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    /** Lets the app's looper and background work run for about that long. */
    private void settle(final long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition depends only on the clock, so waitUntil keeps the app running
                // until the deadline passes.
                return System.currentTimeMillis() >= end;
            }
        });
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        System.out.println("== screen " + (++screens) + ": " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("   " + text);
        }

        // createBitmap rejects a width or height of 0, so a view not yet laid out still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Zero-padding to two digits keeps files in screen order when sorted by name, for up to 99
        // screens.
        File file = new File(SCREENS, String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void collectTexts(View view, List<String> texts) {
        // Hidden or gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so that each text prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
