/*
 * Holds one shared logger named "upgrade", created once when the class loads, for the whole
 * module.
 */
package cm.android.upgrade;

import cm.java.logging.LogFactory;
import cm.java.logging.Logger;

public class UpgradeLog {

    private static final Logger logger;

    static {
        logger = LogFactory.getLogger("upgrade");
    }

    public static Logger getLogger() {
        return logger;
    }
}
