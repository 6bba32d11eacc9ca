package cm.android.atcraft.server;

import android.os.IBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BinderRegistry {

    /**
     * Binder pool threads call in at once, so every access locks the map. Registering an existing
     * name replaces the earlier binder.
     */
    private static final Map<String, IBinder> binders =
            Collections.synchronizedMap(new HashMap<String, IBinder>(5));

    public static void register(String name, IBinder binder) {
        binders.put(name, binder);
    }

    public static IBinder unregister(String name) {
        return binders.remove(name);
    }

    public static void clear() {
        binders.clear();
    }

    public static IBinder lookup(String name) {
        return binders.get(name);
    }

}
