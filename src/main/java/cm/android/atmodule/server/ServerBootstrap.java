/*
 * Starts and stops the base module services and registers a ServerController with the
 * ServiceManager. The constructor registers a factory whose controllers delegate update and stop
 * to one ServiceStateController built on the same manager. createBaseModule walks modules in
 * loader order and starts each alias's priority-100 class; removeBaseModule walks in reverse and
 * stops the same classes.
 */
package cm.android.atmodule.server;

import android.util.TimingLogger;

import cm.android.atmodule.core.ModuleLoader;
import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.core.ModulePlatform;
import cm.android.atmodule.runtime.ProcessServices;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

public final class ServerBootstrap {
  private final ServiceManager context;
  private final ModulePlatform platform;

  private final ServiceStateController stateController;

  ServerBootstrap(ServiceManager context) {
    this.context = context;
    platform = ModulePlatform.getInstance();
    stateController = new ServiceStateController(context);
    // Each create call returns a new ServerController, but all of them share this bootstrap's
    // stateController.
    context.registerInferred(new ServiceManager.ServiceFactory<ProcessServices.ProcessController>() {
      @Override public ServerController create(ServiceManager context) {
        return new ServerController();
      }
    });
  }

  void createBaseModule() {
    final TimingLogger timing = AtLog.createTimingLogger("ATModuleManagerService:createBaseModule()");
    platform.getModuleLoader().traverse(new ModuleLoader.AliasVisitor() {
      @Override public void visit(String alias, Class cls) {
        // Uses priority 100 here, while ServiceStateController uses 90, the value ModuleParser
        // assigns when a class has no ATPriority.
        Class clazz = platform.getModuleLoader().getModuleClass(alias, 100L);
        // Aliases without a class at this priority are skipped.
        if (!CommonUtils.isNotVoidClass(clazz)) return;
        platform.getServiceLauncher().startService(clazz.getName(), null);
        timing.addSplit("createService:" + clazz.getName());
      }
    });
    timing.dumpToLog();
  }

  void removeBaseModule() {
    // Reverse traversal stops modules in the opposite order to createBaseModule.
    platform.getModuleLoader().traverseReverse(new ModuleLoader.AliasVisitor() {
      @Override public void visit(String alias, Class cls) {
        Class clazz = platform.getModuleLoader().getModuleClass(alias, 100L);
        if (!CommonUtils.isNotVoidClass(clazz)) return;
        platform.getServiceLauncher().stopService(clazz.getName(), null);
      }
    });
  }

  public final class ServerController implements ProcessServices.ProcessController {
    private ServerController() {
    }

    public void update() {
      // reset clears the record of started services and then re-runs the permission check for
      // every module.
      stateController.reset();
    }

    public void stop() {
      stateController.stop();
    }
  }

}
