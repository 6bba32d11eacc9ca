/*
 * Wraps two calls that can fail: a package lookup that returns null instead of throwing
 * NameNotFoundException, and a close that logs checked failures to the startup logger while
 * letting runtime exceptions propagate.
 */
package cm.android.atcraft.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cm.android.atcraft.startup.StartupLog;

import java.io.Closeable;

/**
 * 对一些常用操作的安全封装。
 */
public final class SafeUtils {

    public static PackageInfo getPackageInfoSafe(final PackageManager pm,
        final String packageName, final int flags) {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (final PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    public static void closeQuietly(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (final RuntimeException rethrown) {
            throw rethrown;
        } catch (final Exception e) {
            StartupLog.getLogger().error(e.getMessage(), e);
        }
    }
}
