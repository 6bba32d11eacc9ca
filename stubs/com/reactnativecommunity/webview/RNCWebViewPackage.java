/*
 * Stand-in for RNCWebViewPackage of the npm package react-native-webview (its Android code ships
 * only with the npm package and needs React Native's bridge, which no registry serves): the
 * package of the RNCWebView view manager. No native module of it is called here.
 */
package com.reactnativecommunity.webview;

import android.webkit.WebView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNCWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty here, unlike react-native-webview, whose package also offers its RNCWebViewModule.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RNCWebViewManager(new WebViewConfig() {
            @Override
            public void configWebView(WebView webView) {
            }
        }));
    }
}
