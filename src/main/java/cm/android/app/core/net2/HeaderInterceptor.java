/*
 * OkHttp interceptor that stamps every outgoing request with the app's version code and a
 * User-Agent built from the package name and version name.
 */
package cm.android.app.core.net2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cm.android.app.core.AppContext;
import cm.android.util.PackageUtil;

/**
 * 添加版本号
 */
public class HeaderInterceptor implements Interceptor {
  private static final Logger logger = LoggerFactory.getLogger("net");

  private String versionCode;
  private String userAgent;
  /**
   * Both values are read once, when the interceptor is constructed, so the application Context
   * must already be available at that point.
   */
  public HeaderInterceptor() {
    versionCode = String.valueOf(PackageUtil.getVersionCode(AppContext.getContext()));
    userAgent = AppContext.getContext().getPackageName() + "_" + PackageUtil.getVersionName(AppContext.getContext());
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // The same version code is sent under two header names, version_code and versionCode.
    Request.Builder builder = chain.request().newBuilder().addHeader("version_code", versionCode);
    builder.addHeader("versionCode", versionCode);
    // Removing the header before adding it leaves one User-Agent value; addHeader alone would
    // append a second one.
    builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
    return chain.proceed(builder.build());
  }
}
