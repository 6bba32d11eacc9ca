/*
 * Adapts a ConsoleHandler to the registry's backend interface, so records from any logger reach
 * logcat; one handler per appender serves every record.
 */
package cm.android.logging.output;

import cm.android.logging.LogRecord;
import cm.android.logging.handler.ConsoleHandler;
import cm.android.logging.policy.registry.LoggerRegistry;

/**
 * The logcat backend: records go to android.util.Log through a ConsoleHandler.
 */
public class ConsoleAppender implements LoggerRegistry.BackendLogger {

	private final ConsoleHandler handler = new ConsoleHandler();

	@Override
	public void publish(LogRecord record) {
		handler.publish(record);
	}
}
