/*
 * Keeps one process-wide HandlerThread; both methods lock the class, so racing init calls start it
 * only once.
 */
package cm.android.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one shared background looper thread ("background"). init starts it once.
 */
public final class BackgroundThread {
    private static HandlerThread thread;

    public static synchronized void init() {
        if (thread == null) {
            thread = new HandlerThread("background");
            thread.start();
        }
    }

    public static synchronized Looper getLooper() {
        // Before init this throws NullPointerException; after init it blocks until the thread's
        // looper exists.
        return thread.getLooper();
    }
}
