package com.jallevo.app.qqk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;
import backend.Backend;
import com.jallevo.app.qqk.crypto.ApiClient;
import com.jallevo.app.qqk.user.UserManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Screens driven against the backend stand-in, started in-process, with the seed user (20000 diamonds) signed in. */
@Config(qualifiers = "w360dp-h1000dp")
public abstract class StandInScreenTest {

    private Backend backend;
    /** The stand-in's log. */
    protected final StringBuilder log = new StringBuilder();

    @Before
    public void startBackendAndSignIn() throws Exception {
        // Frames come every 16 ms of the looper's clock (CourseDetailActivity relays out on every frame).
        ShadowChoreographer.setPaused(true);
        // With frames paused, they fire only as the looper clock advances, so each 20 ms step of
        // waitFor passes at least one 16 ms frame boundary.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The replace matches only that exact text and spacing; if the seed file differs, the
        // balance stays as seeded.
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), UTF_8)
                .replace("\"diamondsAmount\": \"0\"", "\"diamondsAmount\": \"20000\"").getBytes(UTF_8));
        backend = new Backend(data.getPath(), log);
        System.setProperty("qqk.api.url", backend.start(0));
        AtomicReference<String> signedIn = new AtomicReference<>();
        // Only the success callback marks signedIn; a failed login does nothing here, so it
        // surfaces as waitFor's assertion failing.
        ApiClient.LoginApi.INSTANCE.login("13800000000", "123456", "",
                r -> { UserManager.INSTANCE.setUserInfo(r); signedIn.set("ok"); return Unit.INSTANCE; },
                (c, m) -> Unit.INSTANCE, () -> Unit.INSTANCE);
        waitFor(() -> signedIn.get() != null);
        refreshUserInfo();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The user's info (diamond balance) as the screens keep it. */
    protected static void refreshUserInfo() {
        AtomicReference<String> done = new AtomicReference<>();
        ApiClient.LoginApi.INSTANCE.fetchUserInfo(i -> { UserManager.INSTANCE.setUserInfo(i); done.set("ok"); return Unit.INSTANCE; });
        waitFor(() -> done.get() != null);
    }

    /** Runs the main looper (frames and server answers) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds of 20 ms looper time and 10 ms real sleep, about 3 s real and 6 s
        // looper time; the sleep gives network threads time to answer, and the idle delivers what
        // they post.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static <T> T await(AtomicReference<T> seen) {
        waitFor(() -> seen.get() != null);
        return seen.get();
    }

    /** Installs WeChat, the app Umeng share hands a WeChat share to. */
    public static void installWeChat(Context context) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weChat);
    }

    protected static String text(Activity activity, int id) {
        // Throws if the id is absent or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        // idle runs only work already due, without moving the clock, so delayed work stays
        // pending.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
