/*
 * Stand-in for React Native 0.59's Arguments (npm package react-native). Its Android native bridge
 * is served by no registry and the app's JS bundle is not in the project, so nothing can run it
 * here: creates the maps handed to JS.
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
