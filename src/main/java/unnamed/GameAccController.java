/*
 * Lets a caller drive sessions of the VPN service, keyed by a session flag, through one binder.
 * Every call starts a parcel with the token and a leading string, adds its own arguments in a
 * fixed order and transacts with a code from ProxyStub. onTransact on the service side reads them
 * back in the same order, calls the abstract method and always answers with no exception plus one
 * value: a string for most calls, an int for protectSocket. registerCallback hands over a
 * ProxyCallback binder through which the service reports back.
 */
package unnamed;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The control binder of the VPN service (TeldaRexService, in its own process): the SDK binds with
 * action com.renvatec.libsdk.teldarex.START_SERVICE and drives its sessions, keyed by accFlag,
 * through it. ProxyStub is the service's side, Proxy the caller's.
 */
public interface GameAccController extends IInterface {
    /**
     * The token written first in every parcel; enforceInterface on the service side rejects a
     * parcel carrying any other.
     */
    String DESCRIPTOR = "unnamed.GameAccController";

    void registerCallback(String accFlag, ProxyCallback callback) throws RemoteException;

    void stopVpn(String accFlag, boolean isSendVpnExiting, String stopAccForReason) throws RemoteException;

    void resume(String accFlag, String curIpAddress) throws RemoteException;

    void pause(String accFlag) throws RemoteException;

    void stopServiceSelf(String curAccFlag, boolean isSendVpnExiting, String stopAccForReason, boolean isTimeOut) throws RemoteException;

    void onEvent(String eventName) throws RemoteException;

    String getGw4Address(String accFlag) throws RemoteException;

    void refreshNotificationBar(String accFlag, Notification notification, int notificationId, String channelId, String channelName, int importance, String channelDescription, boolean enableLights, boolean enableVibration, boolean showBadge) throws RemoteException;

    void setConfigProcessing(String accFlag, String serverIpConfig) throws RemoteException;

    String getVpnGw4Address(String accFlag) throws RemoteException;

    void monitorMobileNetwork(String accFlag, boolean isRegisterOrUnRegister, String credentials) throws RemoteException;

    boolean protectSocket(String accFlag, int socket, boolean isBindingMobileNetwork) throws RemoteException;

    abstract class ProxyStub extends Binder implements GameAccController {
        /**
         * The codes run in one gapless block from FIRST_CALL_TRANSACTION. onTransact's range check
         * and its default branch rely on PROTECT_SOCKET being last, so a new code must go after it
         * and widen the check.
         */
        static final int REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION, STOP_VPN = REGISTER_CALLBACK + 1,
                RESUME = REGISTER_CALLBACK + 2, PAUSE = REGISTER_CALLBACK + 3, STOP_SERVICE_SELF = REGISTER_CALLBACK + 4,
                ON_EVENT = REGISTER_CALLBACK + 5, GET_GW4_ADDRESS = REGISTER_CALLBACK + 6,
                REFRESH_NOTIFICATION_BAR = REGISTER_CALLBACK + 7, SET_CONFIG_PROCESSING = REGISTER_CALLBACK + 8,
                GET_VPN_GW4_ADDRESS = REGISTER_CALLBACK + 9, MONITOR_MOBILE_NETWORK = REGISTER_CALLBACK + 10,
                PROTECT_SOCKET = REGISTER_CALLBACK + 11;

