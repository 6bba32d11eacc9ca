/*
 * Holds one date pattern and formats dates with it through LogUtils.formatDate, which builds a
 * fresh US-locale formatter on each call, so one instance can be shared across threads.
 */
package cm.android.log.policy.naming;

import java.util.Date;

import cm.android.logging.LogUtils;

/**
 * Formats dates with a SimpleDateFormat pattern, the date part of the log file names.
 */
public class DatePatternFormatter {
    private final String datePattern;

    public DatePatternFormatter(String datePattern) {
        this.datePattern = datePattern;
    }

    public String getDatePattern() {
        return datePattern;
    }

    public String format(Date date) {
        return LogUtils.formatDate(datePattern, date);
    }
}
