/*
 * Sample ATBaseServer whose onStartCommand does nothing and returns 0, keeping the default
 * lifecycle hooks.
 */
package cm.android.atmodule.sample;

import android.content.Intent;

import cm.android.atmodule.module.ATBaseServer;

public class ModuleBaseServer extends ATBaseServer {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }
}
