/*
 * Formats a log record as its bare message, with no level, tag or time prefix, so the stored text
 * passes through unchanged.
 */
package cm.android.logging.format;

import cm.android.logging.LogRecord;

/**
 * This implementation defines the way raw log message are going to be logged.
 *
 */
public class MessageFormatter extends RecordFormatter {

    /**
     * The output is the record's message only, with nothing added.
     */
    @Override
    public String format(LogRecord r) {
        return r.getMessage();
    }
}
