/*
 * Callbacks driven by LifecycleManager. A false return leaves the state unchanged, so the same
 * transition is attempted again on the next command or restore.
 */
package cm.android.atcore;

import android.content.Context;

import java.lang.reflect.Method;

public interface LifecycleListener {
    /**
     * 初始化
     * @return 返回true表示代码执行完毕，此时系统会进入到onCreate状态，否则阻塞在初始化状态，直到返回true
     */
    boolean onCreate(Context context);

    /**
     * 启动操作：启动异步任务，注册广播等
     * @return 返回true表示代码执行完毕，此时系统会进入到onStart状态，否则阻塞在onCreate状态，直到返回true
     */
    boolean onStart();

    /**
     * 暂停动作：停止异步任务，注册广播等
     * @return 返回true表示已经暂停好，此时系统会退回到onCreate状态，否则阻塞在onStart状态，直到返回true
     */
    boolean onStop();

    /**
     * 轮训器停止，系统会停止一切动作，系统会进入初始化状态
     */
    boolean onDestroy();

    /**
     * Called by the manager's proxy when another callback throws, and its return value stands in
     * for the failed call's result.
     */
    boolean onFailure(Method method, Exception e);

    /**
     * Accepts every transition. Used when the manager has no target.
     */
    LifecycleListener DEFAULT = new LifecycleListener() {
        @Override
        public boolean onCreate(Context context) {
            return true;
        }

        @Override
        public boolean onStart() {
            return true;
        }

        @Override
        public boolean onStop() {
            return true;
        }

        @Override
        public boolean onDestroy() {
            return true;
        }

        @Override
        public boolean onFailure(Method method, Exception e) {
            return true;
        }
    };
}
