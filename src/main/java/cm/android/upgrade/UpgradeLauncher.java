/*
 * Public entry point that asks UpgraderManagerServer to start an upgrade check with a given
 * action. Most requests go through a lazily bound connection. The first call binds the service,
 * and the intent waits in a one-slot pending field until the IUpgraderManager binder connects and
 * it can be forwarded. Requests that carry a client type skip the binding and start the service
 * directly. setServerUrl only passes the URL on to UpgradeConfig.
 */
package cm.android.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpgradeLauncher {

    public static void startExplicit(Context base, int type) {
        startActionWithType(base, "cm.android.upgrade.intent.action.UPGRADE_EXPLICT", type);
    }

    public static void startImplicit(Context base) {
        startAction(base, "cm.android.upgrade.intent.action.UPGRADE_IMPLICT");
    }

    public static void startImplicitDialog(Context base) {
        startAction(base, "cm.android.upgrade.intent.action.UPGRADE_IMPLICT_DIALOG");
    }

    public static void startImplicitDialogForType(Context base, int type) {
        startActionWithType(base, "cm.android.upgrade.intent.action.UPGRADE_IMPLICT_DIALOG", type);
    }

    public static void startAction(Context base, String action) {
        Intent intent = new Intent(base, UpgraderManagerServer.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.setPackage(base.getPackageName());

        // Delivery is asynchronous: on the first call this only binds the service and queues the
        // intent.
        ManagerConnection.forwardIntent(base, intent);
    }

    public static void startActionWithType(Context base, String action, int type) {
        Intent intent = new Intent(base, UpgraderManagerServer.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.putExtra("clientType", type);
        intent.setPackage(base.getPackageName());
        // Unlike startAction, this bypasses the bound connection and starts the service directly
        // with the clientType extra.
        base.startService(intent);
    }

    public static void setServerUrl(String serverUrl) {
        UpgradeConfig.setServerUrl(serverUrl);
    }

    private static class ManagerConnection {

        /**
         * Set once the bind is requested and never cleared, so bindService runs at most once per
         * process.
         */
        private static final AtomicBoolean bound = new AtomicBoolean(false);
        /**
         * Non-null only between onServiceConnected and onServiceDisconnected.
         */
        private static IUpgraderManager manager = null;
        // The intent that arrived before the binder did; sent once it connects.
        private static Intent pending = null;
        private static ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                UpgradeLog.getLogger().info("onServiceConnected:UpgradeServer:" + name);
                if (service != null) {
                    manager = IUpgraderManager.UpgraderManagerStub.asInterface(service);
                }
                Intent intent;
                // Takes pending out under the same class lock that forwardIntent holds when it
                // stores an intent.
                synchronized (ManagerConnection.class) {
                    intent = pending;
                    pending = null;
                }
                if (intent != null) {
                    // A null context means no new bind can start here; if the manager is still
                    // null, the intent simply goes back into pending.
                    forwardIntent(null, intent);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                UpgradeLog.getLogger().error("onServiceDisconnected:UpgradeServer:" + name);
                // Later forwardIntent calls queue their intent again until the existing binding
                // reconnects.
                manager = null;
            }
        };

        /**
         * Binds UpgraderManagerServer on first use; an intent sent before the binder connects
         * waits for it. The binding is kept, so the system reconnects it if the service restarts.
         */
        static void forwardIntent(Context base, final Intent intent) {
            synchronized (ManagerConnection.class) {
                if (manager == null) {
                    // Only one intent can wait: a second call made before the connection replaces
                    // the first, so only the latest action is sent.
                    pending = intent;
                    if (base != null && bound.compareAndSet(false, true)) {
                        // The application context owns the binding, so the binding is not tied to
                        // the calling component.
                        Context app = base.getApplicationContext();
                        app.bindService(new Intent(app, UpgraderManagerServer.class), connection,
                                Context.BIND_AUTO_CREATE);
                    }
                    UpgradeLog.getLogger().info("manager == null, waiting for bind");
                    return;
                }
            }
            try {
                manager.startUpgrade(intent);
            } catch (RemoteException e) {
                // A failed remote call is only logged, and the intent is not queued again.
                UpgradeLog.getLogger().error(e.getMessage(), e);
            }
        }
    }

}
