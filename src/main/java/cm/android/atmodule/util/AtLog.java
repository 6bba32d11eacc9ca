/*
 * Hands out loggers and timing loggers under one static tag, read anew on each call.
 */
package cm.android.atmodule.util;

import android.util.TimingLogger;

import cm.java.logging.LogFactory;
import cm.java.logging.Logger;

public final class AtLog {

    private static String tag = "atmodule";

    public static Logger getLogger() {
        return LogFactory.getLogger(tag);
    }

    /**
     * Affects only later calls, e.g. "main" gives tag "atmodule-main".
     */
    public static void setTag(String process) {
        tag = "atmodule-" + process;
    }

    public static TimingLogger createTimingLogger(String label) {
        return new TimingLogger(tag, label);
    }
}
