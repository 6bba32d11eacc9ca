package cm.android.logging.format;

import cm.android.logging.LogRecord;

/**
 * This implementation defines the way raw log message are going to be logged.
 *
 */
public class MessageFormatter2 extends RecordFormatter {

    /**
     * The output is the record's logger name only, with nothing added and the message not used.
     */
    @Override
    public String format(LogRecord r) {
        return r.getLoggerName();
    }
}
