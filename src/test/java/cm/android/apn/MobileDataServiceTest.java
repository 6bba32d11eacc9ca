/*
 * Tests the mobile data service and controller against a fake telephony provider that records each
 * APN write and sets Robolectric's active network to match. The service test drives
 * NetworkManagementService through Messengers (what 1 with replyTo to register, 2 to unregister, 3
 * with arg1 to switch) and checks both the replies and the provider writes. The controller test
 * delays the fake network by 1300 ms to check that enableMobileData waits instead of writing
 * again.
 */
package cm.android.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Telephony;

import cm.android.atcraft.component.BaseProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MobileDataServiceTest {

    /** The host's telephony provider: its APN switch brings the mobile network up or down. */
    public static class TelephonyProvider extends BaseProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share them; setUp
         * resets both before each test.
         */
        static final List<String> updates = new ArrayList<>();
        static volatile long connectDelayMs;

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The written CARRIER_ENABLED value sets the network state: 1 means connected,
            // anything else disconnected.
            final boolean enabled = values.getAsInteger(Telephony.Carriers.CARRIER_ENABLED) == 1;
            // Recorded before any connect, so the log follows the write order even when connecting
            // is delayed.
            updates.add(uri + " " + values);
            if (connectDelayMs == 0) {
                setConnected(enabled);
            } else {
                // With a delay the write returns at once and the network comes up later on another
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(connectDelayMs);
                        } catch (InterruptedException ignored) {
                        }
                        setConnected(enabled);
                    }
                }.start();
            }
            return 1;
        }
    }

    static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected));
    }

    @Before
    public void setUp() {
        TelephonyProvider.updates.clear();
        TelephonyProvider.connectDelayMs = 0;
        // Registered under the "telephony" authority so the code under test reaches this fake
        // through the Telephony content URI.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        setConnected(false);
    }

    @Test
    public void serviceSwitchesMobileDataAndAnswersClients() throws Exception {
        final List<String> replies = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each reply is recorded as what:arg1, the form the assertion below compares.
                replies.add(msg.what + ":" + msg.arg1);
            }
        });
        ServiceController<NetworkManagementService> controller =
                Robolectric.buildService(NetworkManagementService.class).create();
        NetworkManagementService service = controller.get();
        Messenger server = new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(),
                NetworkManagementService.class)));
        // with no client the switch still happens
        server.send(Message.obtain(null, 3, 5, 0));
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        server.send(register);

        server.send(Message.obtain(null, 3, 4, 0));
        server.send(Message.obtain(null, 3, 5, 0));
        server.send(Message.obtain(null, 3, 7, 0));
        // a second client: each switch still happens once
        register = Message.obtain(null, 1);
        register.replyTo = client;
        // The same Messenger is registered again, and the next switch is answered twice, giving
        // the last two 3:4 entries.
        server.send(register);
        server.send(Message.obtain(null, 3, 4, 0));
        idle(service);
        // The first switch, sent before any registration, gets no reply, so five switches give
        // five replies only because the last one is doubled.
        assertEquals("[3:4, 3:5, 3:7, 3:4, 3:4]", replies.toString());
        String uri = Telephony.Carriers.CONTENT_URI.toString();
        String on = uri + " carrier_enabled=1";
        String off = uri + " carrier_enabled=0";
        // Five switches but four writes, alternating and starting with an off while the network is
        // already down; the strings rely on ContentValues printing key=value.
        assertEquals(Arrays.asList(off, on, off, on), TelephonyProvider.updates);

        Message unregister = Message.obtain(null, 2);
        unregister.replyTo = client;
        server.send(unregister);
        unregister = Message.obtain(null, 2);
        unregister.replyTo = client;
        // Two unregisters for the two registrations; the switch after them adds no reply, so the
        // count stays at five.
        server.send(unregister);
        server.send(Message.obtain(null, 3, 7, 0));
        idle(service);
        assertEquals(5, replies.size());
        controller.destroy();
    }

    /** The service handles messages on its own thread; its replies come through the main looper. */
    private static void idle(NetworkManagementService service) {
        // Worker first, so its replies are posted before the main looper is drained; the other
        // order would leave them queued.
        shadowOf(service.worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enableKeepsWaitingForNetworkSlowerThanOneSecond() throws Exception {
        TelephonyProvider.connectDelayMs = 1300;
        final MobileDataController controller = new MobileDataController(RuntimeEnvironment.getApplication());
        Thread caller = new Thread() {
            @Override
            public void run() {
                controller.enableMobileData();
            }
        };
        // A daemon, so a caller still blocked after the join cannot keep the test JVM running.
        caller.setDaemon(true);
        caller.start();
        // Waits at most 4000 ms, room for the 1300 ms connect; a caller still alive means enable
        // never returned.
        caller.join(4000);
        assertFalse(caller.isAlive());
        // A single write shows enable kept waiting for the delayed connect rather than switching
        // again.
        assertEquals(1, TelephonyProvider.updates.size());
    }
}
