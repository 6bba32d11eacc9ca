/*
 * Stand-in for the push service behind cm.android.push.PushInitializer. The tree names no push
 * SDK and no registry serves one, and its servers can't be had here: this plain stand-in issues
 * this install's device token on registration (kept in its own preferences, so the install keeps
 * one token) and delivers no messages.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushService {

    public interface RegisterCallback {

        void onSuccess(String deviceToken);
    }

    private static PushService instance;

    private final SharedPreferences store;

    private PushService(Context context) {
        store = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    /**
     * Starts the service for this app; nothing is sent before register.
     */
    public static synchronized void init(Context context) {
        instance = new PushService(context.getApplicationContext());
    }

    public static synchronized PushService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PushService.init was not called");
        }
        return instance;
    }

    public synchronized void register(RegisterCallback callback) {
        String token = store.getString("device_token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }
}
