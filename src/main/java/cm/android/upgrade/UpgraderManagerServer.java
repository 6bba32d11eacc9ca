/*
 * Runs upgrade checks as a sticky Android service built around one UpgradeHost and one
 * UpgradeWorker. onCreate creates the host by reflection and starts it, arms the upgrade alarm,
 * and registers the download and query receivers. Only then does it initialise the worker with the
 * host; onDestroy takes these down and stops the host. Start intents and binder startUpgrade calls
 * both go through handleIntent, which passes the action and clientType to the worker's
 * checkUpdate. Download broadcasts map to other worker calls, and query broadcasts reschedule the
 * alarm and open a launcher.
 */
package cm.android.upgrade;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cm.android.upgrade.internal.BaseBroadcastReceiver;

import java.lang.reflect.Constructor;

/**
 * Service that loads the UpgradeHost named by UpgradeConfig.serverUrl and takes upgrade requests
 * both as start intents and through the bound UpgraderManager binder.
 */
public final class UpgraderManagerServer extends Service {

    /**
     * The single worker for this service, usable between init in onCreate and release in
     * onDestroy; every request path ends in one of its methods.
     */
    private final UpgradeWorker manager = new UpgradeWorker();
    private final DownloadReceiver downloadReceiver = new DownloadReceiver();
    /**
     * Set once in onCreate and never reassigned; onDestroy and the query receiver use it without a
     * null check.
     */
    private UpgradeHost upgrader = null;
    /**
     * Binder calls go through the same handleIntent path as start intents.
     */
    private IBinder binder = new IUpgraderManager.UpgraderManagerStub() {

        @Override
        public void startUpgrade(Intent intent) throws RemoteException {
            handleIntent(intent);
        }
    };
    /**
     * Each query first reschedules the alarm, then starts the plain or dialog launcher depending
     * on upgrader.isEnabled(). The receiver is only registered in onCreate after upgrader is set.
     */
    private BaseBroadcastReceiver upgradeQueryReceiver = new BaseBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpgradeAlarm.getInstance().rescheduleAlarm(context);
            if (upgrader.isEnabled()) {
                UpgradeLauncher.startImplicit(context);
            } else {
                UpgradeLauncher.startImplicitDialog(context);
            }
        }

        @Override
        public IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_QUERY");
            return filter;
        }
    };

    /**
     * Throws if the class name is empty or cannot be instantiated, so onCreate fails rather than
     * running without a host.
     */
    private UpgradeHost createUpgrader() {
        // UpgradeConfig.serverUrl is read here as a fully qualified class name, not a URL.
        UpgradeHost upgrader = loadUpgrader(UpgradeConfig.serverUrl);

        if (upgrader == null) {
            // The message carries the configured value, so the log shows which name failed;
            // loadUpgrader has already logged the cause if loading threw.
            throw new IllegalArgumentException(
                    "upgrader == null,UpgradeConfig.UPGRADE = " + UpgradeConfig.serverUrl);
        }
        return upgrader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The upgrader must exist before the receivers and manager.init, which all use it.
        upgrader = createUpgrader();
        // The host is started before the alarm and receivers exist, so nothing they trigger
        // reaches a host that has not had onUpgradeStart.
        upgrader.onUpgradeStart();
        UpgradeLog.getLogger().info("UpgradeServer:onCreate()");
        UpgradeAlarm.getInstance().startAlarm(this);
        downloadReceiver.registerLocal(this, downloadReceiver.createFilter());
        upgradeQueryReceiver.register(this);
        manager.init(this, upgrader);
    }

    @Override
    public void onDestroy() {
        // Teardown runs roughly in reverse of onCreate. onUpgradeStop is called last, before
        // super.
        UpgradeLog.getLogger().info("UpgradeServer:onDestroy()");
        downloadReceiver.unregisterLocal(this);
        upgradeQueryReceiver.unregister(this);
        UpgradeAlarm.getInstance().stopAlarm(this);
        manager.release();
        upgrader.onUpgradeStop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @TargetApi(5)
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts a START_STICKY service.
        if (intent == null) {
            UpgradeLog.getLogger()
                    .info(String.format("flags = %s,startId = %s", flags, startId));
            // On every third null-intent start, the service restarts itself with an explicit
            // intent and does not ask to be sticky this time.
            if (startId % 3 == 0) {
                startService(new Intent(this, getClass()));
                // super.onStartCommand is skipped on this path.
                return Service.START_NOT_STICKY;
            }
        }
        // Other null intents reach handleStart, which ignores them.
        handleStart(intent, flags, startId);
        // Its return value is discarded; every start that reaches this line reports START_STICKY.
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    private void handleStart(Intent intent, int flags, int startId) {
        UpgradeLog.getLogger().info("UpgradeServer:onServiceStart:intent = " + intent);
        if (intent == null) {
            return;
        }
        handleIntent(intent);
    }

    /**
     * Intents without an action are ignored. clientType defaults to 0 when absent.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Example: an intent with action X and no extra leads to checkUpdate(X, 0); any non-empty
        // action reaches the worker unchecked.
        int clientType = intent.getIntExtra("clientType", 0);
        manager.checkUpdate(action, clientType);
    }

    /**
     * The class needs a no-argument constructor. setAccessible lets a private one work. Any
     * failure is logged and yields null.
     */
    private UpgradeHost loadUpgrader(String upgraderClass) {
        if (TextUtils.isEmpty(upgraderClass)) {
            return null;
        }
        try {
            // A class that is not an UpgradeHost fails at the cast below, and the catch turns that
            // into null like any other failure.
            Class<?> clazz = Class.forName(upgraderClass);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (UpgradeHost) constructor.newInstance();
        } catch (Exception e) {
            UpgradeLog.getLogger().error(upgraderClass, e);
            return null;
        }
    }

    /**
     * Registered locally. "type" defaults to 2, so only an explicit 1 passes false. "error_type"
     * defaults to 0.
     */
    private class DownloadReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cm.android.upgrade.intent.action.UPGRADE_DOWNLOAD".equals(action)) {
                // A missing url or apkSignature extra arrives as null and is passed on unchecked.
                manager.downloadApkOpt(intent.getStringExtra("url"),
                        intent.getStringExtra("apkSignature"),
                        intent.getIntExtra("type", 2) != 1);
            } else if ("cm.android.upgrade.intent.action.UPGRADE_FAILE".equals(action)) {
                int result = intent.getIntExtra("error_type", 0);
                manager.startScheduler(UpgradeConfig.DownloadResult.fromCode(result));
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Every ACTION_DOWNLOAD_COMPLETE the receiver gets leads to cancelDownload; the
                // intent's download id is not read.
                manager.cancelDownload();
            }
        }

        @Override
        public IntentFilter createFilter() {
            // These three actions must match the branches in onReceive; an action added only here
            // would arrive and be ignored.
            IntentFilter filter = new IntentFilter();
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_DOWNLOAD");
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_FAILE");
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            return filter;
        }
    }
}
