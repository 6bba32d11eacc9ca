/*
 * Stand-in for SvgPackage of the npm package react-native-svg. Its Android code ships only with
 * the npm package and draws for React Native's bridge, which no registry serves and which cannot
 * run here: the package is listed by the host and offers no module or view manager.
 */
package com.horcrux.svg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SvgPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * Empty here, unlike react-native-svg, whose package registers its SVG view managers.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
