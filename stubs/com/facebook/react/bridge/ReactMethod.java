/*
 * Stand-in for React Native 0.59's ReactMethod (npm package react-native). Its Android native
 * bridge is served by no registry and the app's JS bundle is not in the project, so nothing can
 * run it here: marks the module methods JS may call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
