/*
 * Binds the timer transactions to one AlarmTimer owned by this object: schedule and cancel forward
 * their arguments unchanged, while start hands the timer its Context and stop shuts it down.
 */
package cm.android.atcraft.alarm.ipc;

import android.content.Context;
import android.os.RemoteException;

import cm.android.sdk.alarm.AlarmTimer;

public final class TimerServerImpl extends TimerServer.TimerServerStub {
	private AlarmTimer timer = new AlarmTimer();

	public void start(Context ctx) {
		timer.start(ctx);
	}

	public void stop() {
		timer.stop();
	}

	@Override
	public void schedule(String id, long interval, long initialDelay) throws RemoteException {
		timer.schedule(id, interval, initialDelay);
	}

	@Override
	public void cancel(String id) throws RemoteException {
		timer.cancel(id);
	}
}
