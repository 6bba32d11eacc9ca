/*
 * Keeps one process-wide in-memory object cache keyed by string, built when the class loads and
 * emptied through clear.
 */
package cm.android.atframework.cache;

import cm.android.sdk.cache.MemoryCache;

import java.util.concurrent.TimeUnit;

public class CacheHolder {
    private static MemoryCache<String, Object> cache;

    static {
        // The size is a fifth of the maximum heap in kilobytes: with a 256 MB heap, 0.2 ×
        // 268435456 / 1024 rounds to 52429.
        int size = calcMemCacheSize(0.2F);
        MemoryCache.MemoryCacheBuilder<String, Object> builder = new MemoryCache.MemoryCacheBuilder<>();

        cache = builder.maxSize(size).expireAfter(6L, TimeUnit.HOURS).build();
    }

    private static int calcMemCacheSize(float percent) {
        if (percent < 0.05F || percent > 0.8F)
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024.0F);
    }

    public static void clear() {
        cache.clear();
    }

}
