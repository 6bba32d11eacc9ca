/*
 * Runtime-visible, inherited class annotation naming an alias, a base server class, a server class
 * and provider classes; unset classes default to Void.class, which isNotVoidClass rejects.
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
public @interface ATModule {
    String alias() default "";
    Class baseServer() default Void.class;
    Class server() default Void.class;
    Class[] provider() default {};
}
