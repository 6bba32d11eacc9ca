package cm.android.log.policy;

/**
 * Implementations report through isStarted whether start or stop ran last.
 */
public interface Lifecycle {
    /**
     * Starts the component.
     */
    void start();

    /**
     * Stops the component.
     */
    void stop();

    /**
     * Allows one to check whether the implementation is alive or not.
     */
    boolean isStarted();
}
