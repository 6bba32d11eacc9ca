/*
 * Module configurations for tests, declared through annotations. AppA has only the server SrvA,
 * and AppB has the base server Base plus SrvB with two intent actions. All three server classes
 * extend Rec, which writes "create", "start" or "destroy" followed by the simple class name into
 * the shared LOG, so tests can check the order of calls by reading strings.
 */
package cm.android.atmodule;

import android.content.Intent;

import cm.android.atmodule.annotation.ATIntentFilter;
import cm.android.atmodule.annotation.ATModule;
import cm.android.atmodule.module.ModuleConfig;
import cm.android.atmodule.module.Server;

import java.util.ArrayList;
import java.util.List;

/** Modules for tests; their servers record their calls in LOG. */
public final class TestModules {
    /**
     * A plain shared ArrayList; the tests clear it before each sequence they check.
     */
    public static final List<String> LOG = new ArrayList<>();

    @ATModule(server = SrvA.class)
    public static class AppA extends ModuleConfig {
    }

    @ATModule(baseServer = Base.class, server = SrvB.class)
    public static class AppB extends ModuleConfig {
    }

    public static class SrvA extends Rec {
    }

    /**
     * The placeholder leads the first action and follows "x." in the second, the two cases the
     * parser test compares.
     */
    @ATIntentFilter(action = {"${applicationId}.b", "x.${applicationId}"})
    public static class SrvB extends Rec {
    }

    public static class Base extends Rec {
    }

    public abstract static class Rec extends Server {
        @Override
        public void onCreate() {
            // getClass gives the concrete subclass, so entries read "create SrvA" and not "create
            // Rec".
            LOG.add("create " + getClass().getSimpleName());
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            LOG.add("start " + getClass().getSimpleName());
            // Logs the start and always returns 0.
            return 0;
        }

        @Override
        public void onDestroy() {
            LOG.add("destroy " + getClass().getSimpleName());
        }
    }
}
