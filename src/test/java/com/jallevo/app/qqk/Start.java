package com.jallevo.app.qqk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.Backend;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start here (README, "Start"): the backend stand-in on a free port and the manifest's launcher
 * activity under Robolectric; each screen the program reaches is printed with the texts it shows.
 * Not one of the tests (surefire's default names leave it out): run it with {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Reads the seed file itself, unchanged (balance as seeded), and logs to standard output.
        Backend backend = new Backend("stubs/backend/data.json", System.out);
        System.setProperty("qqk.api.url", backend.start(0));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Follows each screen's first started activity, stopping after five screens or at a screen
        // that starts nothing.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            // Up to 10 looper seconds, each with 100 ms of real time for network answers, for the
            // screen to start the next one.
            for (int second = 0; second < 10 && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(100);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + screen.getSimpleName() + (intent == null ? "" : " -> " + intent.getComponent().getShortClassName()));
            print(activity.getWindow().getDecorView());
        }
        backend.stop();
    }

    private static void print(View view) {
        // Invisible views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
