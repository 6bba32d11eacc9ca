package cm.android.atcraft.server;

import android.os.IBinder;

import cm.android.atcraft.servicefetcher.ServiceFetcher;
import cm.android.atcraft.util.LazyValue;

/**
 * Process-wide singleton that exposes BinderRegistry through the ServiceFetcher stub. Null names
 * and null binders are ignored rather than stored.
 */
public class ServerBinder extends ServiceFetcher.ServiceFetcherStub {

    /**
     * Built on the first getInstance call.
     */
    private static final LazyValue<ServerBinder> instance = new LazyValue<ServerBinder>() {
        @Override
        protected ServerBinder create() {
            return newInstance();
        }

        protected ServerBinder newInstance() {
            return new ServerBinder();
        }
    };

    private ServerBinder() {
    }

    public static ServerBinder getInstance() {
        return instance.get();
    }

    @Override
    public IBinder getService(String name) {
        return name != null ? BinderRegistry.lookup(name) : null;
    }

    @Override
    public void addService(String name, IBinder service) {
        if (name != null && service != null) {
            BinderRegistry.register(name, service);
        }
    }

    @Override
    public void removeService(String name) {
        if (name != null) {
            BinderRegistry.unregister(name);
        }
    }

    @Override
    public void clearServices() {
        BinderRegistry.clear();
    }

}
