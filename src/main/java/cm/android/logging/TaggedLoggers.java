/*
 * Hands out one named logger per tag and fans each log call out to the backends in LoggerRegistry.
 * get caches loggers in a concurrent map. Every level method funnels into publish, which builds a
 * LogRecord, formats the message with any throwable and gives the same record to each backend in
 * turn. Records published while no backend is registered go nowhere.
 */
package cm.android.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import cm.android.logging.policy.registry.LoggerRegistry;
import cm.java.logging.print.StackTraces;

/**
 * Named loggers that turn each call into a LogRecord and publish it to every registered backend.
 * Level checks are the caller's; the backends' handlers apply their own.
 */
public final class TaggedLoggers {

    private static final ConcurrentMap<String, TaggedLogger> loggers = new ConcurrentHashMap<>();

    private TaggedLoggers() {
    }

    /**
     * One instance per name.
     */
    public static TaggedLogger get(String name) {
        // get-then-putIfAbsent needs no lock: two threads may both build a logger for a new name,
        // but the map keeps the first one and both callers return it.
        TaggedLogger logger = loggers.get(name);
        if (logger == null) {
            logger = new TaggedLogger(name);
            final TaggedLogger before = loggers.putIfAbsent(name, logger);
            if (before != null) logger = before;
        }
        return logger;
    }

    /**
     * Trace, debug, info, warn, error and the unconditional emit (at ERROR), each with or without a
     * throwable, whose stack trace follows the message.
     */
    public static final class TaggedLogger {
        private final String name;

        TaggedLogger(String name) {
            this.name = name;
        }

        public void trace(String message) {
            publish(Level.TRACE, null, message);
        }

        public void trace(Throwable thrown, String message) {
            publish(Level.TRACE, thrown, message);
        }

        public void debug(String message) {
            publish(Level.DEBUG, null, message);
        }

        public void debug(Throwable thrown, String message) {
            publish(Level.DEBUG, thrown, message);
        }

        public void info(String message) {
            publish(Level.INFO, null, message);
        }

        public void info(Throwable thrown, String message) {
            publish(Level.INFO, thrown, message);
        }

        public void warn(String message) {
            publish(Level.WARN, null, message);
        }

        public void warn(Throwable thrown, String message) {
            publish(Level.WARN, thrown, message);
        }

        public void error(String message) {
            publish(Level.ERROR, null, message);
        }

        public void error(Throwable thrown, String message) {
            publish(Level.ERROR, thrown, message);
        }

        /**
         * emit uses ERROR, so its records look the same as those from error.
         */
        public void emit(String message) {
            publish(Level.ERROR, null, message);
        }

        public void emit(Throwable thrown, String message) {
            publish(Level.ERROR, thrown, message);
        }

        private void publish(Level level, Throwable thrown, String message) {
            final LogRecord record = new LogRecord(level, name);
            // One record object goes to every backend in turn, so a change a backend makes to it
            // is seen by the backends after it.
            record.setMessage(StackTraces.format(thrown, message));
            record.setThrown(thrown);
            // getBackends returns the copy-on-write list itself, so this loop walks a snapshot
            // even while backends are added or cleared.
            for (LoggerRegistry.BackendLogger backend : LoggerRegistry.getBackends()) {
                backend.publish(record);
            }
        }
    }
}
