/*
 * Stores the push device token in a private preferences file named "push"; registration writes it
 * and any caller can read it back.
 */
package cm.android.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device token the push service issued; "" until the device is registered.
 */
public final class PushRegistrationHelper {

    private static final String KEY_DEVICE_TOKEN = "device_token";

    private PushRegistrationHelper() {
    }

    public static String getDeviceToken(Context context) {
        return getPreferences(context).getString(KEY_DEVICE_TOKEN, "");
    }

    static void saveDeviceToken(Context context, String deviceToken) {
        // apply writes to disk in the background without blocking the callback thread, and a read
        // right after it already sees the new value.
        getPreferences(context).edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }
}
