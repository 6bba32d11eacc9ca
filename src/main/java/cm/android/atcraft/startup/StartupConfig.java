/*
 * Carries the optional server and process names used at startup and resolves the provider
 * authority, with a fallback built from the package name.
 */
package cm.android.atcraft.startup;

import android.content.Context;
import android.text.TextUtils;

public class StartupConfig {
    public final String serverName;
    public final String processName;

    private StartupConfig(ConfigBuilder builder) {
        processName = builder.processName;
        serverName = builder.serverName;
    }

    /**
     * The builder has no setters, so every built config has both names null.
     */
    public static final class ConfigBuilder {
        private String serverName = null;
        private String processName = null;

        public StartupConfig build(){
            return new StartupConfig(this);
        }
    }

    public static final class ProviderAuthority {
        private static String authority;

        public static String getAuthority(Context context) {
            if (TextUtils.isEmpty(authority)) {
                // Computed once and cached, so for package com.example it is
                // com.example.atcraft.provider unless setAuthority has already stored a non-empty
                // value.
                authority = String.format("%s.atcraft.provider", context.getPackageName());
            }
            return authority;
        }

        public static void setAuthority(String auth) {
            if (!TextUtils.isEmpty(auth)) {
                authority = auth;
            }
        }
    }
}
