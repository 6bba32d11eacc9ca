/*
 * Closes cursors and logs, rather than throws, any failure on close.
 */
package cm.android.common.db;

import android.database.Cursor;

public final class DBUtil {

    private DBUtil() {
    }

    public static void closeQuietly(Cursor c) {
        // Accepts null, so callers can close in a finally block even when no cursor came back.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            LogUtil.getLogger().error("close cursor", e);
        }
    }
}
