/*
 * Holds the name of a shared-preferences file and the factory that opens it, built through
 * Builder. The builder only sets defaults, so every config names the file after the app's package
 * and opens it in private mode.
 */
package cm.android.atmodule.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConfig {
    public final String fileName;
    public final SharedPreferencesFactory factory;

    private PreferenceConfig(Builder builder) {
        this.fileName = builder.fileName;
        this.factory = builder.factory;
    }

    public interface SharedPreferencesFactory {
        SharedPreferences open(Context context, String fileName);
    }

    public static final class Builder {
        private String fileName;
        private SharedPreferencesFactory factory;

        public Builder(Context context) {
            // For a package named com.example.app this yields com.example.app.atpreference.
            this.fileName = defaultFileName(context);
            this.factory = new SharedPreferencesFactory() {
                @Override
                public SharedPreferences open(Context context, String fileName) {
                    // MODE_PRIVATE keeps the file readable only by this app's user id.
                    return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                }
            };
        }

        private String defaultFileName(Context context) {
            return String.format("%s.atpreference", context.getPackageName());
        }

        public PreferenceConfig build() {
            return new PreferenceConfig(this);
        }
    }
}
