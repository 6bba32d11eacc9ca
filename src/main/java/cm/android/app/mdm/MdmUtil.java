/*
 * Collects app-wide helpers: server URLs with a debug override, build-type checks, provider
 * authority strings, URL validation, APK installation and the privacy-consent flag kept in
 * AppPrefs. saveDebugUrl writes the override to private SharedPreferences. loadDebugUrl reads it
 * back only when isRelease is false, and getServerUrl and getAnalysisUrl build on that.
 */
package cm.android.app.mdm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import cm.android.app.core.AppContext;
import cm.android.util.PackageUtil;
import cm.java.util.EmptyUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdmUtil {
  private static final Logger logger = LoggerFactory.getLogger("MdmUtil");

  /**
   * 服务器地址，非release版本可被调试地址覆盖，结尾补"/"
   */
  public static String getServerUrl() {
    String url = "https://server.example/mdmstu-web/";
    // The override replaces the default only when loadDebugUrl returns a non-empty value, which
    // needs a non-release build and a saved URL.
    String debugUrl = loadDebugUrl();
    if (!EmptyUtils.isEmpty(debugUrl)) {
      url = debugUrl;
    }
    // An override ending in "api" becomes "api/", so getAnalysisUrl appends "analysis" after a
    // slash.
    return !EmptyUtils.isEmpty(url) && !url.endsWith("/") ? url + "/" : url;
  }

  public static boolean saveDebugUrl(String url) {
    if (EmptyUtils.isEmpty(url)) {
      return false;
    }
    SharedPreferences.Editor editor
      = AppContext.getContext().getSharedPreferences("debug", Context.MODE_PRIVATE).edit();
    editor.putString("root_api_debug", url);
    // commit writes synchronously and returns whether the write succeeded; empty input is rejected
    // before preferences are touched.
    return editor.commit();
  }

  public static String loadDebugUrl() {
    // Release builds ignore any stored override and get an empty string.
    if (isRelease(AppContext.getContext())) {
      return "";
    }
    return AppContext.getContext().getSharedPreferences("debug", Context.MODE_PRIVATE)
      .getString("root_api_debug", "");
  }

  public static boolean isRelease(Context context) {
    if (PackageUtil.isAppDebuggable(context)) {
      return false;
    }
    return "release".equalsIgnoreCase("release");
  }

  public static boolean isDebugMode(Context context) {
    if (!isRelease(context)) {
      return false;
    }
    return false;
  }

  public static String getAnalysisUrl() {
    return getServerUrl() + "analysis";
  }

  public static boolean isValidUrl(String url) {
    if (EmptyUtils.isEmpty(url)) {
      return false;
    }
    // WEB_URL must match the whole string.
    return android.util.Patterns.WEB_URL.matcher(url).matches();
  }

  public static final String buildAuthority() {
    return "komect.aqb.mdmstu.parent";
  }

  /**
   * Computed once, at class load. qualifyAuthority appends a dot and a suffix, so
   * getProviderAuthority gives this value followed by ".provider".
   */
  public static final String authority = buildAuthority();

  public static final String qualifyAuthority(String dataType) {
    return authority + "." + dataType;
  }

  public static final String getProviderAuthority() {
    return qualifyAuthority("provider");
  }

  /**
   * Name of the database behind MdmProvider; its password is derived from it.
   */
  public static String getDatabaseName() {
    return "mdm.db";
  }

  public static boolean isEnabled() {
    return true;
  }

  /**
   * 安装apk
   */
  public static boolean installApk(Context context, Uri allFileUri) {
    File apkFile = new File(allFileUri.getPath());
    // A missing, non-file or empty path returns false without starting anything.
    if (!apkFile.exists() || !apkFile.isFile() || apkFile.length() <= 0L) {
      return false;
    } else {
      Intent intent;
      // From Android N onward the file is exposed through FileProvider as a content URI instead of
      // a file URI, and the authority must match a FileProvider declared for the app.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Uri apkUri = FileProvider.getUriForFile(context, "komect.aqb.mdmstu.parent.fileprovider", apkFile);
        intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        intent.setData(apkUri);
        // The read grant lets the installer read the content URI. NEW_TASK allows starting from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        intent = new Intent("android.intent.action.VIEW");
        // Before N the file URI is passed as is. From M the MIME type comes from MimeTypeMap's
        // lookup for "apk"; below M the package-archive type is given directly.
        String type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk") : "application/vnd.android.package-archive";
        intent.setDataAndType(allFileUri, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      return true;
    }
  }

  public static boolean isPrivacyAgreed() {
    // Defaults to false until setPrivacyAgreed stores a value under agree_privacy.
    return AppContext.getPrefs().getBoolean("agree_privacy", false);
  }

  public static void setPrivacyAgreed(boolean agree) {
    AppContext.getPrefs().put("agree_privacy", agree);
  }
}
