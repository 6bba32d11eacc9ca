package cm.android.atcraft.server.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cm.android.atcraft.startup.StartupLog;
import cm.android.atcraft.util.PersistentService;

/**
 * Keeps DaemonService alive: it is started, bound with BIND_AUTO_CREATE, and rebound whenever the
 * connection drops.
 */
public final class Daemon {

    /**
     * When false, start does nothing, but connections that are already bound keep rebinding.
     */
    public static boolean enabled = true;

    public static class DaemonService extends PersistentService {

        @Override
        protected void onRun(Intent intent, int flags, int startId) {
        }

        @Override
        public IBinder onBind(Intent intent) {
            // A plain Binder is enough; the binding is held only for its lifetime, never for an
            // interface.
            return new Binder();
        }

    }

    private static void bindDaemon(final Context context, @SuppressWarnings("rawtypes") final Class clazz) {
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Each drop unbinds this connection and binds again with a new one, so one
                // connection stays bound.
                context.unbindService(this);
                restartDaemon(context, clazz);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };
        Intent startIntent = new Intent(context, clazz);
        startIntent.setPackage(context.getPackageName());
        context.startService(startIntent);
        context.bindService(startIntent, connection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE
                | Context.BIND_ABOVE_CLIENT);
    }

    private static void restartDaemon(final Context context, @SuppressWarnings("rawtypes") final Class clazz) {
        // Posting makes bindDaemon always run on the main thread, whoever calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bindDaemon(context, clazz);
            }
        });
    }

    public static final void start(final Context context) {
        if(!enabled){
            return;
        }
        StartupLog.getLogger().info("start:");
        restartDaemon(context, DaemonService.class);
    }

}
