/*
 * Adapts the Logger interface to a LogBackend: each level method maps to an android.util.Log
 * priority and goes through one private log method. That method asks the backend first and formats
 * only when the line is wanted, so disabled levels never reach StackTraces.format. Trace maps to
 * VERBOSE, and the isXxxEnabled methods ask the backend with the same tag and priority that
 * logging uses.
 */
package cm.java.logging.wrapper;

import cm.java.logging.Logger;
import cm.java.logging.print.StackTraces;

/**
 * A Logger that formats each enabled line with StackTraces ("{}" placeholders, a throwable's stack
 * trace after the message) and hands it to a LogBackend under its own name as tag.
 */
public class LoggerWrapper implements Logger {
    // android.util.Log priorities
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;

    /**
     * Used as the tag both when asking isLoggable and when writing the line.
     */
    private final String name;
    private final LogBackend backend;

    public LoggerWrapper(String name, LogBackend backend) {
        this.name = name;
        this.backend = backend;
    }

    private void log(int level, Throwable throwable, String msg, Object... args) {
        // Checking first keeps argument formatting and stack-trace rendering off disabled levels.
        if (backend.isLoggable(name, level)) {
            backend.log(name, level, StackTraces.format(throwable, msg, args));
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return backend.isLoggable(name, DEBUG);
    }

    @Override
    public boolean isTraceEnabled() {
        return backend.isLoggable(name, VERBOSE);
    }

    @Override
    public boolean isInfoEnabled() {
        return backend.isLoggable(name, INFO);
    }

    @Override
    public boolean isWarnEnabled() {
        return backend.isLoggable(name, WARN);
    }

    @Override
    public boolean isErrorEnabled() {
        return backend.isLoggable(name, ERROR);
    }

    @Override
    public void debug(String msg, Object... args) {
        log(DEBUG, null, msg, args);
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        // The Throwable overloads pass an empty args array and hand the throwable over separately.
        log(DEBUG, throwable, msg);
    }

    @Override
    public void error(String msg, Object... args) {
        log(ERROR, null, msg, args);
    }

    @Override
    public void error(String msg, Throwable throwable) {
        log(ERROR, throwable, msg);
    }

    @Override
    public void info(String msg, Object... args) {
        log(INFO, null, msg, args);
    }

    @Override
    public void info(String msg, Throwable throwable) {
        log(INFO, throwable, msg);
    }

    @Override
    public void trace(String msg, Object... args) {
        log(VERBOSE, null, msg, args);
    }

    @Override
    public void trace(String msg, Throwable throwable) {
        log(VERBOSE, throwable, msg);
    }

    @Override
    public void warn(String msg, Object... args) {
        log(WARN, null, msg, args);
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        log(WARN, throwable, msg);
    }
}
