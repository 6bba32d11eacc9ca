/*
 * Singleton that wires one TimeBasedRollingPolicy in as both rolling and triggering policy and
 * drives it. startAll starts it, rolloverIfTriggered asks whether the date period has elapsed and
 * then runs rollover, and stopAll stops it; these three all hold one static lock, so checks and
 * rollovers from different threads don't interleave.
 */
package cm.android.log.policy;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

import cm.android.logging.LogManager;
import cm.android.logging.LogUtils;

/**
 * 用于管理日志文件命的规则，日志文件如何滚动
 */
public class LogRollingManager {
    /**
     * Static, so every instance shares it; false asks for a non-fair lock.
     */
    private static final ReentrantLock lock = new ReentrantLock(false);
    private TriggeringPolicy triggeringPolicy;
    private RollingPolicyContext rollingPolicy;
    private File activeFile;
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private String fileName;
    private String activeFileName;

    private LogRollingManager(String fileName, String activeFileName) {
        initPolicies();
        this.fileName = fileName;
        this.activeFileName = activeFileName;
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    private void initPolicies() {
        rollingPolicy = new TimeBasedRollingPolicy();
        rollingPolicy.setContext(this);

        // Max history comes from the max_history property, or 7 when it is absent.
        if (rollingPolicy instanceof TimeBasedRollingPolicy) {
            ((TimeBasedRollingPolicy) rollingPolicy).setMaxHistory(LogManager.getProperties().getInt("max_history", 7));
        }
        // TimeBasedRollingPolicy implements TriggeringPolicy, so both fields end up holding the
        // same object.
        if (rollingPolicy instanceof TriggeringPolicy) {
            triggeringPolicy = (TriggeringPolicy) rollingPolicy;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setActiveFileName(String activeFileName) {
        this.activeFileName = activeFileName;
    }

    public final String getActiveFileName() {
        return activeFileName;
    }

    public void startAll() {
        lock.lock();
        try {
            // With both fields on one object, the first start runs it, and the second check sees
            // it started and skips.
            if (triggeringPolicy != null && !triggeringPolicy.isStarted()) {
                triggeringPolicy.start();
            }

            if (rollingPolicy != null && !rollingPolicy.isStarted()) {
                rollingPolicy.start();
            }
        }finally {
            lock.unlock();
        }
    }

    public void stopAll() {
        lock.lock();
        try {
            // Both fields hold one object here too; its stop returns early once it is no longer
            // started, so the second call does nothing.
            if(rollingPolicy != null) rollingPolicy.stop();
            if(triggeringPolicy != null) triggeringPolicy.stop();
        }finally {
            lock.unlock();
        }
    }

    public void rolloverIfTriggered() {
        lock.lock();
        try {
            if (triggeringPolicy.isTriggeringEvent()) {//每轮询一次做一次判断
                rollover();
            }
        }
        finally {
            lock.unlock();
        }
    }

    public void rollover() {
        try {
            rollingPolicy.rollover();
        } catch (RolloverException e) {
            LogUtils.logError("file rollover error", e);
        }

        // Read after the rollover attempt, even a failed one: the manager's active name if set,
        // otherwise the delegate's dated name.
        String newFileName = rollingPolicy.getActiveFileName();
        activeFile = new File(newFileName);
    }

    public static LogRollingManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call with null names, so the policy uses its dated file
         * name until setActiveFileName is called.
         */
        private static LogRollingManager instance = new LogRollingManager(null, null);
    }
}
