/*
 * Process-wide singleton that turns a LogConfig into a logger threshold and a string property
 * store, and starts and stops the registered backend loggers. configure fills the store that
 * getProperties exposes. startAppenders replaces the registry, starts rolling and adds a JVM
 * shutdown hook that calls shutdown.
 */
package cm.android.logging;

import java.io.Closeable;

import cm.android.log.policy.LogRollingManager;
import cm.android.logging.policy.registry.LoggerRegistry;
import cm.android.log.slf4j.AndroidLogger;

public class LogManager {
	
	private static LogManager instance = new LogManager();
	
	private final PropertyStore properties = new PropertyStore();
	
	private void applyConfig(LogConfig config) {
		// Unrecognized level strings become ALL through Level.parse.
		AndroidLogger.setActiveThreshold(Level.parse(config.level));
		
		// Clearing first drops keys from an earlier config; put skips nulls, so null settings such
		// as filter and encoding leave their keys absent.
		properties.clear();
		properties.put("filter", config.filter);
		properties.put("level", config.level);
		properties.put("formatter", config.formatter);
		properties.put("encoding", config.encoding);
		properties.put("max_history", String.valueOf(config.maxHistory));
		properties.put("immediate_flush", String.valueOf(config.immediateFlush));
		properties.put("file.dir", config.fileDir);
		properties.put("file.tag", config.fileTag);
		properties.put("file.pattern_date", config.filePatternDate);
	}

	public static PropertyStore getProperties() {
		return getInstance().properties;
	}

	public static LogManager getInstance() {
		return instance;
	}

	public void reset() {
	}

	public void configure(LogConfig config) {
		// Set the root log level.
		applyConfig(config);
	}

	public void shutdown() {
		for (LoggerRegistry.BackendLogger logger : LoggerRegistry.getBackends()) {
			// Only backends that implement Closeable are closed; the others are just dropped from
			// the registry.
			if (logger instanceof Closeable) {
				LogUtils.closeQuietly((Closeable) logger);
			}
		}
		LoggerRegistry.clear();
		LogRollingManager.getInstance().stopAll();
	}
	
	public void startAppenders(LoggerRegistry.BackendLogger... appenders) {
		// Clearing first means the given appenders replace any that were registered earlier.
		LoggerRegistry.clear();
		LoggerRegistry.register(appenders);
		
		LogRollingManager.getInstance().startAll();
		
		// Each call adds another hook, so calling startAppenders twice makes shutdown run twice at
		// exit.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutdown();
			}
		});
	}
}
