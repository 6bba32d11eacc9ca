/*
 * Checks that one logged line reaches both logcat, read through Robolectric's ShadowLog, and the
 * daily file in the work directory, for the slf4j facade and for AtLog's logger. It also checks
 * that debug lines pass only when the app is debuggable. logcat collects a tag's lines as priority
 * and message. todaysFile shuts LogManager down first so buffered output is written before
 * reading. restartAs shuts down, flips FLAG_DEBUGGABLE and reruns AppInitializer, so the debug
 * setting is taken up when logging is set up again.
 */
package cm.android.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cm.android.atcore.AtLog;
import cm.android.atcraft.workdir.WorkDir;
import cm.android.atframework.AppInitializer;

/**
 * The app's Application has run AppInitializer before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {
    // the logger name cm.android.logging.LogJobsTest, shortened to fit logcat's 23 characters
    private static final String TAG = "c*.a*.l*.LogJobsTest";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Logger logger = LoggerFactory.getLogger(LogJobsTest.class);

    /** Closes the backends as at exit (flushing the file) and returns today's file. */
    private static String todaysFile() throws IOException {
        LogManager.getInstance().shutdown();
        File file = new File(WorkDir.getDir("log/"),
                LogUtils.formatDate("yyyy-MM-dd", new Date()) + "_[komect.aqb.mdmstu.parent].log");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static List<String> logcat(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The numeric priority comes first, so an info line reads as Log.INFO, a space and the
            // message, matching the strings built in the asserts.
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void slf4jLineGoesToLogcatAndDailyFile() throws Exception {
        // The {} placeholder is filled before the line is written, giving sent 42 bytes in both
        // outputs.
        logger.info("sent {} bytes", 42);
        logger.warn("send failed", new IOException("reset"));

        List<String> lines = logcat(TAG);
        assertEquals(2, lines.size());
        assertEquals(Log.INFO + " sent 42 bytes", lines.get(0));
        // The throwable's stack trace follows the message on new lines, and its first frame is in
        // this test class.
        assertTrue(lines.get(1), lines.get(1).startsWith(Log.WARN
                + " send failed\njava.io.IOException: reset\n\tat " + LogJobsTest.class.getName()));
        String file = todaysFile();
        assertTrue(file.contains("sent 42 bytes\n"));
        assertTrue(file.contains("send failed\njava.io.IOException: reset\n\tat "));
    }

    @Test
    public void javaLoggingLineGoesToLogcatAndDailyFile() throws Exception {
        AtLog.getLogger().error("core {} failed", "boot");
        AtLog.getLogger().warn("core stopped", new IllegalStateException("gone"));
        // One argument for two placeholders: the first is filled and the second {} stays as
        // written, as the logcat check shows.
        AtLog.getLogger().info("core at {}% of {}", 50);

        List<String> lines = logcat("atcore");
        assertTrue(lines.contains(Log.ERROR + " core boot failed"));
        assertTrue(lines.contains(Log.INFO + " core at 50% of {}"));
        String file = todaysFile();
        assertTrue(file.contains("core boot failed\n"));
        assertTrue(file.contains("core stopped\njava.lang.IllegalStateException: gone\n"));
    }

    private void restartAs(boolean debuggable) {
        LogManager.getInstance().shutdown();
        if (debuggable) {
            // The flag is set before AppInitializer runs again, so the restarted logging sees the
            // new build type.
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        } else {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        AppInitializer.init(app);
    }

    @Test
    public void debugLinesOnlyInDebugBuilds() throws Exception {
        restartAs(true);
        logger.debug("debug build line");
        restartAs(false);
        // After the release restart this debug line is dropped from both outputs, while the
        // debug-build line logged earlier stays in the file.
        logger.debug("release debug line");
        logger.info("release info line");

        assertEquals(Log.DEBUG + " debug build line", logcat(TAG).get(0));
        assertEquals(Log.INFO + " release info line", logcat(TAG).get(1));
        assertEquals(2, logcat(TAG).size());
        String file = todaysFile();
        assertTrue(file.contains("debug build line\n"));
        assertTrue(file.contains("release info line\n"));
        assertFalse(file.contains("release debug line"));
    }
}
