package cm.android.logging.handler;

import android.util.Log;

import cm.android.logging.Level;
import cm.android.logging.LogRecord;
import cm.android.logging.format.MessageFormatter;

public class ConsoleHandler extends BaseHandler {

  public ConsoleHandler() {
    configure("ALL", // default level
            null, // default filter
            MessageFormatter.class.getName(), // formatter
            null); // default encoding
  }

  public void flush() {
  }

  /**
   * The logger name is the tag of each Log call; the message is the text that is checked and
   * split.
   */
  public void publish(LogRecord record) {

    if (!isLoggable(record)) {
      return;
    }

    String tag = record.getLoggerName();
    String msg = record.getMessage();
    int level  = Level.toLogcatPriority(record.getLevel());

    // Text shorter than 4000 characters is printed in one call. ASSERT priority goes through
    // Log.wtf.
    if (msg.length() < 4000) {
      if (level == Log.ASSERT) {
        Log.wtf(tag, msg);
      } else {
        Log.println(level, tag, msg);
      }
      return;
    }

    int newline;
    int i = 0;
    int msgLength = msg.length();
    // Split by line, then ensure each line can fit into Log's maximum length.
    while (i < msgLength) {
      newline = msg.indexOf('\n', i);
      newline = (newline != -1) ? newline : msgLength;
      // Each line is cut into chunks of at most 4000 characters. For example, a 9000-character
      // line gives 4000, 4000 and 1000. An empty line still prints once, as an empty chunk.
      do {
        int end = Math.min(newline, i + 4000);
        String part = msg.substring(i, end);
        if (level == Log.ASSERT) {
          Log.wtf(tag, part);
        } else {
          Log.println(level, tag, part);
        }
        i = end;
      } while (i < newline);
      // Steps over the '\n', so the newline itself is never printed.
      i++;
    }
  }
}
