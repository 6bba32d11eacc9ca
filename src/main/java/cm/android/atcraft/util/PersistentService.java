/*
 * Subclasses implement onRun instead of onStartCommand. Each start request is forwarded to it, and
 * the service asks to be restarted if killed.
 */
package cm.android.atcraft.util;

import android.app.Service;
import android.content.Intent;

/**
 * A sticky service: the system restarts it after its process is killed. Each start is handed to
 * onRun.
 */
public abstract class PersistentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onRun(intent, flags, startId);
        // On a restart after a kill, the system may pass a null intent through to onRun.
        return START_STICKY;
    }

    protected abstract void onRun(Intent intent, int flags, int startId);
}
