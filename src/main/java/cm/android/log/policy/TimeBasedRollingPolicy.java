/*
 * Time-based rolling policy that also acts as its own triggering policy by delegating to a
 * TimeBasedPolicyBase, which is a DefaultTimeBasedPolicy unless one is set. Start builds the date
 * formatter, starts the delegate, takes its file namer and launches a cleanup. Each rollover
 * launches another cleanup, and stop waits for the latest one.
 */
package cm.android.log.policy;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import cm.android.logging.DatePattern;
import cm.android.logging.LogManager;
import cm.android.logging.LogUtils;
import cm.android.log.policy.naming.DatePatternFormatter;
import cm.android.log.policy.naming.PeriodicFileNamer;

/**
 * This policy executes rollover based on the time of day.
 */
public class TimeBasedRollingPolicy extends ManagedRollingPolicy
        implements TriggeringPolicy {

    protected DatePatternFormatter dateFormatter;
    private String fileNamePattern = DatePattern.datePattern;
    private int maxHistory = 7;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, handed to the file namer in start.
     */
    private long totalSizeCap = 50 * 1024 * 1024;
    private boolean asyncCleanup = true;

    private PeriodicFileNamer fileNamer;

    private TimeBasedPolicyBase delegate;
    private Future<?> rolloverFuture;

    @Override
    public void start() {
        if (isStarted()) {
            return;
        }

        // Read from the file.pattern_date property, falling back to DatePattern.datePattern.
        fileNamePattern = LogManager.getProperties().getString("file.pattern_date", DatePattern.datePattern);
        if (fileNamePattern == null) {
            throw new IllegalStateException("The FileNamePattern option must be set before using TimeBasedRollingPolicy. not set FileNamePattern" );
        }
        // Must exist before delegate.start, which reads its pattern and formats dates through it.
        dateFormatter = new DatePatternFormatter(fileNamePattern);

        if(delegate == null){
            delegate = new DefaultTimeBasedPolicy();
        }

        delegate.setParent(this);
        delegate.start();
        fileNamer = delegate.getFileNamer();

        // A max history of -1 skips both the limits and the startup cleanup.
        if (maxHistory != -1) {
            fileNamer.setMaxHistory(maxHistory);
            fileNamer.setTotalSizeCap(totalSizeCap);
            if (asyncCleanup) {
                rolloverFuture = fileNamer.cleanAsync(getActiveFileName());
            }
        }

        super.start();
    }

    @Override
    public void stop() {
        if (!isStarted()) {
            return;
        }

        // Waits for the most recent cleanup, so stop can block for up to 30 seconds.
        waitForJob(rolloverFuture, "clean-up");

        super.stop();
    }

    private void waitForJob(Future<?> future, String jobName) {
        // There is nothing to wait for when no job was started or it has already ended; a timeout
        // or failure is logged, not thrown.
        if (future != null && !future.isDone() && !future.isCancelled()) {
            try {
                future.get(30, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                LogUtils.logError("Timeout while waiting for " + jobName
                        + " job to finish", e);
            } catch (Exception e) {
                LogUtils.logError("Unexpected exception while waiting for " + jobName + " job to finish", e);
            }
        }
    }

    @Override
    public void rollover() throws RolloverException {
        if (fileNamer != null) {
            // Only launches cleanup; the returned future replaces the previous one, so stop waits
            // for just the latest.
            rolloverFuture = fileNamer.cleanAsync(getActiveFileName());
        }
    }

    @Override
    public String getActiveFileName() {
        String managedFileName = getManagedFileName();
        if (managedFileName != null) {
            return managedFileName;
        }
        
        // With no manager-set name, this falls back to the current period's name as formatted by
        // the delegate.
        return delegate.getDatedFileName();
    }

    @Override
    public boolean isTriggeringEvent() {
        if (delegate != null) {
            return delegate.isTriggeringEvent();
        }
        return false;
    }

    public void setMaxHistory(int maxHistory) {
        this.maxHistory = maxHistory;
    }

    @Override
    public String toString() {
        return "cm.android.log.policy.TimeBasedRollingPolicy";
    }
}
