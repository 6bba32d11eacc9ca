/*
 * Switches mobile data on or off through ApnDatabase, then blocks the calling thread until the
 * active network's connected state matches the request, with no timeout. Each switch starts its
 * own Timer whose WakeUpTask clears the shared waiting flag and calls notifyAll on the
 * networkChecker monitor. That wakes the waiting thread so it polls ConnectivityManager again,
 * about once a second. The timer is cancelled once the state matches.
 */
package cm.android.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MobileDataController {

    private ConnectivityManager connectivityManager;
    /**
     * Overwritten on every isNetworkConnected call, so it only ever holds the latest poll.
     */
    private NetworkInfo activeNetworkInfo;
    private NetworkChecker networkChecker;
    private ApnDatabase apnDatabase;
    private Context context;
    /**
     * Set true by the waiter just before wait() and cleared by WakeUpTask under the networkChecker
     * lock; the inner while loop on it sends a spurious wake-up back to waiting until the timer
     * really fires.
     */
    private volatile AtomicBoolean waiting = new AtomicBoolean(false);

    public MobileDataController(Context context) {
        this.context = context;
        initDependencies();
    }

    private void initDependencies() {
        // Runs after the constructor has stored context, which both collaborators read.
        apnDatabase = new ApnDatabase(context.getContentResolver());
        // NetworkChecker's constructor fills the outer connectivityManager field, so it has to
        // exist before any isNetworkConnected call.
        networkChecker = new NetworkChecker();
    }

    public void enableMobileData() {
        Timer timer = new Timer();
        // The task fires every 1000 ms, first after 1000 ms. Each run clears waiting and wakes the
        // waiter, so the loop re-checks the network once a second.
        timer.scheduleAtFixedRate(new WakeUpTask(), 1000, 1000);
        apnDatabase.setMobileDataEnabled(true);
        // Blocks until a connection is up, re-checking whenever the timer wakes the waiter
        while (!networkChecker.isNetworkConnected()) {
            try {
                synchronized (networkChecker) {
                    this.waiting.set(true);
                    while (waiting.get()) {
                        networkChecker.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        // Without cancel the timer's thread would keep firing every second after the method
        // returns.
        timer.cancel();
    }

    /**
     * The check covers whichever network is active, not only mobile, so the loop ends only when no
     * active network reports connected.
     */
    public void disableMobileData() {
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new WakeUpTask(), 1000, 1000);
        apnDatabase.setMobileDataEnabled(false);
        while (networkChecker.isNetworkConnected()) {
            try {
                synchronized (networkChecker) {
                    this.waiting.set(true);
                    while (waiting.get()) {
                        networkChecker.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        timer.cancel();
    }

    private class WakeUpTask extends TimerTask {
        @Override
        public void run() {
            // Holding the waiter's monitor is required for notifyAll, and it makes clearing the
            // flag and waking happen together relative to the waiter's check.
            synchronized (networkChecker) {
                MobileDataController.this.waiting.set(false);
                networkChecker.notifyAll();
            }
        }
    }

    private class NetworkChecker {

        public NetworkChecker() {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        public boolean isNetworkConnected() {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null info, meaning no active network, counts as not connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
