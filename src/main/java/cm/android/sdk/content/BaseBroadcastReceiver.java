/*
 * Gives a broadcast receiver one set of registration helpers. The shorter overloads fill in the
 * filter from getIntentFilter and the permission from getPermission, then reach the context-wide
 * registration. registerLocal instead registers with the process-local LocalBroadcastManager.
 */
package cm.android.sdk.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 因为注册，所以要权限
	 *
	 * @return 权限
	 */
	public String getPermission() {
		// Null means senders need no permission to reach this receiver.
		return null;
	}

	/**
	 * 自定义过滤器
	 *
	 * @return 过滤器
	 */
	public IntentFilter getIntentFilter() {
		// Subclasses add their actions to this fresh filter, as BatteryReceiver does.
		return new IntentFilter();
	}

	/**
	 * 注册全局
	 *
	 * @param context
	 */
	public void register(final Context context) {
		register(context, getIntentFilter());
	}

	/**
	 * 注册全局
	 *
	 * @param context
	 */
	public void register(final Context context, final IntentFilter filter) {
		register(context, filter, getPermission());
	}

	/**
	 * 注册全局，带权限
	 *
	 * @param context
	 * @param filter
	 * @param permission
	 */
	public void register(final Context context, final IntentFilter filter, final String permission) {
		// The null scheduler makes onReceive run on the main thread.
		context.registerReceiver(this, filter, permission, null);
	}

	/**
	 * 取消注册
	 *
	 * @param context
	 */
	public void unregister(final Context context) {
		// This only undoes register; a receiver added with registerLocal must be removed through
		// LocalBroadcastManager, and unregistering a receiver the context never registered throws
		// IllegalArgumentException.
		context.unregisterReceiver(this);
	}

	/**
	 * 注册局部
	 *
	 * @param context
	 */
	public void registerLocal(final Context context) {
		registerLocal(context, getIntentFilter());
	}

	/**
	 * 注册局部
	 *
	 * @param context
	 */
	public void registerLocal(final Context context, final IntentFilter filter) {
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(context);
		// Local registration takes no permission and sees only broadcasts sent through
		// LocalBroadcastManager in this process.
		localBroadcastManager.registerReceiver(this, filter);
	}

}
