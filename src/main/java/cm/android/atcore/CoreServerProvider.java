/*
 * A content provider that hosts the core server. attachInfo caches the authority
 * "<package>.atcore.server" and readies CoreServer with AtCore's looper before the base class
 * attaches. onCreate starts the daemon. call hands every request to CoreServer. ServerBootstrap
 * reaches the provider through that same authority to send "@create" from any process.
 */
package cm.android.atcore;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cm.android.atcraft.component.BaseProvider;
import cm.android.atcraft.provider.ProviderClient;
import cm.android.atcraft.server.daemon.Daemon;

public class CoreServerProvider extends BaseProvider {
    private static String serverAuthority;

    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        getServerAuthority(context);
        // Needs AtCore.init to have run already, or the listener name is unset.
        CoreServer.getInstance().onSystemReady(context, AtCore.getLooper());
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        Daemon.start(getContext());
       return super.onCreate();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return CoreServer.getInstance().call(method, arg, extras);
    }

   private static String getServerAuthority(Context context) {
       // Built once from the package name and then reused across calls.
       if(TextUtils.isEmpty(serverAuthority)){
           serverAuthority = String.format("%s.atcore.server", context.getPackageName());
       }
       return serverAuthority;
   }

    public static class ServerBootstrap {
        private static Bundle invokeServer(Context context, String method) {
            String serverAuthority = getServerAuthority(context);
            return new ProviderClient.ProviderCallBuilder(context, serverAuthority)
                    .withMethod(method)
                    .execute();
        }

        /**
         * The returned Bundle is ignored; only the command's side effect matters.
         */
        static void create(Context context) {
            invokeServer(context, "@create");
        }
    }
}
