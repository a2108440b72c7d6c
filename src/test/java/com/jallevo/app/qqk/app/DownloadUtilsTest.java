/*
 * Checks DownloadUtils.download against a local MockWebServer. The listener records each callback
 * as a string in seen, and awaitEnd pumps the main looper until success or failed appears. Each
 * test then checks the file written and the recorded order.
 */
package com.jallevo.app.qqk.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download from a local HTTP server, as the update jobs of Main and Setting start it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final List<String> seen = new ArrayList<>();

    private final OnDownloadListener listener = new OnDownloadListener() {
        @Override
        public void onDownloadSuccess() {
            seen.add("success");
        }

        @Override
        public void onDownloading(boolean completed, int progress) {
            // The completed call is recorded as a word, not a number, so the tail check can tell
            // it apart from the last progress value.
            seen.add(completed ? "completed" : String.valueOf(progress));
        }

        @Override
        public void onDownloadFailed() {
            seen.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void awaitEnd() throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep, about 5 s; it asserts nothing itself, so a timeout
        // shows up as the assertions below failing.
        for (int i = 0; i < 500 && !seen.contains("success") && !seen.contains("failed"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsToThePathReportingProgress() throws Exception {
        byte[] apk = new byte[100_000];
        // The cast wraps every 256 bytes, so the body repeats 0 to 255 and a shifted or dropped
        // chunk fails the byte comparison.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // The download folder is not created here, so reading the file afterwards shows that
        // download makes it.
        File path = new File(folder.getRoot(), "download/QQK_1.3.8.apk");

        DownloadUtils.INSTANCE.download(server.url("/app-xiaomi.apk").toString(), path.getPath(), listener);
        awaitEnd();

        assertArrayEquals(apk, Files.readAllBytes(path.toPath()));
        // A good run ends with progress 100, then completed, then success, so 100 is third from
        // last.
        assertEquals("100", seen.get(seen.size() - 3));
        assertEquals(List.of("completed", "success"), seen.subList(seen.size() - 2, seen.size()));
        assertFalse(seen.contains("failed"));
    }

    @Test
    public void aMissingFileFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        File path = new File(folder.getRoot(), "download/QQK_1.3.8.apk");

        DownloadUtils.INSTANCE.download(server.url("/missing.apk").toString(), path.getPath(), listener);
        awaitEnd();

        // A 404 gives a single failed event, with no progress and no file left behind.
        assertEquals(List.of("failed"), seen);
        assertFalse(path.exists());
    }
}
