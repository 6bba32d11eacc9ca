package cm.java.logging.print;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.helpers.MessageFormatter;

public final class StackTraces {

    /**
     * An empty message counts as none. Returns the message, the stack trace, both joined by a
     * newline, or "" when both are absent.
     */
    public static String format(Throwable e, String message, Object... args) {
        if (message != null && message.length() == 0) message = null;
        String result;
        if (message == null) {
            if (e == null) {
                result = "";
            } else {
                result = stackTraceToString(e);
            }
        } else {
            final String msg = formatMessage(message, args);
            if (e != null) {
                final String stackTrace = stackTraceToString(e);
                result = msg + '\n' + stackTrace;
            } else {
                result = msg;
            }
        }
        return result;
    }

    private static String formatMessage(String str, Object[] args) {
        // {} placeholders are filled in order, e.g. ("a {} b", 5) gives "a 5 b"; a "%" stays as it
        // is and a placeholder with no argument left stays "{}". With no args the message is
        // returned unformatted.
        return args.length > 0 ? MessageFormatter.arrayFormat(str, args).getMessage() : str;
    }

    public static String stackTraceToString(Throwable e) {
        String result;
        if (e == null) {
            result = "";
        } else {
            final StringWriter stringWriter = new StringWriter(256);
            // Buffers 256 chars before passing them to the StringWriter, so flush must run before
            // toString or the tail is lost.
            final PrintWriter printWriter = new FastPrintWriter(stringWriter, false, 256);
            e.printStackTrace(printWriter);
            printWriter.flush();
            result = stringWriter.toString();
        }
        return result;
    }
}
