/*
 * Stand-in for React Native 0.59's Promise (npm package react-native). Its Android native bridge
 * is served by no registry and the app's JS bundle is not in the project, so nothing can run it
 * here: a native method answers JS's promise through resolve.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
