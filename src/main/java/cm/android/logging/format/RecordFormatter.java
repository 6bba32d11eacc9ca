package cm.android.logging.format;

import cm.android.logging.LogRecord;
import cm.android.logging.handler.BaseHandler;

/**
 * Abstract superclass to format log records.
 */
public abstract class RecordFormatter {
    /**
     * Protected so that only subclasses can be created.
     */
    protected RecordFormatter() {
    }

    /**
     * Return the header string for a set of formatted records.
     *
     * @param h
     *            The target handler.
     * @return header string
     */
    public String getHead(BaseHandler h) {
        return "";
    }

    /**
     * Return the tail string for a set of formatted records.
     *
     * @param h
     *            The target handler.
     * @return tail string
     */
    public String getTail(BaseHandler h) {
        return "";
    }

    /**
     * Format a log record.
     *
     * @param r
     *            a log record
     * @return A formatted log record
     */
    public abstract String format(LogRecord r);

}
