package cm.android.logging.handler;

import cm.android.log.policy.LogRollingManager;
import cm.android.logging.DatePattern;
import cm.android.logging.LogManager;
import cm.android.logging.LogRecord;
import cm.android.logging.LogUtils;
import cm.android.logging.format.MessageFormatter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.Hashtable;

/**
 * Log message to a specific file.
 */
public class FileHandler extends OutputHandler {

  /**
   * Shared by every instance of this class.
   */
  private static final Hashtable<String, FileLock> locks = new Hashtable<>();

  private String filePattern;
  private boolean append;
  private String tag;

  private File dir;

  private File currentFile;

  private CountingOutputStream currentStream;
  /* accessed while synchronized */

  FileLock lock = null;
  int lockCount = -1;


  public FileHandler(File dir, String tag, String filePattern, Boolean append) throws IOException {
    initialize(dir, tag, filePattern, append);
  }

  public FileHandler(File dir, String tag) throws IOException {
    this(dir, tag, null, null);
  }

  public FileHandler() throws IOException {
    this(null, null, null, null);
  }

  /**
   * readConfig must run first, because the rolling manager is given this.dir, which readConfig
   * sets.
   */
  private void initialize(File dir, String tag, String filePattern, Boolean append) throws IOException {
    LogManager.getInstance().reset();
    /*
     * Read the properties and initialize the instance variables.
     */
    readConfig(dir, tag, filePattern, append);
    LogRollingManager.getInstance().setFileName(this.dir.getAbsolutePath());
  }

  private void readConfig(File dir, String tag, String filePattern, Boolean append) {
    // Set up the specific handler information
    super.configure("ALL", // default level
            null, // default filter
            MessageFormatter.class.getName(), // formatter
            null); // default encoding
    /*
     * Explicitly passed values take precedence over the configured
     * properties.
     */
    this.filePattern = (filePattern == null ? getProperty("file.pattern", "%s_[%s].log") : filePattern);
    // A null or empty pattern is rejected here, so construction fails instead of a later write.
    if (this.filePattern == null) {
      throw new NullPointerException("file.pattern == null");
    } else if (this.filePattern.isEmpty()) {
      throw new NullPointerException("file.pattern.isEmpty()");
    }
    this.append = (append == null ? getBooleanProperty("file.append", true) : append);
    // Each value passed in wins. Otherwise the property is used, or its default: pattern
    // "%s_[%s].log", append true, tag "", dir "/sdcard/".
    this.tag = (tag == null ? getProperty("file.tag", "") : tag);

    String dirPathName = dir == null ? getProperty("file.dir", "/sdcard/") : dir.getAbsolutePath();
    this.dir = new File(dirPathName);
  }

  /**
   * fetch file name
   * @param tag tag
   * @return log file name
   */
  private String buildFileName(String tag){
    // The name always uses "%s_[%s].log" and the date property, not this.filePattern. Backslash,
    // slash, colon, star, question mark, quote, angle brackets, pipe and space all become '_'. For
    // example, tag "net io" gives "<date>_[net_io].log".
    String fn = LogUtils.formatDate(LogManager.getProperties().getString("file.pattern_date",
            DatePattern.datePattern), LogUtils.now());
    return String.format("%s_[%s].log", fn, tag).replaceAll("[\\\\/:*?\"<>| ]", "_");
  }

  private boolean getBooleanProperty(String name, boolean defaultValue) {
    return LogManager.getProperties().getBoolean(name,defaultValue);
  }

  // Private method to get a String property.
  // If the property is not defined we return the given
  // default value.

  private String getProperty(String name, String defaultValue) {
    return LogManager.getProperties().getString(name,defaultValue);
  }

  /**
   * Close the current output stream.
   */
  @Override
  public synchronized void close() {
    // Clearing the stream makes the next ensureOpen open a file again.
    super.close();
    currentStream = null;
  }

  /**
   * Format and publish a <tt>LogRecord</tt>.
   *
   * @param record
   *            description of the log event
   */
  @Override
  synchronized public void publish(LogRecord record) {
    // Any failure closes the stream and drops this record. The next publish opens the file again.
    try {
      if (prepareFile()) {
        super.publish(record);
      }
    } catch (Exception ex) {
      close();
    }
  }


  /**
   * Open the set of output files, based on the configured instance variables.
   */
  private void openFile(String filename) throws IOException {
    // check if dir can write
    if (LogUtils.checkDirectory(dir)) {
      currentFile = new File(dir, filename);
      // Arguments are evaluated left to right, so the length is read after the file is opened.
      // With append false the file is truncated first, and the count starts at 0.
      currentStream = new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(
              currentFile, this.append)), currentFile.length());
      this.setOutputStream(currentStream);
    } else {
      throw new IOException("checkDirectory = false:dir = {}"
              + dir.getAbsolutePath());
    }
  }

  /**
   * The rolling manager learns the active file name only when a new stream is opened.
   */
  private void ensureOpen(String filename) throws IOException {
    if (currentStream == null) {
      openFile(filename);
      LogRollingManager.getInstance().setActiveFileName(currentFile.getAbsolutePath());
    }
  }

  private boolean prepareFile() {
    String filename = buildFileName(tag);

    // When the built name changes, for example a new date, the old file is closed so ensureOpen
    // opens the new one.
    if ((currentFile != null) && !currentFile.getName().contains(filename)) {
      close();
    }

    // open file if needed
    try {
      ensureOpen(filename);
      // roll file if needed
      LogRollingManager.getInstance().rolloverIfTriggered();
    } catch (IOException e) {
      // A failure to open or roll over is reported, not thrown, and the record is skipped.
      getErrorManager().reportError(e.getMessage(), e, 0);
      return false;
    }
    return true;
  }

  // A small helper class to account how many bytes are written.
  static class CountingOutputStream extends java.io.OutputStream {
    OutputStream out;
    long count;

    public CountingOutputStream(OutputStream out, long initialCount) {
      this.out = out;
      this.count = initialCount;
    }

    @Override
    public void write(int b) throws IOException {
      out.write(b);
      count++;
    }

    @Override
    public void write(byte[] buff, int off, int len) throws IOException {
      out.write(buff, off, len);
      count += len;
    }

    @Override
    public void close() throws IOException {
      out.close();
    }

    @Override
    public void flush() throws IOException {
      out.flush();
    }
  }
}
