/*
 * Keeps a singleton that waits for the network and then calls a callback's onComplete, with a
 * delay that grows on each call to start. When the network is down, start cancels any pending
 * timer and registers a connectivity receiver, and the first broadcast that finds the network up
 * calls complete at once. When the network is up, start drops the receiver, schedules complete
 * after retryDelay and then multiplies the delay by four, capped at one hour. complete and stop
 * both tear down the receiver and the timer; stop and resetRetryDelay restore the delay to 20
 * seconds.
 */
package cm.android.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cm.android.upgrade.internal.AppUtils;
import cm.android.upgrade.internal.BaseBroadcastReceiver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpgradeScheduler {
    /**
     * 必须volatile
     */

    private static volatile UpgradeScheduler instance = null;


    private ScheduledExecutorService retryExecutor;
    /**
     * Milliseconds before the scheduled complete runs.
     */
    private long retryDelay = 20000L;
    private UpgradeScheduler.ConnectivityReceiver receiver;

    private UpgradeScheduler() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * volatile field makes the built instance visible to other threads.
     */
    public static UpgradeScheduler getInstance() {
        if (instance == null) {
            synchronized (UpgradeScheduler.class) {
                if (instance == null) {
                    instance = new UpgradeScheduler();
                }
            }
        }
        return instance;
    }


    public synchronized void resetRetryDelay() {
        this.retryDelay = 20000L;
    }

    public synchronized void start(Context context, UpgradeScheduler.UpgradeCallback callback) {
        applyNetworkState(context, callback);
    }

    public synchronized void stop(Context context) {
        this.retryDelay = 20000L;
        this.unregisterReceiver(context);
        this.cancelRetry();
    }

    private synchronized void complete(Context context, UpgradeScheduler.UpgradeCallback callback) {
        this.unregisterReceiver(context);
        this.cancelRetry();
        // The callback runs after both the receiver and the timer are cleared, so a callback that
        // calls start again begins from empty state.
        callback.onComplete();
    }

    private void unregisterReceiver(Context context) {
        if (this.receiver != null) {
            this.receiver.unregister(context);
            this.receiver = null;
        }

    }

    private void cancelRetry() {
        if (this.retryExecutor != null) {
            // shutdownNow drops the pending complete task, and clearing the field lets
            // scheduleRetry build a new executor next time.
            this.retryExecutor.shutdownNow();
            this.retryExecutor = null;
        }

    }

    private void registerReceiver(Context context, UpgradeScheduler.UpgradeCallback callback) {
        // Only one receiver is kept; a call while one is registered leaves the first callback in
        // place.
        if (this.receiver == null) {
            this.receiver = new UpgradeScheduler.ConnectivityReceiver(callback);
            this.receiver.register(context);
        }

    }

    private void scheduleRetry(final Context context, final UpgradeScheduler.UpgradeCallback callback) {
        // While a timer is pending no new one is scheduled and the earlier callback is kept, yet
        // applyNetworkState still raises the delay.
        if (this.retryExecutor == null) {
            this.retryExecutor = Executors.newSingleThreadScheduledExecutor();
            this.retryExecutor.schedule(new Runnable() {
                public void run() {
                    UpgradeScheduler.this.complete(context, callback);
                }
            }, this.retryDelay, TimeUnit.MILLISECONDS);
        }

    }

    private void increaseRetryDelay() {
        // From 20000 ms, successive calls give 80000, 320000 and 1280000, then 5120000, which
        // exceeds 3600000 and is capped to one hour.
        this.retryDelay *= 4L;
        if (this.retryDelay > TimeUnit.HOURS.toMillis(1L)) {
            this.retryDelay = TimeUnit.HOURS.toMillis(1L);
        }

    }

    private void applyNetworkState(Context context, UpgradeScheduler.UpgradeCallback callback) {
        if (!AppUtils.isNetworkAvailable(context)) {
            this.cancelRetry();
            this.registerReceiver(context, callback);
        } else {
            this.unregisterReceiver(context);
            this.scheduleRetry(context, callback);
            // Raised after scheduling, so the current timer uses the old delay and only the next
            // start sees the longer one.
            this.increaseRetryDelay();
        }

    }

    public interface UpgradeCallback {
        void onComplete();
    }

    private class ConnectivityReceiver extends BaseBroadcastReceiver {
        private UpgradeScheduler.UpgradeCallback callback;

        private ConnectivityReceiver(UpgradeScheduler.UpgradeCallback callback) {
            this.callback = callback;
        }

        public void onReceive(Context context, Intent intent) {
            // Broadcasts that still find no network are ignored and the receiver stays registered.
            if (AppUtils.isNetworkAvailable(context)) {
                UpgradeScheduler.this.complete(context, this.callback);
            }

        }

        @Override
        public IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            return filter;
        }
    }
}
