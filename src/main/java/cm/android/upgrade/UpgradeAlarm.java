/*
 * Process-wide singleton that schedules and cancels a repeating alarm through AlarmHelper. The
 * alarm targets an intent with the UPGRADE_QUERY action in this package. A static flag tracks
 * whether the alarm is scheduled, so start and stop take effect only on a real change of state,
 * and all three methods build the identical query intent.
 */
package cm.android.upgrade;

import android.content.Context;
import android.content.Intent;

import cm.android.upgrade.internal.AlarmHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpgradeAlarm {

    private final static AtomicBoolean scheduled = new AtomicBoolean(false);

    private static final class AlarmHolder {

        private static final UpgradeAlarm INSTANCE = new UpgradeAlarm();
    }

    private UpgradeAlarm() {
    }

    public static UpgradeAlarm getInstance() {
        return AlarmHolder.INSTANCE;
    }

    private Intent buildQueryIntent(Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("cm.android.upgrade.intent.action.UPGRADE_QUERY");
        return intent;
    }

    public void startAlarm(Context context) {
        UpgradeLog.getLogger().info("upgrade:alarm start()");
        // Only the first start after a stop schedules the alarm; repeated starts do nothing.
        if (scheduled.compareAndSet(false, true)) {
            // 首次间隔4分钟
            AlarmHelper.scheduleAlarm(context, buildQueryIntent(context), 0, 240000L);
        }
    }

    public void stopAlarm(Context context) {
        UpgradeLog.getLogger().info("upgrade:alarm stop()");
        if (scheduled.compareAndSet(true, false)) {
            AlarmHelper.cancelAlarm(context, buildQueryIntent(context), 0);
        }
    }

    public void rescheduleAlarm(Context context) {
        UpgradeLog.getLogger().info("upgrade:alarm schedule()");
        // Rescheduling never creates an alarm on its own: it changes the interval only while the
        // alarm is started.
        if (scheduled.get()) {
            // 间隔12小时
            AlarmHelper.scheduleAlarm(context, buildQueryIntent(context), 0, 43200000L);
        }
    }
}
