/*
 * Opens the debug screen when the start-debug-mode broadcast arrives, by starting the activity
 * that answers the debug-activity action.
 */
package cm.android.app.debug;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cm.android.sdk.content.BaseBroadcastReceiver;

public class DebugReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent activityIntent = new Intent("cm.mdm.android.intent.action.DEBUG_ACTIVITY");
        // NEW_TASK is required because the receiver's context is not an activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cm.mdm.android.intent.ACTION_START_DEBUG_MODE");
        return intentFilter;
    }
}
