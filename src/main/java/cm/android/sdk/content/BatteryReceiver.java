/*
 * Turns battery-changed broadcasts into BatteryInfo snapshots and hands each one to a replaceable
 * listener. Registering through the base class uses the filter built here. onReceive parses the
 * intent with parseBatteryInfo and calls the current listener, which falls back to a shared no-op,
 * so it is never null.
 */
package cm.android.sdk.content;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryReceiver extends BaseBroadcastReceiver {

    /**
     * Holds the raw extras with no unit conversion, so level must be read against scale.
     */
    public static class BatteryInfo {
        public int status;
        public int health;
        public boolean present;
        public int level;
        public int scale;
        public int iconSmall;
        public int plugged;
        public int voltage;
        public int temperature;
        public String technology;

        @Override
        public String toString() {
            return "BatteryInfo{" +
                    "status=" + status +
                    ", health=" + health +
                    ", present=" + present +
                    ", level=" + level +
                    ", scale=" + scale +
                    ", icon_small=" + iconSmall +
                    ", plugged=" + plugged +
                    ", voltage=" + voltage +
                    ", temperature=" + temperature +
                    ", technology='" + technology + '\'' +
                    '}';
        }
    }

    public static interface BatteryInfoListener {
        public void onBatteryChanged(BatteryInfo batteryInfo);
    }

    private static final BatteryInfoListener emptyListener = new BatteryInfoListener() {
        @Override
        public void onBatteryChanged(BatteryInfo batteryInfo) {

        }
    };
    /**
     * Starting with the no-op listener means a broadcast that arrives before
     * setBatteryInfoListener is dropped rather than causing a NullPointerException.
     */
    private BatteryInfoListener listener = emptyListener;

    /**
     * Null puts the no-op default back.
     */
    public void setBatteryInfoListener(BatteryInfoListener listener) {
        this.listener = listener == null ? emptyListener : listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final BatteryInfo batteryInfo = parseBatteryInfo(intent);
        listener.onBatteryChanged(batteryInfo);
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = super.getIntentFilter();
        // Battery-changed is a sticky broadcast, so registering delivers the latest battery state
        // to onReceive right away.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return intentFilter;
    }

    /**
     * A null intent returns a fresh object with every field at its Java default, so scale is 0
     * there, not 100.
     */
    public static BatteryInfo parseBatteryInfo(Intent intent) {
        BatteryInfo batteryInfo = new BatteryInfo();
        if (null == intent) {
            return batteryInfo;
        }
        batteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        batteryInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        batteryInfo.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // A missing scale defaults to 100 so that level reads as a percent; for example, level 57
        // with no scale gives 57/100.
        batteryInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryInfo.iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
        batteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Unlike the int fields, technology is null when the extra is absent.
        batteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        return batteryInfo;
    }

}
