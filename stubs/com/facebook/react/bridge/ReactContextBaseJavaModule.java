/*
 * Stand-in for React Native 0.59's ReactContextBaseJavaModule (npm package react-native). Its
 * Android native bridge is served by no registry and the app's JS bundle is not in the project, so
 * nothing can run it here: the base of native modules that need their context.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }
}
