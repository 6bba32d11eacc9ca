/*
 * Shared base for time-based triggering. It keeps the current period's date, the time at which
 * that period ends, and a file namer. It reads its date pattern and managed file name from the
 * parent TimeBasedRollingPolicy, so setParent must come before start.
 */
package cm.android.log.policy;

import java.io.File;
import java.util.Date;

import cm.android.logging.LogUtils;
import cm.android.log.policy.naming.ElapsedPeriodCalculator;
import cm.android.log.policy.naming.PeriodicFileNamer;

abstract class TimeBasedPolicyBase extends LifecycleBase implements TriggeringPolicy {
    protected PeriodicFileNamer fileNamer = null;
    protected TimeBasedRollingPolicy parent;
    protected String currentFileName;

    protected ElapsedPeriodCalculator periodCalculator;
    protected long nextCheckTime;
    /**
     * A value of zero or more replaces the system clock in getCurrentTime; -1 means the real clock
     * is used.
     */
    protected long simulatedTime = -1L;
    protected Date currentDate = null;

    protected boolean running = false;

    /**
     * Reports running rather than the inherited started flag; start and stop keep both in step.
     */
    @Override
    public boolean isStarted() {
        return running;
    }

    @Override
    public void start() {
        periodCalculator = new ElapsedPeriodCalculator();
        periodCalculator.setDatePattern(parent.dateFormatter.getDatePattern());

        setCurrentDate(new Date(getCurrentTime()));
        if (parent.getManagedFileName() != null) {
            /*if the file already exists, we 'rename' on startup
             * if it doesn't already exist, we use 'now' */
            File currentFile = new File(parent.getManagedFileName());
            // A readable existing file dates the period from its last modification, so the next
            // check time is computed from that file's period rather than from now.
            if (currentFile.exists() && currentFile.canRead()) {
                setCurrentDate(new Date(currentFile.lastModified()));
            }
        }
        computeNextCheckTime();
        super.start();
        running = true;
    }

    @Override
    public void stop() {
        super.stop();
        running = false;
    }

    protected void computeNextCheckTime() {
        nextCheckTime = periodCalculator.getNextCheckTime(currentDate);
    }

    /**
     * Changes currentDate in place, so start must have set it first.
     */
    protected void setCurrentTime(long timeInMillis) {
        currentDate.setTime(timeInMillis);
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * @return the file name for the current date period
     */
    public String getDatedFileName() {
        return parent.dateFormatter.format(currentDate);
    }

    public long getCurrentTime() {
        if (simulatedTime >= 0L) {
            return simulatedTime;
        }
        return LogUtils.currentTimeMillis();
    }

    public void setParent(TimeBasedRollingPolicy parent) {
        this.parent = parent;
    }

    public PeriodicFileNamer getFileNamer() {
        return fileNamer;
    }
}
