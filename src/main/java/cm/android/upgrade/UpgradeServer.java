/*
 * Runs a service that loads the UpgradeHost class named by UpgradeConfig.serverUrl by reflection,
 * starts UpgradeAlarm and routes upgrade work to an UpgradeWorker. Each start command with a
 * non-empty action hands that action to the worker's checkUpdate. Local UPGRADE_DOWNLOAD,
 * UPGRADE_FAILE and download-complete broadcasts start a download, start the worker's scheduler
 * with the failure code, or cancel the download. An UPGRADE_QUERY broadcast reschedules the alarm
 * and starts the upgrade flow through LegacyUpgradeLauncher, using the dialog variant when the
 * host is not enabled. onCreate builds the host before the alarm, receivers and worker, and
 * onDestroy tears them down, stopping the host last.
 */
package cm.android.upgrade;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cm.android.upgrade.internal.BaseBroadcastReceiver;

import java.lang.reflect.Constructor;

@Deprecated
public final
class UpgradeServer extends Service {

    private final UpgradeWorker downloader;
    private final UpgradeServer.UpgradeActionReceiver actionReceiver;
    private UpgradeHost upgrader;
    private BaseBroadcastReceiver queryReceiver;

    /**
     * Throws instead of returning null, so onCreate fails at once when the class name is empty or
     * the class cannot be loaded or built.
     */
    private UpgradeHost createUpgrader() {
        UpgradeHost upgrader = this.loadUpgrader(UpgradeConfig.serverUrl);
        if (upgrader == null) {
            throw new IllegalArgumentException("upgrader == null,UpgradeConfig.UPGRADE = " + UpgradeConfig.serverUrl);
        } else {
            return upgrader;
        }
    }

    public UpgradeServer() {
        this.downloader = new UpgradeWorker();
        this.actionReceiver = new UpgradeServer.UpgradeActionReceiver();
        this.upgrader = null;
        // It reads upgrader, which is assigned only in onCreate, so it must not be registered
        // before that assignment; onCreate keeps this order.
        this.queryReceiver = new BaseBroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                UpgradeAlarm.getInstance().rescheduleAlarm(context);
                // An enabled host gets startImplicit; otherwise startImplicitDialog is used.
                if(upgrader.isEnabled()){
                    LegacyUpgradeLauncher.startImplicit(context);
                }else {
                    LegacyUpgradeLauncher.startImplicitDialog(context);
                }

            }

            @Override
            public IntentFilter createFilter() {
                IntentFilter filter = new IntentFilter();
                filter.addAction("cm.android.upgrade.intent.action.UPGRADE_QUERY");
                return filter;
            }
        };
    }

    public void onCreate() {
        super.onCreate();
        // The host must exist before the receivers are registered and before the worker's init,
        // since both use it.
        this.upgrader = this.createUpgrader();
        this.upgrader.onUpgradeStart();
        UpgradeLog.getLogger().info("UpgradeServer:onCreate()");
        UpgradeAlarm.getInstance().startAlarm(this);
        this.actionReceiver.registerLocal(this, this.actionReceiver.createFilter());
        this.queryReceiver.register(this);
        this.downloader.init(this, this.upgrader);
    }

    public void onDestroy() {
        UpgradeLog.getLogger().info("UpgradeServer:onDestroy()");
        this.actionReceiver.unregisterLocal(this);
        this.queryReceiver.unregister(this);
        UpgradeAlarm.getInstance().stopAlarm(this);
        this.downloader.release();
        // onUpgradeStop comes after the worker is released, the reverse of onCreate, where
        // onUpgradeStart comes before the worker's init.
        this.upgrader.onUpgradeStop();
        super.onDestroy();
    }

    @Nullable
    public IBinder onBind(Intent intent) {
        // A bare Binder with no interface, so a bound client gets a handle with nothing to call.
        return new android.os.Binder();
    }

    @TargetApi(5)
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service. On every startId divisible
        // by 3, it restarts itself with an explicit intent and returns START_NOT_STICKY. Other
        // null intents fall through and are ignored.
        if (intent == null) {
            UpgradeLog.getLogger().info(String.format("flags = %s,startId = %s", flags, startId));
            if (startId % 3 == 0) {
                this.startService(new Intent(this, this.getClass()));
                return START_NOT_STICKY;
            }
        }

        // A null intent that reaches here is logged and then dropped by dispatchIntent.
        this.dispatchIntent(intent, flags, startId);
        // The superclass result is ignored; this path always returns START_STICKY.
        super.onStartCommand(intent, flags, startId);
        // The service is restarted after being killed.
        return START_STICKY;
    }

    private void dispatchIntent(Intent intent, int flags, int startId) {
        UpgradeLog.getLogger().info("UpgradeServer:onServiceStart:intent = " + intent);
        if (intent == null) {
            return;
        }

        this.handleAction(intent);
    }

    private void handleAction(Intent intent) {
        String action = intent.getAction();
        // Intents with no action, such as the self-restart intent built in onStartCommand, do
        // nothing beyond the log line.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Every non-empty action is passed with 0 as the second argument; checkUpdate decides what
        // the action means.
        this.downloader.checkUpdate(action, 0);
    }

    private UpgradeHost loadUpgrader(String clsName) {
        if (TextUtils.isEmpty(clsName)) {
            return null;
        }

        try {
            // Only a declared no-argument constructor is used; setAccessible lets it be private.
            Constructor<?> constructor = Class.forName(clsName).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (UpgradeHost) constructor.newInstance();
        } catch (Exception e) {
            UpgradeLog.getLogger().error(clsName, e);
            return null;
        }
    }

    private class UpgradeActionReceiver extends BaseBroadcastReceiver {

        private UpgradeActionReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cm.android.upgrade.intent.action.UPGRADE_DOWNLOAD".equals(action)) {
                // The flag is false only when type is 1; a missing type defaults to 2 and so gives
                // true.
                UpgradeServer.this.downloader.downloadApkOpt(intent.getStringExtra("url"), intent.getStringExtra("apkSignature"), intent.getIntExtra("type", 2) != 1);
            } else if ("cm.android.upgrade.intent.action.UPGRADE_FAILE".equals(action)) {
                // A missing error_type becomes code 0 before fromCode converts it.
                int resultCode = intent.getIntExtra("error_type", 0);
                UpgradeServer.this.downloader.startScheduler(UpgradeConfig.DownloadResult.fromCode(resultCode));
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Download-complete also reaches the dialog activities, which re-show the prompt;
                // here it cancels the worker's download.
                UpgradeServer.this.downloader.cancelDownload();
            }

        }

        @Override
        public IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_DOWNLOAD");
            filter.addAction("cm.android.upgrade.intent.action.UPGRADE_FAILE");
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            return filter;
        }
    }
}
