/*
 * Abstract Application base that sets up startup in two stages: attachBaseContext installs
 * MultiDex, initialises the framework with MainLifecycle's class name and sets the upgrade server,
 * and onCreate sends the hybrid web configuration before core and logging init. Under memory
 * pressure it clears CacheHolder.
 */
package cm.android.app;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.multidex.MultiDex;

import cm.android.app.upgrade.UpgradeImpl;
import cm.android.atframework.FrameworkInitializer;
import cm.android.atframework.cache.CacheHolder;
import cm.android.atframework.internal.AtLogger;
import cm.android.upgrade.UpgradeLauncher;

import com.lansabex.message.HybridConfig;
import com.lansabex.message.WebMessageBridge;
import com.lansabex.message.delegate.ChromeClient;
import com.lansabex.message.delegate.MessageHandler;

public abstract class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done first, before anything else here loads classes.
        MultiDex.install(this);
        // Passes MainLifecycle by class name rather than as an instance.
        FrameworkInitializer.initFramework(
                this, Looper.getMainLooper(),
                MainLifecycle.class.getName());
        UpgradeLauncher.setServerUrl(UpgradeImpl.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLibraryConfig();

        FrameworkInitializer.initCoreAndLogging(this);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Trim levels are ordered, so COMPLETE (80) also passes this test; level 80 clears the
        // cache and logs an error, level 60 only clears, and lower levels such as 40 do nothing.
        if (level >= TRIM_MEMORY_MODERATE) {  // 60
            CacheHolder.clear();
            if (level >= TRIM_MEMORY_COMPLETE) {
                AtLogger.getLogger().error("onTrimMemory:level = {}", level);
            }
        }
    }

    private void initLibraryConfig() {

        // The delegate classes are given as Class objects, not instances.
        HybridConfig hybridConfig = new HybridConfig.ConfigBuilder()
                .setChromeClientClass(ChromeClient.class)
                .setMessageHandlerClass(MessageHandler.class)
                .build();

        WebMessageBridge.getDefault().send(hybridConfig);
    }
}
