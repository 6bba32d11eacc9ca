/*
 * Checks that the app's ReactNativeHost exposes the expected bundle, main module, native modules
 * and view managers, and that developer support follows the debuggable flag. It also checks that
 * the WebViews of both view managers let SSL errors through only in a debug build. JsSide supplies
 * the context and toggles the build type.
 */
package cm.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.android.app.MdmApplication;
import cm.react.view.webview.SslRNCWebViewPackage;
import cm.react.view.webview.RWebViewManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh JsSide and
     * context.
     */
    private final JsSide js = new JsSide();

    @Test
    public void hostOffersTheAppsPackages() {
        // The Robolectric application is the manifest's MdmApplication, so this cast holds.
        ReactNativeHost host = ((MdmApplication) js.app).getReactNativeHost();
        // ReactBootstrap.init created the React instance at start.
        assertTrue(host.hasInstance());
        ReactInstanceManager manager = host.getReactInstanceManager();
        assertEquals("index.bundle", manager.getBundleAssetName());
        assertEquals("index", manager.getJSMainModuleName());

        List<String> modules = new ArrayList<>();
        for (ReactPackage reactPackage : manager.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(js.context)) {
                modules.add(module.getName());
            }
        }
        // Exactly these two modules, in this order; any module added to a package changes this
        // list.
        assertEquals(Arrays.asList("NativeUtil", "UMengPush"), modules);

        List<ViewManager> managers = js.viewManagers();
        assertEquals(2, managers.size());
        assertTrue(managers.get(0) instanceof RWebViewManager);
        // The second manager is registered under "RNCWebView", the name the first manager's type
        // does not claim here.
        assertTrue(managers.get(1) instanceof SslRNCWebViewPackage.SslRNCWebViewManager);
        assertEquals("RNCWebView", managers.get(1).getName());

        // The same host answers differently after each flip, so getUseDeveloperSupport reads the
        // flag on every call.
        js.setDebugBuild(true);
        assertTrue(host.getUseDeveloperSupport());
        js.setDebugBuild(false);
        assertFalse(host.getUseDeveloperSupport());
    }

    @Test
    public void webViewsPassSslErrorsOnlyInDebugBuilds() {
        for (ViewManager manager : js.viewManagers()) {
            // The view is cast to WebView, and the shadow returns the client that the manager
            // installed on it.
            WebView view = (WebView) manager.createView(new ThemedReactContext(js.app));
            WebViewClient client = shadowOf(view).getWebViewClient();
            // A null certificate and a fixed URL are enough, since only the error's handling is
            // checked.
            SslError error =
                    new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://server.example/");

            js.setDebugBuild(true);
            // A fresh handler before each call, so wasProceedCalled reflects only this call.
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            client.onReceivedSslError(view, handler, error);
            assertTrue(manager.getName(), shadowOf(handler).wasProceedCalled());

            js.setDebugBuild(false);
            handler = Shadow.newInstanceOf(SslErrorHandler.class);
            client.onReceivedSslError(view, handler, error);
            assertFalse(manager.getName(), shadowOf(handler).wasProceedCalled());
            // In a release build the handler is cancelled, not just left unanswered.
            assertTrue(manager.getName(), shadowOf(handler).wasCancelCalled());
        }
    }
}
