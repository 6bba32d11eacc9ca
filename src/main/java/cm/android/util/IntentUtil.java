/*
 * Two Context helpers: one limits a broadcast to this package, the other starts an activity and
 * reports a missing handler as false.
 */
package cm.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * Sends the broadcast to this app's own receivers only.
     */
    public static void sendInternalBroadcast(Context context, Intent intent) {
        // The caller's intent is changed in place and keeps this package afterwards.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Starts the activity; false when nothing can handle the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
