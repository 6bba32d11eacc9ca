/*
 * Implementations choose per tag and level whether a line is wanted, then receive the finished
 * text.
 */
package cm.java.logging.wrapper;

/**
 * Where a LoggerWrapper sends its lines. Levels are android.util.Log priorities (VERBOSE 2 to
 * ERROR 6).
 */
public interface LogBackend {
    boolean isLoggable(String tag, int level);

    void log(String tag, int level, String msg);
}
