/*
 * Extends Android's LruCache with a builder that sets its capacity and records an age limit; clear
 * evicts every entry. Capacity counts entries, because sizeOf is not overridden.
 */
package cm.android.sdk.cache;

import android.util.LruCache;

import java.util.concurrent.TimeUnit;

/**
 * An LRU memory cache of at most maxSize entries.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {
    /**
     * The age limit the caller set. Entries carry no timestamps yet: nothing reads from the cache.
     */
    private final long expireAfterMillis;

    private MemoryCache(MemoryCacheBuilder<K, V> builder) {
        // maxSize must be set on the builder, because its default of 0 makes LruCache reject the
        // size.
        super(builder.maxSize);
        expireAfterMillis = builder.expireAfterMillis;
    }

    public void clear() {
        evictAll();
    }

    public static final class MemoryCacheBuilder<K, V> {
        private int maxSize;
        private long expireAfterMillis;

        public MemoryCacheBuilder<K, V> maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public MemoryCacheBuilder<K, V> expireAfter(long duration, TimeUnit unit) {
            // TimeUnit.toMillis saturates instead of overflowing, so a huge duration becomes
            // Long.MAX_VALUE.
            expireAfterMillis = unit.toMillis(duration);
            return this;
        }

        public MemoryCache<K, V> build() {
            return new MemoryCache<K, V>(this);
        }
    }
}
