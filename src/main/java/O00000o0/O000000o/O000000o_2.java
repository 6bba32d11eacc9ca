package O00000o0.O000000o;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import cm.android.logging.Level2;
import cm.android.logging.LogRecord;
import cm.android.logging.policy.registry.LoggerRegistry;
import cm.java.logging.print.StackTraces;

/**
 * Named loggers that turn each call into a LogRecord and publish it to every registered backend.
 * Level checks are the caller's; the backends' handlers apply their own.
 */
public final class O000000o_2 {

    private static final ConcurrentMap<String, O000000o_3> loggers = new ConcurrentHashMap<>();

    private O000000o_2() {
    }

    /**
     * One instance per name.
     */
    public static O000000o_3 O000000o(String name) {
        O000000o_3 logger = loggers.get(name);
        if (logger == null) {
            logger = new O000000o_3(name);
            final O000000o_3 before = loggers.putIfAbsent(name, logger);
            if (before != null) logger = before;
        }
        return logger;
    }

    /**
     * Trace, debug, info, warn, error and the unconditional emit (at ERROR), each with or without a
     * throwable, whose stack trace follows the message.
     */
    public static final class O000000o_3 {
        private final String name;

        O000000o_3(String name) {
            this.name = name;
        }

        public void O000000o(String message) {
            publish(Level2.TRACE, null, message);
        }

        public void O000000o(Throwable thrown, String message) {
            publish(Level2.TRACE, thrown, message);
        }

        public void O00000Oo(String message) {
            publish(Level2.DEBUG, null, message);
        }

        public void O00000Oo(Throwable thrown, String message) {
            publish(Level2.DEBUG, thrown, message);
        }

        public void O00000o0(String message) {
            publish(Level2.INFO, null, message);
        }

        public void O00000o0(Throwable thrown, String message) {
            publish(Level2.INFO, thrown, message);
        }

        public void O00000o(String message) {
            publish(Level2.WARN, null, message);
        }

        public void O00000o(Throwable thrown, String message) {
            publish(Level2.WARN, thrown, message);
        }

        public void O00000oO(String message) {
            publish(Level2.ERROR, null, message);
        }

        public void O00000oO(Throwable thrown, String message) {
            publish(Level2.ERROR, thrown, message);
        }

        public void O00000oo(String message) {
            publish(Level2.ERROR, null, message);
        }

        public void O00000oo(Throwable thrown, String message) {
            publish(Level2.ERROR, thrown, message);
        }

        private void publish(Level2 level, Throwable thrown, String message) {
            final LogRecord record = new LogRecord(level, name);
            record.setMessage(StackTraces.format(thrown, message));
            record.setThrown(thrown);
            for (LoggerRegistry.BackendLogger backend : LoggerRegistry.getBackends()) {
                backend.publish(record);
            }
        }
    }
}
