package cm.android.antireverse;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AntiReverseTest {

    @Test
    public void startLogsEmulator() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("LOG1 " + item.tag + " " + item.msg);
        ShadowLog.clear();
        ShadowBuild.setHardware("ranchu");
        app.onCreate();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println("LOG2 " + item.tag + " " + item.msg);
    }
}
