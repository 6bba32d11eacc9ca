/*
 * Checks AntiReverse's emulator detection under Robolectric by changing Build fields through
 * ShadowBuild. One test sets the hardware before the lazily created application starts; the other
 * runs init again after each change so every new value is read.
 */
package cm.android.antireverse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AntiReverseTest {

    @Test
    @LazyApplication(LazyLoad.ON)
    public void startChecksForAnEmulator() {
        String hardware = Build.HARDWARE;
        // Must be set before getApplication, which creates the application here because of
        // LazyApplication.
        ShadowBuild.setHardware("ranchu");
        // The app starts now, on an emulator board; AntiReverse keeps what its init found.
        Application app = RuntimeEnvironment.getApplication();
        // Restored before asserting, so a true result can only come from what was seen at start.
        ShadowBuild.setHardware(hardware);
        // This decides the start's emulator log line (a debug line, dropped in release builds).
        assertTrue(AntiReverse.getInstance().isSuspicious(app));
    }

    @Test
    public void emulatorChecks() {
        // The stock Robolectric build is not flagged. Each later change is undone before the next,
        // so every assertion tests one field alone, and the last one confirms the restore.
        assertFalse(suspicious());
        String fingerprint = Build.FINGERPRINT;
        ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:9/PSR1/5124027:userdebug/test-keys");
        assertTrue(suspicious());
        ShadowBuild.setFingerprint(fingerprint);
        String hardware = Build.HARDWARE;
        ShadowBuild.setHardware("goldfish");
        assertTrue(suspicious());
        ShadowBuild.setHardware(hardware);
        String model = Build.MODEL;
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(suspicious());
        ShadowBuild.setModel(model);
        assertFalse(suspicious());
    }

    private boolean suspicious() {
        Application app = RuntimeEnvironment.getApplication();
        // init runs before every check so the current Build values are read.
        AntiReverse.getInstance().init(app);
        return AntiReverse.getInstance().isSuspicious(app);
    }
}
