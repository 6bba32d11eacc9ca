/*
 * Exposes native Android helpers to React Native JavaScript under the module name NativeUtil. Most
 * methods answer through one Callback invocation, reading app metadata, server settings or auth
 * data from AppContext, MdmUtil, PackageUtil and UnifyAuthBridge. Other methods only cause side
 * effects: storing a preference, registering for push, opening a settings screen or sending an
 * internal broadcast. Storage permission has two routes. A direct check returns the platform's
 * result code, while a request launches a permission screen and reports back through a listener
 * that is registered before the screen starts.
 */
package cm.react.module;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cm.android.app.NotificationPermissions;
import cm.android.app.upgrade.UpgradeHelper;
import cm.android.app.auth.UnifyAuthBridge;
import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;
import cm.android.push.PushInitializer;
import cm.android.permission.NewPermissionActivity;
import cm.android.permission.PermissionItem;
import cm.android.permission.PermissionListener;
import cm.android.permission.PermissionActivity;
import cm.android.permission.R;
import cm.android.util.IntentUtil;
import cm.android.util.PackageUtil;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeUtilModule extends ReactContextBaseJavaModule {


    private static final Logger logger = LoggerFactory.getLogger("NativeUtilModule");

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    /**
     * These match the values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so the
     * request flow reports the same codes that checkStoragePermission returns raw.
     */
    private static final int PERMISSION_GRANTED = 0;
    private static final int PERMISSION_DENIED = -1;

    public NativeUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.NativeUtil, so renaming it breaks every
        // caller.
        return "NativeUtil";
    }


    @ReactMethod
    public String test() {
        Toast.makeText(this.getReactApplicationContext(), "ggg test", Toast.LENGTH_SHORT).show();
        return "hahaha";
    }


    @ReactMethod
    public void getRootApi(Callback callback) {
        callback.invoke(MdmUtil.getServerUrl());
    }


    @ReactMethod
    public void getVersionCode(Callback callback) {
        // The int version code is turned into a String before it crosses the bridge, so 42 reaches
        // JavaScript as "42".
        callback.invoke(String.valueOf(PackageUtil.getVersionCode(AppContext.getContext())));
    }

    @ReactMethod
    public void getPackageName(Callback callback) {
        callback.invoke(AppContext.getContext().getPackageName());
    }

    @ReactMethod
    public void getVersionName(Callback callback) {
        callback.invoke(PackageUtil.getVersionName(AppContext.getContext()));
    }

    @ReactMethod
    public void getPhoneNumber(Callback callback) {
        new UnifyAuthBridge().getPhoneNumber(callback);
    }

    @ReactMethod
    public void checkUpgrade(String phoneNum) {


        logger.debug("sss checkUpgrade phoneNum:" + phoneNum);

        // The number is saved under the phone_number preference key before any pending upgrade is
        // cancelled, and nothing is returned to JavaScript.
        AppContext.getPrefs().put("phone_number", phoneNum);
        UpgradeHelper.cancelUpgrade();
    }

    @ReactMethod
    public void unifyAuth(String clientType, Callback callback) {
        new UnifyAuthBridge().getAccessToken(clientType, callback);
    }

    @ReactMethod
    public void setPrivacyAgreemented() {
        // Agreement is recorded first and the device is registered for push afterwards, so within
        // this call registration follows stored consent.
        MdmUtil.setPrivacyAgreed(true);

        PushInitializer.registerDevice(AppContext.getContext());
    }


    /**
     * 判断APP通知权限是否打开
     */
    @ReactMethod
    public void isNotifyEnable(Callback callback) {

        // On Android O and later, an importance of IMPORTANCE_NONE means notifications are blocked
        // for the whole app, so the answer is "0" without consulting app ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) AppContext.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                callback.invoke("0");
                return;
            }
        }

        AppOpsManager appOps = (AppOpsManager) AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = AppContext.getContext().getApplicationInfo();
        String pkg = AppContext.getContext().getPackageName();
        int uid = appInfo.uid;

        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection because they are
            // not public SDK members, and any failure in the lookup or the call goes to the catch
            // block.
            Class appOpsCls = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsCls.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsCls.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get is ignored and the app-op's int code is
            // returned.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            int result = (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
            // Every path calls the callback exactly once: "1" when the op is allowed, the fallback
            // when something fails, and "0" below for any other mode such as MODE_IGNORED.
            if (result == AppOpsManager.MODE_ALLOWED) {
                callback.invoke("1");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The hidden app-op is out of reach on newer platforms; the notification service
            // answers instead.
            callback.invoke(NotificationPermissions.isNotificationEnabled(AppContext.getContext()) ? "1" : "0");
            return;
        }
        callback.invoke("0");
    }

    /**
     * 打开应用设置界面
     */
    @ReactMethod
    public void openNotifySetting() {
        Intent intent = new Intent();
        //下面这种方案是直接跳入当前应用的设置界面。

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // GINGERBREAD and FROYO are adjacent API levels, so the two branches cover every device.
        // Newer versions address the details screen by a package: URI, and older ones by an
        // explicit component plus a package extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", AppContext.getContext().getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", AppContext.getContext().getPackageName());
        }

        // Starting from the application context works only because FLAG_ACTIVITY_NEW_TASK was
        // added above.
        AppContext.getContext().startActivity(intent);
    }


    @ReactMethod
    public void firstNotifySetting() {
        // Nothing is returned to JavaScript; the work is done by whichever receiver handles this
        // action.
        Intent intent = new Intent("komect.aqb.mdmstu.parent.action.ACTION_NOTIFY_SETTING_RECEIVER");
        IntentUtil.sendInternalBroadcast(getReactApplicationContext(), intent);
    }

    //校验是否有文件读取权限
    @ReactMethod
    public void checkStoragePermission(final Callback callback) {
        // Returns the raw result code, 0 when READ_EXTERNAL_STORAGE is granted and -1 when it is
        // not. WRITE_EXTERNAL_STORAGE is not checked here, although the request flow asks for
        // both.
        int permResult = ContextCompat.checkSelfPermission(AppContext.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        logger.info("checkPermission {}", permResult);

        // A null callback is tolerated: the result is still logged but nothing is reported.
        if (callback != null) {
            callback.invoke(permResult);
        }
    }

    @ReactMethod
    public void requestStoragePermission(final Callback callback) {
        //跳转权限申请页面
        startPermissionActivity(callback);
    }

    private void startPermissionActivity(final Callback callback) {

        // The listener is installed before the activity is launched so the permission screen's
        // results have a receiver. Each per-permission outcome becomes PERMISSION_DENIED or
        // PERMISSION_GRANTED.
        PermissionActivity.setPermissionListener(new PermissionListener() {

            @Override
            public void onDeny(String permission, int position) {
                logger.info("handlePermission: onDeny {}", permission);

                if (callback != null) {
                    callback.invoke(PERMISSION_DENIED);
                }
            }

            @Override
            public void onGuarantee(String permission, int position) {
                logger.info("handlePermission: onGuarantee{}", permission);

                if (callback != null) {
                    callback.invoke(PERMISSION_GRANTED);
                }

            }

            // The aggregate events do nothing, so JavaScript hears only the per-permission
            // callbacks.
            @Override
            public void onDenyAll() {
            }

            @Override
            public void onGuaranteeAll() {

            }
        });


        Intent intent = new Intent(AppContext.getContext(), NewPermissionActivity.class);

        List<PermissionItem> permissions = new ArrayList<>();

        // Both entries use the storage icon, and each label string is the text the permission
        // screen shows for that permission.
        permissions.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "读取存储",
                R.drawable.permission_ic_storage));
        permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入存储",
                R.drawable.permission_ic_storage));

        intent.putExtra("data_permission_type", 1);
        // The cast selects the Serializable overload of putExtra; ArrayList is Serializable, so
        // the list can travel in the intent to NewPermissionActivity.
        intent.putExtra("data_permissions", (Serializable) permissions);

        // NEW_TASK is needed because the launch comes from the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtil.startActivitySafely(AppContext.getContext(), intent);
    }

    @ReactMethod
    public void loadLiveStreamPage() {


    }


    @ReactMethod
    public void downloadM3u8(String businessNo, String downloadFileName) {
    }

}
