/*
 * Stand-in for RNCWebViewManager of the npm package react-native-webview (its Android code ships
 * only with the npm package and needs React Native's bridge, which no registry serves): the
 * "RNCWebView" view manager, a plain WebView configured by the WebViewConfig and served by
 * RNCWebViewClient.
 */
package com.reactnativecommunity.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class RNCWebViewManager extends ViewManager<WebView> {

    private final WebViewConfig webViewConfig;

    public RNCWebViewManager(WebViewConfig webViewConfig) {
        this.webViewConfig = webViewConfig;
    }

    @Override
    public String getName() {
        return "RNCWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = new WebView(reactContext);
        webViewConfig.configWebView(webView);
        return webView;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        view.setWebViewClient(new RNCWebViewClient());
    }

    /**
     * Empty here, so no load or navigation events are sent, unlike react-native-webview's client.
     */
    public static class RNCWebViewClient extends WebViewClient {
    }
}
