/*
 * Builds and caches the OkHttpClient that Retrofit uses. The client is derived from the shared
 * HttpClients client and adds the header interceptor ahead of the logging interceptor. It sets
 * 20-second connect and read timeouts and installs a hostname verifier that delegates to OkHttp's
 * standard check.
 */
package cm.android.app.core.net2;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cm.android.app.core.AppContext;
import cm.android.app.mdm.MdmUtil;
import cm.android.common.http.HttpClients;

public class HttpClientFactory {
  private static final Logger logger = LoggerFactory.getLogger("net");
  @Nullable
  private static OkHttpClient client;

  /**
   * The client is created from the application Context on the first call, and later calls return
   * the cached instance.
   */
  public static OkHttpClient getClient() {
    if (client == null) {
      client = createClient(AppContext.getContext());
    }
    return client;
  }

  private static void configureHostname(OkHttpClient.Builder builder) {
    builder.hostnameVerifier(new SslHostnameVerifier());
  }

  public static OkHttpClient createClient(Context context) {
    // Logging detail follows the build type, so debug is true whenever MdmUtil does not report a
    // release build.
    final boolean debug = !MdmUtil.isRelease(context);
    HttpLoggingInterceptor interceptor = HttpClients.loggingInterceptor(debug);
    OkHttpClient.Builder builder = HttpClients.getClient().newBuilder();
    configureHostname(builder);
    // Interceptors run in the order they are added, so the logging interceptor sees the version
    // and User-Agent headers that HeaderInterceptor adds.
    return builder.addInterceptor(new HeaderInterceptor())
      .addInterceptor(interceptor)
      .connectTimeout(20, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .build();
  }

  /**
   * Installed by configureHostname, it applies OkHttp's default hostname check to every TLS
   * connection.
   */
  public static class SslHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
      // Debuggable builds verify the host too.
      return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
  }
}
