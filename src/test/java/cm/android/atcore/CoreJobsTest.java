package cm.android.atcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cm.android.atcraft.provider.ProviderClient;
import cm.android.atframework.DaemonReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CoreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle core(String method) {
        Bundle b = new ProviderClient.ProviderCallBuilder(app, app.getPackageName() + ".atcore.server")
                .withMethod(method).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return b;
    }

    private int count(Class<?> type) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver)) n++;
        }
        return n;
    }

    @Test
    public void createRunsOnce() {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PREFS " + AtCore.getPreferences().getAll());
        Bundle b = core("@getState");
        System.out.println("PREFS " + AtCore.getPreferences().getAll() + " " + b);
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) System.out.println("LOG " + i.tag + " " + i.msg);
        assertEquals(1, core("@getState").getInt("_atcore_|_binder_"));
        assertEquals(1, count(DaemonReceiver.class));
    }

    @Test
    public void createRunsOnce2() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, core("@getState").getInt("_atcore_|_binder_"));
        assertEquals(1, count(DaemonReceiver.class));
    }
}
