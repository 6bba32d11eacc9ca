package cm.android.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import cm.android.app.mdm.MdmUtil;

import komect.aqb.mdmstu.parent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    private static final String START_DEBUG = "cm.mdm.android.intent.ACTION_START_DEBUG_MODE";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setDebuggable(boolean debuggable) {
        ApplicationInfo info = app.getApplicationInfo();
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE
                : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    private Intent dialSecretCode(String code) {
        app.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void secretCodeOpensDebugScreenOnlyInDebugBuild() {
        setDebuggable(false);
        new DebugLauncher(1, "002").start(app);
        assertNull(dialSecretCode("002"));

        setDebuggable(true);
        new DebugLauncher(1, "002").start(app);
        assertNull(dialSecretCode("003"));
        Intent opened = dialSecretCode("002");
        assertEquals("cm.mdm.android.intent.action.DEBUG_ACTIVITY", opened.getAction());
        assertEquals(DebugActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void debugScreenSavesRootAndEndsProcess() {
        setDebuggable(true);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.et_root_api);
        assertEquals("https://service.example/mdmstu-web/", field.getText().toString());

        MdmUtil.saveDebugUrl("http://localhost:8080/saved");
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class).setup();
        activity = controller.get();
        field = activity.findViewById(R.id.et_root_api);
        assertEquals("http://localhost:8080/saved", field.getText().toString());

        field.setText("");
        activity.findViewById(R.id.btn_set_root_api).performClick();
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_switch_demo).performClick();
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        field.setText("http://localhost:9000/api");
        activity.findViewById(R.id.btn_set_root_api).performClick();
        assertEquals("rootApi = http://localhost:9000/api", ShadowToast.getTextOfLatestToast());
        assertEquals("http://localhost:9000/api/", MdmUtil.getServerUrl());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shakeAboveThresholdBroadcastsOnce() throws InterruptedException {
        setDebuggable(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        new DebugLauncher(2, null).start(app);

        // Samples 80 ms apart (the detector reads the wall clock): 0 -> 5 stays below the
        // threshold, 5 -> -2000 is far above it, and the fourth sample comes after the one shot.
        float[] xs = {0f, 5f, -2000f, 2000f};
        for (float x : xs) {
            Thread.sleep(80);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {x, 0f, 0f})
                    .setTimestamp(0).build());
        }
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (START_DEBUG.equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getPackage());
                sent++;
            }
        }
        assertEquals(1, sent);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