        public ProxyStub() {
            // Registered so that asInterface in the service's own process finds this object and
            // calls skip the binder.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the service's own process this is the service's binder itself; elsewhere a Proxy.
         */
        public static GameAccController asInterface(IBinder binder) {
            // A null binder gives a null controller.
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof GameAccController ? (GameAccController) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the block, such as INTERFACE_TRANSACTION, go to Binder's own
            // onTransact.
            if (code < REGISTER_CALLBACK || code > PROTECT_SOCKET) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every transaction's first string is read here, before the switch; for ON_EVENT it
            // holds the event name, not a session flag.
            String accFlag = data.readString();
            // Stays null for the void calls and carries the answer of the two address getters.
            String result = null;
            switch (code) {
                case REGISTER_CALLBACK:
                    // The callback binder becomes a ProxyCallback Proxy when it comes from another
                    // process; a null binder gives a null callback.
                    registerCallback(accFlag, ProxyCallback.EventCallback.asInterface(data.readStrongBinder()));
                    break;
                case STOP_VPN:
                    // Booleans travel as ints, any nonzero value meaning true, matching the
                    // Proxy's 1 or 0.
                    stopVpn(accFlag, data.readInt() != 0, data.readString());
                    break;
                case RESUME:
                    resume(accFlag, data.readString());
                    break;
                case PAUSE:
                    pause(accFlag);
                    break;
                case STOP_SERVICE_SELF:
                    // Reads the flag, the reason and then the timeout flag, the order the Proxy's
                    // stopServiceSelf writes them.
                    stopServiceSelf(accFlag, data.readInt() != 0, data.readString(), data.readInt() != 0);
                    break;
                case ON_EVENT:
                    onEvent(accFlag);
                    break;
                case GET_GW4_ADDRESS:
                    result = getGw4Address(accFlag);
                    break;
                case REFRESH_NOTIFICATION_BAR:
                    // A leading int tells whether a Notification follows; only then is one built
                    // from the parcel, which keeps the reads after it aligned.
                    Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    // Java evaluates the arguments left to right, so these reads match the Proxy's
                    // write order: id, channel id, channel name, importance, description, then the
                    // three flags.
                    refreshNotificationBar(accFlag, notification, data.readInt(), data.readString(), data.readString(),
                            data.readInt(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    break;
                case SET_CONFIG_PROCESSING:
                    setConfigProcessing(accFlag, data.readString());
                    break;
                case GET_VPN_GW4_ADDRESS:
                    result = getVpnGw4Address(accFlag);
                    break;
                case MONITOR_MOBILE_NETWORK:
                    monitorMobileNetwork(accFlag, data.readInt() != 0, data.readString());
                    break;
                default:
                    // Only PROTECT_SOCKET reaches here, since the range check and the cases above
                    // cover every other code; it answers with an int instead of a string.
                    boolean protect = protectSocket(accFlag, data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(protect ? 1 : 0);
                    return true;
            }
            reply.writeNoException();
            // Void calls answer with a null string, so the Proxy can read every answer through
            // callForString.
            reply.writeString(result);
            return true;
        }
    }

    class Proxy implements GameAccController {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Starts a parcel with the token and the leading string that ProxyStub reads before its
         * switch.
         */
        private Parcel start(String first) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(first);
            return data;
        }

        /**
         * Recycles data whether transact succeeds or throws; the returned reply belongs to the
         * caller, who must read and recycle it.
         */
        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } finally {
                data.recycle();
            }
        }

        private String callForString(int code, Parcel data) throws RemoteException {
            Parcel reply = call(code, data);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public void registerCallback(String accFlag, ProxyCallback callback) throws RemoteException {
            Parcel data = start(accFlag);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // The null string the service sends back is read and dropped; callForString recycles
            // the reply.
            callForString(ProxyStub.REGISTER_CALLBACK, data);
        }

        @Override
        public void stopVpn(String accFlag, boolean isSendVpnExiting, String stopAccForReason) throws RemoteException {
            Parcel data = start(accFlag);
            data.writeInt(isSendVpnExiting ? 1 : 0);
            data.writeString(stopAccForReason);
            callForString(ProxyStub.STOP_VPN, data);
        }

        @Override
        public void resume(String accFlag, String curIpAddress) throws RemoteException {
            Parcel data = start(accFlag);
            data.writeString(curIpAddress);
            callForString(ProxyStub.RESUME, data);
        }

        @Override
        public void pause(String accFlag) throws RemoteException {
            callForString(ProxyStub.PAUSE, start(accFlag));
        }

        @Override
        public void stopServiceSelf(String curAccFlag, boolean isSendVpnExiting, String stopAccForReason, boolean isTimeOut) throws RemoteException {
            Parcel data = start(curAccFlag);
            data.writeInt(isSendVpnExiting ? 1 : 0);
            data.writeString(stopAccForReason);
            data.writeInt(isTimeOut ? 1 : 0);
            callForString(ProxyStub.STOP_SERVICE_SELF, data);
        }

        @Override
        public void onEvent(String eventName) throws RemoteException {
            // The event name takes the first-string slot, which the service side passes on to
            // onEvent.
            callForString(ProxyStub.ON_EVENT, start(eventName));
        }

        @Override
        public String getGw4Address(String accFlag) throws RemoteException {
            // Returns whatever string the service's getter gave, null included.
            return callForString(ProxyStub.GET_GW4_ADDRESS, start(accFlag));
        }

        @Override
        public void refreshNotificationBar(String accFlag, Notification notification, int notificationId, String channelId, String channelName, int importance, String channelDescription, boolean enableLights, boolean enableVibration, boolean showBadge) throws RemoteException {
            Parcel data = start(accFlag);
            // The presence flag goes first, so the service side knows whether to read a
            // Notification.
            data.writeInt(notification != null ? 1 : 0);
            if (notification != null) notification.writeToParcel(data, 0);
            data.writeInt(notificationId);
            data.writeString(channelId);
            data.writeString(channelName);
            data.writeInt(importance);
            data.writeString(channelDescription);
            data.writeInt(enableLights ? 1 : 0);
            data.writeInt(enableVibration ? 1 : 0);
            data.writeInt(showBadge ? 1 : 0);
            callForString(ProxyStub.REFRESH_NOTIFICATION_BAR, data);
        }

        @Override
        public void setConfigProcessing(String accFlag, String serverIpConfig) throws RemoteException {
            Parcel data = start(accFlag);
            data.writeString(serverIpConfig);
            callForString(ProxyStub.SET_CONFIG_PROCESSING, data);
        }

        @Override
        public String getVpnGw4Address(String accFlag) throws RemoteException {
            return callForString(ProxyStub.GET_VPN_GW4_ADDRESS, start(accFlag));
        }

        @Override
        public void monitorMobileNetwork(String accFlag, boolean isRegisterOrUnRegister, String credentials) throws RemoteException {
            Parcel data = start(accFlag);
            data.writeInt(isRegisterOrUnRegister ? 1 : 0);
            data.writeString(credentials);
            callForString(ProxyStub.MONITOR_MOBILE_NETWORK, data);
        }

        @Override
        public boolean protectSocket(String accFlag, int socket, boolean isBindingMobileNetwork) throws RemoteException {
            Parcel data = start(accFlag);
            data.writeInt(socket);
            data.writeInt(isBindingMobileNetwork ? 1 : 0);
            // Reads the int written by the service side's default branch, instead of the string
            // the other calls get.
            Parcel reply = call(ProxyStub.PROTECT_SOCKET, data);
            try {
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
            }
        }
    }
}
