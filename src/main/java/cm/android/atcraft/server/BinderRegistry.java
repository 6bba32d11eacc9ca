package cm.android.atcraft.server;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

class BinderRegistry {

    /**
     * This is a plain HashMap without locking. Registering an existing name replaces the earlier
     * binder.
     */
    private static final Map<String, IBinder> binders = new HashMap<String, IBinder>(5);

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
