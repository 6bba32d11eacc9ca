/*
 * Application that runs React Native on top of BaseApplication's startup, supplying a
 * ReactNativeHost with the app's package list and its bundled JavaScript entry. onCreate hands one
 * task to AtCore.Scheduler.runNow for native library loading, React bootstrap and push setup. It
 * hands a second task to post that resets upgrade state, runs the emulator check, starts the debug
 * launcher and creates the server. Device registration for push then runs on its own thread, only
 * when MdmUtil reports it enabled and the process is the main one.
 */
package cm.android.app;

import android.content.Context;

import cm.android.antireverse.AntiReverse;
import cm.android.app.core.AppContext;
import cm.android.app.debug.DebugLauncher;
import cm.android.app.mdm.MdmUtil;
import cm.android.app.push.PushReactPackage;
import cm.android.app.upgrade.UpgradeHelper;
import cm.android.atcore.AtCore;
import cm.android.atmodule.core.AtEnvironment;
import cm.android.push.PushInitializer;
import cm.react.AppReactPackage;
import cm.react.ReactBootstrap;
import cm.react.module.ReactModulePackage;
import cm.react.view.webview.SslRNCWebViewPackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdmApplication extends BaseApplication implements ReactApplication {

    private static Logger logger = LoggerFactory.getLogger("MdmApplication");

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is on exactly when MdmUtil does not report a release build.
            return !MdmUtil.isRelease(AppContext.getContext());
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Fixed package list; any new native module or view package has to be added here to
            // reach JavaScript.
            return Arrays.<ReactPackage>asList(
                    new AppReactPackage(),
                    new ReactModulePackage(),
                    new SvgPackage(),
                    new org.devio.rn.splashscreen.SplashScreenReactPackage(),
                    new PushReactPackage(),
                    new SslRNCWebViewPackage()
            );
        }

        @Nullable
        @Override
        protected String getBundleAssetName() {
            // The asset bundle React Native loads when developer support is off.
            return "index.bundle";
        }

        @Override
        protected String getJSMainModuleName() {
            // Entry module name used when the bundle comes from the development server.
            return "index";
        }
    };
    /**
     * Built with the application object and started in the task posted from onCreate.
     */
    private DebugLauncher debugLauncher = new DebugLauncher(1, "002");

    @Override
    protected void attachBaseContext(Context context) {
        // Adds nothing to BaseApplication's setup.
        super.attachBaseContext(context);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        AtCore.Scheduler.runNow(new Runnable() {
            @Override
            public void run() {
                // SoLoader comes before ReactBootstrap because React Native loads its native
                // libraries through SoLoader.
                SoLoader.init(AtEnvironment.getApplication(), false);
                ReactBootstrap.init(AtEnvironment.getApplication());
                // The library-level push init runs before initPush, which does the device
                // registration.
                PushInitializer.initPush(MdmApplication.this);
                initPush();
            }
        });

        AtCore.Scheduler.post(new Runnable() {
            @Override
            public void run() {
                UpgradeHelper.resetUpgrade();
                AntiReverse.getInstance().init(AtEnvironment.getApplication());
                // A suspicious result is only logged at debug; startup goes on either way.
                if (AntiReverse.getInstance().isSuspicious(AtEnvironment.getApplication())) {
                    logger.debug("当前app运行在模拟器上！！！");
                }

                debugLauncher.start(AppContext.getContext());
                logger.debug("mdmApplication........................");

                // Last step of the posted task, after the debug launcher has started.
                AtCore.Scheduler.createServer(AtEnvironment.getApplication());
            }
        });
    }

    // Registers the device for push on a background thread, only in the main process
    private void initPush() {
        // Secondary processes of the app and disabled setups skip registration.
        if (MdmUtil.isEnabled() && PushInitializer.isMainProcess(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the application context is handed to the new thread.
                    PushInitializer.registerDevice(getApplicationContext());
                }
            }).start();
        }
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }


}
