/*
 * Sets up AtModule in the current process. It tags logs with the pid, describes the process,
 * starts PropertyStore, creates the ServiceManager and publishes it through AtEnvironment. Only
 * the attach process goes on to create the ModulePlatform, which receives the names listed under
 * the atmodule assets folder and the main looper.
 */
package cm.android.atmodule.core;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cm.android.atmodule.server.PropertyStore;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.ProcessUtils;

import java.io.IOException;

public final class ZygoteInitializer {

    public static void initialize(Application application, Looper mainLooper, String attachProcess) {

        // Using the pid as the tag tells apart log lines from the different processes that run
        // this code.
        AtLog.setTag(String.valueOf(Process.myPid()));

        ZygoteInitializer.ProcessInfo process = new ZygoteInitializer.ProcessInfo(
                application.getBaseContext(), attachProcess);
        AtLog.getLogger().info("ATZygoteInit.main():pid = {},process = {}",
                Process.myPid(), process);

        // PropertyStore is initialized in every process, before the ServiceManager exists.
        PropertyStore.init(application);

        ServiceManager serviceManager = ServiceManager.create(application, process);
        // Every process gets a ServiceManager. Only the attach process goes on to get a
        // ModulePlatform.
        AtEnvironment.setServiceManager(serviceManager);

        // 判断当前进程是否需要加载服务和执行相关任务
        if (!process.isAttachProcess()) {
            AtLog.getLogger().info("isAttachProcess() = false:process = " + process.getProcessName());
            return;
        }
        ModulePlatform.create(serviceManager, listModules(application), mainLooper);
    }

    /**
     * An IOException is logged and, like a null result, turns into an empty array, so
     * ModulePlatform.create never receives null from here.
     */
    private static String[] listModules(Context context) {
        String[] modules;
        try {
            modules = context.getAssets().list("atmodule");
        } catch (IOException e) {
            modules = null;
            AtLog.getLogger().error(e.getMessage(), e);
        }
        if (modules == null) {
            return new String[0];
        }
        return modules;
    }

    public static final class ProcessInfo {
        private final String attachProcess;
        private final String mainProcess;
        @NonNull
        private final String processName;

        private ProcessInfo(Context baseContext, String attachProcess) {
            this.mainProcess = baseContext.getApplicationInfo().processName;
            String processName = ProcessUtils.getProcessName(baseContext);
            // A null process name becomes the literal "empty" and a null attachProcess becomes "",
            // so equals and toString never see null.
            this.processName = processName == null ? "empty" : processName;
            this.attachProcess = attachProcess == null ? "" : attachProcess;
        }

        public String getProcessName() {
            return processName;
        }

        public boolean isAttachProcess() {
            // If no attach process is named, every process counts as the attach process. Otherwise
            // the full process name must equal attachProcess exactly.
            if (TextUtils.isEmpty(attachProcess)) {
                return true;
            }
            return processName.equals(attachProcess);
        }

        @Override
        public String toString() {
            return "ProcessInfo{" +
                    "attachProcess='" + attachProcess + '\'' +
                    ", mainProcess='" + mainProcess + '\'' +
                    ", process='" + processName + '\'' +
                    '}';
        }
    }
}
