/*
 * Prunes log files in the rolling manager's folder by age and by total size. cleanAsync queues
 * clean on the manager's executor. clean parses a leading date from each file name, orders the
 * dated files newest first and walks them, deleting those that are too old or that push the
 * running size past the cap. Age is counted in the calculator's periods, while dates are read with
 * the formatter's pattern.
 */
package cm.android.log.policy.naming;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import cm.android.log.policy.LogRollingManager;
import cm.android.logging.LogUtils;

/**
 * Removes old log files. A file is dated when its name starts with a date in the formatter's
 * pattern; the folder is the rolling manager's file name.
 */
public class PeriodicFileNamer {
    private final DatePatternFormatter formatter;
    private final ElapsedPeriodCalculator calculator;
    /** -1 (until set): no age limit */
    private int maxHistory = -1;
    /** 0 (until set): no size cap */
    private long totalSizeCap;

    public PeriodicFileNamer(DatePatternFormatter formatter, ElapsedPeriodCalculator calculator) {
        this.formatter = formatter;
        this.calculator = calculator;
    }

    public void setMaxHistory(int maxHistory) {
        this.maxHistory = maxHistory;
    }

    public void setTotalSizeCap(long totalSizeCap) {
        this.totalSizeCap = totalSizeCap;
    }

    /**
     * Runs the clean-up on the rolling manager's executor.
     */
    public Future<?> cleanAsync(final String activeFileName) {
        return LogRollingManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                clean(activeFileName);
            }
        });
    }

    /**
     * Deletes, except the active file, every dated file more than maxHistory periods older than
     * the current one, then, newest first, those beyond totalSizeCap bytes in all.
     */
    private void clean(String activeFileName) {
        final String dirName = LogRollingManager.getInstance().getFileName();
        final File[] files = dirName == null ? null : new File(dirName).listFiles();
        if (files == null) {
            return;
        }
        // Non-lenient parsing from position 0 accepts a name whose prefix is a valid date, so text
        // after the date does not matter, while undated names give null and are left alone.
        final SimpleDateFormat parser = new SimpleDateFormat(formatter.getDatePattern(), Locale.US);
        parser.setLenient(false);
        final Map<File, Date> dates = new HashMap<>();
        for (File file : files) {
            final Date date = parser.parse(file.getName(), new ParsePosition(0));
            // Directories whose names parse as dates are left out by the isFile check.
            if (date != null && file.isFile()) {
                dates.put(file, date);
            }
        }
        final List<File> dated = new ArrayList<>(dates.keySet());
        Collections.sort(dated, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b with a gives descending dates, so older files come later in the
                // walk.
                return dates.get(b).compareTo(dates.get(a));
            }
        });

        final long now = LogUtils.currentTimeMillis();
        long totalSize = 0;
        for (File file : dated) {
            final boolean expired =
                    maxHistory >= 0 && periodsBefore(dates.get(file), now) > maxHistory;
            if (!expired) {
                // Expired files are not added, so the running size counts only files that are
                // kept.
                totalSize += file.length();
            }
            final boolean overCap = totalSizeCap > 0 && totalSize > totalSizeCap;
            // The active file is compared by absolute path and stays, even when it is expired or
            // over the cap.
            if ((expired || overCap) && !file.getAbsolutePath().equals(activeFileName)) {
                if (!file.delete()) {
                    LogUtils.logInternal("log file not deleted: " + file, null);
                }
            }
        }
    }

    /**
     * Counts the period starts from date up to now, stopping once past maxHistory.
     */
    private int periodsBefore(Date date, long now) {
        int periods = 0;
        long time = calculator.getNextCheckTime(date);
        // With maxHistory 2, a file from 10:00 on day D checked at noon on D+3 passes midnights
        // D+1, D+2 and D+3 and returns 3, which is more than 2, so it expires.
        while (periods <= maxHistory && time <= now) {
            periods++;
            time = calculator.getNextCheckTime(new Date(time));
        }
        return periods;
    }
}
