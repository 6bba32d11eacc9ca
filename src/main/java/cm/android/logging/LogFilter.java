/*
 * Decides for each record whether it is logged.
 */
package cm.android.logging;

public interface LogFilter {
	boolean isLoggable(LogRecord record);
}
