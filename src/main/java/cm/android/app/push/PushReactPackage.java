/*
 * Registers one native module with React Native and no view managers.
 */
package cm.android.app.push;

import cm.android.app.push.umeng.UMengPushModule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Exposes UMengPushModule ("UMengPush") to JS.
 */
public class PushReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new UMengPushModule is built for each React context passed in. The returned list
        // cannot be modified.
        return Collections.<NativeModule>singletonList(new UMengPushModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Supplies no native UI components, but ReactPackage still needs a list, so an empty one
        // is returned.
        return Collections.emptyList();
    }
}
