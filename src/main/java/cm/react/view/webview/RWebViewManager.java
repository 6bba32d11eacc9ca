/*
 * Replaces the React WebView client with one that handles TLS certificate errors according to
 * build type. In non-release builds the page load proceeds despite the error, while release builds
 * defer to the parent client's handling.
 */
package cm.react.view.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.webview.ReactWebViewManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RWebViewManager extends ReactWebViewManager {

    private static final Logger logger = LoggerFactory.getLogger("RWebViewManager");

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {

        // Only the client is set here and the parent's addEventEmitters is not called, so page
        // events are handled by SslWebViewClient as a ReactWebViewClient subclass.
        view.setWebViewClient(new SslWebViewClient());


    }


    /**
     * 非release环境下忽略SSL错误，release环境下按默认方式校验
     */
    public static class SslWebViewClient extends ReactWebViewClient {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {


            /**
             * 测试环境 无条件信任
             */
            if (!MdmUtil.isRelease(AppContext.getContext())) {
                logger.info("onReceivedSslError allow error = {}", error);

                handler.proceed();
            } else {


                logger.info("onReceivedSslError strict check error = {}", error);

                // Delegating to the parent keeps its default handling in release builds.
                super.onReceivedSslError(webView, handler, error);
            }


        }
    }
}
