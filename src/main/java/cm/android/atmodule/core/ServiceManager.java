/*
 * Gives modules access to services registered in ServiceRegistry, along with the application and
 * process info it was created with. getService looks up a type's alias in the registry. When
 * nothing resolves yet, it returns a proxy that repeats the lookup on every call, so a service
 * registered later is reached through the same handle. Registration stores a caching provider that
 * builds the service from a ServiceFactory.
 */
package cm.android.atmodule.core;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cm.android.atmodule.runtime.ProcessServices;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

public class ServiceManager {
    private final ZygoteInitializer.ProcessInfo config;
    private final Application application;

    private ServiceManager(Application application, ZygoteInitializer.ProcessInfo config) {
        this.application = application;
        this.config = config;
    }

    public static ServiceManager create(Application application, ZygoteInitializer.ProcessInfo config) {
        return new ServiceManager(application, config);
    }


    private <T> T lookupService(@NonNull String name) {
        return (T) ServiceRegistry.resolve(this, name);
    }

    @Nullable
    private <T> T lookupServiceByType(Class<T> type) {
        String name = ServiceRegistry.getAlias(type);
        return name != null ? this.<T>lookupService(name) : null;
    }

    public final <T> T getService(final Class<T> type) {
        T service = this.<T>lookupServiceByType(type);
        // A registered service is returned directly; a proxy is made only for a type that passes
        // checkApiInterface, and otherwise the result is null.
        if (service != null) return service;

        try {
            CommonUtils.checkApiInterface(type);
        } catch (Exception ignore) {
            return null;
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
                // Looked up again on each call, so the proxy follows whatever the registry
                // resolves at that moment.
                T realService = lookupServiceByType(type);
                if (realService != null) {
                    try {
                        return method.invoke(realService, args);
                    } catch (InvocationTargetException e) {
                        // The service's own exception reaches the caller unwrapped.
                        throw e.getTargetException();
                    }
                }

                // equals, hashCode and toString run on this handler object, not on a service.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }

                // With no service, any other method is logged and returns null.
                AtLog.getLogger().error("serviceClass = null:method = {}", method);
                return null;
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Starts every permitted server through the registered process controller.
     */
    public void start() {
        getService(ProcessServices.ProcessController.class).update();
    }

    /**
     * Stops the servers that start() started, in reverse order.
     */
    public void stop() {
        getService(ProcessServices.ProcessController.class).stop();
    }

    public <T> void registerService(Class serviceClass, final ServiceFactory<T> serviceFactory) {
        // Registered under the class's simple name; the CachedProvider wraps the factory, which
        // receives this ServiceManager when the service is created.
        ServiceRegistry.register(serviceClass.getSimpleName(), serviceClass, new ServiceRegistry.CachedProvider() {
            @Override
            public T create(ServiceManager serviceManager) {
                return serviceFactory.create(serviceManager);
            }
        });
    }

    public <T> void registerInferred(ServiceFactory<T> factory) {
        // The factory's class must directly declare a parameterized ServiceFactory<X> as its first
        // interface, as an anonymous new ServiceFactory<Foo>() does; X is then the registered
        // type. A lambda or raw implementation fails the cast with ClassCastException.
        Type genericInterface = factory.getClass().getGenericInterfaces()[0];
        Type[] types = ((ParameterizedType) genericInterface).getActualTypeArguments();

        registerService((Class) types[0], factory);
    }

    public ZygoteInitializer.ProcessInfo getConfig() {
        return config;
    }

    public ModulePlatform getPlatform() {
        return ModulePlatform.getInstance();
    }

    public interface ServiceFactory<T> {
        T create(ServiceManager serviceManager);
    }


}
