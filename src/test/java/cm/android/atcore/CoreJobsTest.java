package cm.android.atcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import cm.android.atcore.upgrade.DataVersionUpgrader;
import cm.android.atcraft.alarm.ipc.TimerServer;
import cm.android.atcraft.provider.ProviderClient;
import cm.android.atcraft.server.ServerBinder;
import cm.android.atcraft.server.ServerManager;
import cm.android.atcraft.server.daemon.Daemon;
import cm.android.atcraft.servicefetcher.ServiceFetcher;
import cm.android.atcraft.startup.StateStore;
import cm.android.atcraft.workdir.WorkDir;
import cm.android.atframework.BinderServerImpl;
import cm.android.atframework.DaemonReceiver;
import cm.android.atframework.FrameworkInitializer;
import cm.android.atframework.cache.CacheHolder;
import cm.android.atframework.internal.LocalSenderFactory;
import cm.android.atmodule.server.SystemServerManager;
import cm.android.sdk.alarm.AlarmTimer;
import cm.android.sdk.cache.MemoryCache;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The core as MdmApplication starts it: its onCreate has already asked CoreServerProvider for "@create". */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle call(String authority, String method) {
        Bundle answer = new ProviderClient.ProviderCallBuilder(app, app.getPackageName() + authority)
                .withMethod(method).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private Bundle core(String method) {
        return call(".atcore.server", method);
    }

    private int state() {
        return core("@getState").getInt("_atcore_|_binder_");
    }

    private int receivers(Class<?> type) {
        int n = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            n += type.isInstance(wrapper.broadcastReceiver) ? 1 : 0;
        }
        return n;
    }

    private static int logs(String tag, String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.startsWith(start) ? 1 : 0;
        }
        return n;
    }

    private static Object systemServer() throws Exception {
        return FreshCoreProcess.get(SystemServerManager.class, "instance");
    }

    private static IBinder timerServer() {
        return ServerBinder.getInstance().getService(BinderServerImpl.SERVICE_TIMER);
    }

    @Test
    public void createRunsOnceAtStart() throws Exception {
        assertEquals(1, state());
        assertTrue(ACRA.getConfig().reportSenderFactoryClasses().contains(LocalSenderFactory.class));
        assertEquals(1, receivers(DaemonReceiver.class));
        Object server = systemServer();
        assertNotNull(server);
        core("@create");
        assertEquals(1, state());
        assertEquals(1, receivers(DaemonReceiver.class));
        assertTrue(server == systemServer());
    }

    private List<ServiceConnection> daemonConnections() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ServiceConnection> found = new ArrayList<>();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (c.getClass().getEnclosingClass() == Daemon.class) {
                found.add(c);
            }
        }
        return found;
    }

    @Test
    public void daemonStaysBoundOnceAcrossDrops() {
        // as on a device, unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        int bound = daemonConnections().size();
        for (int drop = 0; drop < 2; drop++) {
            daemonConnections().get(0).onServiceDisconnected(new ComponentName(app, Daemon.DaemonService.class));
            assertEquals(bound, daemonConnections().size());
        }
    }

    @Test
    public void startAndStopUndoEachOther() throws Exception {
        core("@start");
        assertEquals(2, state());
        assertTrue(timerServer() instanceof TimerServer);
        assertEquals(2, StateStore.load(app));
        assertEquals(1, receivers(CoreReceiver.class));
        core("@stop");
        assertEquals(1, state());
        assertNull(timerServer());
        assertEquals(1, StateStore.load(app));
        assertEquals(0, receivers(CoreReceiver.class));
        core("@finish");
        assertEquals(0, state());
        assertEquals(0, receivers(DaemonReceiver.class));
        assertNull(systemServer());
        core("@create");
        core("@start");
        core("@finish");
        assertEquals(0, state());
        assertNull(timerServer());
        assertEquals(0, receivers(CoreReceiver.class) + receivers(DaemonReceiver.class));
    }

    @Test
    public void systemBroadcastRestoresStartedCore() {
        String restored = "wakeupProcess = " + app.getPackageName();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logs("atcore", restored));
        core("@start");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logs("atcore", restored));
    }

    @Test
    public void timerServiceTicksThroughBinder() throws Exception {
        core("@start");
        IBinder binder = call(".atcraft.provider", "@getServiceFetcher")
                .getBinder(ServerManager.KEY_SERVICE_FETCHER);
        TimerServer timer = (TimerServer) ServiceFetcher.ServiceFetcherStub.asInterface(binder)
                .getService(BinderServerImpl.SERVICE_TIMER)
                .queryLocalInterface("cm.android.atcraft.ext.alarm.ITimerServer");
        final List<String> ticks = new ArrayList<>();
        IntentFilter filter = new IntentFilter(AlarmTimer.ACTION_TICK);
        filter.addDataScheme("alarm");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.add(intent.getStringExtra(AlarmTimer.EXTRA_ID));
            }
        }, filter);
        timer.schedule("sync", 60000L, 5000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000L, alarm.interval);
        assertEquals(SystemClock.elapsedRealtime() + 5000L, alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("sync"), ticks);
        timer.cancel("sync");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dataVersionIsComparedAtStart() {
        SharedPreferences prefs = AtCore.getPreferences();
        assertEquals(1, prefs.getInt("data.versionCode", -1));
        prefs.edit().putInt("data.versionCode", 7).commit();
        FrameworkInitializer.initCoreAndLogging(app);
        assertEquals(1, logs("atcore", "onDowngrade:oldVersion = 7,newVersion = 1"));
        assertEquals(1, prefs.getInt("data.versionCode", -1));

        final List<String> seen = new ArrayList<>();
        DataVersionUpgrader.UpgradeListener listener = new DataVersionUpgrader.UpgradeListener() {
            public void onUpgrade(int oldVersion, int newVersion) {
                seen.add("up " + oldVersion + ">" + newVersion);
            }

            public void onDowngrade(int oldVersion, int newVersion) {
                seen.add("down " + oldVersion + ">" + newVersion);
            }

            public void onFreshInstall(int versionNow) {
                seen.add("fresh " + versionNow);
            }
        };
        DataVersionUpgrader.upgrade(app, listener);
        prefs.edit().remove("data.versionCode").commit();
        DataVersionUpgrader.upgrade(app, listener);
        prefs.edit().putInt("data.versionCode", 0).commit();
        DataVersionUpgrader.upgrade(app, listener);
        assertEquals(Arrays.asList("fresh 1", "up 0>1"), seen);
        assertEquals(1, prefs.getInt("data.versionCode", -1));
    }

    @Test
    public void crashReportAppendsToDailyFile() throws Exception {
        ReportSender sender = new LocalSenderFactory().create(app, ACRA.getConfig());
        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        report.put(ReportField.LOGCAT, "not configured");
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sender.send(app, report);
        sender.send(app, report);
        String text = new String(Files.readAllBytes(new File(WorkDir.getDir("crash"), name).toPath()));
        assertEquals(2, text.split("STACK_TRACE=java.lang.IllegalStateException: boom\n", -1).length - 1);
        assertFalse(text.contains("LOGCAT"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        sender.send(app, report);
        File internal = new File(app.getFilesDir(), "crash/" + name);
        assertTrue(new String(Files.readAllBytes(internal.toPath())).contains("STACK_TRACE="));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void trimMemoryFromModerateClearsCache() throws Exception {
        MemoryCache<String, Object> cache = (MemoryCache<String, Object>) FreshCoreProcess.get(CacheHolder.class, "cache");
        cache.put("key", "value");
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertEquals(1, cache.size());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertEquals(0, cache.size());
    }
}
