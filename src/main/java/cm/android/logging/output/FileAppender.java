/*
 * Adapts a FileHandler to the registry's backend interface and lets its owner close the file. If
 * the handler cannot be created, the appender stays usable: the failure is logged once to logcat,
 * and later publish and close calls do nothing.
 */
package cm.android.logging.output;

import java.io.Closeable;
import java.io.IOException;

import cm.android.logging.LogRecord;
import cm.android.logging.LogUtils;
import cm.android.logging.handler.FileHandler;
import cm.android.logging.policy.registry.LoggerRegistry;

/**
 * The file backend: records go to the daily file of the configured folder and tag through a
 * FileHandler. Without a handler, records are dropped.
 */
public class FileAppender implements LoggerRegistry.BackendLogger, Closeable {

	private FileHandler handler;

	public FileAppender() {
		try {
			handler = new FileHandler();
		} catch (IOException e) {
			LogUtils.logError("file handler not created", e);
		}
	}

	@Override
	public void publish(LogRecord record) {
		if (handler != null) {
			handler.publish(record);
		}
	}

	@Override
	public void close() {
		if (handler != null) {
			handler.close();
		}
	}
}
