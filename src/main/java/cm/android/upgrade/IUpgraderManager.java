/*
 * Binder interface with one call, startUpgrade, that carries an Intent to the upgrade service,
 * which may run in another process. The stub side receives transactions and unpacks the Intent
 * before calling its own startUpgrade. The proxy side packs the Intent and sends it through the
 * remote binder. asInterface chooses between the two: a binder from this process is used directly,
 * and any other binder is wrapped in a proxy. Both sides must agree on the descriptor string and
 * the transaction code.
 */
package cm.android.upgrade;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpgraderManager extends IInterface {

    void startUpgrade(Intent intent) throws RemoteException;

    abstract class UpgraderManagerStub extends Binder implements IUpgraderManager {

        private static final String DESCRIPTOR = "cm.android.upgrade.IUpgraderManager";
        /**
         * The only custom transaction code; the proxy and onTransact must use the same value.
         */
        private static final int TRANSACTION_startUpgrade = IBinder.FIRST_CALL_TRANSACTION;

        public UpgraderManagerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpgraderManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder that lives in this process returns its local object, so calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpgraderManager) {
                return (IUpgraderManager) iin;
            }
            return new UpgraderManagerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startUpgrade: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    // A leading int says whether an Intent follows: 1 means present and 0 means
                    // null. This matches the order in which the proxy writes it.
                    if (0 != data.readInt()) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.startUpgrade(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);

            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class UpgraderManagerProxy implements IUpgraderManager {

            private IBinder remote;

            UpgraderManagerProxy(IBinder binder) {
                this.remote = binder;

            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startUpgrade(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_startUpgrade, data, _reply, 0);
                    // Rethrows any exception the stub side recorded; on success the stub writes
                    // none.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
