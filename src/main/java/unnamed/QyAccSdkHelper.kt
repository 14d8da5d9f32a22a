/*
 * Gathers the SDK's shared helper routines behind one lazily created singleton. These routines
 * stop the accelerator's VPN-related processes, build or hand off the persistent status
 * notification, and cache, store and upload log text. Log lines pass from logMessage through
 * printLog into the in-memory cachedLogs list. flushLogsToStorage writes a snapshot of that list
 * to a timestamped file in the cache directory, and listLogFiles returns those files oldest first.
 * uploadLogFiles then walks them one at a time through uploadLogFile, while the logUploadOngoing
 * flag blocks a second upload, or a clear, during a run. Most methods read the application and its
 * configuration from the QyAccelerator instance at call time, and return null, empty or false when
 * it is absent. The remaining methods are stateless helpers for package data, device identity, IP
 * and DNS lookup, serialization, and time and number formatting.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.utils.OnCustomizedNotifyBarListener
import com.renvatec.dravotia.utils.OnQyLogEventListener
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester
import org.json.JSONObject
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.RoundingMode
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Holds mutable shared state: the listeners, the upload flag, the cached device id, the executor
 * and the log cache. Every caller should use getInstance so that all of them see the same copy of
 * this state.
 */
class QyAccSdkHelper {
    companion object {
        /**
         * Synchronized on the companion, so two threads calling this for the first time cannot
         * each create and keep a separate helper.
         */
        @Synchronized
        fun getInstance(): QyAccSdkHelper {
            if (instance == null) {
                instance = QyAccSdkHelper()
            }
            return instance!!
        }

        /**
         * Stays null until the first getInstance call and is never reset afterwards.
         */
        private var instance: QyAccSdkHelper? = null
    }

    /**
     * 强制杀死VPN相关进程
     * @param context 上下文信息
     * @param directlyKillPidMap 直接杀死的进程pid
     */
    fun killVpnProcesses(context: Context?, directlyKillPidMap: Map<QyAccModel, Int>? = null) {
        // Stops the helper processes in two ways. It kills any running process of this app whose
        // name ends in one of the two fixed suffixes. Then, for every entry in directlyKillPidMap
        // that has a positive pid, it sends both stop-service broadcasts. Any exception is logged
        // and swallowed, so callers never see a failure.
        logMessage("========killVpnProcesses==Call==>directlyKillPidMap:$directlyKillPidMap")
        try {
            //如果后台残留了VPN相关进程，那么强制杀死进程
            if (context != null) {
                // getRunningAppProcesses returns null when the context or the ActivityManager is
                // missing, and the check below then skips the loop.
                val processList: List<ActivityManager.RunningAppProcessInfo>? = getRunningAppProcesses(context)
                // Process names are built as "<package>:<suffix>". Only an exact match with either
                // name is killed, so the app's main process, which has no suffix, is never touched
                // here.
                val vpnCtrlProcessName: String = context.packageName + ":dravotia"
                val proxyProcessName: String = context.packageName + ":teldarex"
                logMessage("========killVpnProcesses==>processList:$processList")
                if (processList != null && processList.isNotEmpty()) {
                    for (processItem in processList) {
                        logMessage("========killVpnProcesses==>processItem:" + processItem.processName)
                        // The null and empty checks come first, so the equality tests only run on
                        // real names.
                        if (processItem.processName != null && processItem.processName.isNotEmpty() && (processItem.processName == vpnCtrlProcessName || processItem.processName == proxyProcessName)) {
                            // Process.killProcess is tried first. killProcessDelayed with 0 then
                            // also runs "kill -9" on the same pid at once, as a second attempt.
                            android.os.Process.killProcess(processItem.pid)
                            killProcessDelayed(0, processItem.pid)
                            logMessage("========killVpnProcesses==>" + processItem.pid + "===>" + processItem.processName)
                        }
                    }
                }
            }
            // A missing or null pid value maps to -1 and is skipped. The pid is only logged; the
            // stop is requested by broadcast, and both broadcasts are sent again for every
            // qualifying entry.
            directlyKillPidMap?.keys?.forEach {
                val directlyKillVpnPid: Int = directlyKillPidMap[it] ?: -1
                if (directlyKillVpnPid > 0) {
                    logMessage("========killVpnProcesses==>【$it】" + "directlyKillPid:$directlyKillVpnPid")
                    context?.sendBroadcast(Intent("com.renvatec.libsdk.dravotia.STOP_SERVICE"))
                    context?.sendBroadcast(Intent("com.renvatec.libsdk.teldarex.STOP_SERVICE"))
                }
            }
        } catch (ex: Exception) {
            logMessage("========killVpnProcesses==Call==>exception:" + ex.message)
        }
    }


    /**
     * 刷新常驻通知栏通知
     */
    @SuppressLint("InlinedApi", "ObsoleteSdkInt")
    fun refreshNotification(
        curQyAccIngGameInfo: QyAcctGameInfo?,
        qyAccNotifyStatus: QyAccelerator.QyAccNotifyStatus,
        mQyService: GameAccController?,
        accGameName: String?,
        accIpAddress: String?,
    ) {
        // Without the application nothing can be built, so the method returns before changing any
        // status message.
        val application = QyAccelerator.getInstanceOrNull()?.qyApplication
        if (application == null) {
            logMessage("==execRefreshNotification======>application is null")
            return
        }
        try {
            // Writes the localized text for the given status into the status constant's own curMsg
            // field. That field is shared state: the message chosen here stays on the constant and
            // is read again below. AccSpeedEvent and any status not listed keep whatever curMsg
            // the caller already set.
            when (qyAccNotifyStatus) {
                QyAccelerator.QyAccNotifyStatus.AccStartBoot -> {//加速引擎启动中
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_start)
                }

                QyAccelerator.QyAccNotifyStatus.AccAuthIng -> {//加速引擎认证中
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_auth)
                }

                QyAccelerator.QyAccNotifyStatus.AccConfigIng -> {//加速引擎配置中
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_tun)
                }

