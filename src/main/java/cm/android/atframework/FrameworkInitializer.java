/*
 * Starts the framework for a process through two entry points. initFramework sets up app-level
 * state, AtCore, AtEnvironment and Starter, in that order. initCoreAndLogging starts the
 * background thread with looper message logging, then dispatches data-version checks to AtCore
 * with a listener that only logs downgrades. The looper printer writes each line at trace level,
 * but only in non-release builds, and it checks release status on every call.
 */
package cm.android.atframework;

import android.app.Application;
import android.os.Looper;
import android.util.Printer;

import cm.android.app.mdm.MdmUtil;
import cm.android.atcore.AtCore;
import cm.android.atcore.AtLog;
import cm.android.atcore.upgrade.DataVersionUpgrader;
import cm.android.atcraft.startup.Starter;
import cm.android.atcraft.startup.StartupConfig;
import cm.android.atframework.internal.AtLogger;
import cm.android.atmodule.core.AtEnvironment;
import cm.android.thread.BackgroundThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrameworkInitializer {

    private static final Logger logger = LoggerFactory.getLogger("ATFramework");
    private static final DaemonReceiver daemonReceiver = new DaemonReceiver();

    /**
     * AppInitializer runs first so the work dir and logging exist before the other inits.
     * AtEnvironment must be ready before Starter starts BinderServerImpl, whose onCreate reads
     * AtEnvironment.getApplication(). The config is set before start().
     */
    public static void initFramework(final Application application, final Looper core, final String processName) {
        AppInitializer.init(application);
        AtCore.init(application, core, processName, null);
        AtEnvironment.init(application, core, null);
        Starter.getInstance().setConfig(new StartupConfig.ConfigBuilder().build());
        Starter.getInstance().start(application, BinderServerImpl.class);
    }

    public static void initCoreAndLogging(final Application application) {
        AtCore.Scheduler.runNow(new Runnable() {

            @Override
            public void run() {
                BackgroundThread.init();
                // A Looper prints a line before and after each message it dispatches, so println
                // runs twice per message and its release check is repeated each time.
                BackgroundThread.getLooper().setMessageLogging(new LooperPrinter());
            }
        });

        final DataVersionUpgrader.UpgradeListener upgradeListener = new DataVersionUpgrader.UpgradeListener() {

            @Override
            public void onUpgrade(final int oldVersion, final int newVersion) {
            }

            @Override
            public void onDowngrade(final int oldVersion, final int newVersion) {
                // Only a downgrade is reported, at error level; upgrades and fresh installs pass
                // silently.
                AtLog.getLogger().error("onDowngrade:oldVersion = {},newVersion = {}", oldVersion,
                    newVersion);
            }

            @Override
            public void onFreshInstall(final int versionNow) {
            }
        };
        AtCore.dispatch(application, upgradeListener);
    }

    private static class LooperPrinter implements Printer {

        @Override
        public void println(final String x) {
            // This reads AtEnvironment's application, so AtEnvironment.init must have run before
            // the background looper dispatches anything.
            if (!MdmUtil.isRelease(AtEnvironment.getApplication())) {
                AtLogger.getLogger().trace("background.looper:{}", x);
            }
        }
    }
}
