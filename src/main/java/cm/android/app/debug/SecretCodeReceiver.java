/*
 * Listens for the system secret-code broadcast and, when the dialed code equals the stored one,
 * sends the start-debug-mode broadcast. registerSecretCode stores the code and registers this
 * receiver with the filter below; until it runs, the stored code stays "0".
 */
package cm.android.app.debug;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import cm.android.sdk.content.BaseBroadcastReceiver;
import cm.android.util.IntentUtil;

/**
 * 使用数字键盘拨号触发暗码，可在任意界面使用拨号键盘输入拨出。
 */
public class SecretCodeReceiver extends BaseBroadcastReceiver {

    private String secretCode = "0";

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.provider.Telephony.SECRET_CODE".equals(intent.getAction())) {
            Uri uri = intent.getData();
            String code = uri.getSchemeSpecificPart();
            // 去掉开头的 "//"
            code = code.substring(2);

            if (secretCode.equals(code)) {
                Intent debugIntent = new Intent("cm.mdm.android.intent.ACTION_START_DEBUG_MODE");
                IntentUtil.sendInternalBroadcast(context, debugIntent);
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SECRET_CODE");
        intentFilter.addDataScheme("android_secret_code");
        return intentFilter;
    }


    public void registerSecretCode(Context context, String secretCode) {
        this.secretCode = secretCode;
        context.registerReceiver(this, getIntentFilter());
    }

}
