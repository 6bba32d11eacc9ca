/*
 * Null-or-empty checks for strings, maps and arrays; every overload treats null as empty.
 */
package cm.java.util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmptyUtils {
    private static final Logger LOG = LoggerFactory.getLogger("util");

    public static boolean isEmpty(final String arg) {
        return arg == null || arg.length() == 0;
    }

    public static <K, V> boolean isEmpty(final Map<K, V> map) {
        return map == null || map.isEmpty();
    }

    @SafeVarargs
    public static <T> boolean isEmpty(final T... arg) {
        // Called with no arguments, the varargs array is empty, so isEmpty() returns true.
        return arg == null || arg.length == 0;
    }
}
