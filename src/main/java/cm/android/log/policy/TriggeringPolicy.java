package cm.android.log.policy;

/**
 * Decides when the currently active log file should be rolled over.
 */
public interface TriggeringPolicy extends Lifecycle {
    /**
     * May the currently active log file be rolled?
     *
     * @return True if the currently active file maybe rolled over.
     */
    boolean isTriggeringEvent();
}
