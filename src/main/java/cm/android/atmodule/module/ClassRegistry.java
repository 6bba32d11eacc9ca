/*
 * Abstract base holding a private, initially empty map from strings to classes.
 */
package cm.android.atmodule.module;

import java.util.HashMap;
import java.util.Map;

public abstract class ClassRegistry {
    private final Map<String, Class> classes = new HashMap<>();

}
