/*
 * SLF4J adapter that sends each call to a TaggedLogger looked up by this logger's name. Every
 * trace, debug, info, warn and error overload packs its arguments into an array and goes through
 * formatAndLog. That method builds the message with SLF4J's MessageFormatter and hands it to
 * routeToLevel, which picks the level-specific method by the level's numeric value. Whether a
 * level is enabled depends on one static threshold shared by all instances, and it is checked only
 * after formatting.
 */
package cm.android.log.slf4j;

import cm.android.logging.Level;
import cm.android.logging.TaggedLoggers;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * SLF4J logger that forwards messages to a tagged logger named after this logger.
 */
public class AndroidLogger extends MarkerIgnoringBase {

    /**
     * MarkerIgnoringBase is serializable; this fixes the class's stream id.
     */
    private static final long serialVersionUID = -1227274521521287937L;

    /**
     * Static, so setActiveThreshold changes the threshold of every AndroidLogger at once.
     */
    private static Level activeThreshold = Level.ALL;

    /**
     * @param name the name of the logger
     */
    AndroidLogger(final String name) {
        // name is the field inherited from SLF4J's base class; AndroidLoggerFactory passes in the
        // already shortened name.
        this.name = name;
    }

    /**
     * Takes effect on later calls of all existing loggers, since each isXEnabled method reads the
     * field anew.
     */
    public static void setActiveThreshold(Level activeThreshold) {
        AndroidLogger.activeThreshold = activeThreshold;
    }

