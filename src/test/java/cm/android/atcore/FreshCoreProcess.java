/*
 * Resets static state before each Robolectric test sets up its application, so the core starts
 * again. It uses reflection to reset three start guards and empty the folder caches kept by
 * WorkDir, and clears the services registered on ServerBinder. It installs a printing default
 * handler only when none is set.
 */
package cm.android.atcore;

import cm.android.atcraft.server.ServerBinder;
import cm.android.atcraft.startup.Starter;
import cm.android.atcraft.workdir.WorkDir;
import cm.android.atmodule.server.SystemServerManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Lets each test's MdmApplication start its core as in a new process. Robolectric keeps static
 * state from test to test, so the singletons that ignore a second start, and WorkDir's folders of
 * the last test, are cleared first; and, as Android's runtime does, a default handler for uncaught
 * exceptions is in place before ACRA chains to it (without one, ACRA ends the process after a
 * report).
 */
public class FreshCoreProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            ((AtomicBoolean) field(CoreServer.class, "systemReady").get(null)).set(false);
            // started is an instance field, so it is reset on the Starter singleton itself.
            field(Starter.class, "started").set(Starter.getInstance(), false);
            // The static instance field is set to null, so the old SystemServerManager object is
            // no longer referenced.
            field(SystemServerManager.class, "instance").set(null, null);
            // The nested class is looked up by its binary name, which joins it to WorkDir with
            // '$'.
            Class<?> base = Class.forName(WorkDir.class.getName() + "$BaseWorkDir");
            // For each field of WorkDir whose type is BaseWorkDir or a subclass, the cache map of
            // its value is emptied. dir.get(null) only works because these fields are static.
            for (Field dir : WorkDir.class.getDeclaredFields()) {
                if (base.isAssignableFrom(dir.getType())) {
                    dir.setAccessible(true);
                    ((Map<?, ?>) field(base, "cache").get(dir.get(null))).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the setup outright instead of leaving stale state.
            throw new AssertionError(e);
        }
        ServerBinder.getInstance().clearServices();
        // An existing handler is kept; one is added only when none is set.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Prints the stack trace and returns, so the process keeps running.
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Reads a static field; Field.get(null) on an instance field throws NullPointerException.
     */
    static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        return field(type, name).get(null);
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not inherited ones.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
