/*
 * Provides the stream-writing core for handlers: a subclass gives a stream to setOutputStream,
 * then publish writes formatted records to it until close. All three are synchronized on the
 * handler, so records from different threads are written whole and never interleave, and a stream
 * cannot be swapped in the middle of a record.
 */
package cm.android.logging.handler;

import cm.android.logging.LogManager;
import cm.android.logging.LogRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes each loggable record, as its formatter renders it and followed by a line break, to an
 * output stream in the handler's encoding (the platform default when none is set).
 */
public abstract class OutputHandler extends BaseHandler {

  private Writer writer;

  private boolean immediateFlush;

  /**
   * Closes any earlier stream first. Whether each record is flushed is read from the
   * "immediate_flush" property here.
   */
  protected synchronized void setOutputStream(OutputStream out) throws IOException {
    closeWriter();
    String encoding = getEncoding();
    writer = encoding == null ? new OutputStreamWriter(out) : new OutputStreamWriter(out, encoding);
    immediateFlush = LogManager.getProperties().getBoolean("immediate_flush", false);
  }

  public synchronized void publish(LogRecord record) throws IOException {
    // Records that arrive before setOutputStream or after close are dropped without notice.
    if (writer == null || !isLoggable(record)) {
      return;
    }
    writer.write(getFormatter().format(record));
    writer.write('\n');
    if (immediateFlush) {
      // Without an immediate flush, records wait in the writer's buffer until a later flush or
      // close.
      writer.flush();
    }
  }

  /**
   * Flushes and closes the stream. Failures are reported, not thrown.
   */
  public synchronized void close() {
    closeWriter();
  }

  private void closeWriter() {
    if (writer == null) {
      return;
    }
    try {
      writer.close();
    } catch (IOException e) {
      getErrorManager().reportError(e.getMessage(), e, 3);
    }
    writer = null;
  }
}
