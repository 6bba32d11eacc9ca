/*
 * Supplies one shared logger named "atcraft" for the startup and provider code.
 */
package cm.android.atcraft.startup;

import cm.java.logging.LogFactory;
import cm.java.logging.Logger;

public class StartupLog {
    private static final Logger logger = LogFactory.getLogger("atcraft");

    public static Logger getLogger() {
        return logger;
    }

}
