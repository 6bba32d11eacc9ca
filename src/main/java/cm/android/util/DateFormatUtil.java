/*
 * Formats epoch milliseconds with a new SimpleDateFormat per call, in the default time zone and
 * the US locale.
 */
package cm.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    public static String formatTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
