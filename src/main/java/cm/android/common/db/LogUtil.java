/*
 * Hands out the logger named db, and the private constructor blocks instances.
 */
package cm.android.common.db;

import cm.java.logging.Logger;
import cm.java.logging.LogFactory;

public final class LogUtil {


    private LogUtil() {
    }

    public static Logger getLogger() {
        return LogFactory.getLogger("db");
    }
}
