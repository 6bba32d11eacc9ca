/*
 * Base class for broadcast receivers that registers itself either with the Context, system-wide,
 * or with LocalBroadcastManager, which stays in-process. The simpler overloads fill in their
 * arguments from the overridable `createFilter` and `getPermission` hooks. Each unregister call
 * must match the kind of registration that was made.
 */
package cm.android.upgrade.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 基本广播接收类
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * 注册广播接收
     *
     * @param context context
     */
    public void register(Context context) {
        register(context, createFilter());
    }

    /**
     * 注册广播接收
     *
     * @param context context
     * @param filter  filter
     */
    public void register(Context context, IntentFilter filter) {
        // No scheduler Handler is passed, so `onReceive` runs on the main thread.
        register(context, filter, getPermission(), null);
    }

    /**
     * 注册广播接收
     *
     * @param context     context
     * @param filter      filter
     * @param broadcastPermission broadcastPermission
     * @param scheduler           scheduler
     */
    public void register(Context context, IntentFilter filter, String
            broadcastPermission, Handler scheduler) {
        context.registerReceiver(this, filter, broadcastPermission, scheduler);
    }

    /**
     * 取消注册
     */
    public void unregister(Context context) {
        // Pair this with a `register` call; a receiver registered locally must use
        // `unregisterLocal` instead.
        context.unregisterReceiver(this);
    }

    /**
     * 本地广播
     */
    public void registerLocal(Context context, IntentFilter filter) {
        // Local registration takes no permission, because these broadcasts never leave the
        // process.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    /**
     * 注册本地广播接收
     */
    public void registerLocal(Context context) {
        registerLocal(context, createFilter());
    }

    /**
     * 取消本地广播接收
     *
     * @param context context
     */
    public void unregisterLocal(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * The default filter has no actions, so it matches no broadcasts; subclasses override this to
     * add the actions they handle.
     */
    public IntentFilter createFilter() {
        return new IntentFilter();
    }

    /**
     * Null means any sender may deliver to this receiver; subclasses can return a permission the
     * sender must hold.
     */
    public String getPermission() {
        return null;
    }
}
