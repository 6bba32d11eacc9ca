/*
 * Broadcast receiver that fires onCoreEvent for every intent it receives, after logging the intent
 * and its processName extra. createFilter yields a filter matching the single core action, for use
 * when registering the receiver.
 */
package cm.android.atcraft.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cm.android.atcraft.startup.StartupLog;

public abstract class CoreReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("processName");
		StartupLog.getLogger().info("processName = {},intent = {}", name, intent);
		onCoreEvent();
	}

	public IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cm.android.atcraft.intent.action.CoreReceiver");
		return filter;
	}

	public abstract void onCoreEvent();
}
