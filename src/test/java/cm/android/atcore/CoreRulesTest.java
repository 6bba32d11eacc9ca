/*
 * Robolectric tests drive LifecycleManager, BinderServerManager, the provider wakeup call and
 * ServiceFetcher, then check the states they report and the order of callbacks. Every Listener and
 * Server callback goes through step, which reads the static answer and failure fields. So a test
 * scripts the outcome of the next call by setting those fields first, and then reads the calls
 * log. reset clears this shared state before each test.
 */
package cm.android.atcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import cm.android.atcraft.component.BinderServer;
import cm.android.atcraft.provider.ProviderClient;
import cm.android.atcraft.server.BinderServerManager;
import cm.android.atcraft.server.ServerBinder;
import cm.android.atcraft.servicefetcher.ServiceFetcher;
import cm.android.atcraft.startup.StateStore;
import cm.android.atframework.BinderServerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * Robolectric's application, used as the context for every manager and the provider call.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The log is static because BinderServerManager gets only Server's class name and builds the
     * instance itself, so the test cannot hand it a recorder. Listener writes to the same log.
     */
    private static final List<String> calls = new ArrayList<>();
    /**
     * Every callback returns this value; setting it to false makes the listener refuse the next
     * move.
     */
    private static boolean answer;
    /**
     * When non-null, step records the call and then throws this exception, so the callback shows
     * in calls before the failure report.
     */
    private static RuntimeException failure;

    /**
     * Records the callback first, so a callback that throws is still logged, and only then throws
     * or answers.
     */
    private static boolean step(String name) {
        calls.add(name);
        if (failure != null) {
            throw failure;
        }
        return answer;
    }

    /**
     * Reads e.getCause(), so the exception passed here must wrap the one step threw; the
     * assertions expect the message of failure, for example "failure onStart down". A cause of
     * null would throw NullPointerException. The returned answer is what the manager gets back
     * from onFailure.
     */
    private static boolean failed(Method method, Exception e) {
        calls.add("failure " + method.getName() + " " + e.getCause().getMessage());
        return answer;
    }

    /**
     * Records create, start, stop and destroy under those names.
     */
    static class Listener implements LifecycleListener {
        public boolean onCreate(Context context) {
            return step("create");
        }

        public boolean onStart() {
            return step("start");
        }

        public boolean onStop() {
            return step("stop");
        }

        public boolean onDestroy() {
            return step("destroy");
        }

        public boolean onFailure(Method method, Exception e) {
            return failed(method, e);
        }
    }

    /**
     * Public and static so that it can be created from its name alone.
     */
    public static class Server implements BinderServer {
        public boolean onBoot(Context ctx) {
            return step("boot");
        }

        public boolean onCreate() {
            return step("create");
        }

        public boolean onDestroy() {
            return step("destroy");
        }

        /**
         * Not routed through step, so calls never records it.
         */
        public void call(Context ctx, String name) {
        }

        public boolean onFailure(Method method, Exception ex) {
            return failed(method, ex);
        }
    }

    /**
     * The fields are static and so would carry over from one test to the next without this reset.
     */
    @Before
    public void reset() {
        calls.clear();
        answer = true;
        failure = null;
    }

    /**
     * Runs every task queued on the main looper, so work the managers post there is done before
     * the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lifecycleMovesOnlyWhenListenerAgrees() {
        // Clears the stored state, so the first manager starts from 0.
        AtCore.getPreferences().edit().clear().commit();
        LifecycleManager lifecycle = new LifecycleManager(app, Looper.getMainLooper(), new Listener());
        idle();
        answer = false;
        // With answer false, create is refused and the state stays 0.
        lifecycle.create();
        assertEquals(0, lifecycle.getPersistedState());
        answer = true;
        lifecycle.create();
        // At state 1 stop forwards nothing; the expected log has no "stop" entry.
        lifecycle.stop();
        failure = new IllegalStateException("down");
        answer = false;
        // onStart throws, onFailure answers false, and the state stays at 1.
        lifecycle.start();
        assertEquals(1, lifecycle.getPersistedState());
        answer = true;
        // failure is still set, but onFailure now answers true, and the expected state is 2
        // although onStart threw again.
        lifecycle.start();
        failure = null;
        assertEquals(2, lifecycle.getPersistedState());
        assertEquals(Arrays.asList("create", "create", "start", "failure onStart down", "start",
                "failure onStart down"), calls);

        calls.clear();
        LifecycleManager restarted = new LifecycleManager(app, Looper.getMainLooper(), new Listener());
        idle();
        // A new manager over the same stored state 2 is expected to run create and then start, and
        // to keep state 2.
        restarted.start();
        assertEquals(Arrays.asList("create", "start"), calls);
        assertEquals(2, restarted.getPersistedState());
    }

    @Test
    public void binderServerMovesBetweenStoppedAndStarted() {
        BinderServerManager manager = new BinderServerManager();
        manager.init(app, Server.class.getName());
        answer = false;
        // A refused create is still logged, and the state is 1; the expected log has no "boot".
        manager.create();
        assertEquals(1, manager.getState(app));
        answer = true;
        manager.create();
        // A create at state 2 is not forwarded; only two "create" entries are expected.
        manager.create();
        assertEquals(2, manager.getState(app));
        failure = new IllegalStateException("gone");
        manager.destroy();
        // The first destroy fails, and onFailure answers true, so the state falls to 1. The second
        // destroy at state 1 is not forwarded.
        manager.destroy();
        failure = null;
        assertEquals(1, manager.getState(app));
        assertEquals(Arrays.asList("create", "create", "destroy", "failure onDestroy gone"), calls);

        BinderServerManager fallback = new BinderServerManager();
        // With an empty class name there is no server to ask, and create is still expected to
        // reach state 2.
        fallback.init(app, "");
        fallback.create();
        assertEquals(2, fallback.getState(app));
    }

    @Test
    public void startedBinderServerComesBackWithItsProvider() {
        // Marks the stored state as started before the timer service is registered.
        StateStore.write(app, 2);
        assertNull(ServerBinder.getInstance().getService(BinderServerImpl.SERVICE_TIMER));
        // The call to the "@wakeup" method through the package's provider authority is expected to
        // register the timer service.
        new ProviderClient.ProviderCallBuilder(app, app.getPackageName() + ".atcraft.provider")
                .withMethod("@wakeup").execute();
        assertNotNull(ServerBinder.getInstance().getService(BinderServerImpl.SERVICE_TIMER));
    }

    @Test
    public void serviceFetcherWorksThroughParcels() throws RemoteException {
        final ServerBinder stub = ServerBinder.getInstance();
        // A plain Binder that only forwards onTransact has no local interface attached.
        // asInterface therefore has to return a proxy, and each call below crosses a Parcel.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.onTransact(code, data, reply, flags);
            }
        };
        ServiceFetcher fetcher = ServiceFetcher.ServiceFetcherStub.asInterface(remote);
        assertFalse(fetcher instanceof ServerBinder);
        IBinder service = new Binder();
        fetcher.addService("svc", service);
        // A null binder is stored under "none" and read back as null.
        fetcher.addService("none", null);
        assertSame(service, fetcher.getService("svc"));
        assertNull(fetcher.getService("none"));
        fetcher.removeService("svc");
        // A removal through the proxy is checked on the stub itself.
        assertNull(stub.getService("svc"));
        fetcher.addService("other", service);
        fetcher.clearServices();
        assertNull(fetcher.getService("other"));
    }
}