    @Override
    public boolean isTraceEnabled() {
        // A level is enabled when its value is at least the threshold's value; each isXEnabled
        // method uses the same comparison.
        return Level.TRACE.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void trace(final String msg) {
        formatAndLog(Level.TRACE, msg, null, null);
    }

    @Override
    public void trace(final String format, final Object arg) {
        // Single- and double-argument forms wrap their arguments in a fresh array for
        // formatAndLog.
        formatAndLog(Level.TRACE, format, new Object[]{arg}, null);
    }

    @Override
    public void trace(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level.TRACE, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void trace(final String msg, final Object... argArray) {
        // The varargs array is passed on as given, with no separate throwable.
        formatAndLog(Level.TRACE, msg, argArray, null);
    }

    @Override
    public void trace(final String msg, final Throwable t) {
        // Example: trace("lost {}", e), where e's message is "link", logs "lost link" with e
        // attached.
        formatAndLog(Level.TRACE, msg, null, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return Level.DEBUG.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void debug(final String msg) {
        formatAndLog(Level.DEBUG, msg, null, null);
    }

    @Override
    public void debug(final String format, final Object arg) {
        formatAndLog(Level.DEBUG, format, new Object[]{arg}, null);
    }

    @Override
    public void debug(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level.DEBUG, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void debug(final String msg, final Object... argArray) {
        formatAndLog(Level.DEBUG, msg, argArray, null);
    }

    @Override
    public void debug(final String msg, final Throwable t) {
        formatAndLog(Level.DEBUG, msg, null, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return Level.INFO.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void info(final String msg) {
        formatAndLog(Level.INFO, msg, null, null);
    }

    @Override
    public void info(final String format, final Object arg) {
        formatAndLog(Level.INFO, format, new Object[]{arg}, null);
    }

    @Override
    public void info(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level.INFO, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void info(final String msg, final Object... argArray) {
        formatAndLog(Level.INFO, msg, argArray, null);
    }

    @Override
    public void info(final String msg, final Throwable t) {
        formatAndLog(Level.INFO, msg, null, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return Level.WARN.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void warn(final String msg) {
        formatAndLog(Level.WARN, msg, null, null);
    }

    @Override
    public void warn(final String format, final Object arg) {
        formatAndLog(Level.WARN, format, new Object[]{arg}, null);
    }

    @Override
    public void warn(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level.WARN, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void warn(final String msg, final Object... argArray) {
        formatAndLog(Level.WARN, msg, argArray, null);
    }

    @Override
    public void warn(final String msg, final Throwable t) {
        formatAndLog(Level.WARN, msg, null, t);
    }

    @Override
    public boolean isErrorEnabled() {
        // Error is filtered like the other levels; only values routed to emit bypass the
        // threshold.
        return Level.ERROR.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void error(final String msg) {
        formatAndLog(Level.ERROR, msg, null, null);
    }

    @Override
    public void error(final String format, final Object arg) {
        formatAndLog(Level.ERROR, format, new Object[]{arg}, null);
    }

    @Override
    public void error(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level.ERROR, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void error(final String msg, final Object... argArray) {
        formatAndLog(Level.ERROR, msg, argArray, null);
    }

    @Override
    public void error(final String msg, final Throwable t) {
        formatAndLog(Level.ERROR, msg, null, t);
    }

    private void formatAndLog(final Level level, final String format, final Object[] arguments,
                                 final Throwable throwable) {
        // with only a throwable, its message fills the placeholders
        final FormattingTuple msgTuple = MessageFormatter.arrayFormat(format,
                (arguments == null && throwable != null) ? new Object[]{throwable.getMessage()}
                        : arguments, throwable);
        // MessageFormatter replaces each {} with the next argument, so "open {} in {}" with
        // "a.txt" and "/tmp" becomes "open a.txt in /tmp"; the throwable is carried alongside the
        // text.
        routeToLevel(level, msgTuple.getMessage(), msgTuple.getThrowable());
    }

    /**
     * Route to a given log level.
     *
     * @param level   The log level to use.
     * @param message The pre-formatted message to log.
     */
    private void routeToLevel(final Level level, final String message, final Throwable throwable) {
        // Looked up by name on every call; this object caches no TaggedLogger.
        final TaggedLoggers.TaggedLogger logger = TaggedLoggers.get(name);

        // Values 0, 10, 20, 30 and 40 go to trace, debug, info, warn and error, each gated by its
        // threshold check; 50 and any other value go to emit with no check.
        switch (level.getLevelValue()) {
            case 0:
                traceIfEnabled(logger, message, throwable);
                break;
            case 10:
                debugIfEnabled(logger, message, throwable);
                break;
            case 20:
                infoIfEnabled(logger, message, throwable);
                break;
            case 30:
                warnIfEnabled(logger, message, throwable);
                break;
            case 40:
                errorIfEnabled(logger, message, throwable);
                break;
            case 50:
            // The 50 case falls through to share the default branch.
            default:
                emit(logger, message, throwable);
        }
    }

    private void traceIfEnabled(TaggedLoggers.TaggedLogger logger, String message, Throwable throwable) {
        if (isTraceEnabled()) {
            // A throwable is passed first to the tagged logger; the same split repeats in every
            // level helper and in emit.
            if (throwable != null) {
                logger.trace(throwable, message);
            } else {
                logger.trace(message);
            }
        }
    }

    private void debugIfEnabled(TaggedLoggers.TaggedLogger logger, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            if (throwable != null) {
                logger.debug(throwable, message);
            } else {
                logger.debug(message);
            }
        }
    }

    private void infoIfEnabled(TaggedLoggers.TaggedLogger logger, String message, Throwable throwable) {
        if (isInfoEnabled()) {
            if (throwable != null) {
                logger.info(throwable, message);
            } else {
                logger.info(message);
            }
        }
    }

    private void warnIfEnabled(TaggedLoggers.TaggedLogger logger, String message, Throwable throwable) {
        if (isWarnEnabled()) {
            if (throwable != null) {
                logger.warn(throwable, message);
            } else {
                logger.warn(message);
            }
        }
    }

    private void errorIfEnabled(TaggedLoggers.TaggedLogger logger, String message, Throwable throwable) {
        if (isErrorEnabled()) {
            if (throwable != null) {
                logger.error(throwable, message);
            } else {
                logger.error(message);
            }
        }
    }

    /**
     * Reached for value 50 and unknown values, and it logs regardless of the threshold.
     */
    private void emit(TaggedLoggers.TaggedLogger logger, String message, Throwable throwable) {
        if (throwable != null) {
            logger.emit(throwable, message);
        } else {
            logger.emit(message);
        }
    }
}
