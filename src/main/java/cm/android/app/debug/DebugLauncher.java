/*
 * Turns on the ways to reach the debug screen, except in release builds. start registers
 * DebugReceiver, then, by the bits of flags, a dial-pad secret-code receiver and a shake detector.
 * Both triggers end in the same start-debug-mode broadcast that DebugReceiver listens for. For
 * example, flags 3 enables both, 1 only the code and 2 only the shake.
 */
package cm.android.app.debug;

import android.content.Context;
import android.content.Intent;

import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;
import cm.android.util.IntentUtil;

public class DebugLauncher {

    private ShakeDetector shakeDetector;
    private Context context;
    private DebugReceiver debugReceiver = new DebugReceiver();
    private SecretCodeReceiver secretCodeReceiver = new SecretCodeReceiver();
    private int flags;
    private String secretCode;

    /**
     * @param flags  1 启用暗码，2 启用摇一摇
     * @param secretCode flags 启用 1 时生效。使用数字键盘拨号触发，
     *                   可在任意界面使用拨号键盘输入拨出
     */
    public DebugLauncher(int flags, String secretCode) {
        this.flags = flags;
        this.secretCode = secretCode;
    }

    /**
     * @param context 组件全局可共享的 Context 对象
     */
    public void start(Context context) {
        // In a release build nothing is registered, so neither trigger can open the debug screen.
        if (MdmUtil.isRelease(context)) {
            return;
        }

        this.context = context;
        debugReceiver.register(context);
        if ((flags & 1) > 0) {
            secretCodeReceiver.registerSecretCode(context, secretCode);
        }
        if ((flags & 2) > 0) {
            shakeDetector = new ShakeDetector(context);
            shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake() {
                    // Unregistering after the first shake makes the shake trigger one-shot until
                    // start is called again.
                    broadcastDebugMode();
                    shakeDetector.unregister();
                }
            });
        }
    }

    private static void broadcastDebugMode() {
        Intent intent = new Intent("cm.mdm.android.intent.ACTION_START_DEBUG_MODE");
        IntentUtil.sendInternalBroadcast(AppContext.getContext(), intent);
    }

}