                QyAccelerator.QyAccNotifyStatus.AccConnected -> {
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_connected)
                }

                QyAccelerator.QyAccNotifyStatus.AccNotConnected -> {//加速引擎未连接
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_level_not_connected)
                }

                QyAccelerator.QyAccNotifyStatus.AccConnectTimeOut -> {
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_timeout)
                }

                QyAccelerator.QyAccNotifyStatus.AccAuthError -> {//加速引擎认证失败
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_level_auth_failed)
                }

                QyAccelerator.QyAccNotifyStatus.AccForceOffline -> {
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_force_offline)
                }

                QyAccelerator.QyAccNotifyStatus.AccDisConnected -> {//加速引擎已断开连接
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_disconnected)
                }
                QyAccelerator.QyAccNotifyStatus.AccExitIng -> {
                    qyAccNotifyStatus.curMsg =
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.level_vpn_exiting)
                }

                else -> {

                }
            }
            // A non-blank notifyGameName from the game's notify config takes priority over the
            // accGameName argument. For example, a config name "A" plus an argument "B" gives "A",
            // while a blank config name gives "B".
            val notifyGameName: String? = if (!curQyAccIngGameInfo?.accNotifyConfig?.notifyGameName.isNullOrBlank()) {
                curQyAccIngGameInfo?.accNotifyConfig?.notifyGameName
            } else {
                accGameName
            }
            // When a custom listener is registered it receives the status, name, IP and a
            // forwarder wrapped around mQyService. The return inside apply leaves
            // refreshNotification itself, so the default notification below is never built.
            customizedNotifyBarListener?.apply {
                logMessage("==execRefreshNotification======>onCustomizedNotifyBarListener is not null")
                //此处已经处理，直接return
                this.onImplCustomizedNotification(
                    qyAccNotifyStatus,
                    notifyGameName,
                    accIpAddress,
                    NotificationForwarder(mQyService)
                )
                return
            }
            // The builder uses the fixed channel id. The channel name passed further down is only
            // a display label.
            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(QyAccelerator.getInstanceOrNull()?.qyApplication!!,
                    notificationChannelId)

            //app图标
            var notifyIconResId: Int = -1
            // Only the connected state sets a title and may use the game's small logo. Every other
            // state keeps notifyIconResId at -1 and has no explicit title.
            if (qyAccNotifyStatus == QyAccelerator.QyAccNotifyStatus.AccConnected) {//当前已连上加速节点
                //游戏标题
                notifyIconResId =
                    curQyAccIngGameInfo?.accNotifyConfig?.notifyGameSmallLogo ?: -1
                builder.setContentTitle(
                    curQyAccIngGameInfo?.accNotifyConfig?.notifyGameTxtTitle?.takeIf { it.isNotEmpty() }
                        ?: QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.notifcation_title,
                            notifyGameName)
                )
            }
            // Chooses the icon in this order: game logo, then the status's own sysIconResId, then
            // the built-in VPN icon. For example, a disconnected state with sysIconResId 0 falls
            // through to the built-in icon.
            builder.setSmallIcon(if (notifyIconResId <= 0) {
                if (qyAccNotifyStatus.sysIconResId > 0) {
                    qyAccNotifyStatus.sysIconResId
                } else {
                    R.drawable.ic_stat_vpn
                }
            } else {
                notifyIconResId
            })

            //启动参数
            val packageManager =
                QyAccelerator.getInstanceOrNull()?.qyApplication!!.packageManager
            // Tapping the notification opens the app's launch activity. When there is no launch
            // intent, no content intent is set and tapping does nothing.
            if (packageManager != null) {
                val fallInActivity: Intent? =
                    packageManager.getLaunchIntentForPackage(QyAccelerator.getInstanceOrNull()?.qyApplication!!.packageName)
                if (fallInActivity != null) {
                    if (curQyAccIngGameInfo?.accNotifyConfig?.notifyClickParam != null &&
                        curQyAccIngGameInfo.accNotifyConfig!!.notifyClickParam!!.isNotBlank()
                    ) {
                        // The non-blank click parameter is passed to the launched activity as the
                        // "NotifyParam" extra.
                        fallInActivity.putExtra("NotifyParam",
                            curQyAccIngGameInfo.accNotifyConfig?.notifyClickParam)
                    }
                    // Request code Int.MAX_VALUE is a fixed code for this PendingIntent. API 31
                    // and above require an explicit mutability flag, so FLAG_IMMUTABLE is used
                    // there and FLAG_UPDATE_CURRENT below it.
                    builder.setContentIntent(PendingIntent.getActivity(
                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                        Int.MAX_VALUE,
                        fallInActivity,
                        if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT))
                }
            }
            // Assigned on every branch below, so the text line is always set, even if only to an
            // empty string.
            val msgStr: String?
            if (qyAccNotifyStatus.curMsg != null && qyAccNotifyStatus.curMsg!!.isNotBlank()) {
                when (qyAccNotifyStatus) {
                    // For the speed event, curMsg holds JSON in the form
                    // {"send":{"value","unit"},"receive":{"value","unit"}}. For example, send 12
                    // "KB/s" and receive 3 "MB/s" give "当前正在加速(上传速度:12KB/s/下载速度:3MB/s)". JSON that
                    // cannot be parsed, or that lacks either key, gives an empty text.
                    QyAccelerator.QyAccNotifyStatus.AccSpeedEvent -> {
                        val qyAccSpeedObj: JSONObject? = parseJson(qyAccNotifyStatus.curMsg)
                        if (qyAccSpeedObj != null && qyAccSpeedObj.has("send") && qyAccSpeedObj.has("receive")) {
                            val qyAccSpeedSend: JSONObject? = qyAccSpeedObj.optJSONObject("send")
                            val qyAccSpeedReceive: JSONObject? =
                                qyAccSpeedObj.optJSONObject("receive")
                            msgStr = (
                                    "当前正在加速(上传速度:" + qyAccSpeedSend?.optString("value") + qyAccSpeedSend?.optString("unit") +
                                            "/下载速度:" + qyAccSpeedReceive?.optString("value") + qyAccSpeedReceive?.optString("unit") + ")"
                                    )
                        } else {
                            msgStr = ""
                        }
                    }

                    else -> {
                        msgStr = qyAccNotifyStatus.curMsg
                    }
                }
            } else {
                // A blank curMsg falls back to the SDK title string followed by a fixed success
                // suffix.
                msgStr = (QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.acc_sdk_title) + "加速成功!")
            }
            builder.setContentText(msgStr)
            // setOnlyAlertOnce keeps repeated refreshes, such as speed updates, from sounding or
            // vibrating again after the first time.
            builder.setOnlyAlertOnce(true)
            builder.setShowWhen(true)

            // A large icon is decoded only for a positive resource id from the game's config;
            // otherwise none is set.
            if (curQyAccIngGameInfo != null &&
                curQyAccIngGameInfo.accNotifyConfig?.notifyGameLargeLogo != null &&
                curQyAccIngGameInfo.accNotifyConfig?.notifyGameLargeLogo!! > 0
            ) {
                builder.setLargeIcon(BitmapFactory.decodeResource(
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.resources,
                    curQyAccIngGameInfo.accNotifyConfig?.notifyGameLargeLogo!!
                ))
            }

            //常驻通知
            builder.setCategory(Notification.CATEGORY_SERVICE)
            // Ongoing plus the service category make the notification persistent, so the user
            // cannot swipe it away.
            builder.setOngoing(true)
            (if (mQyService != null) {
                // The notification key is the name of the last acceleration mode. Each mode
                // therefore refreshes its own entry, and repeated calls in the same mode replace
                // that entry.
                val notificationId = QyAccelerator.getInstanceOrNull()?.getLastAccMode()?.name
                val notification = builder.build()
                val channelId = notificationChannelId
                val notificationPriority = 2
                val cancelNotification = false
                val cancelNotificationIfExist = false
                val muteNotification = true
                // Hands the built notification to the controller, which owns posting it. A
                // non-blank notifyChannelName from the config replaces the default channel label.
                // The priority, cancel and mute arguments are fixed values for this call.
                mQyService.refreshNotificationBar(
                    notificationId,
                    notification,
                    0,
                    channelId,
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.notifyChannelName?.takeIf {
                        it.isNotBlank()
                    } ?: notificationChannelName,
                    notificationPriority,
                    null,
                    cancelNotification,
                    cancelNotificationIfExist,
                    muteNotification
                )
            } else {
                // With no controller, the built notification is simply discarded.
                null
            })
        } catch (ex: Exception) {
            // All errors, including a missing application during the non-null assertions above,
            // end here and are only logged.
            logMessage("==execRefreshNotification======>error:" + ex.message)
        }
    }

    /**
     * Used as the notification channel id both when building and when handing over, so the two
     * always match.
     */
    private val notificationChannelId: String = "QyAccSdkId"
    private val notificationChannelName: String = "QyAccSdk加速"

    //接口日志监听
    private var logEventListener: OnQyLogEventListener? = null

    /**
     * 自定义常驻通知栏监听
     */
    @JvmField var customizedNotifyBarListener: OnCustomizedNotifyBarListener? = null

    /**
     * 设置自定义通知栏消息监听
     */
    fun setCustomizedNotifyBarListener(onCustomizedNotifyBarListener: OnCustomizedNotifyBarListener?) {
        // Setting null switches refreshNotification back to building the default notification.
        customizedNotifyBarListener = onCustomizedNotifyBarListener
    }

    /**
     * 获取自定义通知栏消息监听
     */
    fun getNotifyBarListener(): OnCustomizedNotifyBarListener? {
        return customizedNotifyBarListener
    }

    /**
     * 设置日志监听
     */
    fun setLogEventListener(logEventListener: OnQyLogEventListener?) {
        // The listener receives every formatted line that printLog produces, whatever the debug or
        // upload switches are set to.
        this.logEventListener = logEventListener
    }

    /**
     * 延迟执行一步操作
     */
    fun delayExecute(delayMill: Long?, callBack: () -> Unit) {
        try {
            // A null or non-positive delay counts as "run now". The callback then runs
            // synchronously on the caller's thread.
            if ((delayMill ?: -1) > 0) {
                // Posting needs the main looper. If the application is absent, the method falls
                // through to run the callback at once.
                val application = QyAccelerator.getInstanceOrNull()?.qyApplication?.mainLooper
                if (application != null) {
                    val handler: Handler = Handler(QyAccelerator.getInstanceOrNull()!!.qyApplication!!.mainLooper)
                    // The delayed callback runs on the main thread, outside this try block, so an
                    // exception thrown there is not caught here.
                    handler.postDelayed({
                        callBack()
                    }, delayMill!!)
                    return
                }
            }
            logMessage("==delayExecute==skip:$delayMill")
            // Exceptions thrown by a callback run immediately are caught below and only logged.
            callBack()
        } catch (ex: Exception) {
            logMessage("==delayExecute==err:" + ex.message)
        }
    }

    /**
     * 清空所有的加速日志文件
     */
    fun clearAllLogFiles(clearSourceInfo: String?): Boolean {
        // Refuses to delete while an upload run is active, so the files being uploaded are not
        // deleted underneath it.
        if (logUploadOngoing) {
            println("==clearAllAccLogFile===clearSourceInfo:$clearSourceInfo===fail:log upload is on going")
            return false
        }
        val logFileList: List<File>? = listLogFiles()
        if (logFileList != null && logFileList.isNotEmpty()) {
            // The delete results are ignored. true only means that at least one log file was
            // found.
            logFileList.forEach {
                it.delete()
            }
            println("==clearAllAccLogFile===clearSourceInfo:$clearSourceInfo===ok!")
            return true
        }
        println("==clearAllAccLogFile===clearSourceInfo:$clearSourceInfo===fail:logFileList is null")
        return false
    }

    /**
     * 上传所有的加速日志文件
     */
    fun uploadLogFiles(
        callerSelfInfo: String?, isUploadLastAccLog: Boolean?,
        curLogFileList: List<File>?,
        callBack: (QyAccelerator.QyLogUploadStatus, String?) -> Unit,
    ) {
        // Each precondition failure is reported through callBack with a specific status and null
        // data, and nothing is uploaded.
        if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
            callBack(QyAccelerator.QyLogUploadStatus.UploadContextNull, null)
            return
        }
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isLogCanUpload != true) {
            callBack(QyAccelerator.QyLogUploadStatus.UploadSwitchOff, null)
            return
        }
        if (logUploadOngoing) {//上传进行中
            callBack(QyAccelerator.QyLogUploadStatus.UploadOnGoing, null)
            return
        }
        // An empty or null list passed by the caller is treated like no list, and the files found
        // on disk are used instead.
        val logFileList: List<File>? = curLogFileList
            .takeIf { it != null && it.isNotEmpty() } ?: listLogFiles()
        if (logFileList == null || logFileList.isEmpty()) {
            callBack(QyAccelerator.QyLogUploadStatus.UploadLogDataEmpty, null)
            return
        }
        // Set before the first file is sent. It is cleared only when uploadLogFile runs past the
        // end of the list, so every path must keep recursing for it to clear.
        logUploadOngoing = true
        callBack(QyAccelerator.QyLogUploadStatus.UploadExcLoading, null)
        // listLogFiles sorts oldest first, so starting at size - 1 uploads only the newest file.
        // For example, with 5 files the run starts at index 4, then index 5 is out of range and
        // the run completes.
        val startIndex: Int = if (java.lang.Boolean.TRUE == isUploadLastAccLog) {
            logFileList.size - 1
        } else {
            0
        }
        uploadLogFile(startIndex, logFileList, callerSelfInfo, callBack)
    }

    /**
     * 上传日志操作进行中标识符
     */
    private var logUploadOngoing: Boolean = false

    /**
     * 获取一个运行的服务
     * @param curProcessName 进程名称
     * @return 如果有则返回服务的pid，无则返回-1
     */
    @Suppress("DEPRECATION")
    fun getRunningServicePid(context: Context?, curProcessName: String?): Int {
        // Returns the pid of the first running service whose class name equals curProcessName.
        // Despite the parameter name, it matches a service class name, not a process name.
        try {
            if (context != null && curProcessName != null && curProcessName.isNotBlank()) {
                val activityManager: ActivityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningServices: MutableList<ActivityManager.RunningServiceInfo?> =
                    activityManager.getRunningServices(Int.MAX_VALUE)
                // getRunningServices returns only a limited set of services on newer Android
                // versions. When nothing matches, the result is the -1 below.
                runningServices.forEach {
                    if (it?.service?.className != null && it.service.className.isNotBlank()) {
                        if (curProcessName == it.service.className) {
                            return it.pid //返回进程
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            logMessage("========isRunningVpnTaskExist==Call==>exception:" + ex.message)
        }
        return -1
    }


    /**
     * 延迟强杀进程
     * @param delayMill 毫秒数
     */
    private fun killProcessDelayed(delayMill: Long, killPid: Int) {
        // A delay of zero or less kills at once on the calling thread. Otherwise the kill is
        // scheduled through delayExecute on the main looper.
        if (delayMill <= 0) {
            killProcessByPid(killPid)
        } else {
            delayExecute(delayMill) {
                killProcessByPid(killPid)
            }
        }
    }

    /**
     * 结束当前进程
     * @param killPid 进程号id
     */
    private fun killProcessByPid(killPid: Int) {
        logMessage("=====killVpnProcesses===kill==-9==Exec==>$killPid")
        try {
            // Sends SIGKILL through a shell command. The process result and exit code are not
            // checked; only a failure to start the command is logged.
            Runtime.getRuntime().exec("kill -9 $killPid")
        } catch (ex: Exception) {
            logMessage("=====killVpnProcesses===kill==-9==Err==>$killPid==>" + ex.message)
        }
    }

    /**
     * 反序列化一个对象
     * @return 实现了Serializable接口的对象
     */
    fun deserializeObject(saveObjStr: String?): Any? {
        // Reverses serializeObject. It URL-decodes the text as UTF-8, then maps each char back to
        // one byte through ISO-8859-1, and reads the result as a Java serialized object. Blank
        // input, or any decode or read error, gives null.
        try {
            //反序列化对象
            if (saveObjStr != null && saveObjStr.isNotBlank()) {
                val reStr =
                    URLDecoder.decode(saveObjStr, "UTF-8")
                // ISO-8859-1 maps chars 0–255 one-to-one to bytes, so the bytes written during
                // serialization come back unchanged.
                val por = ByteArrayInputStream(reStr.toByteArray(charset("ISO-8859-1")))
                val oi = ObjectInputStream(por)
                val retVal = oi.readObject()
                oi.close()
                por.close()
                return retVal
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * 获取日志快照
     * @return 列表
     */
    @Synchronized
    fun getLogSnapshot(): List<String> {
        // Returns a copy, so callers can iterate over it while printLog keeps adding to the live
        // list.
        return ArrayList(cachedLogs)
    }

    /**
     * 获取运行中的App任务
     * @return 列表
     */
    fun getRunningAppProcesses(context: Context?): List<ActivityManager.RunningAppProcessInfo>? {
        // Returns null for a null context or when the lookup throws.
        try {
            val activityManager: ActivityManager? =
                context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            return activityManager?.runningAppProcesses
        } catch (ex: Exception) {
            logMessage("========getCurRunningTaskList==Call==>exception:" + ex.message)
        }
        return null
    }

    /**
     * Cached after the first successful getDeviceId3 call, so the SharedPreferences and system
     * lookups run only once per process.
     */
    private var deviceId: UUID? = null

    /**
     * Created lazily by getExecutor and reused for the whole lifetime of the helper.
     */
    private var executor: ExecutorService? = null

    /**
     * Name of the private SharedPreferences file where the generated device id is stored.
     */
    private val deviceIdFileName = "device_id.xml"

    private val deviceIdKey = "device_id"

    //日志缓存
    private val cachedLogs = Collections.synchronizedList(mutableListOf<String>())

    /**
     * 获取空字符串
     * @return 返回空字符串
     */
    fun getEmptyString(): String {
        return ""
    }

    /**
     * 解析流为json对象
     * @param json str
     */
    @Suppress("DEPRECATION")
    fun parseJson(json: String?): JSONObject? {
        // Returns null for null or blank input, and for text that does not parse as a JSON object.
        if (json != null && json.isNotBlank()) {
            try {
                return JSONObject(json)
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    /**
     * 获取app名称
     * @param packageName 应用包名
     * @return 应用名称
     */
    fun getAppLabel(packageName: String?): String? {
        // Returns null for a null or empty package name, a missing application, or a package that
        // is not installed (getPackageInfo throws in that case).
        packageName?.let { pkgName ->
            if (pkgName.isEmpty()) {
                return null
            }
            if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
                return null
            }
            try {
                val packageManager: PackageManager? =
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.packageManager
                val packageInfo: PackageInfo? = packageManager?.getPackageInfo(pkgName, 0)
                return packageInfo?.applicationInfo?.loadLabel(packageManager)
                    ?.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }

    /**
     * 获取App的版本名称
     * @param packageName 应用包名
     * @return 版本名称
     */
    fun getAppVersionName(packageName: String?): String? {
        // Follows the same null rules as getAppLabel and returns the manifest versionName, which
        // may itself be null.
        packageName?.let { pkgName ->
            if (pkgName.isEmpty()) {
                return null
            }
            if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
                return null
            }
            try {
                val packageInfo: PackageInfo? =
                    (QyAccelerator.getInstanceOrNull()?.qyApplication?.packageManager?.getPackageInfo(
                        pkgName, 0))
                return packageInfo?.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }

    /**
     * 获取App的版本号
     * @param packageName 应用包名
     * @return 版本号
     */
    fun getAppVersionCode(packageName: String?): Long? {
        // Follows the same null rules as getAppLabel. API 28 and above expose the full 64-bit
        // longVersionCode; older releases only have the int versionCode, which is widened here.
        packageName?.let { pkgName ->
            if (pkgName.isEmpty()) {
                return null
            }
            if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
                return null
            }
            try {
                val packageInfo: PackageInfo? =
                    (QyAccelerator.getInstanceOrNull()?.qyApplication?.packageManager?.getPackageInfo(
                        pkgName, 0))
                return if (Build.VERSION.SDK_INT >= 28) {
                    packageInfo?.longVersionCode
                } else {
                    packageInfo?.versionCode?.toLong()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
        return null
    }

    /**
     * 设备MAC地址(取wlan0网卡的硬件地址，取不到时为空)
     */
    val macAddress: String?
        get() = try {
            // Takes the first interface named wlan0, ignoring case, and formats its hardware bytes
            // as uppercase hex pairs joined by colons, such as "02:1A:…". Null when there is no
            // such interface, no hardware address, or any exception.
            NetworkInterface.getNetworkInterfaces()?.toList()
                ?.firstOrNull { "wlan0".equals(it.name, true) }
                ?.hardwareAddress?.joinToString(":") { String.format("%02X", it) }
        } catch (e: Exception) {
            null
        }

    /**
     * Returns a stable device id string. A non-blank useDeviceId in the config always wins.
     * Otherwise the UUID is read from private SharedPreferences or, on first use, derived from
     * ANDROID_ID or the telephony device id, or else made random, and then saved. With a null
     * context and nothing cached, the result is null.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId3(context: Context?): String? {
        val useDeviceId: String? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.useDeviceId
        if (useDeviceId != null && useDeviceId.isNotBlank()) {
            return useDeviceId
        }
        if (deviceId == null && context != null) {
            // Checked again inside the class lock, so two threads that pass the outer null check
            // do not both generate and store an id.
            synchronized(QyAccSdkHelper::class.java) {
                try {
                    if (deviceId == null) {
                        val sp = context.getSharedPreferences(deviceIdFileName, Context.MODE_PRIVATE)
                        val id = sp.getString(deviceIdKey, null)
                        if (id != null) {
                            // A stored id that UUID.fromString cannot parse throws; the exception
                            // is swallowed and the method returns null.
                            deviceId = UUID.fromString(id)
                        } else {
                            val androidId = Settings.Secure.getString(
                                context.contentResolver, Settings.Secure.ANDROID_ID)
                            // A name-based UUID built from the ANDROID_ID text is stable for the
                            // same value. One specific ANDROID_ID value is excluded and falls
                            // through to the telephony branch.
                            deviceId = if ("9774d56d682e549c" != androidId) {
                                UUID.nameUUIDFromBytes(androidId.toByteArray(StandardCharsets.UTF_8))
                            } else {
                                // The telephony id needs a phone-state permission on older
                                // releases and throws on recent ones. Either failure is swallowed
                                // and leaves deviceId null; only a null id leads to a random UUID.
                                val deviceId = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
                                if (deviceId != null) UUID.nameUUIDFromBytes(
                                    deviceId.toByteArray(StandardCharsets.UTF_8)) else UUID.randomUUID()
                            }
                            // Saving the id means a later run, or a run after ANDROID_ID changes,
                            // still reads the same UUID from preferences.
                            sp.edit().putString(deviceIdKey, deviceId.toString()).apply()
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return deviceId?.toString()
    }

    fun getExecutor(): ExecutorService {
        // Created on first call: a fixed pool of 10 threads with a bounded queue of 10. With the
        // default rejection policy, an eleventh task waiting while all 10 threads are busy and the
        // queue is full throws RejectedExecutionException.
        if (executor == null) {
            executor = ThreadPoolExecutor(10, 10,
                60, TimeUnit.SECONDS, ArrayBlockingQueue(10))
        }
        return executor as ExecutorService
    }

    /**
     * 获取日志文件列表
     * @return 返回日志文件列表
     */
    fun listLogFiles(): List<File>? {
        // Log files live directly in the app's cache directory. With no application there is no
        // directory to scan, so the result is null.
        if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
            if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                println("=======getAccLogFileStorageList====>application is null")
            }
            return null
        }
        val mCacheDir: File = File(
            (QyAccelerator.getInstanceOrNull()!!.qyApplication!!.cacheDir).absolutePath
        )
        if (!mCacheDir.exists() || !mCacheDir.isDirectory) {
            return null
        }
        // listFiles returns null when the directory cannot be read.
        val fileList: Array<File>? = mCacheDir.listFiles()
        if (fileList == null) {
            return null
        }
        //文件排序
        Arrays.sort(fileList) { o1, o2 -> o1.lastModified().compareTo(o2.lastModified()) }
        // The array was sorted above by lastModified ascending, so this list keeps the
        // oldest-first order that uploadLogFiles relies on. It stays null rather than empty when
        // no file matches.
        var retFileList: MutableList<File>? = null
        fileList.forEach {
            if (it != null) {
                with(it.name) {
                    // The placeholder with its at-signs removed is "AccSdkLog", the same name
                    // fragment flushLogsToStorage uses for new files.
                    if (it.name.contains("@AccSdkLog@".replace("@", ""))) {
                        if (retFileList == null) {
                            retFileList = mutableListOf()
                        }
                        retFileList?.add(it)
                    }
                }
            }
        }
        return retFileList
    }

    /**
     * 打印日志到文件
     * @param msgStr 日志消息
     */
    fun logMessage(msgStr: String?) {
        // When isLogEncrypt is on, the whole message is encrypted before it is split. The
        // encrypted text, not the plain text, is what gets chunked, printed and cached.
        var finalMsgStr: String? = msgStr
        try {
            if (QyAccelerator.getInstanceOrNull() != null &&
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isLogEncrypt == true
            ) {
                finalMsgStr = NetworkUtils.getInstance().encryptAes(finalMsgStr)
            }
            // Null or blank results, including a null from encryption, produce no output at all.
            if (finalMsgStr != null && finalMsgStr.isNotBlank()) {
                val maxEachPrintLen = 3550
                // Long text is cut into fixed-size chunks, each printed with its 1-based index.
                // For example, 8000 chars gives ceil(8000/3550) = 3 chunks: 0–3550, 3550–7100 and
                // 7100–8000.
                if (finalMsgStr.length > maxEachPrintLen) {
                    val count: Int = Math.ceil((finalMsgStr.length.toDouble() / maxEachPrintLen)).toInt()
                    for (index in 0 until count) {
                        val startIndex = index * maxEachPrintLen
                        val endIndex = ((index + 1) * maxEachPrintLen).coerceAtMost(finalMsgStr.length)
                        val curStr = finalMsgStr.substring(startIndex, endIndex)
                        printLog("超长第${index + 1}行:" + curStr)
                    }
                } else {
                    printLog(finalMsgStr)
                }
            }
        } catch (ex: Exception) {
        }
    }

    private fun printLog(msgStr: String) {
        // Every line gets this fixed prefix, and flushLogsToStorage writes lines to file with the
        // prefix included.
        val logStr = "=======QyAccelerator==Log==>$msgStr"
        // Before the accelerator exists, every line is printed. Afterwards, lines are printed only
        // when isDebug is on.
        if (QyAccelerator.getInstanceOrNull() != null) {
            if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                println(logStr)
            }
        } else {
            println(logStr)
        }
        // Before the accelerator exists, every line is cached. Afterwards, lines are cached only
        // when uploading is enabled, and ping-test lines are always left out of the cache.
        if (QyAccelerator.getInstanceOrNull() != null) {
            if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isLogCanUpload == true &&
                !logStr.contains("QyAccPingTest==>")
            ) {
                cachedLogs.add(logStr)
            }
        } else {
            cachedLogs.add(logStr)
        }
        // The listener receives every line, whether or not it was printed or cached.
        logEventListener?.onEvent(logStr)
    }

    /**
     * 刷新加速日志到本地磁盘
     */
    fun flushLogsToStorage() {
        // Writes the cached log lines into a new file in the cache directory and empties the
        // cache. All disk work runs on the shared executor, so this call returns before the file
        // exists.
        try {
            val accLogFileList: List<File>? = listLogFiles()
            // Five or more stored files trigger deleting all of them before a new one is added.
            // clearAllLogFiles does nothing while an upload is running, so the count can then
            // exceed five.
            if (accLogFileList != null && accLogFileList.size >= 5) {
                clearAllLogFiles(clearSourceInfo = "onceAccLogFallIntoStorage")
            }
            if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
                if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                    println("=======onceAccLogFallIntoStorage====>application is null")
                }
                return
            }
            // With uploading disabled, the cache is left untouched and nothing is written.
            if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isLogCanUpload != true) {
                if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                    println("=======onceAccLogFallIntoStorage====>upload switch is off")
                }
                return
            }
            // The snapshot is taken before the cache is cleared, so the worker below writes its
            // own copy, unaffected by lines added later.
            val curAccLogList: List<String> = getLogSnapshot()
            //立即清空缓存的日志
            cachedLogs.clear()
            if (curAccLogList.isEmpty()) {
                if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                    println("=======onceAccLogFallIntoStorage====>curAccLogList is empty")
                }
                return
            }
            getExecutor().execute {
                //将此次加速产生的日志写入到本地文件中
                val logFilePath: String = (QyAccelerator.getInstanceOrNull()!!.qyApplication!!.cacheDir).toString() + File.separator +
                        "@AccSdkLog@".replace("@",
                            "") + "_" + getDeviceId3(QyAccelerator.getInstanceOrNull()!!.qyApplication) + "_" +
                        formatTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(), "yyyy-MM-dd HH:mm:ss", null) + ".txt"
                // The file name is "AccSdkLog_<deviceId>_<formatted time>.txt", and listLogFiles
                // finds it by the "AccSdkLog" fragment.
                val newFile: File = File(logFilePath)
                var writer: BufferedWriter? = null
                try {
                    // A file with the same name, possible when two flushes fall in the same
                    // second, is replaced rather than appended to.
                    if (newFile.exists()) {
                        newFile.delete()
                    }
                    val fw: FileWriter = FileWriter(newFile)
                    writer = BufferedWriter(fw)
                    curAccLogList.forEach {
                        // The time in brackets is read while writing, not when the line was
                        // logged, so every line of one flush gets nearly the same stamp.
                        writer.write("(${formatTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(), "yyyy-MM-dd HH:mm:ss", null)})$it")
                        writer.newLine()
                    }
                    writer.flush()
                    if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                        println("=======onceAccLogFallIntoStorage====>curAccLogList once save success")
                    }
                } catch (ex: Exception) {
                    if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                        println("=======onceAccLogFallIntoStorage====>存储日志异常:" + ex.message)
                    }
                } finally {
                    try {
                        // Closing the writer also closes the FileWriter it wraps, on both the
                        // success and the failure path.
                        writer?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (ex: Exception) {
            if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isDebug == true) {
                println("=======onceAccLogFallIntoStorage====>exception:" + ex.message)
            }
        }
    }

    /**
     * 上传日志文件
     * @param callerSelfInfo 调用者自定义的标识，正常留空
     * @param callBack 回调
     */
    fun uploadLogFile(
        curIndex: Int,
        logFileList: List<File>,
        callerSelfInfo: String?,
        callBack: (QyAccelerator.QyLogUploadStatus, String?) -> Unit,
    ) {
        // Ending condition of the chain. Running past either end of the list reports completion
        // and clears the ongoing flag, which lets a new upload or a clear run again.
        if (curIndex < 0 || curIndex >= logFileList.size) {
            callBack(QyAccelerator.QyLogUploadStatus.UploadAllCompleted, null)
            logUploadOngoing = false
            return
        }
        val rootFile: File = logFileList[curIndex]
        // A file without a parent directory, or one that no longer exists, is reported with its
        // path and skipped, and the chain moves on to the next index.
        if (rootFile.parent != null && rootFile.parent!!.isNotBlank()) {
            if (!rootFile.exists()) {
                callBack(QyAccelerator.QyLogUploadStatus.UploadLogNotExist, rootFile.absolutePath)
                //继续上传下一个文件
                uploadLogFile(curIndex + 1, logFileList, callerSelfInfo, callBack)
                return
            }
        } else {
            callBack(QyAccelerator.QyLogUploadStatus.UploadLogNotExist, rootFile.absolutePath)
            //继续上传下一个文件
            uploadLogFile(curIndex + 1, logFileList, callerSelfInfo, callBack)
            return
        }
        try {
            // A non-blank callerSelfInfo is prefixed to the file name on disk before upload. For
            // example, tag "X" turns "AccSdkLog_a.txt" into "XAccSdkLog_a.txt". The result of
            // renameTo is not checked.
            val uploadFile: File = if (callerSelfInfo != null && callerSelfInfo.isNotBlank()) {
                val newRootFilePath: String = rootFile.parent!! + File.separator + callerSelfInfo + rootFile.name
                val newRootFile: File = File(newRootFilePath)
                //重命名文件 将新文件继续往下传
                rootFile.renameTo(newRootFile)
                newRootFile
            } else {
                rootFile
            }
            //空闲内存大小
            val curCanUseMemorySize: Long = Runtime.getRuntime().totalMemory()
            val curCanUseFreeMemorySize: Long = Runtime.getRuntime().freeMemory()
            val uploadLogFileSize: Long = uploadFile.length()
            if (curCanUseFreeMemorySize > 0 && uploadLogFileSize > curCanUseFreeMemorySize) {
                // curMsg is written onto the shared status constant, so that text stays attached
                // to UploadLogFailure for later reports that use the same constant.
                callBack(QyAccelerator.QyLogUploadStatus.UploadLogFailure.apply {
                    curMsg = ("上传日志失败!(内存不足,uploadLogFileSize:${uploadLogFileSize}" +
                            ",curCanUseMemorySize[$curCanUseMemorySize]:${curCanUseFreeMemorySize})")
                }, uploadFile.absolutePath)
                //继续上传下一个文件
                uploadLogFile(curIndex + 1, logFileList, callerSelfInfo, callBack)
                return
            }
            val appId: String? = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId
            // An absolute http(s) logUploadApiUrl is used as it is. Otherwise it is appended to
            // serverAddressBase. Any "@AccSdkLog@" placeholder then becomes "AccSdk" + appId +
            // "Log"; for appId "12" that is "AccSdk12Log".
            val uploadUrl: String =
                with(if (isHttpUrl(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logUploadApiUrl)) {
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logUploadApiUrl
                } else {
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase +
                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logUploadApiUrl
                }) {
                    this?.replace("@AccSdkLog@", "AccSdk" + appId + "Log")
                }
                    ?: ""
            // The request is asynchronous. The chain continues from its callbacks, so the files
            // are uploaded one after another and never in parallel.
            QyReqRequester.getInstance().execReqApiRequest(
                urlStr = uploadUrl,
                reqNetType = QyReqRequester.ReqNetType.UploadByPost,
                selfHeaderMap = mapOf("Login-Credential" to ""),
                uploadFileName = uploadFile.name,
                uploadFileByteAry = uploadFile.readBytes(),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    // Only a successful upload deletes the file. Failed files stay on disk and are
                    // offered again by the next listLogFiles call.
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        //上传文件成功
                        callBack(QyAccelerator.QyLogUploadStatus.UploadLogSuccess.apply {
                            curMsg = "上传日志成功!"
                        }, uploadFile.absolutePath)
                        //删除文件
                        uploadFile.delete()
                        uploadLogFile(curIndex + 1, logFileList, callerSelfInfo, callBack)
                    }

                    // A failure only reports the path and moves on to the next file. Returning
                    // false passes the failure back to the requester unchanged.
                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        //上传文件失败
                        callBack(QyAccelerator.QyLogUploadStatus.UploadLogFailure, uploadFile.absolutePath)
                        uploadLogFile(curIndex + 1, logFileList, callerSelfInfo, callBack)
                        return false
                    }
                }
            )
        } catch (ex: Exception) {
            // A synchronous exception, such as a failed readBytes, is reported with the path from
            // before any rename, and the chain still continues.
            ex.printStackTrace()
            callBack(
                QyAccelerator.QyLogUploadStatus.UploadLogException.apply {
                    curMsg = "上传日志异常:${ex.message}"
                }, rootFile.absolutePath
            )
            //继续上传下一个文件
            uploadLogFile(curIndex + 1, logFileList, callerSelfInfo, callBack)
        }
    }

    /**
     * 格式化时间
     * @param timeMill 时间毫秒数
     * @param format 格式化字符串 eg:yyyy-MM-dd HH:mm:ss
     * @param convertTimeZone 指定时区?
     * @return 返回格式化后的字符串
     */
    @SuppressLint("SimpleDateFormat")
    fun formatTime(
        timeMill: Long?,
        format: String? = "yyyy-MM-dd HH:mm:ss",
        convertTimeZone: String? = null,
    ): String? {
        // A null, zero or negative time gives null, as do a blank pattern or a pattern
        // SimpleDateFormat rejects.
        if (timeMill == null || timeMill <= 0) {
            return null
        }
        if (format == null || format.isBlank()) {
            return null
        }
        try {
            // A new formatter is created on each call because SimpleDateFormat is not thread-safe,
            // and this method runs on both the main thread and the executor.
            val simpleDateFormat = SimpleDateFormat(format)
            simpleDateFormat.timeZone =
                if (convertTimeZone == null || convertTimeZone.isBlank()) {
                    TimeZone.getDefault()
                } else {
                    // TimeZone.getTimeZone returns GMT for an unknown id, so a mistyped zone
                    // formats in GMT without an error.
                    TimeZone.getTimeZone(convertTimeZone)
                }
            return simpleDateFormat.format(Date(timeMill))
        } catch (ignore: Exception) {
        }
        return null
    }


    /**
     * 将任意对象转换为可供传输的字符串
     * @return 序列化后的对象
     */
    fun serializeObject(obj: Any?): String? {
        // Counterpart of deserializeObject. It writes the object with Java serialization, maps
        // each byte to one char through ISO-8859-1, then URL-encodes as UTF-8 so the text holds no
        // raw control bytes. A null object gives "". A non-Serializable object makes writeObject
        // throw to the caller, because nothing here catches it.
        val objRetStr: String
        if (obj != null) {
            val por = ByteArrayOutputStream()
            val po = ObjectOutputStream(por)
            po.writeObject(obj)
            val serStr = por.toString("ISO-8859-1")
            objRetStr = URLEncoder.encode(serStr, "UTF-8")
            po.close()
            por.close()
        } else {
            objRetStr = ""
        }
        return objRetStr
    }

    /**
     * 获取本地IP
     * @param isUseIPv4 使用的ip类型 ipv4/ipv6
     * @return IP地址
     */
    @Suppress(names = ["DEPRECATION"])
    fun getIpAddress(isUseIPv4: Boolean, isRealGet: Boolean? = false): String {
        //默认不获取加速地址
        logMessage("========getIPAddress====>isUseIPv4:$isUseIPv4==>isRealGet:$isRealGet")
        // Unless isRealGet is exactly true, no lookup runs and "" is returned. A null isRealGet
        // also counts as not true.
        if (true != isRealGet) {//默认返回空字符串
            return ""
        }
        try {
            val connectManager: ConnectivityManager? =
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectManager == null) {
                return ""
            }
            val localNetworkInfo: NetworkInfo? = connectManager.activeNetworkInfo
            // The first pass looks only at interfaces that match the active network type. A
            // disconnected or unknown network skips to the scan of all interfaces below.
            if (localNetworkInfo != null && localNetworkInfo.isConnected) {
                val networks: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                while (networks.hasMoreElements()) {
                    val network: NetworkInterface = networks.nextElement()
                    // Interfaces that are down, and the loopback interface, never carry a usable
                    // address.
                    if (!network.isUp || network.isLoopback) {
                        continue
                    }
                    // 检查网络接口类型是否与当前活跃网络匹配
                    var isNetMatched = false
                    // Wi-Fi matches interface names that start with "wlan", and mobile data
                    // matches "rmnet" or "ppp". Any other type matches nothing here, so its
                    // address comes from the second pass.
                    when (localNetworkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> {
                            // 检查Wi-Fi接口
                            isNetMatched = network.name.startsWith("wlan")
                        }

                        ConnectivityManager.TYPE_MOBILE -> {
                            // 检查移动数据接口
                            isNetMatched = (network.name.startsWith("rmnet") || network.name.startsWith("ppp"))
                        }

                        else -> {
                            // 处理其他类型的网络连接
                        }
                    }
                    logMessage("========getIPAddress====>isNetMatched:" + isNetMatched +
                            "===activeNetType:" + localNetworkInfo.type + "===networkName:" + network.name)
                    if (isNetMatched) {
                        val addressList: Enumeration<InetAddress> = network.inetAddresses
                        while (addressList.hasMoreElements()) {
                            val inetAddress: InetAddress = addressList.nextElement()
                            if (!inetAddress.isLoopbackAddress) {
                                val curAddress: String? = inetAddress.hostAddress
                                if (curAddress == null) {
                                    continue
                                }
                                val isIPv4: Boolean = curAddress.indexOf(':') < 0
                                if (isUseIPv4) {
                                    if (isIPv4) {
                                        return curAddress
                                    }
                                } else {
                                    if (!isIPv4) {
                                        // Cuts off the "%" scope suffix and uppercases the rest.
                                        // For example, "fe80::1%wlan0" has delim 7 and returns
                                        // "FE80::1".
                                        val delim: Int = curAddress.indexOf('%') // drop ip6 port suffix
                                        return if (delim < 0) {
                                            curAddress.uppercase(Locale.getDefault())
                                        } else {
                                            curAddress.substring(0, delim).uppercase(Locale.getDefault())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the first pass finds nothing: no active connection, no matching
            // interface, or no address of the wanted family.
            logMessage("========getIPAddress====>没有找到当前连接网络接口的IP地址，尝试遍历所有网络接口")
            // Applies the same family and scope rules to every interface that is up and not
            // loopback, and returns the first match in enumeration order.
            val allNetworks: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (allNetworks.hasMoreElements()) {
                val network = allNetworks.nextElement()
                if (!network.isUp || network.isLoopback) {
                    continue
                }
                val addressList: Enumeration<InetAddress> = network.inetAddresses
                while (addressList.hasMoreElements()) {
                    val inetAddress: InetAddress = addressList.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        val curAddress = inetAddress.hostAddress
                        if (curAddress == null) {
                            continue
                        }
                        val isIPv4: Boolean = curAddress.indexOf(':') < 0
                        if (isUseIPv4) {
                            if (isIPv4) {
                                return curAddress
                            }
                        } else {
                            if (!isIPv4) {
                                val delim = curAddress.indexOf('%') // drop ip6 port suffix
                                return when {
                                    delim < 0 -> curAddress.uppercase(Locale.getDefault())
                                    else -> curAddress.substring(0,
                                        delim).uppercase(Locale.getDefault())
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            logMessage("========getIPAddress====>exception:" + ex.message)
        }
        return ""
    }

    /**
     * 获取DNS信息
     * @param context 上下文
     * @param defaultDns 当系统未发现任何DNS信息时的默认值
     * @return dns服务器地址列表
     */
    @SuppressLint("MissingPermission")
    fun getDnsServers(context: Context?, defaultDns: String = ""): List<String> {
        // Returns IPv4 DNS servers. With a null context they are read from getprop output;
        // otherwise from the link properties of networks of the active type. The result is never
        // null: when nothing is found it holds only defaultDns, or is empty when that is blank.
        var builtInDnsList: MutableList<String> = ArrayList()
        try {
            val tempDnsMutableList: MutableList<String> = LinkedList()
            if (context == null) {
                logMessage("========loadBuiltInDnsList====>execute")
                // Without a context, the system properties are listed through the shell and parsed
                // line by line.
                val process = Runtime.getRuntime().exec("getprop")
                val lnr: LineNumberReader = LineNumberReader(InputStreamReader(process.inputStream))
                var line: String?
                var dnsStrStartIndex: Int
                var ipAddress: String
                while (true) {
                    line = lnr.readLine()
                    if (line == null) {
                        break
                    }
                    // getprop lines have the form "[name]: [value]", and lines without the "]: ["
                    // separator are skipped.
                    dnsStrStartIndex = line.indexOf("]: [")
                    if (dnsStrStartIndex == -1) {
                        continue
                    }
                    val propertyName = line.substring(1, dnsStrStartIndex)
                    ipAddress = line.substring(dnsStrStartIndex + 4, line.length - 1)
                    // Only properties ending in .dns or .dns1 to .dns4 are kept. Other suffixes
                    // such as .dns5 are ignored.
                    if (!propertyName.endsWith(".dns")
                        && !propertyName.endsWith(".dns1")
                        && !propertyName.endsWith(".dns2")
                        && !propertyName.endsWith(".dns3")
                        && !propertyName.endsWith(".dns4")
                    ) {
                        continue
                    }
                    // getByName may look up a host name. An invalid value throws, and the shared
                    // catch below ends the whole scan, keeping only the entries found so far.
                    val address = InetAddress.getByName(ipAddress) ?: continue
                    ipAddress = address.hostAddress
                    if (ipAddress.isEmpty()) {
                        continue
                    }
                    tempDnsMutableList.add(ipAddress)
                }
            } else {
                logMessage("========loadActiveNetDnsList====>execute")
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    if (activeNetworkInfo != null) {
                        val networks = connectivityManager.allNetworks
                        for (network in networks) {
                            val networkInfo = connectivityManager.getNetworkInfo(network)
                            // Every network whose type matches the active network contributes its
                            // servers, so two networks of the same type both add theirs, and
                            // duplicates are not removed.
                            if (networkInfo != null && networkInfo.type == activeNetworkInfo.type) {
                                val linkProperties = connectivityManager.getLinkProperties(network)
                                if (linkProperties != null) {
                                    if (linkProperties.dnsServers.isNotEmpty()) {
                                        linkProperties.dnsServers.forEach {
                                            if (it.hostAddress != null) {
                                                tempDnsMutableList.add(it.hostAddress!!)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The list is turned into an array only so that it can be logged and filtered below.
            val dnsServers = if (tempDnsMutableList.isEmpty()) {
                arrayOf<String>()
            } else {
                tempDnsMutableList.toTypedArray()
            }
            logMessage("========getCurrentDeviceNetDns====>dnsServers:${dnsServers.joinToString(",")}")
            var allDnsStr: String = ""
            val filterIPv6DnsMutableList: MutableList<String> = mutableListOf()
            if (dnsServers.isNotEmpty()) {
                dnsServers.forEach {
                    allDnsStr += (it + ",")
                    // Any address containing a colon is treated as IPv6 and dropped.
                    if (!it.contains(":")) {//过滤Ipv6类型的Dns
                        filterIPv6DnsMutableList.add(it)
                    }
                }
            }
            logMessage("========getCurrentDeviceNetDns====>dns过滤前:$allDnsStr=====>dns过滤后:${filterIPv6DnsMutableList}")
            filterIPv6DnsMutableList.forEach {
                if (it.isNotBlank()) {
                    // Values holding several comma-separated addresses are split, and blank pieces
                    // are removed.
                    if (it.contains(",")) {
                        it.split(",").forEach { dnsStr ->
                            if (dnsStr.isNotBlank()) {
                                builtInDnsList.add(dnsStr)
                            }
                        }
                    } else {
                        builtInDnsList.add(it)
                    }
                }
            }
        } catch (ex: Exception) {
            logMessage("========getCurrentDeviceNetDns====>exception:" + ex.message)
        }
        // The fallback applies both when no server was found and after an exception that left the
        // list empty.
        if (builtInDnsList.isEmpty()) {
            builtInDnsList = if (defaultDns.isNotBlank()) {
                mutableListOf(defaultDns)
            } else {
                arrayListOf()
            }
        }
        return builtInDnsList
    }

    /**
     * 构建本地出口的IP路由规则
     * @param pureAccIpStr 目标IP
     */
    fun buildLocalRouteJson(pureAccIpStr: String?): JSONObject {
        // Builds a route entry that adds destIp to the "local" outbound tag. With a null IP the
        // destIp key is left out rather than set to null.
        val routeObj = JSONObject()
        routeObj.put("option", "add")
        if (pureAccIpStr != null) {
            routeObj.put("destIp", pureAccIpStr)
        }
        routeObj.put("outTag", "local")
        return routeObj
    }

    /**
     * 十六进制字符串转 ByteArray
     * @return 返回转换后的字节数组
     */
    fun hexToBytes(hex: String): ByteArray? {
        // Each pair of characters becomes one byte. An odd last character is ignored, so "ABC"
        // gives one byte.
        val len = hex.length / 2
        val bytes = ByteArray(len)
        val chars = hex.toCharArray()
        for (index in 0 until len) {
            val pos = index * 2
            // The first digit of each pair becomes the high nibble. For example, "1F" gives (1 shl
            // 4) or 15 = 31.
            val high = hexDigitValue(chars[pos]) shl 4
            bytes[index] = (hexDigitValue(chars[pos + 1]) or high).toByte()
        }
        return bytes
    }

    /**
     * Looks the character up in an uppercase-only table. Digits and A–F give 0–15, and any other
     * character, lowercase letters included, gives -1.
     */
    fun hexDigitValue(c: Char): Int = "0123456789ABCDEF".indexOf(c).toByte().toInt()

    fun isAppInstalled(pkgName: String?): Boolean {
        // Returns false for a null or empty name or a missing application. A lookup that throws,
        // as getApplicationInfo does for a package that is not installed, also gives false.
        pkgName?.let { pkgName ->
            if (pkgName.isEmpty()) {
                return false
            }
            if (QyAccelerator.getInstanceOrNull()?.qyApplication == null) {
                return false
            }
            val packageManager: PackageManager? =
                QyAccelerator.getInstanceOrNull()?.qyApplication?.packageManager
            try {
                packageManager?.getApplicationInfo(pkgName, 0)
            } catch (ex: Exception) {
                logMessage("isAppInstalled pkgName:$pkgName err:" + ex.message)
                return false
            }
            return true
        }
        return false
    }

    /**
     * 查找并保存Vpn进程Pid
     * @return 返回vpn进程pid
     */
    fun findAndSaveVpnPid(context: Context?, qyAccModel: QyAccModel, sourceFlag: Int?): Int {
        //查找VPN进程id
        var curVpnPid: Int = getRunningServicePid(context, "com.renvatec.teldarex.core.TeldaRexService")
        // Looks up the pid of the named service class, then discards it unless the stored
        // acceleration flags contain this mode's name.
        if (context != null &&
            VpnEventStore.getString(context, VpnEventStore.accFlagsKey)
                .let { it == null || !it.contains(qyAccModel.name) }
        ) {
            // A null flags string also discards the pid, so a mode that was never recorded always
            // returns -1.
            curVpnPid = -1
        }
        // A positive pid is saved under "isLastExist<mode name>Pid". A null context already made
        // the lookup return -1, so nothing is saved then.
        if (curVpnPid > 0) {
            VpnEventStore.putInt(context, "isLastExist${qyAccModel.name}Pid", curVpnPid)
        }
        return curVpnPid
    }

    /**
     * 判断是否是Http地址
     */
    fun isHttpUrl(apiUrlStr: String?): Boolean {
        if (apiUrlStr == null || apiUrlStr.isBlank()) {
            return false
        }
        return (apiUrlStr.startsWith("http://", ignoreCase = true) ||
                apiUrlStr.startsWith("https://", ignoreCase = true))
    }

    /**
     * 去除两边的空格或者控制字符
     */
    fun trimAsciiControl(str: String?): String? {
        // Works like String.trim: it strips every char with code 0x20 or below from both ends. For
        // example, "\t ab \n" gives st = 2 and len = 4, returning "ab".
        if (str == null || str.isEmpty()) {
            return str
        }
        var len = str.length
        val valGet = str.toCharArray()
        var st = 0
        while (st < len && valGet[st].code <= 0x20) {
            st++
        }
        // The st < len guard stops an all-whitespace string at st == len, which gives "".
        while (st < len && valGet[len - 1].code <= 0x20) {
            len--
        }
        // The original instance is returned when nothing was trimmed, avoiding a copy.
        return (if (st > 0 || len < str.length) (str.substring(st, len)) else str)
    }

    /**
     * Returns the first mode in declaration order whose matchFlag equals modeName or contains it
     * as a substring. A null modeName, or no match, gives defaultAccMode. Because of the substring
     * rule, a short name such as "a" can match whichever flag containing it comes first.
     */
    fun matchAccMode(
        modeName: String?,
        defaultAccMode: QyAccModel? = QyAccModel.DravoTia,
    ): QyAccModel? {
        var returnAccMode: QyAccModel? = defaultAccMode
        modeName?.let { lastCheckModeMatchStr ->
            for (accMode: QyAccModel? in QyAccModel.values()) {
                if (accMode?.matchFlag != null &&
                    (accMode.matchFlag == lastCheckModeMatchStr ||
                            accMode.matchFlag!!.contains(lastCheckModeMatchStr))
                ) {
                    returnAccMode = accMode
                    break
                }
            }
        }
        logMessage("============>checkLoadAccNodeMode returnAccMode:$returnAccMode")
        return returnAccMode
    }

    /**
     * Moves codes below 4000 into the 4000 range and leaves the rest unchanged. For example, 12
     * becomes 4012 and 4500 stays 4500; a negative code such as -1 becomes 3999. Null stays null.
     */
    fun normalizeErrorCode(errorCode: Int?): Int? {
        return errorCode?.let { errCode ->
            if (errCode < 4000) errCode + 4000 else errCode
        }
    }

    /**
     * 解析日期或者日期时间字符串到毫秒数时间戳
     * @param date 日期或者日期时间字符串
     * @param format 格式 如yyyy-MM-dd HH:mm:ss
     * @param convertTimeZone 字符串转达时间时指定的时区
     * @return 返回时间毫秒数时间戳
     */
    @SuppressLint("SimpleDateFormat")
    fun parseDateToMillis(date: String?, format: String?, convertTimeZone: String?): Long? {
        // Returns null on any failure: a null or invalid pattern, a null date, or text that does
        // not parse.
        try {
            val calendar: Calendar = Calendar.getInstance()
            // Without an explicit zone, the default zone is used, so the same text gives different
            // millis on devices in different zones.
            val sf: SimpleDateFormat = SimpleDateFormat(format)
            sf.timeZone =
                if (convertTimeZone == null || convertTimeZone.isBlank())
                    TimeZone.getDefault()
                else
                    TimeZone.getTimeZone(convertTimeZone)
            // parse reads only as much of the text as the pattern needs, and ignores any trailing
            // characters.
            val ret = sf.parse(date)
            calendar.time = ret!!
            return calendar.timeInMillis
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * 按指定小数位数格式化浮点数(向上取整)
     * @param floatVal 浮点数
     * @param num 保留小数位
     * @return 返回格式化的浮点数
     */
    fun formatFloat(floatVal: Float, num: Int): String? {
        // Builds a pattern with num optional decimals and rounds toward positive infinity. For
        // example, num 2 gives "#.##", which turns 1.231 into "1.24". A negative num acts as 0, so
        // 1.2 becomes "2".
        var numTemp = num
        try {
            var formatStr: String = "#"
            if (numTemp < 0) {
                numTemp = 0
            }
            // Trailing zeros are dropped because each "#" is optional. For example, 1.5 with num 2
            // gives "1.5", not "1.50".
            if (numTemp > 0) {
                formatStr += "."
            }
            for (i in 0 until numTemp) {
                formatStr += "#"
            }
            val decimalFormat = DecimalFormat(formatStr)
            decimalFormat.roundingMode = RoundingMode.CEILING
            return decimalFormat.format(floatVal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取手机信息
     */
    fun getDeviceInfo(context: Context?): String {
        // Plain-text device description meant for logs. The Build fields are always included, and
        // the memory line is added only when a context is given.
        var retStr = ("当前Sdk版本:${QyAccelerator.sdkVerCode}\n" +
                "厂商:${Build.MANUFACTURER}/品牌:${Build.BRAND}/型号:${Build.MODEL}/" +
                "Android版本:${Build.VERSION.RELEASE}/AndroidSdk:${Build.VERSION.SDK_INT}/主板:${Build.BOARD}/" +
                "设置参数:${Build.DEVICE}/cpu指令集:${Build.CPU_ABI}/cpu指令集2:${Build.CPU_ABI2}/显示屏:${Build.DISPLAY}/" +
                "硬件名称:${Build.HARDWARE}/手机制造商:${Build.PRODUCT}/Builder类型:${Build.TYPE}/编译时间:${Build.TIME}")
        if (context != null) {
            try {
                val activityMgr: ActivityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
                activityMgr.getMemoryInfo(memoryInfo)
                // memoryClass is already in MB, while the Runtime values are bytes divided by 1024
                // * 1024 to get MB.
                val maxMemory1 = (activityMgr.memoryClass * 1.0).toFloat()
                val runtimeTotalMemory = (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024)).toFloat() //已分配内存
                val runtimeFreeMemory = (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024)).toFloat() //分配的内存中尚未使用的内存。
                val maxMemory2 = (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024)).toFloat() //Java虚拟机试图使用的最大内存。
                val isSysLowMemory = memoryInfo.lowMemory
                // Bytes shifted right by 10 give KB, and the string divides by 1024 again to show
                // MB. For example, 2,147,483,648 bytes becomes 2,097,152 KB, shown as 2048.0Mb.
                val availMem = (memoryInfo.availMem shr 10).toFloat() //当前系统的可用内存
                val sysLowMemory = (memoryInfo.threshold shr 10).toFloat() //系统低内存阈值
                retStr += ("\n当前内存信息===>maxMemory1:${maxMemory1}Mb,maxMemory2:${maxMemory2}Mb," +
                        "runtimeTotalMemory:${runtimeTotalMemory}Mb,runtimeFreeMemory:${runtimeFreeMemory}Mb," +
                        "sysFreeMemory:" + availMem / 1024 + "Mb,isSysLowMemory:${isSysLowMemory},sysLowMemory:" + sysLowMemory / 1024 + "Mb!")
            } catch (ignored: Exception) {
            }
        }
        return retStr
    }

    /**
     * 根据Pid获取进程名称
     * @param context 上下文
     * @param curPid 当前进程pid
     * @param curProcessName 当前进程名称
     */
    fun getProcessNameByPid(context: Context?, curPid: Int?, curProcessName: String?): String? {
        // Returns the name of the process with pid curPid only when it differs from
        // curProcessName. A matching name, an unknown pid, a null context or an error all give
        // null.
        var ret: String? = null
        if (context == null) {
            return ret
        }
        try {
            val processList: List<ActivityManager.RunningAppProcessInfo>? = getRunningAppProcesses(context)
            if (processList != null && processList.isNotEmpty()) {
                processList.forEach {
                    // A null curPid never equals a process pid, so the loop finds nothing and the
                    // result is null.
                    if (it.pid == curPid) {
                        if (it.processName != curProcessName) {
                            ret = it.processName
                        }
                        // Stops at the first process with that pid, whether or not its name
                        // differed.
                        return ret
                    }
                }
            }
        } catch (ex: Exception) {
            logMessage("========isRunningProcessTask==Call==>exception:" + ex.message)
        }
        return null
    }
}
