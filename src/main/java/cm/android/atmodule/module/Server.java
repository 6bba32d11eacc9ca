/*
 * Base for module servers. attach keeps only the first ServiceManager it receives. Subclasses
 * implement onStartCommand and may override the empty onCreate and onDestroy hooks.
 */
package cm.android.atmodule.module;

import android.content.Intent;

import cm.android.atmodule.core.ServiceManager;

public abstract class Server  {

    private ServiceManager host;
    public final void attach(ServiceManager host){
        if(this.host == null){
            this.host = host;
        }
    }

    public void onCreate(){}

    public abstract int onStartCommand(Intent intent, int flags, int startId);

    public void onDestroy(){}
}
