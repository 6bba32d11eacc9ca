/*
 * Declares a binder interface for scheduling and cancelling named repeating timers, plus an
 * abstract Binder base that decodes incoming transactions and forwards them to the subclass's
 * schedule and cancel. Code 1 carries a string and two longs, code 2 a single string, and any
 * other code goes to the default Binder handling.
 */
package cm.android.atcraft.alarm.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TimerServer extends IInterface {

	public void schedule(String id, long interval, long initialDelay) throws RemoteException;

	public void cancel(String id) throws RemoteException;

	public static abstract class TimerServerStub extends Binder implements TimerServer {

		public TimerServerStub() {
			this.attachInterface(this, "cm.android.atcraft.ext.alarm.ITimerServer");
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("cm.android.atcraft.ext.alarm.ITimerServer");
				return true;
			case 1:
				data.enforceInterface("cm.android.atcraft.ext.alarm.ITimerServer");
				// Java evaluates arguments left to right, so a caller must write id, interval and
				// then initialDelay in exactly that order.
				this.schedule(data.readString(), data.readLong(), data.readLong());
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface("cm.android.atcraft.ext.alarm.ITimerServer");
				this.cancel(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
