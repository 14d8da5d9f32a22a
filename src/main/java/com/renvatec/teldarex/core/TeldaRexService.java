/*
 * Runs a VPN service that several acceleration sessions share, with each session identified by an
 * accFlag string. onStartCommand registers each session, fills the pending routes, and hands the
 * profile to TeldaRexThread. openTunPort later uses the pending address, DNS and route state to
 * build the tun interface, then clears that state. Status and log messages go to the session's
 * ProxyCallback, and a package-restricted broadcast is used when no callback is set or the
 * callback throws. Stopping is two-phase: stopVpn halts the session and arms a 2500 ms timer, and
 * stopServiceSelf removes the session and tears down the thread once none remain.
 */
package com.renvatec.teldarex.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.qy.library.common.QyAccModel;
import com.qy.library.common.QyConnectionStatus;
import com.qy.library.common.DravoTiaProfile;
import com.qy.library.common.Route;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.teldarex.vpn.VpnEvent;

import util.NoopInitializer;

import unnamed.AppPackageUtil;
import unnamed.CidrAddress;
import unnamed.GameAccController;
import unnamed.Logger2;
import unnamed.ModuleLoader;
import unnamed.NetworkUtils;
import unnamed.ProxyCallback;
import unnamed.TeldaRexThread;
import unnamed.RouteTable;
import unnamed.VpnEventStore;

/**
 * Runs the VPN for several acceleration sessions at once, keyed by accFlag. The sessions share one
 * TeldaRexThread and one tun descriptor. The service stops itself only after the last session is
 * removed from mProfileMap.
 */
public class TeldaRexService extends VpnService implements GameAccController {

    /**
     * Profile from the most recent accepted start intent. appendLog takes its debug and
     * log-encryption switches from this profile, not from the profile whose message it writes.
     */
    public DravoTiaProfile mProfile = null;
    /**
     * Active sessions keyed by accFlag. onStartCommand adds entries, and stopServiceSelf and
     * onDestroy remove them. saveAccFlags persists the key set after each change, and an empty map
     * is what lets the thread and the service shut down.
     */
    public Map<String, DravoTiaProfile> mProfileMap = new HashMap<String, DravoTiaProfile>();
    /**
     * One Timer per accFlag. stopVpn creates it on demand, and stopServiceSelf cancels and removes
     * it, so a cancelled Timer is never reused for a later stop.
     */
    public Map<String, Timer> mStopAccTimer = new HashMap<>();
    /**
     * Callbacks set through registerCallback. logForProfile and dispatchStatus try these first and
     * broadcast only when the entry is missing or the call throws.
     */
    public Map<String, ProxyCallback> mCallbackMap = new HashMap<>();
    /**
     * Holds the accFlag of the latest stopVpn call. stopServiceSelf falls back to it when it is
     * called with an empty accFlag.
     */
    public String mCurStopAccFlag = null;
    /**
     * Pending IPv6 address in "address/prefix" form, set by setIpv6Address. openTunPort splits it
     * on "/" and resets it to null once the builder is configured.
     */
    public String mBindIpVpnAddress = null;
    /**
     * MTU given to the builder. It stays 0 until setMtu is called.
     */
    public int mMTU;

    /**
     * CIDR address of the tun interface
     */
    public CidrAddress mTunAddress;

    /**
     * Once true, the dead-main-process branch of dispatchStatus skips further stopVpn calls. This
     * class never sets it back to false.
     */
    public boolean mStopSend = false;
    /**
     * Descriptor of the current tun interface. openTunPort closes the previous one before it
     * builds a replacement.
     */
    public ParcelFileDescriptor mTunFd;
    /**
     * Created by ensureLogFile. appendLog writes to it only while the file exists.
     */
    public File mLogFile = null;
    /**
     * Loaded in onCreate, which fails when it is missing. It supplies the string resource ids and
     * the broadcast action and extra keys. Every use falls back to -1 or an empty key when it is
     * null.
     */
    public Logger2 mLogger2 = null;
    public StopServiceReceiver mStopServiceReceiver = null;
    /**
     * Pending DNS servers and IPv4 and IPv6 routes, collected through the add and set methods.
     * openTunPort consumes and clears them, so each tun build starts from whatever has been added
     * since the previous build.
     */
    public final Vector<String> mDnsServers = new Vector<>();
    public final RouteTable m4Routes = new RouteTable();
    public final RouteTable m6Routes = new RouteTable();


    /**
     * Pending search domain. setSearchDomain keeps only the first value until openTunPort resets
     * it.
     */
    public String mDomain = null;
    /**
     * Builder recreated on each openTunPort call. establishTun reads this field, so it only works
     * after openTunPort has configured the builder.
     */
    public VpnService.Builder mBuilder;
    /**
     * Created once by the first accepted start intent and run on its own Thread. It is finalized
     * and set to null when the last session ends or the service is destroyed.
     */
    public TeldaRexThread clientthread;
    /**
     * Network delivered by the registration callback in execMobileNetworkMonitor.
     * bindSocketToNetwork binds sockets to it, and it is cleared whenever monitoring is
     * unregistered.
     */
    public Network mUnderlyingNetwork;
    public ConnectivityManager.NetworkCallback networkCallback;

    static {
        // The native library is loaded when the class is loaded, before any instance exists, so
        // native calls made through TeldaRexThread can be resolved.
        System.loadLibrary("teldarex-lib");
    }

