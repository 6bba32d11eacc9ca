package cm.android.atcore;

import android.content.Context;

import cm.android.app.MdmApplication;
import cm.android.atcraft.server.ServerBinder;
import cm.android.atcraft.startup.Starter;
import cm.android.atmodule.server.SystemServerManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MdmApplication started as in a new process. Robolectric keeps the static state of earlier tests
 * in this JVM, so the singletons that ignore a second start are cleared first; and, as Android's
 * runtime does, a default handler for uncaught exceptions is in place before ACRA chains to it.
 */
public class CoreTestApp extends MdmApplication {
    @Override
    protected void attachBaseContext(Context base) {
        try {
            ((AtomicBoolean) field(CoreServer.class, "systemReady").get(null)).set(false);
            field(Starter.class, "started").set(Starter.getInstance(), false);
            field(SystemServerManager.class, "instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ServerBinder.getInstance().clearServices();
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
        }
        super.attachBaseContext(base);
    }

    static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        return field(type, name).get(null);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
