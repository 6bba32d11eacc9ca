/*
 * Sample Server annotated with permission value 4 and two action strings. Its onCreate and
 * onDestroy only call Server's empty hooks, and onStartCommand returns 0.
 */
package cm.android.atmodule.sample;

import android.content.Intent;

import cm.android.atmodule.annotation.ATIntentFilter;
import cm.android.atmodule.annotation.ATPermission;
import cm.android.atmodule.module.Server;

@ATPermission(4L)
@ATIntentFilter(action = {"action.1", "action.2"})
public class ModuleServer extends Server {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
