/*
 * Lifecycle callbacks for the app core, whose class name BaseApplication hands to the framework.
 * onCreate sets up crash reporting, registers the daemon receiver and starts the system server;
 * onStart brings up the starter and the service manager and registers a CoreReceiver whose
 * onRestore calls startService again. onStop and onDestroy undo those steps in reverse order.
 * Every callback, onFailure included, returns true. startService only logs, and config and
 * stopService are empty.
 */
package cm.android.app;

import android.content.Context;

import cm.android.atcore.CoreReceiver;
import cm.android.atcore.LifecycleListener;
import cm.android.atcraft.startup.Starter;
import cm.android.atframework.DaemonReceiver;
import cm.android.atframework.internal.AcraInit;
import cm.android.atmodule.core.AtEnvironment;
import cm.android.atmodule.server.SystemServerManager;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainLifecycle implements LifecycleListener {
	    /**
	     * Kept in a field so onStop unregisters the same instance onStart registered.
	     */
	    private final CoreReceiver receiver = new CoreReceiver() {
		        @Override
		        public void onRestore() {
			            startService();
			        }
		    };
	    private static Logger logger = LoggerFactory.getLogger("MainLifecycle");

	    /**
	     * Static, so one daemon receiver is shared by all MainLifecycle instances.
	     */
	    private static final DaemonReceiver DAEMON_RECEIVER = new DaemonReceiver();
	
	    @Override
	    public boolean onCreate(Context context) {
        	// Uses AtEnvironment's application; the context argument is not used.
        	AcraInit.init(AtEnvironment.getApplication());
        	DAEMON_RECEIVER.init(AtEnvironment.getApplication());
       		// Registered here and unregistered in onDestroy, so it spans create to destroy, wider
       		// than the start/stop receiver.
       		DAEMON_RECEIVER.register(AtEnvironment.getApplication());

		        config();
		
		logger.debug("MainLifecycle onCreate........................");
        
		
        	SystemServerManager.start(AtEnvironment.getServiceManager());
	        return true;
	    }
	
	    @Override
	    public boolean onDestroy() {
	        logger.debug("MainLifecycle onDestroy........................");
	        // Reverse of onCreate: the server stops before the daemon receiver is removed.
	        SystemServerManager.stop();
       		DAEMON_RECEIVER.unregister(AtEnvironment.getApplication());
	        return true;
	    }
	
	    @Override
	    public boolean onStart() {
	        Starter.getInstance().onCreate();
	        AtEnvironment.getServiceManager().start();
	        logger.debug("MainLifecycle onStart........................");
	        // The intent filter comes from the receiver itself.
	        AtEnvironment.getApplication().registerReceiver(receiver, receiver.getIntentFilter());
	        startService();
	        return true;
	    }
	
	    @Override
	    public boolean onStop() {
	        logger.debug("MainLifecycle onStop........................");
	        // Undoes onStart step by step in reverse order.
	        stopService();
	        AtEnvironment.getApplication().unregisterReceiver(receiver);
	        AtEnvironment.getServiceManager().stop();
	        Starter.getInstance().onDestroy();
	        return true;
	    }
	
	    @Override
	    public boolean onFailure(Method method, Exception e) {
	        // Logs the failing method and returns true.
	        logger.error("MainLifecycle method = " + method.getName(), e);
	        return true;
	    }
	
	    private void startService() {
	        logger.debug("MainLifecycle startService........................");
	    }
	    
	    private void config() {
        
    	}
	
	    private void stopService() {
    	}
}
