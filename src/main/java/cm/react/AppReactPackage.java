/*
 * A ReactPackage that adds no native modules and exactly one view manager, a new RWebViewManager
 * each time React asks.
 */
package cm.react;

import cm.react.view.webview.RWebViewManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's own view managers: the web view whose client handles SSL errors by build type.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Typed by the return type; this list is immutable, as is the singleton list below.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RWebViewManager());
    }
}
