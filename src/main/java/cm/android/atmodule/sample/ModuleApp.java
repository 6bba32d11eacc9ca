/*
 * Sample module configuration whose ATModule annotation names the sample base server, server and
 * provider; configure only writes an error-level log line.
 */
package cm.android.atmodule.sample;

import android.util.Log;

import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.annotation.ATModule;
import cm.android.atmodule.module.ModuleConfig;

@ATModule(baseServer = ModuleBaseServer.class, server = ModuleServer.class, provider = ModuleProvider.class)
public class ModuleApp extends ModuleConfig {
    @Override
    public void configure(ServiceManager host) {
        Log.e("ggg", "ggg config ModuleApp");
    }
}
