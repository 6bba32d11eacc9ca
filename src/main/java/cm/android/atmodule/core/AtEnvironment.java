package cm.android.atmodule.core;

import android.app.Application;
import android.os.Looper;
import android.util.TimingLogger;

import cm.android.atmodule.runtime.ProcessServices;
import cm.android.atmodule.util.AtLog;

/**
 * AtModule system common environment tools.
 */
public final class AtEnvironment {

    /**
     * Eager singleton. serviceManager is null until ZygoteInitializer sets it, so getApplication()
     * and getServerController() throw NullPointerException before init.
     */
    private static final AtEnvironment instance = new AtEnvironment();
    private ServiceManager serviceManager;

    private AtEnvironment() {
    }

    public static ServiceManager getServiceManager() {
        return instance.serviceManager;
    }

    /**
     * Return the current application object.
     */
    public static Application getApplication() {
        return getServiceManager().getApplication();
    }

    /**
     * The current process controller of AtModule.
     */
    public static ProcessServices.ProcessController getServerController() {
        return getServiceManager().getService(ProcessServices.ProcessController.class);
    }

    /**
     * Set in every process, including those that are not the attach process.
     */
    static void setServiceManager(ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    /**
     * Initialize environment.
     *
     * @param application   your running application object.
     * @param looper        current process main looper.
     * @param attachProcess which process to load Atmodule.
     */
    public static void init(Application application, Looper looper, String attachProcess) {
        // Measures only ZygoteInitializer.initialize; the split and dump follow it.
        TimingLogger timing = AtLog.createTimingLogger("ATZygote:main()");
        ZygoteInitializer.initialize(application, looper, attachProcess);
        timing.addSplit("ATZygoteInit.main:end");
        timing.dumpToLog();
    }
}
