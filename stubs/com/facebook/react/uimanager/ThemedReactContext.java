/*
 * Stand-in for React Native 0.59's ThemedReactContext (npm package react-native; its native bridge
 * is served by no registry): the context views are created in.
 */
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;

public class ThemedReactContext extends ContextWrapper {

    public ThemedReactContext(Context base) {
        super(base);
    }
}
