/*
 * Base lifecycle for a server object: onBoot stores the Context, onCreate runs create then
 * startService and registers a receiver that calls startService again on each core event, and
 * onDestroy unregisters it before stopService and destroy. onBoot must run before onCreate, which
 * uses the stored Context.
 */
package cm.android.atcraft.component;

import android.content.Context;

import cm.android.atcraft.startup.StartupLog;

@Deprecated
public abstract class BaseBinderServer implements BinderServer {
	protected Context context;
	private CoreReceiver coreReceiver = new CoreReceiver() {
		@Override
		public void onCoreEvent() {
			startService();
		}
	};

	protected abstract void startService();

	protected abstract void stopService();

	protected abstract void create(Context ctx);

	protected abstract void destroy();

	public boolean onBoot(Context ctx) {
		this.context = ctx;
		return true;
	}

	public final boolean onCreate() {
		StartupLog.getLogger().info("onCreate");
		try {
			create(context);
			startService();
		} finally {
			// Registering in finally means the receiver is in place even when create or
			// startService throws, so onDestroy's unregister still has something to remove.
			context.registerReceiver(coreReceiver, coreReceiver.createFilter());
		}
		return true;
	}

	public final boolean onDestroy() {
		StartupLog.getLogger().info("onDestroy");
		if (context == null) {
			return true;
		}
		context.unregisterReceiver(coreReceiver);
		stopService();
		destroy();
		return true;
	}
}
