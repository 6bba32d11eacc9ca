/*
 * Content provider base that fetches the service manager from AtEnvironment on create, before the
 * superclass's own onCreate runs.
 */
package cm.android.atframework;

import cm.android.atmodule.core.AtEnvironment;
import cm.android.atmodule.core.ServiceManager;
import cm.android.common.db.MyContentProvider;

public abstract class ModuleContentProvider extends MyContentProvider {
    private ServiceManager module;

    @Override
    public boolean onCreate() {
        module = AtEnvironment.getServiceManager();
        return super.onCreate();
    }
}
