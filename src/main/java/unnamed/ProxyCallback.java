/*
 * Two calls go from the service to the SDK: a status event with its enum index, name, code and
 * extra, and a log line. asInterface returns the local EventCallback when both sides share a
 * process. Otherwise it returns a Proxy that packs the arguments in a fixed order and waits for
 * the reply. onTransact on the receiving side reads them back in that order and forwards them to
 * the two abstract handlers.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the VPN service (in its own process) calls with status events and log lines of a
 * session. EventCallback is the receiving side; Proxy is what the service holds of it.
 */
public interface ProxyCallback extends IInterface {
    String DESCRIPTOR = "unnamed.ProxyCallback";
    /**
     * The codes the Proxy sends and onTransact matches; both sides must keep them the same.
     */
    int TRANSACTION_onVpnAction = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_onLogAction = IBinder.FIRST_CALL_TRANSACTION + 1;

    void onVpnAction(String accFlag, boolean isPureAccelerate, int vpnEnumIndex, String vpnEnumName, long vpnEnumCode, String vpnEnumExtra) throws RemoteException;

    void onLogAction(String accFlag, String log) throws RemoteException;

    /**
     * Receives the service's calls and hands them on under the names of the broadcast extras the
     * same events carry when no callback is registered.
     */
    abstract class EventCallback extends Binder implements ProxyCallback {
        /**
         * Registering under DESCRIPTOR lets asInterface in the same process return this object, so
         * calls skip parceling and reach the handlers directly.
         */
        public EventCallback() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ProxyCallback asInterface(IBinder binder) {
            // A null binder, which the controller's Proxy writes for a null callback, comes back
            // as null here.
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ProxyCallback ? (ProxyCallback) local : new Proxy(binder);
        }

        public abstract void onVpnEvent(String accFlag, boolean isPureAccelerate, int vpnEnumIndexKey, String vpnEnumNameKey, long vpnEnumCodeKey, String vpnEnumExtraKey);

        public abstract void onPureLogEvent(String accFlag, String vpnLogNameKey);

        public void onAccError(String accFlag, boolean isPureAccelerate, int accErrCodeKey, String accErrMsgKey) {
        }

        @Override
        public void onVpnAction(String accFlag, boolean isPureAccelerate, int vpnEnumIndex, String vpnEnumName, long vpnEnumCode, String vpnEnumExtra) {
            // Only forwards; subclasses implement onVpnEvent and onPureLogEvent and receive the
            // arguments unchanged.
            onVpnEvent(accFlag, isPureAccelerate, vpnEnumIndex, vpnEnumName, vpnEnumCode, vpnEnumExtra);
        }

        @Override
        public void onLogAction(String accFlag, String log) {
            onPureLogEvent(accFlag, log);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onVpnAction || code == TRANSACTION_onLogAction) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_onVpnAction) {
                    // Java evaluates arguments left to right, so the reads follow the Proxy's
                    // write order: string, boolean as int, int, string, long, string.
                    onVpnAction(data.readString(), data.readInt() != 0, data.readInt(), data.readString(), data.readLong(), data.readString());
                } else {
                    onLogAction(data.readString(), data.readString());
                }
                // Written only after the handler returns.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Proxy implements ProxyCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onVpnAction(String accFlag, boolean isPureAccelerate, int vpnEnumIndex, String vpnEnumName, long vpnEnumCode, String vpnEnumExtra) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(accFlag);
            data.writeInt(isPureAccelerate ? 1 : 0);
            data.writeInt(vpnEnumIndex);
            data.writeString(vpnEnumName);
            data.writeLong(vpnEnumCode);
            data.writeString(vpnEnumExtra);
            // Blocks until the receiving side has run the handler, since the flags are 0.
            call(TRANSACTION_onVpnAction, data);
        }

        @Override
        public void onLogAction(String accFlag, String log) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(accFlag);
            data.writeString(log);
            call(TRANSACTION_onLogAction, data);
        }

        /**
         * Recycles both parcels in every case; readException rethrows what the receiving side
         * reported.
         */
        private void call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
