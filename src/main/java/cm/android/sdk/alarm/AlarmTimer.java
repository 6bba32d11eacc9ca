/*
 * Schedules repeating broadcast alarms keyed by string ids. start must run first, since it binds
 * the application context and the AlarmManager that every other call uses. schedule and cancel
 * build the same PendingIntent for an id, and the map lets stop cancel everything scheduled in
 * this process. All methods are synchronized on the timer.
 */
package cm.android.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Repeating timers on AlarmManager, by id. Each tick is a broadcast inside this app with action
 * ACTION_TICK, data "alarm:" + id (so each id has its own PendingIntent) and the id in EXTRA_ID.
 */
public final class AlarmTimer {
    public static final String ACTION_TICK = "cm.android.sdk.alarm.action.TICK";
    public static final String EXTRA_ID = "id";

    private Context context;
    private AlarmManager alarmManager;
    private final Map<String, PendingIntent> timers = new HashMap<String, PendingIntent>();

    public synchronized void start(Context context) {
        // The application context is kept, so a timer does not hold on to a short-lived activity.
        this.context = context.getApplicationContext();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Cancels every timer.
     */
    public synchronized void stop() {
        for (PendingIntent operation : timers.values()) {
            alarmManager.cancel(operation);
        }
        timers.clear();
    }

    /**
     * Ticks first after initialDelay, then every interval (milliseconds); replaces a timer of the
     * same id.
     */
    public synchronized void schedule(String id, long interval, long initialDelay) {
        PendingIntent operation = tick(id);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + initialDelay, interval, operation);
        timers.put(id, operation);
    }

    /**
     * Also cancels a timer of that id set before this process started.
     */
    public synchronized void cancel(String id) {
        timers.remove(id);
        alarmManager.cancel(tick(id));
    }

    private PendingIntent tick(String id) {
        Intent intent = new Intent(ACTION_TICK, Uri.fromParts("alarm", id, null));
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ID, id);
        // All ids share request code 0, and the data URI keeps their intents apart.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, and the same id
        // always gives an equal intent, which lets AlarmManager match it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
