/*
 * Drives the NativeUtil module the way JS would. Every answer goes into one JsSide.Answer, and
 * each test compares the whole list in call order, so the number and order of calls matter.
 * Robolectric shadows supply notification importance, app-op modes, started activities, broadcasts
 * and permission grants.
 */
package cm.react.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cm.android.app.mdm.MdmUtil;
import cm.android.permission.NewPermissionActivity;
import cm.android.push.PushRegistrationHelper;
import cm.react.JsSide;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilModuleTest {

    private final JsSide js = new JsSide();
    private final NativeUtilModule module = js.module("NativeUtil");
    private final JsSide.Answer answer = new JsSide.Answer();

    @Test
    public void answersServerAndApp() {
        module.getRootApi(answer);
        MdmUtil.saveDebugUrl("http://localhost:8080/api");
        module.getRootApi(answer);
        js.setDebugBuild(true);
        module.getRootApi(answer);
        module.getVersionName(answer);
        // The version code is answered as the String "1", not as a number.
        module.getVersionCode(answer);
        module.getPackageName(answer);
        assertEquals(Arrays.<Object>asList("https://server.example/mdmstu-web/",
                "https://server.example/mdmstu-web/", "http://localhost:8080/api/", "1.0.0", "1",
                "komect.aqb.mdmstu.parent"), answer.values);
    }

    @Test
    public void privacyConsentRegistersForPush() {
        // No device token exists before consent; after setPrivacyAgreemented both the consent flag
        // and a non-empty token are present.
        assertEquals("", PushRegistrationHelper.getDeviceToken(js.app));
        module.setPrivacyAgreemented();
        assertTrue(MdmUtil.isPrivacyAgreed());
        assertTrue(PushRegistrationHelper.getDeviceToken(js.app).length() > 0);
    }

    @Test
    public void notificationSettings() {
        NotificationManager notifications =
                (NotificationManager) js.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications count as enabled ("1") only while the importance is not NONE and the
        // POST_NOTIFICATION op is allowed. Ignoring the op, or setting importance NONE with the op
        // allowed again, each gives "0".
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        module.isNotifyEnable(answer);
        setNotificationOp(AppOpsManager.MODE_IGNORED);
        module.isNotifyEnable(answer);
        setNotificationOp(AppOpsManager.MODE_ALLOWED);
        shadowOf(notifications).setImportance(NotificationManager.IMPORTANCE_NONE);
        module.isNotifyEnable(answer);
        assertEquals(Arrays.<Object>asList("1", "0", "0"), answer.values);

        module.openNotifySetting();
        Intent settings = shadowOf(js.app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:komect.aqb.mdmstu.parent"), settings.getData());

        // Takes the last broadcast, since earlier code may have sent others; it is limited to the
        // app's own package.
        module.firstNotifySetting();
        List<Intent> sent = shadowOf(js.app).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("komect.aqb.mdmstu.parent.action.ACTION_NOTIFY_SETTING_RECEIVER",
                broadcast.getAction());
        assertEquals("komect.aqb.mdmstu.parent", broadcast.getPackage());
    }

    @Test
    public void storagePermission() {
        // Answers: -1 from the first check; -1 when the permission screen reports both denied; 0
        // when both are granted; 0 from the final check.
        module.checkStoragePermission(answer);
        module.requestStoragePermission(answer);
        // requestStoragePermission answers only after the NewPermissionActivity it starts (type 1,
        // two permissions) reports a result.
        Intent intent = shadowOf(js.app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("data_permission_type", 0));
        assertEquals(2, ((List<?>) intent.getSerializableExtra("data_permissions")).size());
        NewPermissionActivity screen =
                Robolectric.buildActivity(NewPermissionActivity.class, intent).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked));
        // Reporting a result on the screen is what answers the pending request.
        screen.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});

        module.requestStoragePermission(answer);
        screen = Robolectric.buildActivity(NewPermissionActivity.class,
                shadowOf(js.app).getNextStartedActivity()).setup().get();
        // The grant goes into the shadow before the result is reported, so the later check sees
        // both permissions as granted.
        shadowOf(js.app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(1, asked, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        module.checkStoragePermission(answer);
        assertEquals(Arrays.<Object>asList(-1, -1, 0, 0), answer.values);
    }

    private void setNotificationOp(int mode) {
        AppOpsManager appOps = (AppOpsManager) js.app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the op for this app's uid and package, which is the pair the module's check asks
        // about.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION,
                js.app.getApplicationInfo().uid, js.app.getPackageName(), mode);
    }
}
