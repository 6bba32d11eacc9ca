package cm.android.log.policy;

import java.util.Date;

import cm.android.log.policy.naming.PeriodicFileNamer;

/**
 * Issues a rollover once the current date period has elapsed.
 */
public class DefaultTimeBasedPolicy extends TimeBasedPolicyBase {

    @Override
    public void start() {
        // super.start creates the period calculator the file namer is given.
        super.start();
        fileNamer = new PeriodicFileNamer(parent.dateFormatter,
                periodCalculator);
    }

    @Override
    public boolean isTriggeringEvent() {
        final long time = getCurrentTime();
        // Returns true at most once per period, since the next check time is recomputed from the
        // updated date.
        if (time >= nextCheckTime) {
            Date dateInElapsedPeriod = currentDate;
            // The name is formatted before setCurrentTime because both touch the same Date object.
            // This way the name reflects the period that just elapsed.
            currentFileName = parent.dateFormatter.format(dateInElapsedPeriod);
            setCurrentTime(time);
                computeNextCheckTime();
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Returns the PeriodicFileNamer used by this triggering policy.
     */
    @Override
    public PeriodicFileNamer getFileNamer() {
        return fileNamer;
    }
}
