/*
 * Holds interfaces for services that a process publishes. The only one is ProcessController.
 */
package cm.android.atmodule.runtime;

/**
 * Services a process offers through ServiceManager.getService.
 */
public final class ProcessServices {

    /**
     * Not instantiable, since it only holds nested types.
     */
    private ProcessServices() {
    }

    /**
     * Starts and stops the permitted servers of this process; ServerBootstrap registers it.
     */
    public interface ProcessController {
        void update();

        void stop();
    }
}
