/*
 * Routes service start, stop and lookup requests, given as a name plus an intent, to module
 * servers. ModuleLoader resolves the pair to an alias and the alias to a server class. The
 * ServerManager controller then creates, delivers to or removes that server on the chosen looper.
 * ServiceLookup does this on the caller's thread and returns the server. ServiceLauncher posts
 * messages to ServiceHandler, so the steps run in order on the looper thread.
 */
package cm.android.atmodule.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cm.android.atmodule.module.Server;
import cm.android.atmodule.server.ServerRegistry.ServerManager;
import cm.android.atmodule.server.ServerRegistry.ServerMap;
import cm.android.atmodule.util.AtLog;

/**
 * Holds the module loader, the server controller and a handler on the chosen looper. The most
 * recently created instance is the one getInstance() returns.
 */
public class ModulePlatform {

    /**
     * Volatile so that threads other than the creator see the published instance. It is assigned
     * inside init, before ModuleLoader.create has returned.
     */
    private static volatile ModulePlatform instance;

    /**
     * Never null once init has run. Both the handler and every controller call use it.
     */
    private Looper looper;
    private ModuleLoader moduleLoader;
    private ServiceHandler handler;
    private ServiceManager serviceManager;

    /**
     * Shared by the lookup and launcher paths, so a server made through one path is found through
     * the other.
     */
    private final ServerManager serverController = new ServerManager();
    private final ServerMap serverMap = new ServerMap();

    /**
     * Package-visible. It is the same object that getLookup returns.
     */
    final ServiceLookup lookup;
    private final ServiceLauncher launcher = new ServiceLauncher();

    private ModulePlatform() {
        this.lookup = new ServiceLookup();
    }

    @SuppressWarnings("all")
    private void init(ServiceManager serviceManager, @NonNull String[] modules, @Nullable Looper looper) {
        // Runs before ModuleLoader.create, so AtPermission calls from that point on do not throw.
        AtPermission.init();

        // Published before the remaining fields are assigned. getModuleLoader() stays null until
        // the last line of this method.
        ModulePlatform.instance = this;
        // A null looper falls back to the main looper. Servers are created and intents dispatched
        // against this looper.
        this.looper = looper == null ? Looper.getMainLooper() : looper;
        // Built after the looper is chosen, because its messages run on that looper's thread.
        this.handler = new ServiceHandler(this.looper);
        this.serviceManager = serviceManager;
        // The last step of init. Until it returns, moduleLoader is null, so nothing may route
        // through this instance yet.
        this.moduleLoader = ModuleLoader.create(serviceManager, modules);
    }

    /**
     * Returns null until create() has run. ZygoteInitializer never calls create() in a process
     * that is not the attach process.
     */
    public static ModulePlatform getInstance() {
        return instance;
    }

    @SuppressWarnings("all")
    public static ModulePlatform create(ServiceManager serviceManager, @NonNull String[] modules,
                                         @Nullable Looper looper) {
        // Each call builds a fresh platform. An earlier one stays usable by whoever holds it, but
        // getInstance no longer returns it.
        ModulePlatform instance = new ModulePlatform();
        instance.init(serviceManager, modules, looper);
        return instance;
    }

    public ModuleLoader getModuleLoader() {
        return moduleLoader;
    }

    /**
     * Returns null when the name and intent resolve to no alias, or to an alias with no class.
     * Otherwise the server is obtained through the controller on the looper.
     */
    private Server fetchServer(ServiceData serviceData) {
        // The alias, not the service name, is the key under which the controller keeps servers.
        String alias = moduleLoader.resolveAlias(serviceData.name, serviceData.intent);
        if (TextUtils.isEmpty(alias)) {
            return null;
        }

        Class<?> clazz = moduleLoader.getClassByAlias(alias);
        // nonexistent server
        if (clazz == null) {
            return null;
        }

        // Passes the class and alias to the controller together with this platform's looper and
        // serviceManager. The controller's result is returned unchanged.
        return serverController.getServerAsync(looper, serviceManager, clazz, alias);
    }

