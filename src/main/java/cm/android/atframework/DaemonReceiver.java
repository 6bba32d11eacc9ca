/*
 * A receiver registered at runtime. init builds the action filter, register and unregister attach
 * it to the application, and every matching broadcast triggers AtCore's restore with this
 * process's name. register uses the filter that init built, so init must run first.
 */
package cm.android.atframework;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cm.android.atcore.AtCore;
import cm.android.atframework.internal.AtLogger;
import cm.android.atmodule.util.ProcessUtils;

/**
 * Wakes the core on system broadcasts: each one is answered with the core's restore broadcast,
 * naming the process that woke.
 */
public class DaemonReceiver extends BroadcastReceiver {
    private IntentFilter filter;

    @Override
    public void onReceive(Context context, Intent intent) {
        AtLogger.getLogger().info("onReceive:intent = {}", intent);
        // The intent is only logged. All four actions lead to the same restore call.
        AtCore.Scheduler.sendRestore(context, ProcessUtils.getProcessName(context));
    }

    public void init(Application application) {
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void register(Application application) {
        application.registerReceiver(this, filter);
    }

    public void unregister(Application application) {
        // Must follow a register of this same receiver. The framework throws
        // IllegalArgumentException for a receiver that was never registered.
        application.unregisterReceiver(this);
    }
}
