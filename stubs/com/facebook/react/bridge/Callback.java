/*
 * Stand-in for React Native 0.59's Callback (npm package react-native). Its Android native bridge
 * is served by no registry and the app's JS bundle is not in the project, so nothing can run it
 * here: JS hands a callback to a native method, which answers through invoke.
 */
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
