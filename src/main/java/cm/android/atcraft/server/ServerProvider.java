package cm.android.atcraft.server;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cm.android.atcraft.component.BaseProvider;
import cm.android.atcraft.provider.ProviderClient;
import cm.android.atcraft.startup.StartupConfig;

public final class ServerProvider extends BaseProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        StartupConfig.ProviderAuthority.getAuthority(context);
        // This must come before super.attachInfo, because the platform's attachInfo calls
        // onCreate, which runs ServerManager.create().
        ServerManager.get().attach(context);
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        ServerManager.get().create();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return ServerManager.get().call(method, arg, extras);
    }

    public static class ProviderActions {

        /**
         * Calls this provider's own authority, so the request arrives in call() through
         * ServerManager.
         */
        private static Bundle invoke(Context context, String method) {
            return new ProviderClient.ProviderCallBuilder(context, StartupConfig.ProviderAuthority.getAuthority(context))
                    .withMethod(method).execute();
        }

        private static Bundle invokeWithArgs(Context context, String method, String arg,
                Bundle extras) {
            return new ProviderClient.ProviderCallBuilder(context, StartupConfig.ProviderAuthority.getAuthority(context))
                    .withMethod(method).withArg(arg).withExtras(extras).execute();
        }

        public static void wakeup(Context context) {
            // Posts to the main looper, so wakeup returns at once. The call runs later and its
            // Bundle is discarded.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    invokeWithArgs(context, "@wakeup", null, null);
                }
            });
        }

        public static void create(Context context) {
            invoke(context, "@create");

        }

        public static void destroy(Context context) {
            invoke(context, "@destroy");
        }

        public static Bundle getServiceFetcher(Context context) {
            return invoke(context, "@getServiceFetcher");
        }

    }

}
