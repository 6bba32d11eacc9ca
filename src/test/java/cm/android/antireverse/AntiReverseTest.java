package cm.android.antireverse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import cm.android.atframework.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AntiReverseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startLogsTheEmulatorLine() {
        // A debug build, whose logging lets debug lines through, started on an emulator.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppInitializer.init(app);
        ShadowBuild.setHardware("ranchu");
        ShadowLog.clear();
        app.onCreate();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MdmApplication")) {
            logged |= item.msg.contains("当前app运行在模拟器上");
        }
        assertTrue(logged);
    }

    @Test
    public void emulatorChecks() {
        assertFalse(suspicious());
        String fingerprint = Build.FINGERPRINT;
        ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:9/PSR1/5124027:userdebug/test-keys");
        assertTrue(suspicious());
        ShadowBuild.setFingerprint(fingerprint);
        String hardware = Build.HARDWARE;
        ShadowBuild.setHardware("goldfish");
        assertTrue(suspicious());
        ShadowBuild.setHardware(hardware);
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(suspicious());
    }

    private boolean suspicious() {
        AntiReverse.getInstance().init(app);
        return AntiReverse.getInstance().isSuspicious(app);
    }
}
