/*
 * Stand-in for SplashScreenReactPackage of the npm package react-native-splash-screen. Its Android
 * code ships only with the npm package and serves React Native's bridge, which no registry serves
 * and which cannot run here: the package is listed by the host and offers no module or view
 * manager.
 */
package org.devio.rn.splashscreen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SplashScreenReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty here, unlike react-native-splash-screen, whose package offers its SplashScreen
        // module to JS.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
