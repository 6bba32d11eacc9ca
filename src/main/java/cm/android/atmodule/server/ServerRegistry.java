/*
 * Creates, caches and destroys Server instances keyed by class name. The @OnLooper methods touch
 * an unsynchronized HashMap and the Server callbacks, and the async wrappers run them through
 * LooperExecutor on a given Looper, so map access stays on that looper's thread when callers use
 * them. getServer reads the map directly on the calling thread.
 */
package cm.android.atmodule.server;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import cm.android.atmodule.annotation.OnLooper;
import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.module.ClassRegistry;
import cm.android.atmodule.module.Server;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;
import cm.android.atmodule.util.LooperExecutor;

import java.util.HashMap;
import java.util.Map;

public class ServerRegistry {
  public static class ServerMap {
    final Map<String, ClassRegistry> servers = new HashMap<>();
  }

  /**
   * 负责服务的创建和生命周期的管理
   */
  public static class ServerManager {
    private final Map<String, Server> servers = new HashMap<>();
    /**
     * A null context returns null without instantiating; a failed instantiation is logged and
     * returns null; otherwise attach runs before the caller invokes onCreate.
     */
    private Server createServer(ServiceManager context, Class appClass, String serverClassName) {
      if (context == null) {
        AtLog.getLogger()
            .error("newServer = null,atContext = {},appClass = {}", context, appClass);
        return null;
      }
      Server server = CommonUtils.newInstance(serverClassName);
      if (server != null) {
        server.attach(context);
      } else {
        AtLog.getLogger().error("server = null,app = {},serverClass = {}", appClass,
            serverClassName);
      }
      return server;
    }

    /**
     * onDestroy runs only for a cached server; returns the removed server or null.
     */
    @OnLooper private Server removeServer(String serverClassName) {
      Server server = servers.remove(serverClassName);
      if (server != null) {
        server.onDestroy();
      }
      return server;
    }

    @OnLooper public void dispatchIntent(Server server, Intent intent) {
      if (server != null) {
        // flags and startId are always passed as 0.
        server.onStartCommand(intent, 0, 0);
      }
    }

    /**
     * A null or empty name returns null. A cache hit returns the existing server without another
     * onCreate; a miss creates, attaches, calls onCreate and caches it. A failed creation is not
     * cached, so the next call tries again.
     */
    @OnLooper private Server makeServer(ServiceManager context, Class appClass,
        String serverClassName) {
      if (TextUtils.isEmpty(serverClassName)) return null;
      Server server = servers.get(serverClassName);

      AtLog.getLogger().info("makeServer server: " + serverClassName);

      if (server == null) {
        server = createServer(context, appClass, serverClassName);
        if (server != null) {
          server.onCreate();
          servers.put(serverClassName, server);
        }
      }
      return server;
    }

    public Server getServer(String name) {
      return servers.get(name);
    }

    public Server getServerAsync(Looper looper, final ServiceManager context, final Class appClass,
        final String serverClassName) {
      // Returns the result of makeServer, run through LooperExecutor.runOnLooper on the given
      // looper.
      return LooperExecutor.runOnLooper(looper, new LooperExecutor.ResultSupplier<Server>() {
        @Override public Server supply() {
          return resolve();
        }

        public Server resolve() {
          return makeServer(context, appClass, serverClassName);
        }
      });
    }

    public void dispatchIntentAsync(Looper looper, final Server server, final Intent intent) {
      // Hands the dispatch to the looper's executor and does not return a result to the caller.
      LooperExecutor.getInstance(looper).execute(new LooperExecutor.ResultSupplier() {
        @Override public Object supply() {
          dispatchIntent(server, intent);
          return null;
        }
      });
    }

    public Server removeServerAsync(Looper looper, final String serverClassName) {
      return LooperExecutor.runOnLooper(looper, new LooperExecutor.ResultSupplier<Server>() {
        @Override public Server supply() {
          return resolve();
        }

        public Server resolve() {
          return removeServer(serverClassName);
        }
      });
    }
  }
}
