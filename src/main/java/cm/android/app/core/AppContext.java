/*
 * Gives static access to the application Context held by AtEnvironment and to the AppPrefs
 * instance built from that Context.
 */
package cm.android.app.core;

import android.content.Context;

import cm.android.app.prefs.AppPrefs;
import cm.android.atmodule.core.AtEnvironment;

/**
 * 全局的Context和偏好设置
 */

public class AppContext {
  public static Context getContext() {
    return AtEnvironment.getApplication();
  }

  public static AppPrefs getPrefs() {
    return AppPrefs.getInstance(getContext());
  }
}
