package cm.android.log.policy;

/**
 * A policy that rotates log files and reports the current file name.
 */
public interface RollingPolicyContext extends Lifecycle {
    /**
     * Set a reference to the "managing entity" for use by subclasses.
     */
    void setContext(LogRollingManager context);

    /**
     * Return the name of the current active log file.
     */
    String getActiveFileName();

    /**
     * Perform log rotation.
     */
    void rollover() throws RolloverException;
}
