/*
 * Keeps a lock-guarded map from class names to permission values and checks permissions against a
 * global bitmask read from PropertyStore. init must run first, because every public method goes
 * through checkInit and throws otherwise. A check passes on the special value 1, on a full bitmask
 * match, or when a class name registered with the same value is reported loaded by the module
 * loader.
 */
package cm.android.atmodule.core;

import android.text.TextUtils;

import cm.android.atmodule.server.PropertyStore;
import cm.android.atmodule.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AtPermission {

    /**
     * Guarded by its own monitor in setPermission and getPermissionName.
     */
    private static final Map<String, Long> permissionMap = new HashMap<>();
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void init() {
        initialized.set(true);
    }

    private static void checkInit() {
        if (!initialized.get()) {
            throw new RuntimeException("AtPermission is not init.");
        }
    }

    public static void setPermission(String className, Long permission) {
        checkInit();
        // Names that CommonUtils.isNotVoidClassName rejects are dropped without error.
        if (!CommonUtils.isNotVoidClassName(className)) return;
        synchronized (permissionMap) {
            permissionMap.put(className, permission);
        }
    }

    public static long getGlobalPermissions() {
        checkInit();
        return PropertyStore.getLong("at_permisssion", -1L);
    }

    private static long getPermissionValue(String className) {
        Long permission = permissionMap.get(className);
        if (permission == null) {
            // A class with no registered value gets 1, which hasPermission always grants.
            return 1L;
        } else {
            return permission;
        }
    }

    public static boolean hasPermission(String className) {
        checkInit();
        return hasPermission(getPermissionValue(className));
    }

    public static boolean hasPermission(long permission) {
        checkInit();
        return hasPermission(getGlobalPermissions(), permission);
    }

    public static boolean hasPermission(long globalPermission, long permission) {
        checkInit();

        // 0 is always denied and 1 always granted, before the global mask is consulted.
        if (permission == 0L) {
            return false;
        }

        if (permission == 1L) {
            return true;
        }

        // Every bit of permission must be set in the global mask. With global 0b0110, permission
        // 0b0100 passes, while 0b1100 fails and falls through to the name lookup. A global of -1
        // has all bits set, so any value passes here.
        if ((globalPermission & permission) == permission) {
            return true;
        }

        String className = getPermissionName(permission);
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        return ModulePlatform.getInstance().getModuleLoader().isLoaded(className);
    }

    /**
     * Linear scan by value. If several names share one value, the first in HashMap iteration order
     * is returned. The scan holds the map's lock, as setPermission does.
     */
    private static String getPermissionName(long permission) {
        synchronized (permissionMap) {
            for (String className : permissionMap.keySet()) {
                Long value = permissionMap.get(className);
                if (value == permission) {
                    return className;
                }
            }
        }
        return null;
    }
}
