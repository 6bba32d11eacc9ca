/*
 * Keeps one process-wide list of backends that every TaggedLogger publishes to; register appends
 * and clear empties it, which changes where all loggers write at once.
 */
package cm.android.logging.policy.registry;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cm.android.logging.LogRecord;

/**
 * The backends every logger publishes its records to.
 */
public final class LoggerRegistry {

	/**
	 * A destination of log records.
	 */
	public interface BackendLogger {
		void publish(LogRecord record);
	}

	/**
	 * Copy-on-write, so loggers on any thread iterate a stable snapshot while backends change.
	 */
	private static final List<BackendLogger> backends = new CopyOnWriteArrayList<>();

	private LoggerRegistry() {
	}

	public static void register(BackendLogger... loggers) {
		// Duplicates are not filtered, so a backend registered twice receives each record twice.
		backends.addAll(Arrays.asList(loggers));
	}

	public static void clear() {
		backends.clear();
	}

	public static List<BackendLogger> getBackends() {
		return backends;
	}
}
