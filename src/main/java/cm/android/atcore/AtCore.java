/*
 * Process-wide static setup for the core. init must run first. It builds the ProcessInfo that
 * Scheduler reads, opens the "atcore_properties" preferences, keeps the looper and passes the
 * listener class name to CoreServer. Scheduler does not queue work. It runs a runnable at once on
 * the calling thread, but only when the current process name is one of the targets. dispatch uses
 * this so that the data upgrade runs only in the server process.
 */
package cm.android.atcore;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import cm.android.atcore.upgrade.DataVersionUpgrader;
import cm.android.atmodule.util.ProcessUtils;

import java.util.Arrays;

public final class AtCore {
    private static SharedPreferences preferences;
    private static Looper looper;

    public static Looper getLooper() {
        // With no looper given to init, the main looper is used.
        return looper == null ? Looper.getMainLooper() : looper;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * @param serverProcess 服务器进程名，服务器指的是启动Looper轮询的进程
     */
    public static void init(Application app, Looper looper, String listenerClass, String serverProcess) {
        // Every Scheduler method reads this, so calling them before init finds it null.
        Scheduler.processInfo = new ProcessInfo(app, serverProcess);
        preferences = app.getSharedPreferences("atcore_properties", Context.MODE_PRIVATE);
        AtCore.looper = looper;
        // Only the class name is stored here. CoreServer creates the instance later, in
        // onSystemReady.
        CoreServer.setListenerName(listenerClass);
    }

    public static void dispatch(final Context context, final DataVersionUpgrader.UpgradeListener listener) {
        // Runs inline in the server process and does nothing in any other process.
        Scheduler.postIfProcess(new Runnable() {
            @Override
            public void run() {
                DataVersionUpgrader.upgrade(context, listener);
            }
        }, Scheduler.processInfo.getServerProcess());
    }

    public static class Scheduler {
        /**
         * Runs the runnable immediately when the current process is the main one, and skips it
         * everywhere else.
         */
        public static void post(Runnable runnable) {
            postIfProcess(runnable, processInfo.getMainProcess());
        }

        public static void runNow(Runnable runnable) {
            runnable.run();
        }

        public static void postIfProcess(Runnable runnable, String... targetProcesses) {
            // With targets {"P:server"}, code running in "P:server" runs the runnable and code
            // running in "P" skips it.
            if (Arrays.asList(targetProcesses).contains(processInfo.getProcess())) {
                runnable.run();
            }
        }

        public static void createServer(Context context) {
            CoreServerProvider.ServerBootstrap.create(context);
        }

        public static void sendRestore(Context context, String serverProcess) {
            CoreReceiver.sendRestoreBroadcast(context, serverProcess);
        }

        private static ProcessInfo processInfo;
    }

    public static final class ProcessInfo {

        private ProcessInfo(Context context, String serverProcess) {
            String mainProcess = context.getApplicationInfo().processName;
            String processName = ProcessUtils.getProcessName(context);
            // Falls back to "empty" when no name is found, so later comparisons never work on
            // null.
            this.process = processName == null ? "empty" : processName;
            this.mainProcess = mainProcess;
            // A null or empty server name makes the main process act as the server.
            this.serverProcess = TextUtils.isEmpty(serverProcess) ? mainProcess : serverProcess;
        }

        private final String process;

        private final String mainProcess;

        private final String serverProcess;

        public String getServerProcess() {
            return serverProcess;
        }

        public String getMainProcess() {
            return mainProcess;
        }

        public String getProcess() {
            return process;
        }

        @Override
        public String toString() {
            return "ProcessInfo{" +
                    "serverProcess='" + serverProcess + '\'' +
                    ", mainProcess='" + mainProcess + '\'' +
                    ", process='" + process + '\'' +
                    '}';
        }
    }
}
