/*
 * Builds a ReactApplicationContext over the Robolectric application and initializes it with a
 * CatalystInstance whose getJSModule hands back an event emitter; every emit lands in the events
 * queue. Native modules and view managers come from the packages of the app's own ReactNativeHost,
 * so tests exercise what the app registers. setDebugBuild flips the debuggable flag on the shared
 * ApplicationInfo that code under test reads.
 */
package cm.react;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;

/** Plays React Native's runtime and the JS side: builds the host's modules, keeps JS events. */
public final class JsSide {

    /**
     * packages() casts this to ReactApplication, so the app class from the manifest must implement
     * it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final ReactApplicationContext context = new ReactApplicationContext(app);
    /** Events emitted to JS, as "name data". */
    public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    public JsSide() {
        context.initializeWithInstance(new CatalystInstance() {
            @Override
            public <T> T getJSModule(Class<T> jsInterface) {
                // Whatever interface is asked for, an RCTDeviceEventEmitter is returned, so cast
                // throws ClassCastException for any other JS module interface.
                return jsInterface.cast(new RCTDeviceEventEmitter() {
                    @Override
                    public void emit(String eventName, Object data) {
                        // Plain concatenation, so a null payload is recorded as "name null".
                        events.add(eventName + " " + data);
                    }
                });
            }
        });
    }

    public List<ReactPackage> packages() {
        ReactApplication application = (ReactApplication) app;
        return application.getReactNativeHost().getReactInstanceManager().getPackages();
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // The packages are asked to create their modules anew on every call. The first module
        // whose name matches wins, in package order.
        for (ReactPackage reactPackage : packages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals(name)) {
                    return (T) module;
                }
            }
        }
        // An AssertionError, so a missing module fails the test rather than returning null.
        throw new AssertionError("no module " + name);
    }

    public List<ViewManager> viewManagers() {
        List<ViewManager> managers = new ArrayList<>();
        for (ReactPackage reactPackage : packages()) {
            managers.addAll(reactPackage.createViewManagers(context));
        }
        return managers;
    }

    /** Makes this a debug (debuggable) or a release build. */
    public void setDebugBuild(boolean debug) {
        if (debug) {
            // Changes the flags of the application's own ApplicationInfo in place, so every later
            // reader of that object sees the change.
            app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        } else {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    /** A JS callback that keeps what it was answered. */
    public static final class Answer implements Callback {
        public final List<Object> values = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            // A single argument is stored bare and anything else as the whole array, so a list of
            // single answers compares directly with Arrays.asList. A call with no arguments stores
            // an empty array.
            values.add(args.length == 1 ? args[0] : args);
        }
    }
}
