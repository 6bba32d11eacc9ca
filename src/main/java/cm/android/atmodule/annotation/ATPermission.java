/*
 * Runtime-visible, inherited class annotation holding one long value, 1 by default; ModuleServer
 * declares it with 4.
 */
package cm.android.atmodule.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ATPermission {
    long value() default 1;
}
