/*
 * Stand-in for the platform's hidden com.android.internal.util.Predicate, which ACRA 4.9.1
 * (IOUtils, used by ACRA.init to read the process name) links against. Android dropped the
 * interface from its framework in later releases (android-all 35 has none), and no served package
 * holds it; without it ACRA.init fails with NoClassDefFoundError.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
