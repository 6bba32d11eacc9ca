/*
 * Stand-in for React Native 0.59's NativeModule (npm package react-native). Its Android native
 * bridge is served by no registry and the app's JS bundle is not in the project, so nothing can
 * run it here: a module the runtime exposes to JS under its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
