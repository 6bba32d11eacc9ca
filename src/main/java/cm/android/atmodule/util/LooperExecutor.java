package cm.android.atmodule.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

public final class LooperExecutor {

    private static Map<Looper, LooperExecutor> instances = new WeakHashMap<>();

    /**
     * One cached executor per looper, created on first request.
     */
    public static synchronized LooperExecutor getInstance(Looper looper) {
        LooperExecutor executor = instances.get(looper);
        if (executor == null) {
            executor = new LooperExecutor(looper);
            instances.put(looper, executor);
        }

        return executor;
    }

    /**
     * Exceptions are logged and returned as null, which callers cannot tell apart from a supplier
     * that returned null.
     */
    public static <T> T runOnLooper(Looper looper, ResultSupplier<T> caller) {
        try {
            return getInstance(looper).execute(caller);
        } catch (Exception exception) {
            AtLog.getLogger().error("caller = " + caller, exception);
            return null;
        }
    }

    private Handler handler;
    private Looper looper;

    private LooperExecutor(Looper looper) {
        this.looper = looper;
        handler = new Handler(this.looper);
    }

    /**
     * Runs inline on the target looper's own thread; posting there and then waiting on the latch
     * would block forever.
     */
    public <T> T execute(ResultSupplier<T> caller) {
        if (Looper.myLooper() == looper) {
            return caller.supply();
        }

        final ResultTask<T> callable = new ResultTask<T>() {
            @Override
            protected T compute() {
                return caller.supply();
            }
        };

        // The calling thread blocks until the looper thread has run the task. A looper that has
        // quit takes no task, and nothing would release the wait.
        if (!handler.post(callable)) {
            throw new IllegalStateException("looper has quit: " + looper);
        }

        return callable.getResult();
    }

    public interface ResultSupplier<T> {
        T supply();
    }

    public abstract class ResultTask<T> implements Runnable {

        private final CountDownLatch latch = new CountDownLatch(1);
        private T result;
        private RuntimeException error;


        @Override
        public final void run() {
            // A task runs once; a second run is logged and keeps the first result.
            if (latch.getCount() == 0) {
                AtLog.getLogger().error("cannot reuse LatchCallable", new Throwable());
                return;
            }

            try {
                result = compute();
            } catch (RuntimeException e) {
                error = e;
            }

            // Counted down only after result or error is stored, so getResult sees it once await
            // returns.
            latch.countDown();
        }

        protected abstract T compute();

        public T getResult() {
            awaitLatch(latch);
            // The supplier's exception is thrown again on the calling thread.
            if (error != null) {
                throw error;
            }
            return result;
        }

        /**
         * The interrupt status stays cleared after an interrupt is caught.
         */
        private void awaitLatch(CountDownLatch latch) {
            while (latch.getCount() != 0) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // log and keep waiting until the task has run
                    AtLog.getLogger().info(e.getMessage(), e);
                }
            }
        }
    }
}
