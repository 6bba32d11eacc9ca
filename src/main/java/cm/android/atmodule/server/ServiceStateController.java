/*
 * Keeps the started services for modules in line with AtPermission. update walks modules in loader
 * order, takes each alias's priority-90 class, starts it if permitted and stops it otherwise,
 * recording started names in activeServices. reset empties that set before running update; stop
 * walks in reverse and stops only names still in the set. The public methods delegate to a private
 * handler through the StateCallback interface, and nothing here is synchronized.
 */
package cm.android.atmodule.server;

import android.util.TimingLogger;

import cm.android.atmodule.core.AtPermission;
import cm.android.atmodule.core.ModuleLoader;
import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.core.ModulePlatform;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

import java.util.HashSet;
import java.util.Set;

final class ServiceStateController {
  private ServiceManager context;
  /**
   * Names of classes started by update and not stopped since; stop uses this set to skip services
   * it never started.
   */
  private final Set<String> activeServices = new HashSet<>();

  private StateCallback handler = new ServiceStateHandler();
  public ServiceStateController(ServiceManager context) {
    this.context = context;
  }

  public void reset() {
    handler.reset();
  }

  public void stop() {
    handler.stop();
  }

  public void update() {
    handler.update();
  }

  private interface StateCallback {
    void update();
    void reset();
    void stop();
  }

  private class ServiceStateHandler implements StateCallback {
    @Override public void update() {
      final TimingLogger timing = AtLog.createTimingLogger("ServerModule:update()");
      final ModulePlatform platform = context.getPlatform();
      platform.getModuleLoader().traverse(new ModuleLoader.AliasVisitor() {
        @Override public void visit(String alias, Class cls) {
          Class clazz = platform.getModuleLoader().getModuleClass(alias, 90L);
          if (!CommonUtils.isNotVoidClass(clazz)) return;

          ModulePlatform.ServiceData data = new ModulePlatform.ServiceData();
          data.name = clazz.getName();
          // Permission is checked anew on every update, so a service whose permission is revoked
          // is stopped on the next update.
          boolean permitted = AtPermission.hasPermission(clazz.getName());
          AtLog.getLogger().debug("data.name = {},permit = {}", data.name, permitted);
          if (permitted) {
            platform.getServiceLauncher().startService(clazz.getName(), null);
            activeServices.add(clazz.getName());
          } else {
            platform.getServiceLauncher().stopService(clazz.getName(), null);
            // Removing a name that was never added has no effect.
            activeServices.remove(clazz.getName());
          }

          timing.addSplit("traversal:service = " + clazz.getName());
        }
      });
      timing.dumpToLog();
    }

    @Override public void reset() {
      // Clearing first drops entries for modules no longer traversed; update then adds back every
      // permitted one.
      activeServices.clear();
      update();
    }

    @Override public void stop() {
      AtLog.getLogger().info("ServerModule:H:stop");
      final ModulePlatform platform = context.getPlatform();
      platform.getModuleLoader().traverseReverse(new ModuleLoader.AliasVisitor() {
        @Override public void visit(String alias, Class cls) {
          Class clazz = platform.getModuleLoader().getModuleClass(alias, 90L);
          // Logs an error for a missing class, whereas update skips it silently.
          if (!CommonUtils.isNotVoidClass(clazz)) {
            AtLog.getLogger().error("alias = {},cls = {}", alias, clazz);
            return;
          }
          boolean removed = activeServices.remove(clazz.getName());
          AtLog.getLogger().info("handleStopService:{},remove = {}", clazz.getName(), removed);
          // Only services recorded as started are stopped.
          if (removed) {
            platform.getServiceLauncher().stopService(clazz.getName(), null);
          }
        }
      });
    }
  }
}
