/*
 * Stand-in for React Native 0.59's ReactNativeHost (npm package react-native; its native bridge is
 * served by no registry and the JS bundle is not in the project). It keeps what an application
 * declares - packages, bundle asset, main module, developer support - and hands the first three to
 * the ReactInstanceManager it creates once.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

import javax.annotation.Nullable;

public abstract class ReactNativeHost {

    private ReactInstanceManager reactInstanceManager;

    /**
     * Ignores the application, unlike React Native's host, which keeps it.
     */
    protected ReactNativeHost(Application application) {
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(getPackages(), getBundleAssetName(),
                    getJSMainModuleName());
        }
        return reactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return reactInstanceManager != null;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /**
     * Null here, unlike React Native's host, which defaults to "index.android.bundle".
     */
    @Nullable
    protected String getBundleAssetName() {
        return null;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }
}
