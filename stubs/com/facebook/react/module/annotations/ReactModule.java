/*
 * Stand-in for React Native 0.59's ReactModule annotation (npm package react-native; its native
 * bridge is served by no registry): names the module or view manager a class stands for.
 */
package com.facebook.react.module.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReactModule {

    String name();
}
