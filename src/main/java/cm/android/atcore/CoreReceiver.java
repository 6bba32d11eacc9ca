/*
 * A base receiver for the restore broadcast. Subclasses supply onRestore, which runs on every
 * matching broadcast; the "processName" extra is only logged. sendRestoreBroadcast sends the same
 * action string that getIntentFilter matches, so the two must stay identical. It also sets the
 * app's own package, so delivery stays inside this application.
 */
package cm.android.atcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class CoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String wakeupProcess = intent.getStringExtra("processName");
        AtLog.getLogger().info("wakeupProcess = {},intent = {}", wakeupProcess, intent);
        // Called no matter which process name the intent carries.
        onRestore();
    }

     public abstract void onRestore();

    /**
     * 获取IntentFilter
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cm.android.cm.android.atcore.intent.action.RESTORE");
        return filter;
    }

    public static final void sendRestoreBroadcast(Context context, String serverProcess) {
        Intent intent = new Intent();
        intent.setAction("cm.android.cm.android.atcore.intent.action.RESTORE");
        intent.putExtra("processName", serverProcess);
        // Limits delivery to receivers in this package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
