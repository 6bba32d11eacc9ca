/*
 * Runtime-visible, inherited class annotation holding action strings and an int prioriry; the
 * defaults are one placeholder-bearing action and prioriry 0.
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
public @interface ATIntentFilter {
    String[] action() default "${applicationId}.atmodule.intent.action.duang"; //接收广播
    int prioriry() default 0;
}
