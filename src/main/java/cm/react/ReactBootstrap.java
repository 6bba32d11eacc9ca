/*
 * Works only for an Application that implements ReactApplication; any other throws
 * ClassCastException at the cast. The returned manager is discarded, so the call is made only for
 * its effect.
 */
package cm.react;

import android.app.Application;

import com.facebook.react.ReactApplication;

/**
 * Starts the React side once SoLoader is ready: creates the application's React instance manager
 * from its ReactNativeHost ahead of the first screen.
 */
public final class ReactBootstrap {

    private ReactBootstrap() {
    }

    public static void init(Application application) {
        ((ReactApplication) application).getReactNativeHost().getReactInstanceManager();
    }
}
