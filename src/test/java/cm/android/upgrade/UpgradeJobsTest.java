/*
 * Runs the upgrade flow against a local MockWebServer: the check request, the prompt it opens, the
 * download with md5 check and install intent, the failure paths, and the alarm and connectivity
 * scheduling of later checks. setUp marks the app debuggable and saves the server's address as the
 * debug URL, so MdmUtil sends requests there. tearDown destroys every service a test ran and
 * clears UpgradeLauncher's static connection fields. Network work finishes on other threads, so
 * results are awaited with waitFor, which also runs the main looper.
 */
package cm.android.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import cm.android.app.mdm.MdmUtil;
import cm.java.digest.DigestUtils;
import cm.java.util.HexCodec;
import cm.react.module.NativeUtilModule;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {
    /**
     * Prefix of every upgrade intent action; the helpers append a suffix such as UPGRADE_QUERY.
     */
    private static final String ACTION = "cm.android.upgrade.intent.action.";
    /**
     * Every service built by run, so tearDown and explicitCheck can destroy them.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a debug build: MdmUtil honours the debug URL only there
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Port 0 lets the system pick a free port, and base is built from the one chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
        MdmUtil.saveDebugUrl(base);
        // Confirms the debug URL took effect before any test relies on it.
        assertEquals(base + "analysis", MdmUtil.getAnalysisUrl());
        // Clears connection state a previous test may have left in UpgradeLauncher's statics.
        resetConnection();
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<?> c : services) {
            c.destroy();
        }
        server.shutdown();
        resetConnection();
    }

    @Test
    public void checkOpensPromptForClientType() throws Exception {
        // Type 1 with versionCode 2, above the version code 1 the request reports, so an upgrade
        // is offered.
        server.enqueue(answer(1, 2, "v2 is out"));
        new NativeUtilModule(new ReactApplicationContext(app)).checkUpgrade("13800000000");
        // Robolectric records the service start but does not run it, so the test runs the service
        // itself with the recorded intent.
        Intent start = lastStarted(UpgraderManagerServer.class, "UPGRADE_EXPLICT");
        assertEquals(1, start.getIntExtra("clientType", -1));
        run(UpgraderManagerServer.class, start);

        RecordedRequest check = server.takeRequest(5, TimeUnit.SECONDS);
        // The check is posted as JSON with header interface 16, carrying the package name, the
        // version code and the phone number given to checkUpgrade.
        assertEquals("16", check.getHeader("interface"));
        JSONObject params = new JSONObject(check.getBody().readUtf8());
        assertEquals(app.getPackageName(), params.getString("package_name"));
        assertEquals(1, params.getInt("version_code"));
        assertEquals("13800000000", params.getString("phone_number"));
        // Client type 1 opens UpdateDialogHJBPActivity, and the answer's msg and type pass through
        // as extras.
        Intent prompt = waitForActivity(UpdateDialogHJBPActivity.class);
        assertEquals("v2 is out", prompt.getStringExtra("msg"));
        assertEquals(1, prompt.getIntExtra("type", -1));

        server.enqueue(answer(1, 2, "plain prompt"));
        // Client type 0 opens the plain UpdateDialogActivity for the same kind of answer.
        UpgradeLauncher.startExplicit(app, 0);
        run(UpgraderManagerServer.class, lastStarted(UpgraderManagerServer.class, "UPGRADE_EXPLICT"));
        assertEquals("plain prompt", waitForActivity(UpdateDialogActivity.class).getStringExtra("msg"));
    }

    @Test
    public void refusalsToastAndFailureStartsScheduler() throws Exception {
        // While offline, a failed check registers the scheduler's connectivity receiver, which
        // schedulerWaiting detects.
        goOffline();
        // Same version code as the request reports: the low-version toast, and no prompt.
        explicitCheck(answer(1, 1, "same"));
        assertEquals(app.getString(R.string.upgrade_fail_low_version), ShadowToast.getTextOfLatestToast());
        // A type 0 answer is toasted with its msg and does not start the scheduler.
        explicitCheck(answer(0, 2, "not for you"));
        assertEquals("not for you", ShadowToast.getTextOfLatestToast());
        assertFalse(schedulerWaiting());
        // A non-zero code counts as a failure: the network-failure toast formatted with 5000, and
        // now the scheduler waits.
        explicitCheck("{\"code\":7}");
        assertEquals(app.getString(R.string.upgrade_fail_net, 5000), ShadowToast.getTextOfLatestToast());
        assertTrue(schedulerWaiting());

        // an implicit check offers no version that is not newer, even a forced one
        final int asked = server.getRequestCount();
        server.enqueue(answer(1, 1, "same"));
        run(UpgraderManagerServer.class, new Intent(ACTION + "UPGRADE_IMPLICT_DIALOG"));
        waitFor(() -> server.getRequestCount() > asked);
        // About half a second of idling after the reply, during which no activity may start.
        for (int i = 0; i < 50; i++) {
            idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadVerifyInstallAndFailures() throws Exception {
        goOffline();
        // storage laid out as on a device: the public Download folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Creates the manager service without sending it a start command.
        run(UpgraderManagerServer.class, null);
        final byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // The md5 given to the prompts, and the one the saved file is compared with.
        String md5 = HexCodec.toHex(MessageDigest.getInstance("MD5").digest(apk));
        final CountDownLatch release = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // old redirects to apk; held waits for release for up to 5 s and then falls
                // through to serve the same body as apk; any other path, such as gone, is 404.
                switch (request.getPath()) {
                    case "/old":
                        return new MockResponse().setResponseCode(302).setHeader("Location", "/apk");
                    case "/held":
                        release.await(5, TimeUnit.SECONDS);
                    case "/apk":
                        return new MockResponse().setBody(new Buffer().write(apk));
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });

        // forced update: confirm, follow the redirect, progress, md5 ok, install the copy
        ActivityController<?> forced = Robolectric.buildActivity(UpdateDialogActivity.class,
                prompt(1, base + "old", md5)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted UI work so the progress dialog is showing before its bar is looked up.
        idle();
        ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_progress_bar);
        Intent install = waitForActivity("android.intent.action.INSTALL_PACKAGE");
        assertTrue(bar.getProgress() > 0);
        // The install intent carries a FileProvider content URI for update.apk in the Download
        // folder.
        assertEquals("komect.aqb.mdmstu.parent.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/Download/update.apk"));
        // The saved copy hashes to the same md5, so the whole body was written.
        InputStream in = new FileInputStream(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "update.apk"));
        assertEquals(md5, HexCodec.toHex(DigestUtils.digest(in, "MD5")));
        in.close();
        forced.destroy();

        // optional update with a wrong md5: notification while loading, md5 toast, no install
        ActivityController<UpdateDialogHJBPActivity> optional = Robolectric.buildActivity(
                UpdateDialogHJBPActivity.class, prompt(2, base + "held", "0123")).setup();
        // Pressing the upgrade button closes the prompt at once, while the held download
        // continues.
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_btn).performClick();
        assertTrue(optional.get().isFinishing());
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification 1000 shows while the body is still held back.
        assertNotNull(shadowOf(nm).getNotification(1000));
        // Cleared so the wait below matches only a toast raised after the body is released.
        ShadowToast.reset();
        release.countDown();
        // The digest cannot match 0123, so the md5 toast appears, the notification is removed and
        // no install starts.
        waitFor(() -> app.getString(R.string.upgrade_check_md5_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        optional.destroy();

        // an HTTP error: failure dialog, and the scheduler waits to check again
        Robolectric.buildActivity(UpdateDialogActivity.class, prompt(1, base + "gone", md5)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // gone is 404 on the mock server, so the download fails and the failure dialog shows its
        // title as the message.
        final String failed = app.getString(R.string.upgrade_fail_title);
        waitFor(() -> {
            TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return msg != null && failed.contentEquals(msg.getText());
        });
        // A failed download also leaves the scheduler waiting for connectivity.
        assertTrue(schedulerWaiting());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void queryAlarmChecksThroughBoundManager() throws Exception {
        UpgraderManagerServer service = run(UpgraderManagerServer.class, null);
        // Creating the service has armed the first alarm, an UPGRADE_QUERY broadcast 240000 ms
        // ahead on the elapsed-realtime clock.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        Intent query = shadowOf(first.operation).getSavedIntent();
        assertEquals(ACTION + "UPGRADE_QUERY", query.getAction());
        assertEquals(240000L, first.triggerAtTime - SystemClock.elapsedRealtime());

        // Binding to the manager now yields this service's own binder, so the broadcast query is
        // handled through it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpgraderManagerServer.class), service.onBind(null));
        server.enqueue(answer(0, 2, "quiet"));
        app.sendBroadcast(query);
        idle();
        // After the check, the next query alarm is set 43200000 ms ahead.
        assertEquals(43200000L, alarms.getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime());
        assertEquals("16", server.takeRequest(5, TimeUnit.SECONDS).getHeader("interface"));
    }

    @Test
    public void appStartStartsImplicitDialogForClientType1() throws Exception {
        // Nothing in this test starts the service, so the start recorded from app start-up is
        // polled for instead of read once.
        waitFor(() -> lastStarted(UpgraderManagerServer.class, "UPGRADE_IMPLICT_DIALOG") != null);
        Intent start = lastStarted(UpgraderManagerServer.class, "UPGRADE_IMPLICT_DIALOG");
        assertEquals(1, start.getIntExtra("clientType", -1));
    }

    @Test
    public void legacyServerRunsSameCheck() throws Exception {
        server.enqueue(answer(1, 2, "legacy"));
        // The legacy launcher starts UpgradeServer, and the same interface 16 request and plain
        // prompt follow.
        LegacyUpgradeLauncher.startImplicitDialog(app);
        run(UpgradeServer.class, lastStarted(UpgradeServer.class, "UPGRADE_IMPLICT_DIALOG"));
        assertEquals("16", server.takeRequest(5, TimeUnit.SECONDS).getHeader("interface"));
        assertEquals("legacy", waitForActivity(UpdateDialogActivity.class).getStringExtra("msg"));
    }

    /**
     * A successful check answer: code 0, the given type, versionCode and msg, and the apk URL on
     * the mock server.
     */
    private MockResponse answer(int type, int versionCode, String msg) {
        return new MockResponse().setBody("{\"code\":0,\"type\":" + type + ",\"url\":\"" + base + "apk\","
                + "\"versionCode\":" + versionCode + ",\"msg\":\"" + msg + "\"}");
    }

    private void explicitCheck(String body) throws Exception {
        explicitCheck(new MockResponse().setBody(body));
    }

    /** One explicit check on a fresh service (a service checks at most every 5 s), until its result toast. */
    private void explicitCheck(MockResponse answer) throws Exception {
        // Earlier services are destroyed so this check runs on a new one that has made no recent
        // check.
        for (ServiceController<?> c : services) {
            c.destroy();
        }
        services.clear();
        server.enqueue(answer);
        ShadowToast.reset();
        run(UpgraderManagerServer.class, new Intent(ACTION + "UPGRADE_EXPLICT"));
        final String tip = app.getString(R.string.upgrade_query_tip);
        // The query tip toast shows while checking; the wait ends on the first other toast, the
        // result.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    private <T extends android.app.Service> T run(Class<T> type, Intent start) {
        // create runs only onCreate; startCommand, with flags 0 and start id 1, delivers the
        // intent when there is one.
        ServiceController<T> c = Robolectric.buildService(type, start).create();
        services.add(c);
        if (start != null) {
            c.startCommand(0, 1);
        }
        return c.get();
    }

    /** The extras UpgradeWorker gives a prompt. */
    private static Intent prompt(int type, String url, String md5) {
        return new Intent().putExtra("type", type).putExtra("msg", "new version").putExtra("url", url)
                .putExtra("apkSignature", md5);
    }

    private Intent lastStarted(Class<?> service, String action) {
        Intent found = null;
        // Keeps the last match, so the most recent start of the action wins.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())
                    && (ACTION + action).equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    private Intent waitForActivity(Class<?> activity) throws Exception {
        return waitForActivity(activity.getName());
    }

    /** The next started activity whose class or action is {@code key}. */
    private Intent waitForActivity(final String key) throws Exception {
        final Intent[] hit = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains every started activity and keeps the last match; the others are consumed, so
            // later checks do not see them.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (key.equals(i.getAction()) || i.getComponent() != null
                        && key.equals(i.getComponent().getClassName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** UpgradeScheduler's connectivity receiver is registered. */
    private boolean schedulerWaiting() {
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            // The scheduler's receiver is recognised by being a nested class of UpgradeScheduler.
            if (r.getClass().getEnclosingClass() == UpgradeScheduler.class) {
                return true;
            }
        }
        return false;
    }

    /** Offline, UpgradeScheduler waits for connectivity instead of arming a timer. */
    private void goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Fails after 20 s; each pass runs the main looper first, so posted callbacks happen
        // before the condition is tested.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void resetConnection() throws Exception {
        // The connection's private static fields are reset by reflection, so each test starts with
        // no manager, nothing pending and bound false.
        Class<?> c = Class.forName("cm.android.upgrade.UpgradeLauncher$ManagerConnection");
        for (String name : new String[]{"manager", "pending"}) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field bound = c.getDeclaredField("bound");
        bound.setAccessible(true);
        ((AtomicBoolean) bound.get(null)).set(false);
    }
}
