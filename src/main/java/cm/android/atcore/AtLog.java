/*
 * Gives the shared logger named "atcore" used by the core classes.
 */
package cm.android.atcore;

import cm.java.logging.LogFactory;
import cm.java.logging.Logger;

public class AtLog {
    public static Logger getLogger() {
        return LogFactory.getLogger("atcore");
    }
}
