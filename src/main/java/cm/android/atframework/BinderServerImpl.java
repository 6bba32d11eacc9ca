/*
 * Server-side lifecycle hooks. On create, it starts a timer server against the application from
 * AtEnvironment and registers it with Starter under the TimerTaskServer name. On destroy, it stops
 * the timer and clears Starter's services. The boot, call and failure hooks do nothing, and the
 * boolean ones return true.
 */
package cm.android.atframework;

import android.content.Context;

import cm.android.atcraft.startup.Starter;
import cm.android.atcraft.component.BinderServer;
import cm.android.atcraft.alarm.ipc.TimerServerImpl;
import cm.android.atmodule.core.AtEnvironment;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderServerImpl implements BinderServer {

    private static final Logger logger = LoggerFactory.getLogger("core");

    public static final String SERVICE_EVENT = "EventSessionServer";
    public static final String SERVICE_TIMER = "TimerTaskServer";

    private final TimerServerImpl timerServer = new TimerServerImpl();

    @Override
    public boolean onCreate() {
        logger.info("MyBinderServer:onCreate");
        // Starting comes before registration, so the timer is already running when Starter exposes
        // it. AtEnvironment must be initialized by now for getApplication to supply the
        // application.
        timerServer.start(AtEnvironment.getApplication());
        Starter.addService(SERVICE_TIMER, timerServer);
        return true;
    }

    @Override
    public boolean onDestroy() {
        logger.error("MyBinderServer:onDestroy");

        // The timer is stopped before the services are cleared, the reverse of the order used in
        // onCreate.
        timerServer.stop();
        Starter.clearServices();
        return true;
    }

    @Override
    public boolean onBoot(final Context context) {
        return true;
    }

    @Override
    public void call(final Context context, final String methodId) {
    }

    @Override
    public boolean onFailure(final Method method, final Exception e) {
        return true;
    }

}
