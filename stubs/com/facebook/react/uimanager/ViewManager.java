/*
 * Stand-in for React Native 0.59's ViewManager (npm package react-native; its native bridge is
 * served by no registry and the JS bundle is not in the project). The runtime creates a manager's
 * views through createView: the manager makes the view, then attaches its event emitters.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public final T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        addEventEmitters(reactContext, view);
        return view;
    }
}
