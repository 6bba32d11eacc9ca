/*
 * Checks three rules of the upgrade code: how a download treats redirects and a declared length,
 * how the retry delay of the singleton UpgradeScheduler grows and resets, and how DownloadResult
 * codes map back to values. The download helper runs one DownloadTask against a MockWebServer on
 * the test thread, so every answer is known when it returns. The scheduler test reads and writes
 * the private retryDelay field through reflection. The server's request count carries over between
 * downloads, which is what the count of 10 relies on.
 */
package cm.android.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.net.Uri;

import cm.android.upgrade.UpgradeConfig.DownloadResult;
import cm.android.upgrade.download.DownloadListener;
import cm.android.upgrade.download.DownloadTask;
import cm.android.upgrade.download.Downloader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeRulesTest {

    @Test
    public void downloadFollowsFourRedirectsAndChecksLength() throws Exception {
        MockWebServer server = new MockWebServer();
        try {
            byte[] apk = "apk-bytes".getBytes();
            for (int i = 0; i < 4; i++) {
                // Even i gives 301 and odd i gives 307, so the chain is 301, 307, 301, 307 to
                // /r0../r3, and the fifth queued response carries the body: five requests in all.
                server.enqueue(new MockResponse().setResponseCode(i % 2 == 0 ? 301 : 307)
                        .setHeader("Location", "/r" + i));
            }
            server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            // The listener in download() only answers "ok" when the reported path equals this
            // file's absolute path.
            File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
            assertEquals("ok", download(server, out));
            assertArrayEquals(apk, Files.readAllBytes(out.toPath()));

            // Five 302s in a row are one more redirect than the first download followed, and this
            // chain fails with the NET code.
            for (int i = 0; i < 5; i++) {
                server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/again"));
            }
            assertEquals("failed " + DownloadResult.NET.getCode(), download(server, out));
            // The first download made 5 requests and this one consumed all five 302s (5 + 5 = 10),
            // so no sixth request was sent after the last redirect.
            assertEquals(10, server.getRequestCount());

            // a body that ends before its Content-Length is a failure and leaves no file
            server.enqueue(new MockResponse().setBody("half").setHeader("Content-Length", 8)
                    .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
            // The server sends 4 of the 8 declared bytes and then closes the socket.
            assertEquals("failed " + DownloadResult.NET.getCode(), download(server, out));
            assertFalse(out.exists());
            // without a length nothing is compared
            server.enqueue(new MockResponse().setChunkedBody("chunked body", 4));
            assertEquals("ok", download(server, out));
        } finally {
            // In finally, so the server's port is released even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void schedulerDelayGrowsFourfoldUpToAnHourAndStopCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scheduler is a singleton shared by every test, so it is stopped first to clear
        // whatever delay an earlier test left behind.
        UpgradeScheduler scheduler = UpgradeScheduler.getInstance();
        final AtomicBoolean called = new AtomicBoolean();
        UpgradeScheduler.UpgradeCallback callback = () -> called.set(true);
        scheduler.stop(app);
        // Each start leaves four times the previous delay, counted from the 20000 that stop
        // leaves: 80000, 320000, 1280000, then 5120000 held at the one-hour cap of 3600000, which
        // a further start keeps.
        long[] next = {80000L, 320000L, 1280000L, 3600000L, 3600000L};
        for (long delay : next) {
            scheduler.start(app, callback);
            assertEquals(delay, retryDelay().getLong(scheduler));
        }
        scheduler.stop(app);
        assertEquals(20000L, retryDelay().getLong(scheduler));

        // A 200 ms delay is forced in, and the scheduler is stopped right after starting. The 400
        // ms sleep then gives the callback time to run before the check that it never did.
        retryDelay().setLong(scheduler, 200L);
        scheduler.start(app, callback);
        scheduler.stop(app);
        Thread.sleep(400);
        assertFalse(called.get());
    }

    @Test
    public void downloadResultFromCode() {
        for (DownloadResult result : DownloadResult.values()) {
            // Every value must come back from its own code, so no two values may share a code.
            assertSame(result, DownloadResult.fromCode(result.getCode()));
        }
        // Codes that belong to no value, here 42 and -1, give UNKNOWN rather than null or an
        // exception.
        assertSame(DownloadResult.UNKNOWN, DownloadResult.fromCode(42));
        assertSame(DownloadResult.UNKNOWN, DownloadResult.fromCode(-1));
    }

    /** Runs one DownloadTask on this thread; "ok" or "failed " + its result code. */
    private static String download(MockWebServer server, File out) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. It stays null if the task calls neither onFinished nor onError.
        final String[] result = new String[1];
        Downloader state = new Downloader();
        // The Downloader is only used here to carry the target file into the task.
        state.file = out;
        // run() is called directly, not through an executor, so the listener has been answered
        // before the method reads result[0].
        new DownloadTask(RuntimeEnvironment.getApplication(), new OkHttpClient(),
                Uri.parse(server.url("/apk").toString()), state, new DownloadListener() {
            @Override
            public void onFinished(int resultCode, String apkPath) {
                // A success code with a different path gives "bad " plus the code, which fails any
                // comparison with "ok".
                result[0] = resultCode == DownloadResult.SUCCESS.getCode()
                        && apkPath.equals(out.getAbsolutePath()) ? "ok" : "bad " + resultCode;
            }

            @Override
            public void onError(int code, String text) {
                result[0] = "failed " + code;
            }

            @Override
            public void onProgress(long progress) {
            }
        }).run();
        return result[0];
    }

    private static Field retryDelay() throws Exception {
        Field f = UpgradeScheduler.class.getDeclaredField("retryDelay");
        // Opens the field to reflection, so getLong and setLong work whatever its declared access.
        f.setAccessible(true);
        return f;
    }
}
