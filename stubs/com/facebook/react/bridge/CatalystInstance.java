/*
 * Stand-in for React Native 0.59's CatalystInstance (npm package react-native). Its Android native
 * bridge is served by no registry and the app's JS bundle is not in the project, so nothing can
 * run it here: the bridge to the JS side, which gives native code the JS modules it calls.
 */
package com.facebook.react.bridge;

public interface CatalystInstance {

    <T> T getJSModule(Class<T> jsInterface);
}