    /**
     * Joins the session keys with a trailing comma, so keys A and B are stored as "A,B," or
     * "B,A,", depending on HashMap order. Any storage or logging error is printed and swallowed.
     */
    public final void saveAccFlags() {
        StringBuffer accFlag = new StringBuffer();
        for (String flag : mProfileMap.keySet()) {
            accFlag.append(flag).append(",");
        }
        try {
            VpnEventStore.putString(
                    getApplicationContext(),
                    VpnEventStore.accFlagsKey,
                    accFlag.toString()
            );
            // Reads the value back from the store, so the log shows what was actually saved.
            appendLog("updateTeldaRexAccFlags(" + getApplicationContext() + "):" + VpnEventStore.getString(
                    getApplicationContext(),
                    VpnEventStore.accFlagsKey
            ), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void pause(String accFlag) throws RemoteException {
        // logForProfile ignores an unknown accFlag, but the call is still forwarded. clientthread
        // must already exist, which is only true after an accepted start intent.
        logForProfile(mProfileMap.get(accFlag), "pause, accFlag:" + accFlag);
        clientthread.pause(accFlag);
    }

    public void addDnsServer(String dns) {
        this.mDnsServers.add(dns);
    }

    /**
     * Pure sessions never post a notification (refreshNotificationBar returns early for them), so
     * there is nothing to cancel. Otherwise every notification of the app is cancelled and the
     * whole service leaves the foreground, not only the given session. Each step has its own try,
     * so a failure in the first still lets the second run.
     */
    public void cancelNotification(String accFlag) {
        if (isPure(accFlag)) {
            return;
        }
        try {
            NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifyManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Classifies an interface name as the tunnel. For example, "tun0" and "vpnservice-tun" give
     * true, "wlan0" gives false, and null gives false. The result marks a route as positive,
     * meaning it goes through the VPN.
     */
    public final boolean isTunInterface(String interfaceName) {
        return interfaceName != null && (interfaceName.startsWith("tun")
                || "(null)".equals(interfaceName)
                || "vpnservice-tun".equals(interfaceName));
    }

    public boolean isHotSpot(String accFlag) {
        return QyAccModel.QyHotSpotVpn.name().equals(accFlag) || QyAccModel.QyHotSpotProxy.name().equals(accFlag);
    }

    public boolean isPure(String accFlag) {
        return QyAccModel.QyPure.name().equals(accFlag);
    }

    /**
     * The first domain wins. Later calls are ignored until openTunPort resets the field to null.
     */
    public void setSearchDomain(String domain) {
        if (mDomain == null) mDomain = domain;
    }

    /**
     * Only an open descriptor can be kept out of the tunnel.
     */
    public boolean canProtect(int socket) {
        return socket >= 0;
    }

    public void setIpv6Address(String address) {
        mBindIpVpnAddress = address;
    }

    /**
     * Binder handed to bound clients. Each remote call forwards to the matching service method, so
     * the synchronized service methods serialize calls that arrive on different binder threads.
     */
    public IBinder mBinder = new GameAccController.ProxyStub() {
        @Override
        public void registerCallback(String accFlag, ProxyCallback callback) throws RemoteException {
            TeldaRexService.this.registerCallback(accFlag, callback);
        }

        @Override
        public void stopVpn(String accFlag, boolean isSendVpnExiting, String stopAccForReason) throws RemoteException {
            TeldaRexService.this.stopVpn(accFlag, isSendVpnExiting, stopAccForReason);
        }

        @Override
        public void resume(String accFlag, String curIpAddress) throws RemoteException {
            TeldaRexService.this.resume(accFlag, curIpAddress);
        }

        @Override
        public void pause(String accFlag) throws RemoteException {
            TeldaRexService.this.pause(accFlag);
        }

        @Override
        public void stopServiceSelf(String curAccFlag, boolean isSendVpnExiting, String stopAccForReason, boolean isTimeOut) throws RemoteException {
            TeldaRexService.this.stopServiceSelf(curAccFlag, isSendVpnExiting, stopAccForReason, isTimeOut);
        }

        @Override
        public void onEvent(String eventName) throws RemoteException {
            TeldaRexService.this.onEvent(eventName);
        }

        @Override
        public String getGw4Address(String accFlag) throws RemoteException {
            return TeldaRexService.this.getGw4Address(accFlag);
        }

        @Override
        public void refreshNotificationBar(String accFlag, Notification notification, int notificationId, String channelId, String channelName, int importance, String channelDescription, boolean enableLights, boolean enableVibration, boolean showBadge) throws RemoteException {
            TeldaRexService.this.refreshNotificationBar(accFlag, notification, notificationId, channelId, channelName, importance, channelDescription, enableLights, enableVibration, showBadge);
        }

        @Override
        public void setConfigProcessing(String accFlag, String serverIpConfig) throws RemoteException {
            TeldaRexService.this.setConfigProcessing(accFlag, serverIpConfig);
        }

        @Override
        public String getVpnGw4Address(String accFlag) throws RemoteException {
            return TeldaRexService.this.getVpnGw4Address(accFlag);
        }

        @Override
        public void monitorMobileNetwork(String accFlag, boolean isRegisterOrUnRegister, String credentials) throws RemoteException {
            TeldaRexService.this.monitorMobileNetwork(accFlag, isRegisterOrUnRegister, credentials);
        }

        @Override
        public boolean protectSocket(String accFlag, int socket, boolean isBindingMobileNetwork) throws RemoteException {
            return TeldaRexService.this.protectSocket(accFlag, socket, isBindingMobileNetwork);
        }

    };

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the start action gets the custom stub. Any other intent, including the system's VPN
        // bind, gets the default VpnService binder.
        String action = intent.getAction();
        if (action != null && action.equals("com.renvatec.libsdk.teldarex.START_SERVICE")) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        // Service creation fails when the module cannot be loaded, because the later logging and
        // broadcast helpers depend on it for keys and resources.
        mLogger2 = (Logger2) ModuleLoader.load(ModuleLoader.SERVICE_MODULE);
        if (null == mLogger2) {
            throw new NullPointerException("iModuleService is empty, Please check whether the implementation class existence!");
        }
        mStopServiceReceiver = new StopServiceReceiver();
        IntentFilter filter = new IntentFilter("com.renvatec.libsdk.teldarex.STOP_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so broadcasts sent
            // by other apps do not reach it.
            registerReceiver(mStopServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStopServiceReceiver, filter);
        }
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Stops every session through the iterator, because removing entries while iterating the
        // key set would otherwise throw ConcurrentModificationException. _Profile ends up holding
        // the last visited profile, which supplies the accFlag for the final destroy call. When
        // the map was already empty, _Profile stays null and the thread teardown is skipped.
        try {
            DravoTiaProfile _Profile = null;
            Iterator<String> iterator = mProfileMap.keySet().iterator();
            while (iterator.hasNext()) {
                String accFlag = iterator.next();
                _Profile = (DravoTiaProfile) mProfileMap.get(accFlag);
                this.clientthread.stop(accFlag);
                this.cancelNotification(accFlag);
                logForProfile(_Profile, "onDestroy,accFlag:" + accFlag);
                iterator.remove();
                mCallbackMap.remove(accFlag);
            }
            // Persists the now-empty session list.
            saveAccFlags();
            if (mProfileMap.isEmpty() && _Profile != null) {
                clientthread.destroy(_Profile.accFlag);
                clientthread.stopLoop();
                clientthread.finalize();
                logForProfile(_Profile, "onDestroy,clear");
            }
            // Cleared in every case, so a later start intent creates a fresh thread.
            clientthread = null;
            if (mStopServiceReceiver != null) {
                unregisterReceiver(mStopServiceReceiver);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        appendLog("onLowMemory()", true);
        super.onLowMemory();
    }

    @Override
    public void onRevoke() {
        // Runs when the system revokes VPN permission. For each non-pure session it persists the
        // stop flag, removes the notification, and reports the revoke status. Sessions stay in
        // mProfileMap here. A failure to persist the flag is ignored, so the notification and the
        // status still go out.
        try {
            for (String accFlag : mProfileMap.keySet()) {
                logForProfile(mProfileMap.get(accFlag), "====>" + accFlag + " onRevoke:" + getApplicationContext());
                if (isPure(accFlag)) continue;
                try {
                    VpnEventStore.putString(getApplicationContext(), VpnEventStore.stopFlagKey, "YES");
                } catch (Exception e) {
                }
                cancelNotification(accFlag);
                dispatchStatus(
                        mProfileMap.get(accFlag),
                        QyConnectionStatus.LEVEL_VPN_SYS_REVOKE, 0, 0,
                        "VPN_REVOKE", 0, "VPN_REVOKE"
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // 2 is START_NOT_STICKY: with no intent there is no profile, so the system is not
            // asked to restart the service.
            return 2;
        }
        // The session profile arrives as the serializable extra "profile". Without it the intent
        // is dropped.
        this.mProfile = (DravoTiaProfile) intent.getSerializableExtra("profile");
        if (this.mProfile == null) {
            return 2;
        }
        ensureLogFile(this.mProfile);
        logForProfile(this.mProfile, "===init " + this.mProfile.accFlag + " profile:" + mProfile.nodeIp);
        DravoTiaProfile _Profile = null;
        // The worker thread is shared by all sessions, so only the first accepted start creates
        // and starts it.
        if (this.clientthread == null) {
            logForProfile(this.mProfile, "====>初始化ClientThread模块中...");
            this.clientthread = new TeldaRexThread(this);
            new Thread(this.clientthread).start();
        } else {
            logForProfile(this.mProfile, "====>已经初始化ClientThread模块了:" + clientthread);
        }
        // A second start for an accFlag that is already running changes nothing except the log and
        // the re-saved flag list.
        _Profile = mProfileMap.get(mProfile.accFlag);
        if (_Profile == null) {
            // Pure sessions skip the notification, the routes and the network monitor. They only
            // reach the worker thread and the session map.
            if (!isPure(mProfile.accFlag)) {
                NetworkUtils.getInstance()
                        .generateFirstStartNotify(
                                this.getApplicationContext(),
                                (notification, notificationId, channelId, channelName, importance, channelDescription, enableLights, enableVibration, showBadge) -> {

                                    try {
                                        refreshNotificationBar(
                                                mProfile.accFlag,
                                                notification,
                                                notificationId,
                                                channelId,
                                                channelName,
                                                importance,
                                                channelDescription,
                                                enableLights,
                                                enableVibration,
                                                showBadge
                                        );
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                });
                logForProfile(this.mProfile, "addRoute()");
                // Fills m4Routes, which openTunPort consumes later when the tun is built.
                addRoutes(mProfile);
                logForProfile(this.mProfile, "runVpn()");
                execMobileNetworkMonitor(this.mProfile, true);
            }
            // The profile enters mProfileMap only after startWithProfile returns.
            clientthread.startWithProfile(mProfile);
            mProfileMap.put(mProfile.accFlag, this.mProfile);
        } else {
            logForProfile(this.mProfile, "====>已经启动" + mProfile.accFlag + "加速了");
        }
        saveAccFlags();
        // 1 is START_STICKY, so the system may restart the service after it is killed.
        return 1;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        appendLog("onUnbind()", true);
        return super.onUnbind(intent);
    }

    @Override
    public synchronized void stopVpn(String accFlag, final boolean isSendVpnExiting, final String stopAccForReason) throws RemoteException {
        // stopServiceSelf uses this value when it is called with an empty accFlag.
        mCurStopAccFlag = accFlag;
        logForProfile(this.mProfileMap.get(accFlag), "stopVpn isSendVpnExiting:" + isSendVpnExiting + ", stopAccForReason:" + stopAccForReason);
        // The session stops in the worker thread at once, but its map entry and callback stay
        // until stopServiceSelf runs. That happens either through an explicit call, which cancels
        // this timer, or through the timer after 2500 ms with isTimeOut set to true.
        this.clientthread.stop(accFlag);
        cancelNotification(accFlag);
        Timer mStopAccTimer = this.mStopAccTimer.get(accFlag);
        if (mStopAccTimer == null) {
            mStopAccTimer = new Timer();
            this.mStopAccTimer.put(accFlag, mStopAccTimer);
        }
        // Every call schedules one more task on the same per-session timer. Timer runs it on its
        // own thread, and stopServiceSelf being synchronized orders it with binder calls.
        mStopAccTimer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       try {
                                           stopServiceSelf(accFlag, isSendVpnExiting, stopAccForReason, true);
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }
                               }
                , 2500);
    }


    @Override
    public void onEvent(String eventName) {
    }

    /**
     * Does nothing for a null profile. Otherwise the message is prefixed with the accFlag, sent to
     * the session callback (or broadcast when there is none or it throws), and always appended to
     * the log file. The profile's isDebug decides whether it is also printed.
     */
    public void logForProfile(DravoTiaProfile profile, String str) {
        if (null == profile) {
            return;
        }
        String logMsg = profile.accFlag + "Service===>" + str;
        ProxyCallback callBack = mCallbackMap.get(profile.accFlag);
        if (callBack != null) {
            try {
                callBack.onLogAction(profile.accFlag, logMsg);
            } catch (Exception e) {
                appendLog("onCallbackLogActionErr:" + e.getMessage(), true);
                broadcastLog(profile, logMsg);
            }
        } else {
            broadcastLog(profile, logMsg);
        }
        ensureLogFile(profile);
        appendLog(logMsg, profile.isDebug);
    }

    /**
     * The gateway argument is checked as an interface name, so "tun0" makes the route positive and
     * any non-tun name makes it negative.
     */
    public void addIpv6Route(String dst, String gateway) {
        addIpv6RouteEntry(dst, isTunInterface(gateway));
    }

    /**
     * Returns the first non-pure session in HashMap iteration order and ignores later matches.
     * With two non-pure sessions, the one chosen depends on hashing, not on start order. The
     * result is null when only pure sessions, or no sessions, exist.
     */
    public final DravoTiaProfile findMainProfile() {
        DravoTiaProfile _Profile = null;
        for (String accFlag : mProfileMap.keySet()) {
            if (_Profile == null && !QyAccModel.QyPure.name().equals(accFlag)) {
                _Profile = mProfileMap.get(accFlag);
            }
        }
        return _Profile;
    }

    @Override
    public synchronized void resume(String accFlag, String ipAddress) throws RemoteException {
        logForProfile(this.mProfileMap.get(accFlag), "resume, accFlag:" + accFlag + ", curIpAddress:" + ipAddress);
        clientthread.resume(accFlag, ipAddress);
    }

    @Override
    public synchronized void registerCallback(String accFlag, ProxyCallback callback) throws RemoteException {
        mCallbackMap.put(accFlag, callback);
    }

    @Override
    public synchronized String getGw4Address(String accFlag) throws RemoteException {
        // Returns the tunnel's IPv4 address from the connect info, while getVpnGw4Address returns
        // the gateway field. Both return null when no worker thread exists.
        logForProfile(this.mProfileMap.get(accFlag), "getGw4Address,accFlag:" + accFlag);
        return (null != clientthread ? clientthread.get_connect_info(accFlag).getVpnIpv4Address() : null);
    }

    @Override
    public synchronized void stopServiceSelf(String curAccFlag, boolean isSendVpnExiting, String stopAccForReason, boolean isTimeOut) {
        String accFlag = TextUtils.isEmpty(curAccFlag) ? mCurStopAccFlag : curAccFlag;
        Timer _StopTimer = TextUtils.isEmpty(accFlag) ? null : mStopAccTimer.get(accFlag);
        appendLog("stopServiceSelf curAccFlag:" + curAccFlag + ";accFlag:" + accFlag, true);
        if (_StopTimer != null) {
            _StopTimer.cancel();
            mStopAccTimer.remove(accFlag);
        }

        DravoTiaProfile _Profile = TextUtils.isEmpty(accFlag) ? null : (DravoTiaProfile) this.mProfileMap.get(accFlag);
        if (null == _Profile) {
            appendLog("stopServiceSelf mProfile is empty, accFlag:" + accFlag, true);
            return;
        }
        //是否进行退出VPN通知（主动，超时退出）等
        logForProfile(_Profile, "stopServiceSelf isSendVpnExiting:" + isSendVpnExiting + ",mStopAccTimer:" + _StopTimer + ",isTimeOut:" + isTimeOut + ",mProxyProfileMapSize:" + this.mProfileMap.size() + ",stopAccForReason:" + stopAccForReason);
        // Status is dispatched before the session is removed, so its callback is still available
        // in mCallbackMap.
        if (isSendVpnExiting) {
            dispatchStatus(
                    _Profile,
                    QyConnectionStatus.LEVEL_VPN_EXITING,
                    0, 0,
                    isTimeOut ? "VPN_CLOSE_TIMEOUT" : "VPN_CLOSE", 0,
                    isTimeOut ? "VPN_CLOSE_TIMEOUT" : "VPN_CLOSE"
            );
        }
        // Unregisters the session's mobile-network monitor before the session leaves the map.
        this.execMobileNetworkMonitor(_Profile, false);
        mProfileMap.remove(accFlag);
        mCallbackMap.remove(accFlag);
        //更新存储加速标记列表
        saveAccFlags();
        // The shared thread is torn down and the service stopped only when no session is left.
        // Otherwise the other sessions keep using the same thread and tun.
        if (mProfileMap.isEmpty()) {
            this.clientthread.destroy(accFlag);
            this.clientthread.stopLoop();
            this.clientthread.finalize();
            this.clientthread = null;
            stopSelf();
            logForProfile(_Profile, "stopServiceSelf " + accFlag + " execStopService");
        } else {
            logForProfile(_Profile, "stopServiceSelf " + accFlag + " notStopService");
        }
    }

    /**
     * Builds the tun interface for the main profile from the pending state and returns the
     * descriptor, or null on failure. Returns before the clearing step, such as a missing address
     * or a rejected address, leave the pending DNS, routes and addresses in place for the next
     * attempt.
     */
    public ParcelFileDescriptor openTunPort() {
        DravoTiaProfile _Profile = findMainProfile();
        if (_Profile == null) {
            appendLog("openNetCardTunPort() mProfile is empty", true);
            return null;
        }
        // When close throws, mTunFd keeps its old value until the new descriptor is assigned.
        if (mTunFd != null) {
            try {
                mTunFd.close();
                mTunFd = null;
            } catch (Exception e) {
                logForProfile(_Profile, "openNetCardTunPort() close tun error:" + e.getMessage());
                e.printStackTrace();
            }
        }

        mBuilder = new VpnService.Builder();
        allowFamilies(mBuilder);

        // At least one IPv4 or IPv6 address is required. Otherwise the builder would have no
        // interface address.
        if (mTunAddress == null && mBindIpVpnAddress == null) {
            logForProfile(_Profile, "openNetCardTunPort() iPv4/iPV6:" + this.getString(null != mLogger2 ? mLogger2.getResourceStr("tun_no_ip") : -1));
            return null;
        }

        String versionRelease = Build.VERSION.RELEASE;

        mBuilder.setMtu(mMTU);

        if (mTunAddress != null) {
            try {
                mBuilder.addAddress(mTunAddress.address, mTunAddress.prefixLength);
                // Hotspot sessions also assign a fixed list and every server, relay and virtual
                // address from the profile as /32 addresses on the interface. Any addAddress
                // exception aborts the whole build with null.
                if (isHotSpot(_Profile.accFlag)) {
                    String[] ipArr = new String[]{
                            "6.6.6.6",
                            "101.110.56.10",
                            "1.33.185.23",
                            "211.129.166.175",
                            "61.125.150.9",
                            "121.152.230.19",
                            "24.159.20.23",
                            "38.88.1.5",
                            "38.116.155.12",
                            "64.13.10.30",
                            "45.32.11.23",
                            "203.127.145.156",
                            "115.42.222.246",
                            "119.73.157.211",
                            "195.146.52.55",
                            "212.57.142.11",
                            "62.105.71.60",
                            "178.161.125.10",
                            "193.169.30.122",
                            "188.18.50.20",
                            "134.75.12.20",
                            "211.115.19.22",
                            "63.105.204.16",
                            "61.153.80.7",
                            "61.139.46.56",
                            "120.78.171.226",
                            "219.141.13.11",
                            "202.106.195.15",
                            "218.85.150.11",
                            "219.147.190.215",
                            "218.30.18.44",
                            "122.154.13.246",
                            "58.137.128.24",
                            "113.53.247.14",
                            "118.174.146.13",
                            "119.192.235.12",
                            "140.143.85.90"
                    };
                    for (int i = 0; i < ipArr.length; i++) {
                        String curAdd = ipArr[i];
                        if (curAdd.equals("0.0.0.0")) {
                            continue;
                        }
                        mBuilder.addAddress(curAdd, 32);
                    }
                    if (_Profile.server_ip != null && !_Profile.server_ip.isEmpty()) {
                        for (String key : _Profile.server_ip.keySet()) {
                            String curAdd = key;
                            if (TextUtils.isEmpty(curAdd) || curAdd.equals("0.0.0.0")) {
                                continue;
                            }
                            mBuilder.addAddress(curAdd, 32);
                        }
                    }
                    if (_Profile.tcp_server_ip != null && !_Profile.tcp_server_ip.isEmpty()) {
                        for (String key : _Profile.tcp_server_ip.keySet()) {
                            String curAdd = key;
                            if (TextUtils.isEmpty(curAdd) || curAdd.equals("0.0.0.0")) {
                                continue;
                            }
                            mBuilder.addAddress(curAdd, 32);
                        }
                    }

                    if (_Profile.virtual_ip != null && !_Profile.virtual_ip.isEmpty()) {
                        for (String curAdd : _Profile.virtual_ip) {
                            if (TextUtils.isEmpty(curAdd) || curAdd.equals("0.0.0.0")) {
                                continue;
                            }
                            mBuilder.addAddress(curAdd, 32);
                        }
                    }
                    if (_Profile.relay_server_ip != null && !_Profile.relay_server_ip.isEmpty()) {
                        for (String key : _Profile.relay_server_ip.keySet()) {
                            String curAdd = key;
                            if (TextUtils.isEmpty(curAdd) || curAdd.equals("0.0.0.0")) {
                                continue;
                            }
                            mBuilder.addAddress(curAdd, 32);
                        }
                    }
                    if (!TextUtils.isEmpty(_Profile.http_server_ip) && !_Profile.http_server_ip.equals("0.0.0.0")) {
                        String curAdd = _Profile.http_server_ip;
                        mBuilder.addAddress(curAdd, 32);
                    }
                }
            } catch (Exception e) {
                logForProfile(_Profile, "openNetCardTunPort() iPv4:" + e.getMessage() + "<=>" + this.getString(null != mLogger2 ? mLogger2.getResourceStr("tun_no_ip") : -1));
                return null;
            }
        }

        // Example: "2001:db8::2/64" gives addAddress("2001:db8::2", 64). A value without "/" makes
        // as[1] fail, which is caught and aborts the build.
        if (mBindIpVpnAddress != null) {
            String[] as = mBindIpVpnAddress.split("/");
            try {
                mBuilder.addAddress(as[0], Integer.parseInt(as[1]));
            } catch (Exception e) {
                logForProfile(_Profile, "openNetCardTunPort() iPv6:" + e.getMessage() + "<=>" + this.getString(null != mLogger2 ? mLogger2.getResourceStr("tun_no_ip") : -1));
                return null;
            }
        }

        if (mDomain != null) {
            mBuilder.addSearchDomain(mDomain);
        }

        // A rejected DNS server is logged and skipped, and the build continues with the rest.
        for (String dns : mDnsServers) {
            try {
                mBuilder.addDnsServer(dns);
            } catch (Exception e) {
                logForProfile(_Profile, "openNetCardTunPort() addDns:" + String.format(this.getString(null != mLogger2 ? mLogger2.getResourceStr("dns_add_error") : -1), dns, e.getMessage()));
            }
        }

        Collection<RouteTable.RouteEntry> positiveIPv4Routes = m4Routes.entries();
        Collection<RouteTable.RouteEntry> positiveIPv6Routes = m6Routes.entries();

        if ("samsung".equals(Build.BRAND)) {
            if ((mDnsServers.size() >= 1))
                try {
                    RouteTable.RouteEntry mDNSRoute = new RouteTable.RouteEntry(new CidrAddress(mDnsServers.get(0),
                            32), true);
                    boolean hasRouteToDns = false;
                    for (RouteTable.RouteEntry route : positiveIPv4Routes) {
                        if (route.contains(mDNSRoute)) {
                            hasRouteToDns = true;
                        }
                    }
                    if (!hasRouteToDns) {
                        logForProfile(_Profile, String.format("Warning Samsung Android 5.0+ devices ignore DNS servers " +
                                "outside the VPN range. To enable DNS resolution a route to your DNS " +
                                "Server (%s) has been added.", mDnsServers.get(0)));
                        positiveIPv4Routes.add(mDNSRoute);
                    }

                } catch (Exception e) {
                    logForProfile(_Profile, "openNetCardTunPort() samSung:" + e.getMessage());

                    // The extra parse-error message is logged only when the first server has no
                    // colon.
                    if (!mDnsServers.get(0).contains(":")) {
                        logForProfile(_Profile, "openNetCardTunPort() Error parsing DNS Server IP: " + mDnsServers.get(0));
                    }
                }
        }

        // Routes inside the multicast range 224.0.0.0/3 are skipped
        RouteTable.RouteEntry multicastRange = new RouteTable.RouteEntry(new CidrAddress("224.0.0.0", 3), true);
        for (RouteTable.RouteEntry route : positiveIPv4Routes) {
            try {
                if (multicastRange.contains(route)) {
                    logForProfile(_Profile, "openNetCardTunPort() iPv4Routes:" +
                            String.format(this.getString(null != mLogger2 ? mLogger2.getResourceStr("ignore_broadcast_route") : -1), route.toString())
                    );
                } else {
                    mBuilder.addRoute(route.getAddress(), route.prefixLength);
                }
            } catch (Exception ileaex) {
                logForProfile(_Profile, "openNetCardTunPort() iPv4RoutesErr:" + this.getString(null != mLogger2 ? mLogger2.getResourceStr("route_rejected") : -1) + route + " " + ileaex.getMessage());
            }
        }
        for (RouteTable.RouteEntry route : positiveIPv6Routes) {
            try {
                mBuilder.addRoute(route.getInetAddress(), route.prefixLength);
            } catch (Exception ileaex) {
                logForProfile(_Profile, "openNetCardTunPort() iPv6RoutesErr:" + this.getString(null != mLogger2 ? mLogger2.getResourceStr("route_rejected") : -1) + route + " " + ileaex.getMessage());
            }
        }

        // Applied last, with the same main profile that supplied the addresses.
        applyAllowedApps(_Profile, mBuilder);

        // Passing null tells the system to use its default network as the underlying network.
        mBuilder.setUnderlyingNetworks(null);

        // Pending state is cleared before establish, so it is discarded even when every establish
        // attempt fails.
        mDnsServers.clear();
        m4Routes.clear();
        m6Routes.clear();

        mTunAddress = null;
        mBindIpVpnAddress = null;
        mDomain = null;

        // Tries establish up to 10 times and sleeps 1 s before each retry, so the waiting adds up
        // to about 9 s. establishTun catches its own errors, so this catch mainly handles an
        // interrupted sleep, which returns null.
        int currentTimes = 0;
        try {
            do {
                if (currentTimes > 0) {
                    logForProfile(_Profile, "openNetCardTunPort() Android establish() wait sleep, current count:" + currentTimes);
                    Thread.sleep(1000);
                }
                mTunFd = establishTun(_Profile, currentTimes++);
            } while (mTunFd == null && currentTimes < 10);
            if (mTunFd == null) {
                logForProfile(_Profile, "openNetCardTunPort() Android establish() method returned null (Really broken network configuration?)");
            }
        } catch (Exception e) {
            logForProfile(_Profile, "openNetCardTunPort() Android establish() method returned error:" + e.getMessage());
            return null;
        }
        // May still be null after all 10 attempts failed.
        return mTunFd;
    }

    public void reportConfigFailure(DravoTiaProfile profile) {
        dispatchStatus(profile, QyConnectionStatus.LEVEL_VPN_CONFIG_FAIL, 0, 0, "CONFIG_OR_INIT_FAILED", 0, "CONFIG_OR_INIT_FAILED");
    }

    @Override
    public void refreshNotificationBar(String accFlag, Notification notification, int notificationId, String channelId, String channelName, int importance, String channelDescription, boolean enableLights, boolean enableVibration, boolean showBadge) throws RemoteException {
        if (isPure(accFlag))
            return;

        try {
            int mNotificationId = notificationId;
            if (Build.VERSION.SDK_INT >= 26) {
                NoopInitializer.initialize();
                NotificationChannel notificationChannel = new NotificationChannel(
                        TextUtils.isEmpty(channelId) ? (this.getClass().getSimpleName() + "ChannelId") : channelId,
                        TextUtils.isEmpty(channelName) ? (this.getClass().getSimpleName() + "ChannelName") : channelName,
                        (importance > -1 ? importance : NotificationManager.IMPORTANCE_DEFAULT)
                );
                if (!TextUtils.isEmpty(channelDescription)) {
                    notificationChannel.setDescription(channelDescription);
                }
                notificationChannel.setBypassDnd(enableLights);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(enableVibration);
                }
                notificationChannel.setShowBadge(showBadge);
                if (mNotificationId <= 0) {
                    mNotificationId = notificationChannel.hashCode();
                }
                NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //创建通道
                notifyManager.createNotificationChannel(notificationChannel);
            } else {
                if (mNotificationId <= 0) {
                    mNotificationId = notification.hashCode();
                }
            }
            // A notify failure is only logged, so startForeground still runs with the same id.
            try {
                NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notifyManager.notify(mNotificationId, notification);
            } catch (Exception e) {
                appendLog("refreshNotificationBar notify err:" + e.getMessage(), true);
            }

            // Any failure from here on, including in startForeground, is logged and not rethrown
            // to the binder caller.
            startForeground(mNotificationId, notification);
            //存储最后一次启动Notification的Id
            VpnEventStore.putInt(getApplicationContext(), "lastTeldaRexNotifyId", mNotificationId);
        } catch (Exception e) {
            appendLog("refreshNotificationBar error:" + e.getMessage(), true);
        }
    }

    @Override
    public synchronized String getVpnGw4Address(String accFlag) throws RemoteException {
        logForProfile(this.mProfileMap.get(accFlag), "getVpnGw4Address,accFlag:" + accFlag);
        return (null != clientthread ? clientthread.get_connect_info(accFlag).getVpnGw4Address() : null);
    }

    @Override
    public synchronized void setConfigProcessing(String accFlag, String addrConfig) throws RemoteException {
        logForProfile(this.mProfileMap.get(accFlag), "setConfigProcessing,accFlag:" + accFlag);
        // The worker thread takes the configuration first and the accFlag second, the reverse of
        // this method's parameters.
        this.clientthread.setConfigProcessing(addrConfig, accFlag);
    }

    @Override
    public synchronized void monitorMobileNetwork(String accFlag, boolean isRegisterOrUnRegister, String credentials) throws RemoteException {
        // credentials is not read.
        execMobileNetworkMonitor(this.mProfileMap.get(accFlag), isRegisterOrUnRegister);
    }

    @Override
    public synchronized boolean protectSocket(String accFlag, int socket, boolean isBindingMobileNetwork) throws RemoteException {
        boolean isRet;
        // With binding requested, && skips protect when binding fails, so the socket is neither
        // bound nor protected and false is returned.
        if (isBindingMobileNetwork) {
            isRet = bindSocketToNetwork(socket) && protect(socket);
        } else {
            isRet = protect(socket);
        }
        logForProfile(this.mProfileMap.get(accFlag), "execSocketProtect,isBind:" + isBindingMobileNetwork + ";isRet:" + isRet);
        return isRet;
    }

    /**
     * Makes one establish attempt with the current mBuilder and turns both a null result and an
     * exception into null. openTunPort's loop does the retrying.
     */
    public final ParcelFileDescriptor establishTun(DravoTiaProfile profile, int currentTimes) {
        try {
            logForProfile(profile, "execEstablishTun() Android establish() executing, tun:" + (mLogger2 != null && mLogger2.isVpnPortConnected()) + " curCount:" + currentTimes);
            ParcelFileDescriptor _FD = mBuilder.establish();
            if (_FD == null) {
                logForProfile(profile, "execEstablishTun() Android establish() method returned null (Really broken network configuration?), tun:" + (null != mLogger2 && mLogger2.isVpnPortConnected()) + " curCount:" + currentTimes);
            }
            return _FD;
        } catch (Exception e) {
            logForProfile(profile, "execEstablishTun() Android establish() method returned error:" + e.getMessage() + ", curCount:" + currentTimes);
            return null;
        }
    }

    @TargetApi(21)
    public final void allowFamilies(VpnService.Builder builder) {
        builder.allowFamily(OsConstants.AF_INET);

        builder.allowFamily(OsConstants.AF_INET6);
    }

    public void onVpnAction(String accFlag, QyConnectionStatus qyConnectionStatus, VpnEvent vpnEvent) {
        String msg = vpnEvent.getMessage();
        switch (qyConnectionStatus) {
            case LEVEL_VPN_MULTI_AREA_QUALITY_EVENT:
            case LEVEL_VPN_MULTI_AREA_TRYACC_EVENT: {
                msg = ((TextUtils.isEmpty(vpnEvent.getServerIp()) ? "" : (vpnEvent.getServerIp() + "$$"))) + vpnEvent.getMessage();
                break;
            }
            case LEVEL_VPN_SESSION_INFO_UPLOAD: {
                // When the session info is written to the cache file, the message is replaced with
                // null, so receivers get the status without the content and read the file instead.
                File cacheFile = new File(NetworkUtils.getInstance().getSessionInfoCacheConfigPath(getApplicationContext()));
                if (NetworkUtils.getInstance().writeFile(cacheFile,
                        msg, Charset.forName("UTF-8"), Boolean.FALSE)) {
                    msg = null;
                }
                break;
            }
            case LEVEL_VPN_FORCE_OFFLINE: {
                try {
                    // Pure sessions use their own stop-flag key, so a forced offline of one kind
                    // does not mark the other. A storage failure is ignored and the status is
                    // still dispatched.
                    VpnEventStore.putString(
                            getApplicationContext(),
                            isPure(accFlag) ? VpnEventStore.pureStopFlagKey : VpnEventStore.stopFlagKey,
                            "YES"
                    );
                } catch (Exception e) {
                }
                break;
            }
            default:
        }
        dispatchStatus(
                mProfileMap.get(accFlag),
                qyConnectionStatus,
                vpnEvent.getMode(),
                vpnEvent.getEvent(),
                msg,
                vpnEvent.getErrorCode(),
                vpnEvent.getEventName()
        );
    }

    public final void dispatchStatus(DravoTiaProfile profile, QyConnectionStatus qyConnectionStatus, long mode, long event, String msg, long errorCode, String eventName) {
        // When the app's main process is gone, no callback can receive the status, so this service
        // acts on it itself and returns.
        boolean isMainProcessNotExists = !NetworkUtils.getInstance().checkProcessExists(getApplicationContext(), getApplicationContext().getPackageName());
        if (isMainProcessNotExists) {
            logForProfile(profile, "triggerCallBack:主进程已死，放弃发送，自己处理！");
            // Cases are ordinals of QyConnectionStatus
            switch (qyConnectionStatus.ordinal()) {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                case 41: {
                    if (!mStopSend) {
                        try {
                            mStopSend = true;
                            // This stop arms the usual timer. The later stopServiceSelf gets
                            // isSendVpnExiting false, so no exit status is dispatched again, and
                            // mStopSend already blocks a repeat.
                            stopVpn(
                                    profile.accFlag,
                                    false,
                                    "主进程已死，放弃发送，自己处理！"
                            );
                            VpnEventStore.clear(getApplicationContext(), VpnEventStore.stopFlagKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        logForProfile(profile, "triggerCallBack:Skip repeat stop event");
                    }
                    break;
                }
                // Unlike the cases above, this status removes the session at once without waiting
                // for the timer.
                case 42: {
                    stopServiceSelf(
                            profile.accFlag,
                            false,
                            "主进程已死，放弃发送，自己处理！",
                            false
                    );
                    break;
                }
                // Any other status is dropped while the main process is gone.
                default:
            }
            return;
        }
        // profile must be non-null here, because its accFlag selects the callback.
        ProxyCallback callBack = mCallbackMap.get(profile.accFlag);
        if (callBack != null) {
            try {
                callBack.onVpnAction(profile.accFlag, isPure(profile.accFlag), qyConnectionStatus.ordinal(), eventName, errorCode, msg);
            } catch (Exception e) {
                appendLog("onCallbackVpnActionErr:" + e.getMessage(), true);
                broadcastVpnEvent(profile, qyConnectionStatus, msg, errorCode, eventName);
            }
        } else {
            broadcastVpnEvent(profile, qyConnectionStatus, msg, errorCode, eventName);
        }
    }

    public void setMtu(int mtu) {
        mMTU = mtu;
    }

    /**
     * Path is the external cache dir, then logFolder, then logFileName plus ".txt". Returns true
     * only when a log file already exists, and a newly created file still yields false. Once the
     * first profile's file exists it is kept for every session, even if another profile names a
     * different folder.
     */
    public final boolean ensureLogFile(DravoTiaProfile profile) {
        if (null == profile) {
            return false;
        }
        if (mLogFile != null && mLogFile.exists()) {
            return true;
        }
        // No external cache dir means no log file, and appendLog then writes nothing to disk.
        if (null == getExternalCacheDir()) {
            return false;
        }
        File _LogFolder = new File(getExternalCacheDir().getPath() + File.separator + profile.logFolder);
        mLogFile = new File(_LogFolder.getAbsolutePath(), profile.logFileName + ".txt");
        if (!_LogFolder.exists()) {
            _LogFolder.mkdirs();
        }
        try {
            mLogFile.createNewFile();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Fallback when the session has no callback or the callback throws. The action and extra keys
     * come from mLogger2, and setPackage keeps the broadcast inside this app's package.
     */
    public final void broadcastVpnEvent(DravoTiaProfile profile, QyConnectionStatus qyConnectionStatus, String message, long errorCode, String eventName) {
        appendLog("generateSendVpn(兜底)==>event_name:" + eventName, true);
        Intent intent = new Intent(null != mLogger2 ? mLogger2.getAccKeyString("BroadCastVpnAction") : "");
        intent.setPackage(getPackageName());
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("IsPureAccelerate") : "", isPure(profile.accFlag));
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("VpnEnumIndexKey") : "", qyConnectionStatus.ordinal());
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("VpnEnumNameKey") : "", eventName);
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("VpnEnumCodeKey") : "", errorCode);
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("VpnEnumExtraKey") : "", message);
        sendBroadcast(intent);
    }


    /**
     * The message is encrypted, when enabled, before both the console and the file see it. Console
     * output needs both the debug argument and mProfile.isDebug. The file gets every line, opened
     * in append mode and closed on each call. getBytes uses the platform default charset.
     */
    public void appendLog(String str, boolean debug) {
        boolean isDebug = !(mProfile == null || !mProfile.isDebug);
        boolean isLogEncrypt = !(mProfile == null || !mProfile.isLogEncrypt);
        long current = new Date().getTime();
        String logMessage = String.format("%s %s", formatTime(current, null), str);
        if (isLogEncrypt) {
            logMessage = NetworkUtils.getInstance().encryptAes(logMessage);
        }
        if (debug && isDebug) {
            NetworkUtils.getInstance().printLog(logMessage, isLogEncrypt);
        }
        if (null != mLogFile && mLogFile.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mLogFile, true);
                fos.write(new StringBuilder(logMessage).append("\n").toString().getBytes());
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public void setTunAddress(CidrAddress address) {
        mTunAddress = address;
    }

    public void addIpv4Route(CidrAddress route, boolean isPositive) {
        m4Routes.add(route, isPositive);
    }

    public void addRoute(String dst, String mask, String gateway, String device) {
        CidrAddress route = new CidrAddress(dst, mask);
        boolean isPositive = isTunInterface(device);

        RouteTable.RouteEntry gatewayAsRouteEntry = new RouteTable.RouteEntry(new CidrAddress(gateway, 32), false);

        if (mTunAddress == null) {
            // Must be called after the address is added
            return;
        }
        RouteTable.RouteEntry vpnAsRouteEntry = new RouteTable.RouteEntry(mTunAddress, true);
        //如果已经走VPN就不会走网关
        if (vpnAsRouteEntry.contains(gatewayAsRouteEntry)) {
            isPositive = true;
        }
        if (gateway != null && gateway.equals("255.255.255.255")) {
            isPositive = true;
        }
        if ((route.prefixLength == 32) && mask.equals("255.255.255.255")) {

        }
        route.normalize();
        m4Routes.add(route, isPositive);
    }

    /**
     * Expects "address/prefix", such as "2001:db8::/32". An UnknownHostException is swallowed, so
     * that route is not added.
     */
    public void addIpv6RouteEntry(String dst, boolean isPositive) {
        String[] as = dst.split("/");
        try {
            InetAddress[] addr = InetAddress.getAllByName(as[0]);
            Inet6Address address = (Inet6Address) addr[0];
            int prefix = Integer.parseInt(as[1]);
            m6Routes.addIpv6(address, prefix, isPositive);
        } catch (UnknownHostException e) {

        }
    }

    public final void addRoutes(DravoTiaProfile profile) {
        if (profile.ipVpnGateway != null && !profile.ipVpnGateway.isEmpty()) {
            for (Route tempRoute : profile.ipVpnGateway) {
                CidrAddress route = new CidrAddress(tempRoute.getDest(), tempRoute.getMask());
                addIpv4Route(route, true);
            }
        } else {
            CidrAddress defaultRoute = new CidrAddress("0.0.0.0", "0.0.0.0");
            addIpv4Route(defaultRoute, true);

            for (Route tempRoute : profile.ipNetGateway) {
                CidrAddress route = new CidrAddress(tempRoute.getDest(), tempRoute.getMask());
                addIpv4Route(route, false);
            }
        }
    }

    @TargetApi(21)
    public final void applyAllowedApps(DravoTiaProfile profile, VpnService.Builder builder) {
        if (profile.allowedAppsVpn != null && !profile.allowedAppsVpn.isEmpty()) {
            logForProfile(profile, "updateAllowedVpnPackages=====>isGlobalProxy:" + profile.isGlobalProxy + "=====>" + (profile.isGlobalProxy ? "disAllowed" : "allowed") + "AppPkgs:" + AppPackageUtil.INSTANCE.formatPackages(profile.allowedAppsVpn, (pkg) -> {
                return null;
            }));
            for (String allowApkNames : profile.allowedAppsVpn) {
                try {
                    if (profile.isGlobalProxy) {
                        builder.addDisallowedApplication(allowApkNames);
                    } else {
                        builder.addAllowedApplication(allowApkNames);
                    }
                } catch (Exception e) {
                    logForProfile(profile, "updateAllowedVpnPackages===[" + allowApkNames + "]==>errMsg:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Also called when a log callback throws. appendLog here writes the same content to the file a
     * second time.
     */
    public final void broadcastLog(DravoTiaProfile profile, String logContent) {
        appendLog("generateSendLog(兜底)==>message:" + logContent, true);
        Intent intent = new Intent(null != mLogger2 ? mLogger2.getAccKeyString("BroadCastLogAction") : "");
        intent.setPackage(getPackageName());
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("IsPureAccelerate") : "", isPure(profile.accFlag));
        intent.putExtra(null != mLogger2 ? mLogger2.getAccKeyString("VpnLogNameKey") : "", logContent);
        sendBroadcast(intent);
    }


    /**
     * A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss" in the default time zone. A new
     * formatter is made for each call, so no SimpleDateFormat instance is shared between threads.
     */
    public static String formatTime(long time, String pattern) {
        if (pattern == null || pattern.isEmpty()) pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdfDate = new SimpleDateFormat(pattern);
        return sdfDate.format(new Date(time));
    }

    /**
     * Only dual-channel, non-pure profiles are monitored. The current callback is always
     * unregistered first. Registration runs inside the unregister completion lambda, so the stored
     * network and callback are cleared before a new registration can set them again.
     */
    public final void execMobileNetworkMonitor(DravoTiaProfile profile, boolean isListenIn) {
        logForProfile(profile, "execMobileNetworkMonitor isListenIn:" + isListenIn);
        if (profile == null)
            return;
        if (profile.autoDualChannel && !isPure(profile.accFlag)) {
            // Unregister the current listener first, then register again if listening is requested
            NetworkUtils.getInstance().unregisterMobileNetwork(this, networkCallback, (str) -> {
                logForProfile(profile, str);
                return null;
            }, () -> {
                this.mUnderlyingNetwork = null;
                this.networkCallback = null;
                if (isListenIn)
                    NetworkUtils.getInstance().registerMobileNetwork(this,
                            false,
                            (str) -> {
                                logForProfile(profile, str);
                                return null;
                            }, (tempNetworkCallback) -> {
                                networkCallback = tempNetworkCallback;
                                return null;
                            }, (network) -> {
                                mUnderlyingNetwork = network;
                                return null;
                            });
                return null;
            });
        }
    }

    /**
     * Needs at least one non-pure session. It binds to mUnderlyingNetwork, which is null unless
     * mobile-network monitoring has delivered a network.
     */
    public boolean bindSocketToNetwork(int socket) {
        DravoTiaProfile _Profile = findMainProfile();
        if (_Profile == null)
            return false;
        return NetworkUtils.getInstance().bindMobileNetworkSocket(mUnderlyingNetwork,
                socket, (str) -> {
                    logForProfile(_Profile, str);
                    return null;
                });
    }

    /**
     * Handles the non-exported stop action by calling stopSelf without stopping any session first.
     * The sessions are stopped in onDestroy, which the system runs only once no client is still
     * bound.
     */
    public class StopServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null != intent ? intent.getAction() : null;
            appendLog("AccProxyServiceReceiver==>onReceive:" + action, true);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.renvatec.libsdk.teldarex.STOP_SERVICE")) {
                TeldaRexService.this.stopSelf();
            }
        }
    }

}
