/*
 * Saves one integer state in a private preferences file, so it survives the process ending. load
 * returns 1 when nothing has been written.
 */
package cm.android.atcraft.startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists BinderServerManager's state (1 = stopped, 2 = started); 1 until one is written.
 */
public final class StateStore {
    private static final String PREFS_NAME = "atcraft_state";
    private static final String KEY_STATE = "binder_server.state";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void write(Context context, int state) {
        // apply writes to disk asynchronously, but a load in the same process sees the new value
        // at once.
        prefs(context).edit().putInt(KEY_STATE, state).apply();
    }

    public static int load(Context context) {
        return prefs(context).getInt(KEY_STATE, 1);
    }
}
