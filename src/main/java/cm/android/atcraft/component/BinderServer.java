/*
 * Declares the lifecycle callbacks a server object offers: boot with a Context, create, destroy, a
 * named call, and a failure hook taking the reflected Method and its exception. DEFAULT is a
 * fallback that only logs each call at error level and returns true from every boolean callback.
 */
package cm.android.atcraft.component;

import android.content.Context;

import cm.android.atcraft.startup.StartupLog;

import java.lang.reflect.Method;

public interface BinderServer {
	public static final BinderServer DEFAULT = new BinderServer() {
		@Override
		public boolean onBoot(Context ctx) {
			StartupLog.getLogger().error("BinderServerAgent:defServer.onBoot");
			return true;
		}

		@Override
		public boolean onCreate() {
			StartupLog.getLogger().error("BinderServerAgent:defServer.onCreate");
			return true;
		}

		@Override
		public boolean onDestroy() {
			StartupLog.getLogger().error("BinderServerAgent:defServer.onDestroy");
			return true;
		}

		@Override
		public void call(Context ctx, String name) {
			StartupLog.getLogger().error("BinderServerAgent:defServer.call({})", name);
		}

		@Override
		public boolean onFailure(Method method, Exception ex) {
			return true;
		}
	};

	public boolean onBoot(Context ctx);

	public boolean onCreate();

	public boolean onDestroy();

	public void call(Context ctx, String name);

	public boolean onFailure(Method method, Exception ex);

}
