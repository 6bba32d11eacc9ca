package cm.android.log.policy;

/**
 * Base for rolling policies managed by a {@link LogRollingManager}.
 */
abstract class ManagedRollingPolicy extends LifecycleBase implements RollingPolicyContext {

    /**
     * The context which manages this policy and associated components.
     */
    private LogRollingManager manager;

    /**
     * setContext must run first. A null result means the manager has no active name yet.
     */
    public String getManagedFileName() {
        return manager.getActiveFileName();
    }

    @Override
    public void setContext(LogRollingManager context) {
        this.manager = context;
    }
}
