/*
 * Computes rollover boundaries for time-stamped log names. setDatePattern scans the pattern once
 * to pick a Calendar field. getNextCheckTime then truncates a date to that field and adds one unit
 * of it. Callers set the pattern first, or they get daily periods.
 */
package cm.android.log.policy.naming;

import java.util.Calendar;
import java.util.Date;

/**
 * Finds where the period of a date pattern ends. The period is the finest calendar field the
 * pattern shows (year, month, day, hour, minute or second): a day for yyyy-MM-dd.
 */
public class ElapsedPeriodCalculator {
    private int periodField = Calendar.DAY_OF_MONTH;

    /**
     * Letters inside quotes are text, not fields. A pattern with none of these fields keeps the
     * daily period.
     */
    public void setDatePattern(String datePattern) {
        final String fields = "yMdHms";
        final int[] calendarFields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        int finest = -1;
        boolean quoted = false;
        for (int i = 0; i < datePattern.length(); i++) {
            final char c = datePattern.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted) {
                // index is the letter's position in fields, which runs from coarse to fine, so the
                // highest index seen is the finest field: "yyyy-MM-dd HH" ends at 3, which gives
                // HOUR_OF_DAY.
                final int index = fields.indexOf(c);
                if (index > finest) {
                    finest = index;
                }
            }
        }
        periodField = finest == -1 ? Calendar.DAY_OF_MONTH : calendarFields[finest];
    }

    /**
     * @return the start of the period after the one holding date, e.g. the next midnight
     */
    public long getNextCheckTime(Date date) {
        // The default time zone and locale apply, so boundaries fall on local midnights and hours.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Falls through: each period clears every finer field.
        switch (periodField) {
            case Calendar.YEAR:
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
            case Calendar.MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            case Calendar.DAY_OF_MONTH:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            case Calendar.HOUR_OF_DAY:
                calendar.set(Calendar.MINUTE, 0);
            case Calendar.MINUTE:
                calendar.set(Calendar.SECOND, 0);
            default:
                calendar.set(Calendar.MILLISECOND, 0);
        }
        // Truncating and then adding one unit gives the next boundary: on an hourly period,
        // 14:25:07 is cleared to 14:00:00.000 and becomes 15:00.
        calendar.add(periodField, 1);
        return calendar.getTimeInMillis();
    }
}
