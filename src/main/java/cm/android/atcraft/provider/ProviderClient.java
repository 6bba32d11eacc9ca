/*
 * Sends a named method call with a string argument and a Bundle to a content provider found by its
 * authority, and returns the provider's reply Bundle or null. Below API 17 it goes straight
 * through ContentResolver.call. Otherwise it first tries an unstable client and, if the provider
 * process has died, retries once with a stable client. Each acquired client is released after its
 * call, and the nested builder collects the call parts before running it.
 */
package cm.android.atcraft.provider;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import cm.android.atcraft.startup.StartupLog;

public final class ProviderClient {

    /**
     * Uses close() on API 24 and up and release() below it, and swallows any exception so the
     * finally blocks that call this cannot throw.
     */
    public static void releaseClient(ContentProviderClient client) {
        if (client == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                client.close();
            } else {
                client.release();
            }
        } catch (Exception ignored) {
        }
    }

    public static Bundle call(String authority, Context context, String method, String arg, Bundle extras) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Uri uri = Uri.parse("content://" + authority);
            ContentResolver resolver = context.getContentResolver();
            return resolver.call(uri, method, arg, extras);
        }
        try {
            // Here the SDK is at least 17, so this branch is always taken, and callStable runs
            // only after callUnstable throws DeadObjectException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return callUnstable(authority, context, method, arg, extras);
            }
        } catch (DeadObjectException e) {
            // A dead provider process is logged, and then the same call is retried with a stable
            // client.
            StartupLog.getLogger().error(e.getMessage(), e);
        }
        return callStable(authority, context, method, arg, extras);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Bundle callUnstable(String authority, Context context, String method, String arg, Bundle extras) throws DeadObjectException {
        ContentResolver resolver = context.getContentResolver();
        // An unstable client lets this process outlive a crash of the provider's process, and it
        // is null when no provider has this authority.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(authority);
        if (client == null) {
            return null;
        } else {
            try {
                return client.call(method, arg, extras);
            } catch (DeadObjectException e) {
                throw e;
            } catch (RemoteException e) {
                return null;
            } finally {
                // Runs on success, on the null return and on the rethrow, so the client is never
                // left held.
                releaseClient(client);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Bundle callStable(String authority, Context context, String method, String arg, Bundle extras) {
        ContentResolver resolver = context.getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(authority);
        if (client == null) {
            return null;
        } else {
            try {
                return client.call(method, arg, extras);
            } catch (RemoteException e) {
                return null;
            } finally {
                releaseClient(client);
            }
        }
    }

    public static final class ProviderCallBuilder {
        private Context context;
        private String authority;

        /**
         * Starts as an empty Bundle, so execute never passes null extras, and repeated withExtras
         * calls merge, with later keys overwriting earlier ones.
         */
        private Bundle extras = new Bundle();
        private String methodName;
        private String arg;

        public ProviderCallBuilder(Context context, String authority) {
            this.context = context;
            this.authority = authority;
        }

        public ProviderCallBuilder withMethod(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public ProviderCallBuilder withArg(String arg) {
            this.arg = arg;
            return this;
        }

        public ProviderCallBuilder withExtras(Bundle extras) {
            if (extras != null) {
                this.extras.putAll(extras);
            }
            return this;
        }

        public Bundle execute() {
            return call(authority, context, methodName, arg, extras);
        }
    }
}
