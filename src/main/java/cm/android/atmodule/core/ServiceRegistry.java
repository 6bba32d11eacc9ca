/*
 * A static registry that maps a service class to an alias and the alias to a provider, so a caller
 * can go from class to alias to instance.
 */
package cm.android.atmodule.core;

import java.util.HashMap;

final class ServiceRegistry {

    private static final HashMap<Class<?>, String> classToAlias = new HashMap<>();
    private static final HashMap<String, Provider<?>> aliasToProvider = new HashMap<>();


    public static Object resolve(ServiceManager serviceManager, String alias) {
        Provider provider = aliasToProvider.get(alias);
        return (provider != null ? provider.get(serviceManager) : null);
    }

    public static String getAlias(Class<?> clazz) {
        return classToAlias.get(clazz);
    }

    /**
     * Registering a class or alias again replaces the earlier entry. resolve returns null for an
     * alias that was never registered.
     */
    public static <T> void register(String alias,
                                    Class<T> clazz, Provider<T> provider) {
        classToAlias.put(clazz, alias);
        aliasToProvider.put(alias, provider);
    }

    interface Provider<T> {
        T get(ServiceManager serviceManager);
    }

    abstract static class CachedProvider<T> implements Provider<T> {

        private T instance;

        @Override
        public final T get(ServiceManager serviceManager) {
            synchronized (this) {
                // create runs at most once per provider under its own lock, unless it returns
                // null, in which case the next get calls it again.
                if (instance == null) {
                    instance = create(serviceManager);
                }
                return instance;
            }
        }

        public abstract T create(ServiceManager serviceManager);
    }
}
