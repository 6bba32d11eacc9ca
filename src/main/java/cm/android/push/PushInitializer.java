/*
 * Sets up push messaging in two steps: initPush starts the push service, and registerDevice later
 * asks it for a device token, which it stores through PushRegistrationHelper. isMainProcess
 * compares the current process name with the package name.
 */
package cm.android.push;

import android.app.Application;
import android.content.Context;

import cm.android.app.mdm.MdmUtil;
import cm.android.atmodule.util.ProcessUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import push.PushService;

/**
 * Starts the push service and registers this device with it. Registration waits for the user's
 * privacy consent (MdmUtil.isPrivacyAgreed).
 */
public final class PushInitializer {

    private static final Logger logger = LoggerFactory.getLogger("PushInitializer");

    private PushInitializer() {
    }

    public static void initPush(Application application) {
        PushService.init(application);
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(ProcessUtils.getProcessName(context));
    }

    public static void registerDevice(final Context context) {
        // Nothing is registered or retried here without consent, so the caller has to call
        // registerDevice again once consent is given.
        if (!MdmUtil.isPrivacyAgreed()) {
            logger.info("registerDevice: waiting for the privacy consent");
            return;
        }
        PushService.getInstance().register(new PushService.RegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                logger.info("registerDevice: deviceToken = {}", deviceToken);
                PushRegistrationHelper.saveDeviceToken(context, deviceToken);
            }
        });
    }
}
