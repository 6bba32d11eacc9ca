/*
 * Runtime-visible, inherited class annotation holding one long value, which defaults to 90 when
 * not given.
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
public @interface ATPriority {
    long value() default 90L;
}
