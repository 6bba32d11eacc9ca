/*
 * Replaces the community web view package's view managers with a single SslRNCWebViewManager.
 * createViewManagers builds a WebViewConfig that puts an SslWebViewClient on each configured view
 * and passes it to the manager. The manager also sets a new SslWebViewClient in addEventEmitters.
 * It keeps the module name RNCWebView, so JS code that addresses that name gets this manager.
 */
package cm.react.view.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;
import cm.android.common.http.HttpClients;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativecommunity.webview.RNCWebViewManager;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativecommunity.webview.WebViewConfig;

import java.util.ArrayList;
import java.util.List;

public class SslRNCWebViewPackage extends RNCWebViewPackage {
    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        // Each configured view gets its own SslWebViewClient instance.
        WebViewConfig webViewConfig = new WebViewConfig() {
            @Override
            public void configWebView(WebView webView) {
                webView.setWebViewClient(new SslRNCWebViewManager.SslWebViewClient());
            }
        };
        SslRNCWebViewManager manager = new SslRNCWebViewManager(webViewConfig);
        // Only this manager is returned; createNativeModules is inherited unchanged.
        List<ViewManager> viewManagers = new ArrayList<>(1);
        viewManagers.add(manager);
        return viewManagers;
    }

    /**
     * Sharing the base manager's module name lets this class stand in for RNCWebView in JS.
     */
    @ReactModule(name = "RNCWebView")
    public static class SslRNCWebViewManager extends RNCWebViewManager {
        public SslRNCWebViewManager(WebViewConfig webViewConfig) {
            super(webViewConfig);
        }

        @Override
        protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {

            view.setWebViewClient(new SslWebViewClient());


        }


        /**
         * 非release环境下忽略SSL错误，release环境下按默认方式校验
         */
        public static class SslWebViewClient extends RNCWebViewManager.RNCWebViewClient {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {


                /**
                 * 测试环境 无条件信任
                 */
                if (!MdmUtil.isRelease(AppContext.getContext())) {
                    HttpClients.logger.info("onReceivedSslError allow error = {}", error);

                    handler.proceed();
                } else {


                    HttpClients.logger.info("onReceivedSslError strict check error = {}", error);

                    super.onReceivedSslError(webView, handler, error);
                }


            }
        }
    }
}
