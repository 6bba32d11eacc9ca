/*
 * Stand-in for React Native 0.59's built-in ReactWebViewManager (npm package react-native; its
 * native bridge is served by no registry): the "RCTWebView" view manager, a plain WebView whose
 * client is ReactWebViewClient.
 */
package com.facebook.react.views.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class ReactWebViewManager extends ViewManager<WebView> {

    @Override
    public String getName() {
        return "RCTWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        // A bare WebView, unlike React Native's manager, which builds and configures its own
        // ReactWebView.
        return new WebView(reactContext);
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        view.setWebViewClient(new ReactWebViewClient());
    }

    public static class ReactWebViewClient extends WebViewClient {
    }
}
