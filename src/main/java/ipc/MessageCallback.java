/*
 * Carries one string from a caller to a Stub subclass. asInterface returns a Stub that lives in
 * the caller's own process as itself, so onReceived is a plain call. Otherwise a Proxy writes the
 * token and the string into a parcel and transacts, and the remote Stub's onTransact checks the
 * token, reads the string and calls onReceived.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The one-way binder interface between DataSender (client process) and DataTransferService, written in the form
 * the aidl tool generates for {@code interface MessageCallback { void onReceived(String message); }}.
 */
public interface MessageCallback extends IInterface {

    void onReceived(String message) throws RemoteException;

    abstract class Stub extends Binder implements MessageCallback {
        private static final String DESCRIPTOR = "ipc.MessageCallback";
        /**
         * The code the Proxy sends and onTransact matches; both sides must agree on it.
         */
        static final int TRANSACTION_onReceived = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object when caller and Stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MessageCallback) {
                return (MessageCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onReceived) {
                // Throws SecurityException when the parcel's token, written by the Proxy's
                // writeInterfaceToken, is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                onReceived(data.readString());
                // The Proxy sends with flags 0 and waits, so this empty answer is what its
                // readException reads.
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MessageCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceived(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onReceived, data, reply, 0);
                    // Rethrows an exception the Stub side wrote into the reply; the finally
                    // returns both parcels to the pool even when transact throws.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
