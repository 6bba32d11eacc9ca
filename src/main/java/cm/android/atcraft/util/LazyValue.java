/*
 * Computes a value once on the first get() using double-checked locking; if create() returns null,
 * the next get() calls it again.
 */
package cm.android.atcraft.util;

/**
 * 懒加载
 */
public abstract class LazyValue<T> {

    private volatile T value;

    public final T get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }

    protected abstract T create();
}
