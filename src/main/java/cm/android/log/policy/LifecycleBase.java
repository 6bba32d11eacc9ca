/*
 * Minimal Lifecycle kept as one flag: start sets it, stop clears it, and isStarted reads it.
 */
package cm.android.log.policy;

public class LifecycleBase implements Lifecycle {
    protected boolean started = false;

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public boolean isStarted() {
        return started;
    }
}
