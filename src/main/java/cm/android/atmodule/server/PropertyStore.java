/*
 * Reads string and long values from the preferences file "at_system_properties" through a static
 * private reader that holds the Context given to init. init has to run before any read, because
 * the reader passes its stored context to PreferenceReader. Keys longer than 31 characters are
 * rejected before any lookup.
 */
package cm.android.atmodule.server;

import android.content.Context;

import cm.android.atmodule.util.LongParser;
import cm.android.atmodule.util.prefs.PreferenceReader;

import java.util.ArrayList;

public class PropertyStore {
  private static PrefsReader prefsReader = new PrefsReader();
  private static final ArrayList<Runnable> pendingTasks = new ArrayList<>();

  private static String getStringInternal(String key, String def) {
    return prefsReader.readString(key, def);
  }

  private static long getLongInternal(String key, long def) {
    // The long default is turned into a string, read back and parsed; when LongParser yields null,
    // def is returned.
    String value = getString(key, String.valueOf(def));
    Long parsed = LongParser.parse(value);
    return parsed != null ? parsed : def;
  }

  public static String getString(String key, String def) {
    // A 31-character key passes and a 32-character one throws; a null key fails on length().
    if (key.length() > (32 - 1)) {
      throw new IllegalArgumentException("key.length > " + (32 - 1));
    }
    return getStringInternal(key, def);
  }

  public static long getLong(String key, long def) {
    if (key.length() > (32 - 1)) {
      throw new IllegalArgumentException("key.length > " + (32 - 1));
    }
    return getLongInternal(key, def);
  }

  public static void init(Context context) {
    prefsReader.setContext(context);
  }

  private static class PrefsReader {
    private Context context;

    private void setContext(Context context) {
      this.context = context;
    }

    private String readString(String key, String def) {
      return PreferenceReader.getString(context, "at_system_properties", key, def);
    }
  }
}
