/*
 * Stand-in for WebViewConfig of the npm package react-native-webview (its Android code ships only
 * with the npm package and needs React Native's bridge, which no registry serves): lets an app
 * configure each WebView the manager creates.
 */
package com.reactnativecommunity.webview;

import android.webkit.WebView;

public interface WebViewConfig {

    void configWebView(WebView webView);
}
