/*
 * Reads this app's own package data through PackageManager and offers typed HashMap factories. A
 * missing package becomes -1 or an empty string rather than an exception.
 */
package cm.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public final class PackageUtil {

    private PackageUtil() {
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    /**
     * capacity is the HashMap's initial capacity, not a size limit.
     */
    public static <K, V> Map<K, V> newMap(int capacity) {
        return new HashMap<K, V>(capacity);
    }

    /**
     * The installed version code, or -1 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * The installed version name, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A package with no versionName also yields "", so callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isAppDebuggable(Context context) {
        // True whenever the FLAG_DEBUGGABLE bit is set, whatever other bits the flags hold.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic fields that versionCode and versionName need.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
