package cm.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cm.android.atcraft.workdir.WorkDir;
import cm.android.atmodule.core.ModulePlatform;
import cm.android.atmodule.sample.ModuleServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app as Robolectric starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startCreatesCoreLoadsModulesAndLogsToTheDailyFile() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MdmApplication);

        Bundle state = app.getContentResolver().call(
                Uri.parse("content://komect.aqb.mdmstu.parent.atcore.server"), "@getState", null, null);
        assertEquals(1, state.getInt("_atcore_|_binder_"));

        assertEquals(ModuleServer.class.getName(), ModulePlatform.getInstance().getModuleLoader()
                .resolveAlias(null, new Intent("action.1")));

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File log = new File(WorkDir.getDir("log/"), today + "_[" + app.getPackageName() + "].log");
        assertTrue(log + " exists", log.isFile());
    }
}
