package cm.android.log.slf4j;

import O00000o0.O000000o.O000000o_2;
import cm.android.logging.Level2;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * SLF4J logger that forwards messages to a tagged logger named after this logger.
 */
public class AndroidLogger extends MarkerIgnoringBase {

    private static final long serialVersionUID = -1227274521521287937L;

    /**
     * Shared by every AndroidLogger, so changing it affects all loggers at once. It is a plain
     * static field with no synchronization.
     */
    private static Level2 activeThreshold = Level2.ALL;

    /**
     * @param name the name of the logger
     */
    AndroidLogger(final String name) {
        // Package-private: instances come from AndroidLoggerFactory, which passes the already
        // shortened name. That name also keys the downstream logger lookup.
        this.name = name;
    }

    /**
     * Must not be null, because every isXxxEnabled check dereferences it.
     */
    public static void setActiveThreshold(Level2 activeThreshold) {
        AndroidLogger.activeThreshold = activeThreshold;
    }

    @Override
    public boolean isTraceEnabled() {
        // A level is enabled when its value is at least the threshold's value. The same rule
        // applies to every isXxxEnabled method below.
        return Level2.TRACE.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void trace(final String msg) {
        formatAndLog(Level2.TRACE, msg, null, null);
    }

    @Override
    public void trace(final String format, final Object arg) {
        // A null argument still becomes a one-element array, so the placeholder is filled rather
        // than left as is.
        formatAndLog(Level2.TRACE, format, new Object[]{arg}, null);
    }

    @Override
    public void trace(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level2.TRACE, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void trace(final String msg, final Object... argArray) {
        formatAndLog(Level2.TRACE, msg, argArray, null);
    }

    @Override
    public void trace(final String msg, final Throwable t) {
        // With no arguments, the throwable's message is substituted into the format by
        // formatAndLog.
        formatAndLog(Level2.TRACE, msg, null, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return Level2.DEBUG.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void debug(final String msg) {
        formatAndLog(Level2.DEBUG, msg, null, null);
    }

    @Override
    public void debug(final String format, final Object arg) {
        formatAndLog(Level2.DEBUG, format, new Object[]{arg}, null);
    }

    @Override
    public void debug(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level2.DEBUG, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void debug(final String msg, final Object... argArray) {
        formatAndLog(Level2.DEBUG, msg, argArray, null);
    }

    @Override
    public void debug(final String msg, final Throwable t) {
        formatAndLog(Level2.DEBUG, msg, null, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return Level2.INFO.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void info(final String msg) {
        formatAndLog(Level2.INFO, msg, null, null);
    }

    @Override
    public void info(final String format, final Object arg) {
        formatAndLog(Level2.INFO, format, new Object[]{arg}, null);
    }

    @Override
    public void info(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level2.INFO, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void info(final String msg, final Object... argArray) {
        formatAndLog(Level2.INFO, msg, argArray, null);
    }

    @Override
    public void info(final String msg, final Throwable t) {
        formatAndLog(Level2.INFO, msg, null, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return Level2.WARN.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void warn(final String msg) {
        formatAndLog(Level2.WARN, msg, null, null);
    }

    @Override
    public void warn(final String format, final Object arg) {
        formatAndLog(Level2.WARN, format, new Object[]{arg}, null);
    }

    @Override
    public void warn(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level2.WARN, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void warn(final String msg, final Object... argArray) {
        formatAndLog(Level2.WARN, msg, argArray, null);
    }

    @Override
    public void warn(final String msg, final Throwable t) {
        formatAndLog(Level2.WARN, msg, null, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return Level2.ERROR.getLevelValue() >= activeThreshold.getLevelValue();
    }

    @Override
    public void error(final String msg) {
        formatAndLog(Level2.ERROR, msg, null, null);
    }

    @Override
    public void error(final String format, final Object arg) {
        formatAndLog(Level2.ERROR, format, new Object[]{arg}, null);
    }

    @Override
    public void error(final String format, final Object arg1, final Object arg2) {
        formatAndLog(Level2.ERROR, format, new Object[]{arg1, arg2}, null);
    }

    @Override
    public void error(final String msg, final Object... argArray) {
        formatAndLog(Level2.ERROR, msg, argArray, null);
    }

    @Override
    public void error(final String msg, final Throwable t) {
        formatAndLog(Level2.ERROR, msg, null, t);
    }

    private void formatAndLog(final Level2 level, final String format, final Object[] arguments,
                                 final Throwable throwable) {
        // with only a throwable, its message fills the placeholders
        final FormattingTuple msgTuple = MessageFormatter.arrayFormat(format,
                (arguments == null && throwable != null) ? new Object[]{throwable.getMessage()}
                        : arguments, throwable);
        // Formatting runs before the threshold check in the helpers below, so the message is built
        // even when the level turns out to be disabled.
        routeToLevel(level, msgTuple.getMessage(), msgTuple.getThrowable());
    }

    /**
     * Route to a given log level.
     *
     * @param level   The log level to use.
     * @param message The pre-formatted message to log.
     */
    private void routeToLevel(final Level2 level, final String message, final Throwable throwable) {
        // A fresh lookup on every call, keyed by this logger's name.
        final O000000o_2.O000000o_3 logger = O000000o_2.O000000o(name);

        // Dispatch uses the numeric level value, not the enum constant. Value 0 goes to trace, 10
        // to debug, 20 to info, 30 to warn and 40 to error.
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
            // Value 50 and any value not listed fall through to emit, which never consults the
            // threshold.
            case 50:
            default:
                emit(logger, message, throwable);
        }
    }

    /**
     * Each helper re-checks the threshold itself, and picks the throwable overload only when one
     * is present.
     */
    private void traceIfEnabled(O000000o_2.O000000o_3 logger, String message, Throwable throwable) {
        if (isTraceEnabled()) {
            if (throwable != null) {
                logger.O000000o(throwable, message);
            } else {
                logger.O000000o(message);
            }
        }
    }

    private void debugIfEnabled(O000000o_2.O000000o_3 logger, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            if (throwable != null) {
                logger.O00000Oo(throwable, message);
            } else {
                logger.O00000Oo(message);
            }
        }
    }

    private void infoIfEnabled(O000000o_2.O000000o_3 logger, String message, Throwable throwable) {
        if (isInfoEnabled()) {
            if (throwable != null) {
                logger.O00000o0(throwable, message);
            } else {
                logger.O00000o0(message);
            }
        }
    }

    private void warnIfEnabled(O000000o_2.O000000o_3 logger, String message, Throwable throwable) {
        if (isWarnEnabled()) {
            if (throwable != null) {
                logger.O00000o(throwable, message);
            } else {
                logger.O00000o(message);
            }
        }
    }

    private void errorIfEnabled(O000000o_2.O000000o_3 logger, String message, Throwable throwable) {
        if (isErrorEnabled()) {
            if (throwable != null) {
                logger.O00000oO(throwable, message);
            } else {
                logger.O00000oO(message);
            }
        }
    }

    /**
     * Logs unconditionally; no threshold applies here.
     */
    private void emit(O000000o_2.O000000o_3 logger, String message, Throwable throwable) {
        if (throwable != null) {
            logger.O00000oo(throwable, message);
        } else {
            logger.O00000oo(message);
        }
    }
}
