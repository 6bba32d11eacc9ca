/*
 * Drives the daily log file policy by moving Robolectric's clock. Stray files are created in the
 * log directory, a line is logged, the rolling manager's queued clean-up is awaited, and the test
 * checks which files remain. dated builds the name a given day's file has, so old files can be
 * faked and written ones read back. Shutting down LogManager at the end flushes the files before
 * they are read.
 */
package cm.android.log.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cm.android.atcraft.workdir.WorkDir;
import cm.android.logging.LogManager;
import cm.android.logging.LogUtils;

/**
 * LogUtils, the logging's one clock, is instrumented so that it reads Robolectric's clock, which
 * SystemClock.setCurrentTimeMillis moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cm.android.logging.LogUtils")
public class LogRollingTest {

    private static File dated(Calendar day, int days) {
        // Works on a copy so the caller's calendar is not moved; days may be negative, so -9 gives
        // the file of nine days before.
        Calendar date = (Calendar) day.clone();
        date.add(Calendar.DAY_OF_MONTH, days);
        return new File(WorkDir.getDir("log/"), LogUtils.formatDate("yyyy-MM-dd", date.getTime())
                + "_[komect.aqb.mdmstu.parent].log");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Waits for the clean-ups queued on the rolling manager's one thread. */
    private static void awaitCleanUp() throws Exception {
        // get() blocks until this empty task has run, and on that thread it runs after the
        // clean-ups queued before it.
        LogRollingManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    @Test
    public void nextDayGoesToNewFileAndExpiredFilesAreDeleted() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 15, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        File expired = dated(day, -9);
        File oldest = dated(day, -7);
        // A name with no date must survive every clean-up, as the second half checks.
        File undated = new File(WorkDir.getDir("log/"), "notes.log");
        for (File file : new File[]{expired, oldest, undated}) {
            assertTrue(file.createNewFile());
        }
        // the app started at Robolectric's first clock (1970), so the first line of May 15 rolls
        // over; max_history is 7
        Logger logger = LoggerFactory.getLogger("rolling");
        logger.info("day one");
        awaitCleanUp();
        assertFalse(expired.exists());
        assertTrue(oldest.exists());

        // One day later, oldest is eight days back and beyond the seven kept, so this roll deletes
        // it, while the undated file stays.
        day.add(Calendar.DAY_OF_MONTH, 1);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        logger.info("day two");
        awaitCleanUp();
        assertFalse(oldest.exists());
        assertTrue(undated.exists());

        LogManager.getInstance().shutdown();
        // After the move, day -1 is the first day's file, which must hold the first line and not
        // the second.
        String first = read(dated(day, -1));
        assertTrue(first.contains("day one\n"));
        assertFalse(first.contains("day two"));
        assertTrue(read(dated(day, 0)).contains("day two\n"));
    }
}
