/*
 * A runtime annotation read by TableBuilder. The field holds a column name, and value() holds its
 * SQL type, such as "TEXT".
 */
package cm.android.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a contract field whose value is a column name; value() is the column's SQL type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
