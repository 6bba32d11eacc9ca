/*
 * Stand-in for React Native 0.59's ReactInstanceManager (npm package react-native; its native
 * bridge is served by no registry and the JS bundle is not in the project). It cannot load a
 * bundle: it holds what the host configured it with, so whoever plays the runtime can create the
 * modules and view managers from its packages.
 */
package com.facebook.react;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only holds its configuration; unlike React Native's manager, it never loads a JS bundle or
 * builds a React context.
 */
public class ReactInstanceManager {

    private final List<ReactPackage> packages;
    private final String bundleAssetName;
    private final String jsMainModuleName;

    ReactInstanceManager(List<ReactPackage> packages, String bundleAssetName,
                         String jsMainModuleName) {
        this.packages = Collections.unmodifiableList(new ArrayList<>(packages));
        this.bundleAssetName = bundleAssetName;
        this.jsMainModuleName = jsMainModuleName;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public String getBundleAssetName() {
        return bundleAssetName;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }
}