    /**
     * Delivers only to a server that already exists for the alias. With no server, the intent is
     * logged and dropped.
     */
    private void dispatchIntent(ServiceData serviceData) {
        // Unlike fetchServer, an empty alias is not checked here. It goes straight to the
        // controller's lookup.
        String alias = moduleLoader.resolveAlias(serviceData.name, serviceData.intent);
        // Only looks a server up and never creates one. In startService, this relies on the
        // MESSAGE_GET_SERVER posted just before having run first.
        Server server = serverController.getServer(alias);
        if (server != null) {
            serverController.dispatchIntentAsync(looper, server, serviceData.intent);
        } else {
            AtLog.getLogger().error("handleServiceArgs():server = null,ServiceData = {}",
                    serviceData);
        }
    }

    private Server removeServerAsync(ServiceData serviceData) {
        String alias = moduleLoader.resolveAlias(serviceData.name, serviceData.intent);
        // Removal is keyed by alias as well. The controller's return value is passed on.
        return serverController.removeServerAsync(looper,alias);
    }

    public ServiceLookup getLookup() {
        return lookup;
    }

    public ServiceLauncher getServiceLauncher() {
        return launcher;
    }

    /**
     * Public entry point. Each call wraps the name and intent in a fresh ServiceData and runs on
     * the caller's thread, not through the handler.
     */
    public class ServiceLookup {

        /**
         * Returns null when no alias or class is found, so callers must check the result.
         */
        public Server getServer(String serviceName, Intent intent) {
            ServiceData serviceData = new ServiceData();
            serviceData.name = serviceName;
            serviceData.intent = intent;
            return fetchServer(serviceData);
        }

        /**
         * Runs removal on the caller's thread and returns whatever the controller removed for the
         * alias.
         */
        public Server removeServer(String serviceName, Intent intent) {
            ServiceData serviceData = new ServiceData();
            serviceData.name = serviceName;
            serviceData.intent = intent;
            return removeServerAsync(serviceData);
        }
    }

    /**
     * Posts to the handler: a start makes the server, then delivers the intent to it; a stop
     * removes the server. Messages run in the order they are sent.
     */
    public class ServiceLauncher {

        public void startService(String serviceName, Intent intent) {
            ServiceData serviceData = new ServiceData();
            serviceData.name = serviceName;
            serviceData.intent = intent;
            // Both messages carry the same ServiceData. A Handler runs messages in the order sent,
            // so for example starting "sync" fetches its server before the intent is dispatched to
            // it.
            handler.obtainMessage(Constants.MESSAGE_GET_SERVER, serviceData).sendToTarget();
            handler.obtainMessage(Constants.MESSAGE_DISPATCH_INTENT, serviceData).sendToTarget();
        }

        public void stopService(String serviceName, Intent intent) {
            ServiceData serviceData = new ServiceData();
            serviceData.name = serviceName;
            serviceData.intent = intent;
            // Only the removal is posted. The intent serves just to resolve the alias.
            handler.obtainMessage(Constants.MESSAGE_REMOVE_SERVER, serviceData).sendToTarget();
        }
    }

    /**
     * Runs on the platform's looper, so all launcher work is carried out one message at a time on
     * that thread.
     */
    private class ServiceHandler extends Handler {

        private ServiceHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            // Same operations as ServiceLookup, but on the looper thread. Their return values are
            // discarded.
            switch (msg.what) {
                case Constants.MESSAGE_GET_SERVER:
                    // msg.obj is always a ServiceData here, since only ServiceLauncher posts these
                    // codes to this private handler.
                    ServiceData serviceData = (ServiceData) msg.obj;
                    fetchServer(serviceData);
                    break;
                case Constants.MESSAGE_DISPATCH_INTENT:
                    serviceData = (ServiceData) msg.obj;
                    dispatchIntent(serviceData);
                    break;
                case Constants.MESSAGE_REMOVE_SERVER:
                    serviceData = (ServiceData) msg.obj;
                    removeServerAsync(serviceData);
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Only need to be distinct from each other within ServiceHandler.
     */
    private static final class Constants {
        final static int MESSAGE_GET_SERVER = 0x72;
        final static int MESSAGE_DISPATCH_INTENT = 0X73;
        final static int MESSAGE_REMOVE_SERVER = 0X74;

    }

    /**
     * A mutable pair handed from the caller to the handler. Once posted it must not be changed,
     * because the handler reads it later.
     */
    public static final class ServiceData {
        public Intent intent;
        public String name;

        @Override
        public String toString() {
            // Used by the error log in dispatchIntent.
            return "ServiceData{" +
                    "name='" + name + '\'' +
                    ", intent=" + intent +
                    '}';
        }
    }
}
