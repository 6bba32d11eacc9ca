/*
 * Holds the single process-wide startup state: the context, the lazily built process info and the
 * configuration. start() must run on the main thread. It stores the context, works out the process
 * names, records the server class name, starts the daemon and logs package version data. From the
 * main process, when that is not the server process, it then sends a wakeup through the provider
 * actions. onCreate and onDestroy forward to the provider actions, and the static service methods
 * delegate to the shared server binder.
 */
package cm.android.atcraft.startup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import cm.android.atcraft.component.BinderServer;
import cm.android.atcraft.server.ServerBinder;
import cm.android.atcraft.server.ServerProvider;
import cm.android.atcraft.server.daemon.Daemon;
import cm.android.atmodule.util.ProcessUtils;
import cm.android.atcraft.util.SafeUtils;

/**
 * Atcraft starter
 */
public class Starter {

    /**
     * Stays empty until start() records the server class name.
     */
    public static String serverClassName = "";

    private static final Starter instance = new Starter();

    private Context context;
    private ProcessInfo processInfo;

    private StartupConfig config;

    /**
     * Set only at the end of start(), so an exception earlier in start() leaves it false and
     * allows another attempt.
     */
    private boolean started;
    /**
     * Opened once when start() completes and then set to null, so it can never be opened twice.
     */
    private ConditionVariable readyCondition = new ConditionVariable();

    private Starter() {
    }

    public static Starter getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Built on first use from the stored context and the config's serverName, then cached. A
     * config set later no longer changes the server process name, and start() must have stored the
     * context first.
     */
    public ProcessInfo getProcessInfo() {
        if (processInfo == null) {
            processInfo = new ProcessInfo(context, getConfig().serverName);
        }
        return processInfo;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * startup
     */
    public void start(Context context, Class<? extends BinderServer> serverClass) {
        if (started) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("startup() must called in main thread.");
        }
        // The context must be stored before initProcessInfo uses it, and initProcessInfo must run
        // before initServer, whose error log reads the processInfo field directly.
        this.context = context;
        initProcessInfo();
        initServer(serverClass);
        // With the default config serverName is null, so the server process is the app's own
        // process and no wakeup is sent. With serverName "com.example:server", the main process
        // "com.example" would send one.
        if (getProcessInfo().isMainProcess() && !getProcessInfo().isServerProcess()) {
            ServerProvider.ProviderActions.wakeup(context);
        }
        started = true;
        if (null != readyCondition) {
            readyCondition.open();
            readyCondition = null;
        }
    }

    private void initProcessInfo() {
        getProcessInfo();
    }

    private void initServer(Class<? extends BinderServer> serverClass) {
        if (serverClass == null) {
            throw new IllegalArgumentException("serverClass = null");
        }
        serverClassName = serverClass.getName();
        Daemon.start(context);
        // Flag 0 asks only for basic package data such as the version code and name, and a null
        // result is logged rather than thrown.
        PackageInfo packageInfo = SafeUtils.getPackageInfoSafe(
                context.getPackageManager(), context.getPackageName(), 0);
        if (packageInfo == null) {
            StartupLog.getLogger().error("packageInfo = null,getPackageName() = {},processName = {}",
                    context.getPackageName(), processInfo.getCurrentProcessName());
        } else {
            StartupLog.getLogger().info("versionCode = {},versionName = {},processName = {}",
                    packageInfo.versionCode,
                    packageInfo.versionName,
                    getProcessInfo().getCurrentProcessName());
        }
    }

    public void onCreate() {
        StartupLog.getLogger().info("atcraft:create");
        ServerProvider.ProviderActions.create(context);
    }

    public void onDestroy() {
        StartupLog.getLogger().info("atcraft:destroy");
        ServerProvider.ProviderActions.destroy(context);
    }

    public static void addService(String serviceName, IBinder service) {
        ServerBinder.getInstance().addService(serviceName, service);
    }

    public static void clearServices() {
        ServerBinder.getInstance().clearServices();
    }

    public void setConfig(StartupConfig conf) {
        config = conf;
        // Takes the authority from the config's processName, and a null or empty value leaves the
        // current authority unchanged.
        StartupConfig.ProviderAuthority.setAuthority(getConfig().processName);
    }

    public StartupConfig getConfig() {
        if (config == null) {
            // The builder sets nothing, so this default has both names null.
            config = new StartupConfig.ConfigBuilder().build();
        }
        return config;
    }

    public static final class ProcessInfo {
        private final String appProcessName;
        private final String currentProcessName;
        private final String serverProcessName;

        private ProcessInfo(Context context, String serverName) {
            // For example, with app process "com.example", current process "com.example:remote"
            // and no serverName, isMainProcess and isServerProcess both return false.
            appProcessName = context.getApplicationInfo().processName;
            String processName = ProcessUtils.getProcessName(context);
            // A null process name becomes the literal "empty", which keeps the equals checks below
            // from ever seeing null.
            currentProcessName = processName == null ? "empty" : processName;
            serverProcessName = TextUtils.isEmpty(serverName) ? appProcessName : serverName;
        }

        public String getCurrentProcessName() {
            return currentProcessName;
        }

        public boolean isMainProcess() {
            return appProcessName.equals(currentProcessName);
        }

        public boolean isServerProcess() {
            return serverProcessName.equals(currentProcessName);
        }
    }
}
