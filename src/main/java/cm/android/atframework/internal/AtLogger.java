/*
 * Hands out the logger named "atframework", fetched from LogFactory on each call.
 */
package cm.android.atframework.internal;

import cm.java.logging.LogFactory;
import cm.java.logging.Logger;

public final class AtLogger {

    public static Logger getLogger(){
        return LogFactory.getLogger("atframework");
    }
}
