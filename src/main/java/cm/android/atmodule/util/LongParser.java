/*
 * Parses a decimal long without throwing, mapping bad input to null.
 */
package cm.android.atmodule.util;

public final class LongParser {

    /**
     * Returns null for null or for text that is not a decimal long.
     */
    public static Long parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A leading sign is accepted, so "-12" gives -12. Input such as " 12" or "1.5" gives
            // null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
