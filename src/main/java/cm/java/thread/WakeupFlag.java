/*
 * Holds a boolean flag together with a ReentrantLock and a Condition. reset clears the flag and
 * wakes every thread waiting on that condition, doing both while holding the lock, as
 * Condition.signalAll requires.
 */
package cm.java.thread;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WakeupFlag {
    private static final Logger LOG = LoggerFactory.getLogger("thread");
    private final Lock lock = new ReentrantLock();

    private final Condition changed = lock.newCondition();
    private final AtomicBoolean flag = new AtomicBoolean(false);
    public void reset() {
        lock.lock();
        try {
            flag.set(false);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
    }

}
