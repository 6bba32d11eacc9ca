/*
 * Reports whether the app may post notifications, choosing the method by API level. On Android O
 * and later it reflectively asks the system notification service; below that it reflectively reads
 * AppOpsManager's post-notification op for this package and uid. Each path returns false when any
 * reflective step throws.
 */
package cm.android.app;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Notification权限检测工具
 */
public class NotificationPermissions {

    /**
     * 是否启用通知通道
     */
    public static boolean isNotificationEnabled(Context context) {
        // SDK 26 and above use the service query; lower levels, for example 25, use AppOps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isNotificationEnabledByService(context);
        } else {
            return isNotificationEnabledByAppOps(context);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean isNotificationEnabledByAppOps(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection, looked up by name
            // on AppOpsManager's class.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is read as a static field, so the argument passed to get is
            // ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts; any other mode returned gives false.
            return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any caught reflection failure, such as a missing member or denied access,
        // so failures read the same as disabled.
        return false;
    }

    private static boolean isNotificationEnabledByService(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is not public, hence getDeclaredMethod and setAccessible.
            Method getServiceMethod = service.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object iNotificationManager = getServiceMethod.invoke(service);
            // getDeclaredMethod searches only the runtime class of the returned object; if the
            // method is declared elsewhere the lookup throws and the result is false.
            Method method = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);

            // The result is unboxed straight into the return value.
            return (boolean) method.invoke(iNotificationManager, pkg, uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
