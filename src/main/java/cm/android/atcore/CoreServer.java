/*
 * A singleton that runs lifecycle commands arriving through the provider's call. onSystemReady
 * sets it up once per process. It creates the listener from the class name given to AtCore.init,
 * then builds the LifecycleManager and a Handler on the given looper. call moves each command onto
 * that looper through LooperExecutor and returns the Bundle that dispatchCommand produced.
 * "@create", "@start", "@stop" and "@finish" drive the manager's transitions, "@getState" reports
 * the persisted state, and any other method name yields null.
 */
package cm.android.atcore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cm.android.atmodule.util.CommonUtils;
import cm.android.atmodule.util.LooperExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CoreServer {
    private static final CoreServer INSTANCE = new CoreServer();

    private CoreServer(){

    }

    public static CoreServer getInstance() {
        return INSTANCE;
    }

    /**
     * A static flag, so setup happens at most once per process, whatever the caller.
     */
    private static AtomicBoolean systemReady = new AtomicBoolean(false);

    public final void onSystemReady(Context context,Looper looper) {
        // Later calls return without touching the existing manager or handler.
        if(systemReady.get()) {
            return;
        }
        AtLog.getLogger().info("CoreServer:systemReady():systemReady = {}", systemReady.get());

        // A null instance throws before the flag is set, so systemReady stays false and a later
        // call can try again.
        LifecycleListener listener = CommonUtils.newInstance(listenerName);
        if(listener==null) {
            throw new IllegalArgumentException("lifecycle = null");
        }
        systemReady.set(true);

        this.lifecycle = new LifecycleManager(context, looper, listener);
        this.handler = new Handler(looper);
    }


    private LifecycleManager lifecycle = null;

    private Handler handler = null;

    /**
     * Set by AtCore.init, which must run before onSystemReady reads it.
     */
    private static String listenerName;

    public static void setListenerName(String listenerName) {
        CoreServer.listenerName = listenerName;
    }

    public Bundle call(final String method,final String arg,final Bundle extras) {
        // Needs onSystemReady to have set handler. The command then runs on that looper through
        // LooperExecutor.
        return LooperExecutor
                .getInstance(handler.getLooper())
                .execute(new LooperExecutor.ResultSupplier<Bundle>() {
                    @Override
                    public Bundle supply() {
                        return dispatch();
                    }
                    public Bundle dispatch() {
                        Log.i("","sss"+" CoreServer:call:");
                        return dispatchCommand(method, arg, extras);
                    }
                });
    }

    private Bundle dispatchCommand(String method, String arg, Bundle extras) {
        // Holding the instance lock means two commands never run their transitions at the same
        // time.
        synchronized (this) {
            switch (method) {
                case "@create": {
                    handleCreate();
                    break;
                }
                case "@finish": {
                    handleFinish();
                    break;
                }
                case "@start": {
                    handleStart();
                    break;
                }
                case "@stop": {
                    handleStop();
                    break;
                }
                case "@getState":
                    Bundle bundle = new Bundle();
                    // getPersistedState first runs the restore check, so reading the state can
                    // also replay the listener callbacks.
                    bundle.putInt("_atcore_|_binder_", lifecycle.getPersistedState());
                    return bundle;
                default: {
                    break;
                }
            }
            // Every command except "@getState" returns null.
            return null;
        }
    }

    private void handleCreate() {
        lifecycle.create();
    }

    private void handleFinish() {
        lifecycle.destroy();
    }

    private void handleStart() {
        lifecycle.start();
    }

    private void handleStop(){
        lifecycle.stop();
    }
}
