/*
 * Schedules and cancels one-shot broadcast alarms. The alarms are identified by a request code and
 * an Intent wrapped in a PendingIntent with FLAG_UPDATE_CURRENT. A later schedule or cancel call
 * therefore acts on the same alarm only when it uses the same request code and an equivalent
 * Intent.
 */
package cm.android.upgrade.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 开启、取消闹钟帮助类
 */
public class AlarmHelper {
    /**
     * 延时开启闹钟
     */
    public static void scheduleAlarm(Context context, Intent intent, int
            requestCode, long periodicTime) {
        PendingIntent broadcast = createBroadcast(context, requestCode, intent);
        // The delay is measured on the elapsed-realtime clock, which keeps counting during sleep.
        // A periodicTime of 60000, for example, fires one minute after this call.
        long triggerTime = SystemClock.elapsedRealtime() + periodicTime;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService
                (Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent first means that rescheduling replaces a pending
        // alarm instead of adding a second one.
        alarmManager.cancel(broadcast);
        setAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
                broadcast);
    }

    /**
     * 设置闹钟
     */
    public static void setAlarm(AlarmManager alarmManager, int type, long
            triggerAtMillis, PendingIntent operation) {
        // Picks the exact-timing API available at runtime. From M, the alarm can also fire in Doze
        // idle; from KitKat, plain `set` is inexact, so `setExact` is used; older releases use
        // `set`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type,
                    triggerAtMillis, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * 取消闹钟
     */
    public static void cancelAlarm(Context context, Intent intent, int
            requestCode) {
        PendingIntent broadcast = createBroadcast(context, requestCode, intent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService
                (Context.ALARM_SERVICE);
        alarmManager.cancel(broadcast);
    }

    private static PendingIntent createBroadcast(Context context, int
            requestCode, Intent intent) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with the
        // given Intent's extras.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
