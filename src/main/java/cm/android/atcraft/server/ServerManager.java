/*
 * Routes ContentProvider call requests to a BinderServerManager for the server class named in
 * Starter. The instance is a process-wide singleton. attach must run before create or call,
 * because both use the manager it builds.
 */
package cm.android.atcraft.server;

import android.content.Context;
import android.os.Bundle;

import cm.android.atcraft.startup.Starter;
import cm.android.atcraft.startup.StartupLog;

/**
 * Answers ServerProvider: drives the BinderServerManager of the server class given to Starter.
 */
public final class ServerManager {
    /**
     * Key of the ServiceFetcher binder in the answer to "@getServiceFetcher".
     */
    public static final String KEY_SERVICE_FETCHER = "_atcraft_|_service_fetcher_";

    private static final ServerManager instance = new ServerManager();

    private Context context;
    private BinderServerManager serverManager;

    private ServerManager() {
    }

    public static ServerManager get() {
        return instance;
    }

    public void attach(Context context) {
        this.context = context;
        serverManager = new BinderServerManager();
        // Starter.serverClassName must be set before attach. Each attach builds a new manager and
        // drops the previous one.
        serverManager.init(context, Starter.serverClassName);
    }

    /**
     * Boots the server; a server left started (2) when its process ended is created again.
     */
    public void create() {
        serverManager.boot(context);
        // In any other state the server is only booted, not created.
        if (serverManager.getState(context) == 2) {
            serverManager.create();
        }
    }

    public Bundle call(String method, String arg, Bundle extras) {
        StartupLog.getLogger().info("call:method = {}", method);
        // Unknown method names fall to the default branch and return null, as create and destroy
        // do.
        switch (method) {
            case "@create":
                serverManager.create();
                break;
            case "@destroy":
                serverManager.destroy();
                break;
            case "@getServiceFetcher": {
                Bundle bundle = new Bundle();
                // Every call returns the same ServerBinder singleton. The client reads it back
                // with KEY_SERVICE_FETCHER.
                bundle.putBinder(KEY_SERVICE_FETCHER, ServerBinder.getInstance());
                return bundle;
            }
            default:
                // "@wakeup" only needs this provider to be running.
                break;
        }
        return null;
    }
}
