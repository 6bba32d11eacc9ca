/*
 * Stand-in for React Native 0.59's ReactApplication (npm package react-native). React Native's
 * Android side ships only with its npm package as a native bridge, and the app's JS bundle is not
 * in the project, so no served package can run it: this plain interface lets the project's code
 * run.
 */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
