/*
 * Hands out one Logger per name, caching each in a concurrent map and creating missing ones
 * through the current Provider. Until setProvider is called, that Provider returns Logger.NONE for
 * every name. A name that is already cached keeps its logger after the provider changes.
 */
package cm.java.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LogFactory {
    public static interface Provider {
        Logger getLogger(String name);

        final Provider DEFAULT = new Provider() {
            @Override
            public Logger getLogger(String name) {
                return Logger.NONE;
            }

        };
    }

    private static Provider provider = Provider.DEFAULT;
    private static final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    public static Logger getLogger(String name) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            logger = getProvider().getLogger(name);
            // If another thread cached a logger for this name first, putIfAbsent returns that one
            // and the logger just made is dropped.
            final Logger before = loggers.putIfAbsent(name, logger);
            if (before != null) logger = before; // keep a single instance per name
        }
        return logger;
    }

    public static void setProvider(Provider loggerProvider) {
        // A null argument is ignored, so the previous provider stays in place.
        if (loggerProvider != null)
            provider = loggerProvider;
    }

    private static Provider getProvider() {
        return provider;
    }
}
