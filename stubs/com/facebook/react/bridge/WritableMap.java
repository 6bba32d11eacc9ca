/*
 * Stand-in for React Native 0.59's WritableMap (npm package react-native). Its Android native
 * bridge is served by no registry and the app's JS bundle is not in the project, so nothing can
 * run it here: a plain map of the values a module sends to JS.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
