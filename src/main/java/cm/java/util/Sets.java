package cm.java.util;

import java.util.HashSet;

/**
 * Creates an empty, mutable HashSet whose element type the call site infers.
 */
public class Sets {
    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }
}
