package cm.android.atcraft.server;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cm.android.atcraft.component.BinderServer;
import cm.android.atcraft.startup.StartupLog;
import cm.android.atcraft.startup.StateStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives one BinderServer, loaded by class name, through a stopped (1) and started (2) lifecycle.
 * Lifecycle calls go through a logging proxy, and the proxy falls back to BinderServer.DEFAULT
 * when no server was loaded.
 */
public final class BinderServerManager {

    private Context context;
    private String serverName;
    private final ServerProxy proxy = new ServerProxy();

    // 1 = stopped, 2 = started
    private final AtomicInteger state = new AtomicInteger(1);
    private final Bundle extras = new Bundle();

    public void init(Context context, String serverName) {
        this.context = context;
        this.serverName = serverName;
        // loadServer returns null for an empty name or on any reflection failure. The proxy then
        // targets BinderServer.DEFAULT, so create and destroy still run.
        proxy.bind(loadServer(this.serverName));
    }

    private BinderServer loadServer(String serverName) {
        StartupLog.getLogger()
                .info("serverName = {},binderServer = {}", serverName, proxy.getTarget());
        if (TextUtils.isEmpty(serverName)) {
            return null;
        }
        try {
            BinderServer binderServer;
            Constructor<?> constructor = Class.forName(serverName)
                    .getDeclaredConstructor();
            // This lets a private no-arg constructor be used. A class without a no-arg
            // constructor, or one that is not a BinderServer, ends in the catch and yields null.
            constructor.setAccessible(true);
            binderServer = (BinderServer) constructor.newInstance();
            StartupLog.getLogger().info("constructor:binderServer = {}", binderServer);
            return binderServer;
        } catch (Exception e) {
            StartupLog.getLogger().error(e.getMessage());
        }
        return null;
    }

    /**
     * getState reports the value in StateStore, not this in-memory field.
     */
    private void setState(int state) {
        this.state.set(state);
        StateStore.write(context, state);
    }

    public synchronized void create() {
        StartupLog.getLogger()
                .info("create:state = {},binderServer = {}", state.get(), proxy.getTarget());
        // This only moves from 1 to 2, so a repeated create is ignored. If onCreate returns false,
        // state stays 1 and a later create tries again.
        if (state.get() != 1) {
            return;
        }
        if (proxy.create()) {
            setState(2);
        }
    }

    public synchronized void destroy() {
        StartupLog.getLogger()
                .info("destroy:state = {},binderServer = {}", state.get(), proxy.getTarget());
        // This only moves from 2 to 1. If onDestroy returns false, state stays 2.
        if (state.get() != 2) {
            return;
        }
        if (proxy.destroy()) {
            setState(1);
        }
    }

    public synchronized void call(Context context,String action) {
        StartupLog.getLogger()
                .info("call:state = {},binderServer = {}", state.get(), proxy.getTarget());
        // This calls the target directly, not the proxy. Exceptions from call reach the caller
        // instead of onFailure.
        proxy.getTarget().call(context,action);
        StartupLog.getLogger()
                .info("getServer().call({}):success", action);
    }

    public synchronized int getState(Context context) {
        return readState(context);
    }

    private int readState(Context context) {
        return StateStore.load(context);
    }

    public synchronized Bundle getBundle(String key) {
        return extras.getBundle(key);
    }

    public synchronized void putBundle(String key, Bundle data) {
        extras.putBundle(key, data);
    }

    public synchronized boolean boot(Context context) {
        return proxy.boot(context);
    }

    private class ServerProxy {
        private BinderServer target;
        private BinderServer proxy;

        ServerProxy() {
        }

        void bind(BinderServer server) {
            target = server;
            proxy = createProxy();
        }

        // Forwards every call to the loaded server; failures are routed to its onFailure method.
        private BinderServer createProxy() {
            final Class<BinderServer> iface = BinderServer.class;
            return (BinderServer) Proxy.newProxyInstance(iface.getClassLoader(),
                    new Class[]{iface}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            try {
                                StartupLog.getLogger().info("method = {}", method.getName());
                                // Method.invoke wraps the target's exceptions in
                                // InvocationTargetException, so onFailure receives the wrapper.
                                // Whatever onFailure returns becomes the failed call's result, so
                                // for onCreate, onDestroy and onBoot it must fit a boolean.
                                return method.invoke(getTarget(), args);
                            } catch (Exception e) {
                                StartupLog.getLogger()
                                        .error("onFailure:method = " + method.getName(), e);
                                return iface.getDeclaredMethod("onFailure", Method.class, Exception.class)
                                        .invoke(getTarget(), method, e);
                            }
                        }
                    });
        }

        /**
         * A null target is replaced by DEFAULT, so proxied calls never run against null.
         */
        private BinderServer getTarget() {
            if (target == null) {
                return BinderServer.DEFAULT;
            }
            return target;
        }

        boolean create() {
            return proxy.onCreate();
        }

        boolean destroy() {
            return proxy.onDestroy();
        }

        boolean boot(Context context) {
            return proxy.onBoot(context);
        }

    }

}
