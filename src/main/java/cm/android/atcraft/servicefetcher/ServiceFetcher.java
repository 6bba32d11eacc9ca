/*
 * Binder interface for a name-to-binder registry: look up, add, remove and clear service binders
 * by name across processes. asInterface gives callers either the local object or a proxy that
 * marshals each call into a Parcel under codes 1 to 4, and the base onTransact unmarshals the same
 * layout and forwards to the subclass's methods. Both sides must keep the interface token, code
 * numbering and field order in step.
 */
package cm.android.atcraft.servicefetcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceFetcher extends IInterface {

	public IBinder getService(String name) throws RemoteException;

	public void addService(String name, IBinder server) throws RemoteException;

	public void removeService(String name) throws RemoteException;

	public void clearServices() throws RemoteException;

	public static abstract class ServiceFetcherStub extends Binder implements ServiceFetcher {
		public ServiceFetcherStub() {
			this.attachInterface(this, "cm.android.atcraft.interfaces.IServiceFetcher");
		}

		/**
		 * Returns null for a null binder; when the binder lives in this process,
		 * queryLocalInterface returns the registered object and it is used directly with no Parcel
		 * traffic, otherwise calls go through a proxy.
		 */
		public static ServiceFetcher asInterface(IBinder b) {
			if (b == null) {
				return null;
			}
			IInterface iface = b.queryLocalInterface("cm.android.atcraft.interfaces.IServiceFetcher");
			return (iface != null && iface instanceof ServiceFetcher) ? (ServiceFetcher) iface
					: new ServiceFetcherProxy(b);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers descriptor queries without a token check.
			case INTERFACE_TRANSACTION:
				reply.writeString("cm.android.atcraft.interfaces.IServiceFetcher");
				return true;
			case 1:
				data.enforceInterface("cm.android.atcraft.interfaces.IServiceFetcher");
				// The reply carries the exception status first and then the binder, matching the
				// proxy's readException followed by readStrongBinder; a null result is written as
				// a null binder.
				IBinder b = this.getService(data.readString());
				reply.writeNoException();
				reply.writeStrongBinder(b);
				return true;
			case 2:
				data.enforceInterface("cm.android.atcraft.interfaces.IServiceFetcher");
				this.addService(data.readString(), data.readStrongBinder());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("cm.android.atcraft.interfaces.IServiceFetcher");
				this.removeService(data.readString());
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("cm.android.atcraft.interfaces.IServiceFetcher");
				this.clearServices();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side for a binder in another process: each method obtains two Parcels, writes the
		 * interface token the server checks, sends a blocking transaction (flags 0) and rethrows
		 * any exception the server reported.
		 */
		private static class ServiceFetcherProxy implements ServiceFetcher {
			private IBinder remote;

			ServiceFetcherProxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public IBinder getService(String name) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cm.android.atcraft.interfaces.IServiceFetcher");
					data.writeString(name);
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readStrongBinder();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void addService(String name, IBinder server) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cm.android.atcraft.interfaces.IServiceFetcher");
					data.writeString(name);
					data.writeStrongBinder(server);
					this.remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void removeService(String name) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cm.android.atcraft.interfaces.IServiceFetcher");
					data.writeString(name);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void clearServices() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("cm.android.atcraft.interfaces.IServiceFetcher");
					this.remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
