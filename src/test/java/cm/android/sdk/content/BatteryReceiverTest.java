/*
 * Checks how BatteryReceiver turns a battery-changed intent into BatteryInfo and passes parsed
 * info to its listener once it is registered on the application. The first test gives every extra
 * a distinct value, so each field can be seen to land in its own slot. It then parses an intent
 * without extras and a null intent to check the defaults.
 */
package cm.android.sdk.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Test
    public void parsesBatteryChangedIntentAndKeepsDefaults() {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        BatteryReceiver.BatteryInfo info = BatteryReceiver.parseBatteryInfo(intent);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, info.status);
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, info.health);
        assertTrue(info.present);
        assertEquals(45, info.level);
        assertEquals(200, info.scale);
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, info.plugged);
        assertEquals(4100, info.voltage);
        assertEquals(310, info.temperature);
        assertEquals("Li-ion", info.technology);

        // With no extras, the scale falls back to 100, but a null intent gives an info with scale
        // 0 and technology null.
        assertEquals(100, BatteryReceiver.parseBatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)).scale);
        BatteryReceiver.BatteryInfo none = BatteryReceiver.parseBatteryInfo(null);
        assertEquals(0, none.scale);
        assertNull(none.technology);
    }

    @Test
    public void registeredReceiverHandsBatteryChangesToItsListener() {
        final List<BatteryReceiver.BatteryInfo> heard = new ArrayList<>();
        BatteryReceiver receiver = new BatteryReceiver();
        // heard::add serves as the listener, collecting every BatteryInfo the receiver hands on.
        receiver.setBatteryInfoListener(heard::add);
        receiver.register(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45));
        // Robolectric queues the broadcast on the main looper; idling delivers it before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // The only extra sent was the level, 45, and it comes through parsed.
        assertEquals(45, heard.get(0).level);
    }
}
