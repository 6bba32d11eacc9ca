/*
 * Holds a single process-wide instance: start builds it, creates the bootstrap and starts base
 * modules; stop removes those modules and drops the instance. The static field is not
 * synchronized.
 */
package cm.android.atmodule.server;

import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.AtModuleException;

public final class SystemServerManager {
  private static SystemServerManager instance;

  private final ServiceManager context;
  private ServerBootstrap bootstrap;

  private SystemServerManager(ServiceManager context) {
    this.context = context;
  }

  public static void start(ServiceManager context) {
    // A second start is logged and ignored.
    if (instance != null) {
      AtLog.getLogger().error("start error:systemServer != null");
      return;
    }
    AtLog.getLogger().info("SystemServer main atContext=" + context);
    if (context == null) {
      // A null context throws before any instance exists.
      throw new AtModuleException("SystemServer atContext = null");
    }
    SystemServerManager server = new SystemServerManager(context);
    server.startInternal();
    // Assigned only after startInternal returns, so a failed start leaves instance null and a
    // later start can retry.
    instance = server;
  }

  public static void stop() {
    if (instance == null) {
      AtLog.getLogger().error("stop error:systemServer == null");
      return;
    }
    instance.stopInternal();
    instance = null;
  }

  private void startInternal() {
    try {
      createBootstrap();
    } catch (Throwable e) {
      AtLog.getLogger().error("System");
      AtLog.getLogger().error("************ Failure starting system services", e);
      // Logs and then rethrows, so the failure reaches the caller of start.
      throw e;
    }
  }

  private void stopInternal() {
    stopBootstrap();
  }

  private void createBootstrap() {
    // Guard keeps the bootstrap from being created twice on one manager.
    if (bootstrap == null) {
      bootstrap = new ServerBootstrap(context);
      bootstrap.createBaseModule();
    }
  }

  private void stopBootstrap() {
    if (bootstrap != null) {
      // The bootstrap is not cleared, but stop drops the whole manager, so the next start builds a
      // new one.
      bootstrap.removeBaseModule();
    }
  }
}
