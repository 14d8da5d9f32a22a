/*
 * Runs a VPN session as an Android service: onStartCommand reads a VpnProfile from the intent and
 * starts a ThreadManager on its own thread. Remote callers reach it through mBinder, which
 * forwards each call to the matching method here. VPN events come in through onVpnEvent and go out
 * as package-scoped broadcasts via triggerCallBack and sendCallBroadcast. If the main app process
 * is gone, certain events make the service shut itself down instead. writeLog both broadcasts each
 * log line and appends it to a file under the external cache directory.
 */
package com.renvatec.teldarex.core;

import ai.VpnLevel;
import ai.VpnProfile;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.teldarex.vpn.TeldaRexClient;
import net.teldarex.vpn.VpnEvent;

import unnamed.IQyPureService;
import unnamed.ModuleLocator;
import unnamed.ModuleService;
import unnamed.PreferenceHelper;
import unnamed.PureHelper;
import unnamed.ThreadManager;

public class QyPureService extends Service implements IQyPureService {

    /**
     * Builds a new SimpleDateFormat on every call, using the default locale, and falls back to the
     * pattern "yyyy-MM-dd HH:mm:ss" when format is null or empty; writeLog always passes null.
     */
    public static String formatDate(long dateTime, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(dateTime));
    }

    /**
     * Reason string passed to stopVpn and stopServiceSelf when the main process is found dead in
     * triggerCallBack.
     */
    private static final String stop_for = "主进程已死，放弃发送，自己处理！";

    /**
     * Created by stopVpn and cancelled and cleared by stopServiceSelf, so a direct stopServiceSelf
     * call before the delay runs also cancels the pending timed stop.
     */
    public Timer mTimer = null;
    /**
     * Set once the dead-main-process path has issued a stop, so later qualifying events do not
     * stop the VPN again.
     */
    public boolean mIsAlreadySent = false;
    public ThreadManager mThreadManager;
    public File mLogFile = null;
    public ModuleService iModuleService = null;
    public boolean mIsLoggedAnalysis = false;
    public boolean mIsLoggedSessionInfo = false;
    /**
     * The first call broadcast sent while the preference flag is set; triggerCallBack sends it
     * again before each later event until the flag is gone.
     */
    public Intent resendIntent = null;
    public VpnProfile mProfile;
    /**
     * Binder stub returned by onBind and asBinder; every remote method just forwards to the outer
     * service's own implementation.
     */
    public IBinder mBinder = new IQyPureService.RemoteStub() {

        @Override
        public void stopVpn(boolean isSendVpnExiting, String stopAccForReason) throws RemoteException {
            //stop vpn
            QyPureService.this.stopVpn(isSendVpnExiting, stopAccForReason);
        }

        @Override
        public void stopServiceSelf(boolean isSendVpnExiting, String stopAccForReason, boolean isTimeOut) throws RemoteException {
            QyPureService.this.stopServiceSelf(isSendVpnExiting, stopAccForReason, isTimeOut);
        }

        @Override
        public String getVpnIpv4Address2() throws RemoteException {
            return QyPureService.this.getVpnIpv4Address2();
        }

        @Override
        public void resume2() throws RemoteException {
            QyPureService.this.resume2();
        }

        @Override
        public void pause2() throws RemoteException {
            QyPureService.this.pause2();
        }

        @Override
        public String getVpnGateway() throws RemoteException {
            return QyPureService.this.getVpnGateway();
        }

        @Override
        public void showNotification(Notification notification, int notificationId, String channelId, String channelName, int importance, String description, boolean showBadge, boolean enableVibration, boolean enableLights) throws RemoteException {
            QyPureService.this.showNotification(notification, notificationId, channelId, channelName, importance, description, showBadge, enableVibration, enableLights);
        }

        @Override
        public void onIdle() throws RemoteException {
            QyPureService.this.onIdle();
        }

        @Override
        public void setConfig(String paramJson) throws RemoteException {
            QyPureService.this.setConfig(paramJson);
        }
    };

    static {
        // Loads the native library when the class is first initialized; if that fails, an
        // UnsatisfiedLinkError is thrown before the service can run.
        System.loadLibrary("teldarex-lib");
    }

    @Override
    public void stopVpn(boolean isSendVpnExiting, String stopAccForReason) throws RemoteException {
        // Stops the worker at once but ends the service only 2500 ms later, from the Timer thread,
        // with isTimeOut true.
        writeLog("QyPureService stopVpn, mThreadManager:" + mThreadManager + ", isSendVpnExiting:" + isSendVpnExiting + ", stopAccForReason:" + stopAccForReason);
        if (mThreadManager != null) {
            mThreadManager.stop();
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Reached only when nothing called stopServiceSelf earlier, so the exit event
                    // reports VPN_CLOSE_TIMEOUT instead of VPN_CLOSE.
                    QyPureService.this.stopServiceSelf(isSendVpnExiting, stopAccForReason, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 2500L);
    }

    @Override
    public void stopServiceSelf(boolean isSendVpnExiting, String stopAccForReason, boolean isTimeOut) {
        writeLog("QyPureService stopServiceSelf, mThreadManager:" + mThreadManager + ",isSendVpnExiting:" + isSendVpnExiting + ",timer:" + mTimer + ",isTimeOut:" + isTimeOut + ",stopAccForReason:" + stopAccForReason);
        // Cancelling first stops the delayed task from stopVpn from calling this method a second
        // time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mThreadManager != null) {
            mThreadManager.destroy();
            mThreadManager = null;
        }

        // Callers from the dead-main-process path pass false here, so no exiting event is sent to
        // a process that is not listening.
        if (isSendVpnExiting) {
            String exitFrom = isTimeOut ? "VPN_CLOSE_TIMEOUT" : "VPN_CLOSE";
            triggerCallBack(VpnLevel.LEVEL_VPN_EXITING, 0, 0, exitFrom, 0, exitFrom);
        }
        stopSelf();
    }

    public void initModules() {
        writeLog("初始化模块中...");
        // Each start command builds a new ThreadManager. A manager that is already running is
        // stopped and destroyed first.
        if (mThreadManager != null) {
            mThreadManager.stop();
            mThreadManager.destroy();
        }
        mThreadManager = new ThreadManager(this, mProfile);
        // ThreadManager is run as a Runnable on a new plain thread, so this method returns before
        // the VPN is up.
        new Thread(mThreadManager).start();
    }

    public final void triggerCallBack(VpnLevel level, long mode, long event, String extra, long errorCode, String eventName) {
        // When the main process is dead no broadcast is sent; the level ordinal decides whether
        // the service stops itself.
        if (!PureHelper.getInstance().isMainProcessAlive(getApplicationContext(), getApplicationContext().getPackageName())) {
            writeLog("triggerCallBack:" + stop_for);
            // only these levels make the service stop the vpn by itself
            switch (level.ordinal()) {
                // Ordinals 4 to 10, 14 and 32 fall through to a single delayed stopVpn; ordinal 33
                // ends the service at once; every other level is dropped.
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                case 32:
                    break;
                case 33:
                    stopServiceSelf(false, stop_for, false);//自己处理
                    return;
                default:
                    return;
            }
            if (!mIsAlreadySent) {
                try {
                    mIsAlreadySent = true;
                    stopVpn(false, stop_for);
                    // Clearing the flag means the resend logic in the live-process branch no
                    // longer applies.
                    PreferenceHelper.removeValue(getApplicationContext(), PreferenceHelper.KEY_FLAG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                writeLog("triggerCallBack:Skip repeat stop event");
            }
            return;
        }
        // With a stored intent and the flag still set, the old broadcast is replayed now and the
        // new event follows 1500 ms later, keeping the replay ahead of it.
        if (resendIntent != null && PreferenceHelper.hasFlag(getApplicationContext(), PreferenceHelper.KEY_FLAG)) {
            writeLog("triggerCallBack:resend once broadcast");
            sendBroadcast(resendIntent);
            PureHelper.getInstance().postDelayed(getApplicationContext(), 1500L, () -> {
                sendCallBroadcast(level, extra, errorCode, eventName);
                return null;
            });
        } else {
            // Dropping the stored intent here lets sendCallBroadcast capture a fresh one if the
            // flag is set again later.
            resendIntent = null;
            sendCallBroadcast(level, extra, errorCode, eventName);
        }
    }

    /**
     * Action and extra keys come from iModuleService.getAccKeyString; onCreate throws if that
     * module is missing, so the empty-string fallbacks only matter before onCreate finishes.
     */
    public final void sendCallBroadcast(VpnLevel level, String extra, long errorCode, String eventName) {
        Intent intent = new Intent(iModuleService != null ? iModuleService.getAccKeyString("BroadCastVpnAction") : "");
        intent.setPackage(getPackageName());
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("IsPureAccelerate") : "", true);
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("VpnEnumIndexKey") : "", level.ordinal());
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("VpnEnumNameKey") : "", eventName);
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("VpnEnumCodeKey") : "", errorCode);
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("VpnEnumExtraKey") : "", extra);
        // Only the first broadcast sent while the flag is set is kept for replay; later ones do
        // not replace it.
        if (resendIntent == null && PreferenceHelper.hasFlag(getApplicationContext(), PreferenceHelper.KEY_FLAG)) {
            resendIntent = intent;
        }
        sendBroadcast(intent);
    }

    public void onVpnEvent(VpnLevel level, VpnEvent event) {
        String extra = event.getMessage();
        switch (level) {
            case LEVEL_VPN_FORCE_OFFLINE:
                try {
                    // Marks a forced offline in preferences; this enables the resend behaviour in
                    // triggerCallBack until the dead-process path removes the flag.
                    PreferenceHelper.putValue(getApplicationContext(), PreferenceHelper.KEY_FLAG, "YES");
                } catch (Exception ignored) {
                }
                break;
            case LEVEL_VPN_MULTI_AREA_TRYACC_EVENT:
            case LEVEL_VPN_MULTI_AREA_QUALITY_EVENT:
                extra = (TextUtils.isEmpty(event.getServerIp()) ? "" : (event.getServerIp() + "$$")) + event.getMessage();
                break;
            case LEVEL_VPN_SESSION_INFO_UPLOAD:
                // Session info is written to the log directory; if the write succeeds, extra
                // becomes null so the broadcast does not carry the payload.
                boolean success = PureHelper.getInstance().writeToFile(new File(PureHelper.getInstance().getLogDirPath(getApplicationContext())), extra, Charset.forName("UTF-8"), Boolean.FALSE);
                if (success) extra = null;
                break;
            default:
                break;
        }
        triggerCallBack(level, event.getMode(), event.getEvent(), extra, event.getErrorCode(), event.getEventName());
    }

    public void writeLog(String log) {
        // Nothing is broadcast or written until a profile with logEnabled has arrived.
        if (mProfile == null || !mProfile.logEnabled) {
            return;
        }
        // Only the first network-analysis upload line is logged; later matching lines return here.
        if (log.contains("ADDITIONAL_NODE_UPLOAD") && log.contains("{\"type\":\"network\",\"eventName\":")) {
            if (mIsLoggedAnalysis) {
                return;
            }
            mIsLoggedAnalysis = true;
        }
        if (log.contains("SESSION_INFO") && log.contains("{\"sessionInfo\":")) {
            mIsLoggedSessionInfo = true;
        }
        log = "QyPureService===>" + log;
        Intent intent = new Intent(iModuleService != null ? iModuleService.getAccKeyString("BroadCastLogAction") : "");
        intent.setPackage(getPackageName());
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("IsPureAccelerate") : "", true);
        intent.putExtra(iModuleService != null ? iModuleService.getAccKeyString("VpnLogNameKey") : "", log);
        sendBroadcast(intent);
        prepareLogFile();
        // A failed directory or file creation leaves no file, so only the broadcast goes out.
        if (mLogFile == null || !mLogFile.exists()) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mLogFile, true);
            // Each line looks like "2024-01-31 08:05:00 QyPureService===>msg" and is encrypted as
            // a whole when encryptLog is set, then written with a newline appended.
            String plainRaw = String.format("%s %s", formatDate(new Date().getTime(), null), log);
            plainRaw = mProfile.encryptLog ? PureHelper.getInstance().encrypt(plainRaw) : plainRaw;
            fos.write((plainRaw + "\n").getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    @Override
    public String getVpnIpv4Address2() throws RemoteException {
        // Returns null until initModules has created a manager, and again after stop or destroy
        // clears it.
        if (mThreadManager != null)
            return mThreadManager.get_connect_info().getVpnIpv4Address();
        return null;
    }

    @Override
    public void resume2() throws RemoteException {
        writeLog("QyPureService resume()");
        mThreadManager.resume();
    }

    @Override
    public void pause2() throws RemoteException {
        writeLog("QyPureService pause()");
        mThreadManager.pause();
    }

    @Override
    public String getVpnGateway() throws RemoteException {
        if (mThreadManager != null)
            return mThreadManager.get_connect_info().getVpnGw4Address();
        return null;
    }

    /**
     * Resolves to <external cache>/<logDirName>/<logFileName>.txt and creates the directory and
     * file if needed; returns true only when the file already existed at the time of the call.
     */
    public final boolean prepareLogFile() {
        if (mProfile == null) {
            return false;
        }
        if (mLogFile != null && mLogFile.exists()) {
            return true;
        }
        // Android returns null here when external storage is not available; the method then gives
        // up without setting mLogFile.
        if (this.getExternalCacheDir() == null) {
            return false;
        }
        File logDir = new File(this.getExternalCacheDir().getPath() + File.separator + mProfile.logDirName);
        mLogFile = new File(logDir.getAbsolutePath(), mProfile.logFileName + ".txt");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        try {
            mLogFile.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void showNotification(Notification notification, int notificationId, String channelId, String channelName, int importance, String description, boolean showBadge, boolean enableVibration, boolean enableLights) throws RemoteException {
        //no implement
    }

    @Override
    public void onIdle() {
        //no implement
    }

    @Override
    public void setConfig(String json) throws RemoteException {
        // Config sent before a manager exists is ignored.
        if (mThreadManager != null) {
            mThreadManager.setConfigProcessing(json);
        }
    }

    public void notifyConfigFailed() {
        // Uses the same routing as VPN events, so when the main process is dead this level is
        // handled by the ordinal switch, not broadcast.
        triggerCallBack(VpnLevel.LEVEL_VPN_CONFIG_FAIL, 0, 0, "CONFIG_OR_INIT_FAILED", 0, "CONFIG_OR_INIT_FAILED");
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        String action = paramIntent.getAction();
        // Only binds for this exact action; any other intent gets null and the bind gets no
        // interface.
        if (action != null && action.equals("com.renvatec.libsdk.qypure.START_SERVICE")) {
            return mBinder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        prepareLogFile();
        writeLog("QyPureService onCreate");
        // The module service supplies every broadcast key, so the service refuses to start without
        // it.
        iModuleService = (ModuleService) ModuleLocator.locate(ModuleLocator.MODULE_SERVICE_KEY);
        if (iModuleService == null) {
            throw new NullPointerException("QyPureService iModuleService is empty, Please check whether the implementation class existence!");
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        writeLog("QyPureService onDestroy()");
        try {
            // Stops and destroys the worker directly, without the delayed exit event that stopVpn
            // uses.
            if (mThreadManager != null) {
                mThreadManager.stop();
                mThreadManager.destroy();
                mThreadManager = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        writeLog("QyPureService onLowMemory()");
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        writeLog("QyPureService onStartCommand");
        // A null intent is what the system passes when it restarts a sticky service, and without a
        // profile nothing can be started.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        mProfile = (VpnProfile) intent.getSerializableExtra("profile");
        if (mProfile == null) {
            return START_NOT_STICKY;
        }
        writeLog("QyPureService init profile:" + mProfile.profileName);
        writeLog("QyPureService runVpn()");
        initModules();
        // The service only becomes sticky once a profile is loaded and the worker is running.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent paramIntent) {
        writeLog("QyPureService onUnbind");
        return super.onUnbind(paramIntent);
    }

}
