/*
 * Exercises the push module through JsSide, which builds the React module and collects the events
 * it emits to JavaScript. The tests cover three paths. The device token is handed out only after
 * privacy consent. A push broadcast is forwarded only when its custom payload names the
 * notification page. A payload stored in preferences is replayed to JavaScript after a delay and
 * then cleared.
 */
package cm.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cm.android.app.mdm.MdmUtil;
import cm.android.app.push.umeng.UMengPushModule;
import cm.react.JsSide;

import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String CUSTOM = "{\"rootPage\":\"notification\"}";

    private final JsSide js = new JsSide();
    private final List<Object> resolved = new ArrayList<>();
    /**
     * Records each resolved value, so getToken results can be read back in call order.
     */
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            resolved.add(value);
        }
    };

    @Test
    public void tokenOnceRegisteredAfterConsent() {
        UMengPushModule module = js.module("UMengPush");
        PushInitializer.registerDevice(js.app);
        module.getToken(promise);
        // Before consent, registerDevice leaves no token, so getToken resolves with an empty
        // string.
        assertEquals("", resolved.get(0));

        MdmUtil.setPrivacyAgreed(true);
        PushInitializer.registerDevice(js.app);
        module.getToken(promise);
        assertNotEquals("", resolved.get(1));
        // After consent, the resolved token is the one PushRegistrationHelper holds.
        assertEquals(PushRegistrationHelper.getDeviceToken(js.app), resolved.get(1));
    }

    @Test
    public void pushMessageReachesJsOnlyForNotificationPage() {
        js.module("UMengPush");
        send("{\"rootPage\":\"home\"}");
        send(CUSTOM);
        // Only the notification-page payload arrives, parsed into a map; the home one produces no
        // event.
        assertEquals("messageReceived {rootPage=notification}", js.events.poll());
        assertNull(js.events.poll());
    }

    @Test
    public void storedPayloadReplayedAfterFiveSeconds() throws Exception {
        SharedPreferences preference =
                js.app.getSharedPreferences("preference", Context.MODE_PRIVATE);
        preference.edit().putString("custom", CUSTOM).commit();
        long start = System.currentTimeMillis();
        js.module("UMengPush");
        // Nothing may arrive in the first four seconds; the replay then comes within the next
        // five, at least 5000 ms after the module was made.
        assertNull(js.events.poll(4, TimeUnit.SECONDS));
        assertEquals("messageReceived {rootPage=notification}",
                js.events.poll(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // The stored value may still be set just after the event arrives, so this polls for up to
        // about a second before checking it.
        for (int i = 0; i < 100 && !preference.getString("custom", "").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("", preference.getString("custom", null));
    }

    private void send(String custom) {
        js.app.sendBroadcast(new Intent("sampleco.aqb.mdmstu.parent.action.UMENG_MSG")
                .putExtra("custom", custom));
        // Runs the main looper, so the receiver handles the broadcast before the test polls for
        // events.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
