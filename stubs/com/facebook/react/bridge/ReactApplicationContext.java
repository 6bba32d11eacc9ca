/*
 * Stand-in for React Native 0.59's ReactApplicationContext (npm package react-native). Its Android
 * native bridge is served by no registry and the app's JS bundle is not in the project, so nothing
 * can run it here: the application context modules get; JS modules are reached through the bridge
 * it was initialised with.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {

    private volatile CatalystInstance catalystInstance;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (catalystInstance == null) {
            throw new IllegalStateException("No React instance to reach " + jsInterface.getName());
        }
        return catalystInstance.getJSModule(jsInterface);
    }
}
