package cm.android.logging.handler;

import cm.android.logging.ErrorManager;
import cm.android.logging.Level;
import cm.android.logging.LogFilter;
import cm.android.logging.LogManager;
import cm.android.logging.LogRecord;
import cm.android.logging.LogUtils;
import cm.android.logging.format.RecordFormatter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Base class for logging handler
 */
public abstract class BaseHandler {

  private static final Level DEFAULT_LEVEL = Level.ALL;

  private ErrorManager errorManager;

  private Level level;

  private String encoding;

  private LogFilter filter;

  private RecordFormatter formatter;

  protected BaseHandler() {
    errorManager = new ErrorManager();
    level = DEFAULT_LEVEL;
    encoding = null;
    filter = null;
    formatter = null;
  }

  /**
   * Gives null for a null name or for any failure to load or build the class. A null filter
   * accepts every record.
   */
  private Object createInstance(String className) {
    // Attempts to create an instance of the specified name
    // cannot cause any exceptions to be thrown.
    if (className == null) {
      return null;
    }

    Object result = null;
    try {
      result = Class.forName(className).newInstance();
    } catch (Exception e) {
      // do nothing
    }

    return result;
  }

  /*
  * Load and instantiate the given class with the context class loader.
  */
  private Object instantiate(final String name) throws Exception {
    // 如果为null，获取系统ClassLoader
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    if (cl == null) {
      cl = ClassLoader.getSystemClassLoader();
    }
    return cl.loadClass(name).newInstance();
  }

  void reportInvalidValue(String property, String value, Exception e) {
    String message = "Invalid property value for :" + property + "/" + value;
    errorManager.reportError(message, e, 0);
  }

  /**
   * For filter, level and formatter, a configured value is tried first. If it fails, the error is
   * reported and the default is used instead. A configured level that parses is used as is.
   */
  void configure(String defLevel, String defFilter, String defFormatter, String defEncoding) {
    String targetFilter = LogManager.getProperties().get("filter");
    if (!LogUtils.isEmpty(targetFilter)) {
      try {
        filter = (LogFilter) instantiate(targetFilter);
      } catch (Exception e) {
        reportInvalidValue("filter", targetFilter, e);
        filter =  (LogFilter) createInstance(defFilter);
      }
    } else {
      filter =  (LogFilter) createInstance(defFilter);
    }

    String levelName = LogManager.getProperties().get("level");
    if (!LogUtils.isEmpty(levelName)) {
      try {
        level = Level.parse(levelName);
      } catch (Exception e) {
        reportInvalidValue("level", levelName, e);
        level = Level.parse(defLevel);
      }
    } else {
      level = Level.parse(defLevel);
    }


    String formatterName = LogManager.getProperties().get("formatter");
    if (!LogUtils.isEmpty(formatterName)) {
      try {
        formatter = (RecordFormatter) instantiate(formatterName);
      } catch (Exception e) {
        reportInvalidValue("formatter", formatterName, e);
        formatter = (RecordFormatter) createInstance(defFormatter);
      }
    } else {
      formatter = (RecordFormatter) createInstance(defFormatter);
    }

    String encodingName = LogManager.getProperties().get("encoding");
    // A null name clears the encoding. A name the charset system does not support is only reported
    // and leaves the encoding unchanged.
    try {
      setEncoding(encodingName);
    } catch (UnsupportedEncodingException e) {
      reportInvalidValue("encoding", encodingName, e);
    }
  }

  /**
   * Return the character encoding for this <tt>Handler</tt>.
   *
   * @return The encoding name. May be {@code null}.
   */
  public String getEncoding() {
    return encoding;
  }

  /**
   * Return the <tt>ErrorManager</tt> for this <tt>Handler</tt>.
   *
   * @return The <tt>ErrorManager</tt> for this <tt>Handler</tt>
   */
  public ErrorManager getErrorManager() {
    // Each call also resets the LogManager before returning.
    LogManager.getInstance().reset();
    return errorManager;
  }

  /**
   * Get the RecordFormatter
   *
   * @return the RecordFormatter
   */
  public RecordFormatter getFormatter() {
    return formatter;
  }

  /**
   * Check to see if a specific log event is loggable.
   *
   * @param record
   * @return true if the specific log event is loggable, false otherwise.
   */
  public boolean isLoggable(LogRecord record) {
    if (record == null) {
      throw new NullPointerException("record == null");
    }
    // A handler level of Integer.MAX_VALUE turns off all output, whatever the record's level.
    if (level.getLevelValue() == Integer.MAX_VALUE) {
      return false;
    }
    if (record.getLevel().getLevelValue() < level.getLevelValue()) {
      return false;
    }
    return filter == null ? true : filter.isLoggable(record);
  }

  /**
   * Set the character encoding for this <tt>Handler</tt>.
   *
   * @param newEncoding
   *            the name of the encoding.
   * @throws UnsupportedEncodingException
   */
  void setEncoding(String newEncoding) throws UnsupportedEncodingException {
    if (newEncoding == null) {
      encoding = null;
    } else {
      if (Charset.isSupported(newEncoding)) {
        encoding = newEncoding;
      } else {
        throw new UnsupportedEncodingException(newEncoding);
      }
    }
  }
}
