/*
 * A three-state lifecycle (0 initial, 1 created, 2 started) kept in memory and persisted in
 * AtCore's preferences. Each command first runs checkRestore. When the in-memory state differs
 * from the persisted one, it replays onCreate and onStart without persisting, to catch up with the
 * stored state. A transition happens only when the listener returns true and the current state is
 * the expected one; commanded transitions are written to the store. Every listener call goes
 * through a proxy that logs it and sends exceptions to onFailure.
 */
package cm.android.atcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

public final class LifecycleManager {

    @IntDef({
            0,//初始状态
            1,//onCreate状态
            2//onStart状态
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    private static final String KEY_STATE = "applifecycle.state";
    /**
     * Starts at 0 in each new instance, so a fresh process differs from a stored 1 or 2 until a
     * restore replays it.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    private Context appContext;
    private RestoreChecker restoreChecker = new RestoreChecker();
    private ListenerProxy listenerProxy = new ListenerProxy();

    LifecycleManager(Context context, Looper looper, LifecycleListener listener) {
        this.appContext = context;
        restoreChecker.attach(looper);
        listenerProxy.setTarget(listener);
    }

    private boolean isState(@State int expected) {
        return state.get() == expected;
    }

    /**
     * Replay and unwind pass false, so the store keeps the target state while memory catches up.
     */
    private void setState(@State int newState, boolean persist) {
        state.set(newState);
        if(persist) {
            AtCore.getPreferences().edit().putInt(KEY_STATE, newState).apply();
        }
    }

    @LifecycleManager.State
    int getPersistedState() {
        restoreChecker.checkRestore();
        return AtCore.getPreferences().getInt(KEY_STATE, 0);
    }

    void create() {
        restoreChecker.checkRestore();
        doCreate(true);
    }

    void start() {
        restoreChecker.checkRestore();
        doStart(true);
    }

    void stop() {
        restoreChecker.checkRestore();
        doStop(true);
    }

    void destroy() {
        restoreChecker.checkRestore();
        unwindState();
    }

    private boolean doCreate(boolean persist) {
        // For example, create while already in state 1 does nothing and returns false.
        if (isState(0)) {
            boolean result = listenerProxy.getProxy().onCreate(appContext);
            if (result) {
                setState(1, persist);
                return true;
            }
        }
        return false;
    }

    private boolean doStart(boolean persist) {
        if (isState(1)) {
            boolean result = listenerProxy.getProxy().onStart();
            if (result) {
                setState(2, persist);
                return true;
            }
        }
        return false;
    }

    private boolean doStop(boolean persist) {
        if (isState(2)) {
            boolean result = listenerProxy.getProxy().onStop();
            if (result) {
                setState(1, persist);
                return true;
            }
        }
        return false;
    }

    private void doDestroy(boolean persist) {
        if (isState(1)) {
            boolean result = listenerProxy.getProxy().onDestroy();
            if (result) {
                setState(0, persist);
            }
        }
    }

    /**
     * The store is reset to 0 first, and memory is then stepped down. From 2 that means doStop,
     * then doDestroy.
     */
    private void unwindState() {
        AtCore.getPreferences().edit().putInt(KEY_STATE, 0).apply();
        int last = state.get();
        try {
            // If onStop returns false the state stays 2, and doDestroy's state check then skips
            // onDestroy.
            if (last >= 2) {
                doStop(false);
            }
            if (last >= 1) {
                doDestroy(false);
            }
        } catch (Exception e) {
            AtLog.getLogger().error("state = " + last, e);
        }finally {
            // Logs when the unwind did not reach 0, for example after a refused stop or an
            // exception.
            if (!isState(0)) {
                AtLog.getLogger().error("finish error:state = {},persistState = {}", state, last);
            }
        }
    }

    private void restoreState() {
        final int lastState = AtCore.getPreferences().getInt(KEY_STATE, 0);
        AtLog.getLogger().info("restore KEY_STATE = {}", lastState);
        try {
            // With a stored 2 and memory at 0, doCreate and then doStart run, ending at 2 if both
            // callbacks agree.
            if (lastState >= 1) {
                doCreate(false);
            }
            if (lastState >= 2) {
                doStart(false);
            }
        } catch (Exception e) {
            AtLog.getLogger().error("state = " + lastState, e);
        }finally {
            // Logs whenever the replay did not land on the stored state.
            if (!isState(lastState)) {
                AtLog.getLogger().error("restore error:state = {},persistState = {}", state, lastState);
            }
        }
    }

    private class RestoreChecker {
        /**
         * Compares the given state with the stored value, using 0 when nothing is stored.
         */
        private boolean needsRestore(int currentState) {
            int lastState =  AtCore.getPreferences().getInt(KEY_STATE, 0);
            return lastState != currentState;
        }

        void attach(Looper looper) {
            // Posts a single check onto the looper, so a restore can happen soon after
            // construction even before any command arrives.
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkRestore();
                }
            });
        }

        void checkRestore() {
            // Locks on the checker so two threads cannot replay the callbacks at once.
            synchronized (this) {
                if(needsRestore(state.get())) {
                    AtLog.getLogger().info("checkRestore:need = true:state = " + state.get());
                    restoreState();
                }
            }
        }
    }

    private class ListenerProxy {
        private LifecycleListener target;//触发生命周期变化的监听器
        private LifecycleListener proxy;//代理类，触发调用监听器的靶子

        void setTarget(LifecycleListener target) {
            this.target = target;
            this.proxy = createProxy();
        }

        private LifecycleListener createProxy() {
           return (LifecycleListener) Proxy.newProxyInstance(
                   LifecycleListener.class.getClassLoader(),
                   new Class[]{LifecycleListener.class},
                   new InvocationHandler() {
                       @Override
                       public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
                           try {
                               AtLog.getLogger().info("method = {}", method.getName());
                               // Method.invoke wraps anything the target throws in
                               // InvocationTargetException, so that wrapper is what the catch
                               // below sees and passes on.
                               return method.invoke(resolveTarget(), args);
                           }  catch (Exception e) {
                               AtLog.getLogger().error("onFailure:method = " + method.getName(), e);
                               // Calls onFailure on the same target through reflection, and its
                               // boolean becomes the proxy's answer. If onStart throws and
                               // onFailure returns true, doStart still moves to state 2.
                               return LifecycleListener.class
                                       .getDeclaredMethod("onFailure", Method.class, Exception.class)
                                       .invoke(resolveTarget(), method, e);
                           }
                       }
                   }
           );
        }

        private LifecycleListener resolveTarget() {
            // Without a target the DEFAULT listener answers, which accepts every transition.
            return target == null ? LifecycleListener.DEFAULT : target;
        }

        LifecycleListener getProxy() {
            return proxy;
        }
    }
}
