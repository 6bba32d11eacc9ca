/*
 * Stand-in for React Native 0.59's DeviceEventManagerModule (npm package react-native; its native
 * bridge is served by no registry and the JS bundle is not in the project). Only its JS-side
 * interface RCTDeviceEventEmitter is used: native code emits named events to JS through it.
 */
package com.facebook.react.modules.core;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, @Nullable Object data);
    }
}
