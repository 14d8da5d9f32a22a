/*
 * Collects statistics for each acceleration session in two beans and posts each one as JSON to the
 * report server: an attempt bean for the connection try and a quality bean for the finished
 * session. reportAccelerateStart clears both beans and all flags. setGameInfo and setGameInfoEx
 * create the beans, and later callbacks such as setAccMode, reportNodePing and reportErrorResult
 * fill in fields on whichever bean exists. reportFailure sends the attempt bean and reportStopAcc
 * sends the quality bean; each is guarded by a flag that the request callbacks clear again, and a
 * successful post also drops the bean. VPN events build up as a dash-separated string under
 * eventRecordKey in VpnEventStore and are added to error messages, while reportUserLogin
 * separately renames and uploads the SDK log file.
 */
package unnamed

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccForeignAttemptBean
import com.renvatec.dravotia.bean.QyAccForeignQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.UUID

/**
 * Many overrides are empty bodies that leave all state untouched; only the methods below that
 * write to the beans, the event store or the log file have effects.
 */
class ForeignAccReporter : QyAccReportStatistics {

    /**
     * Null until refreshSessionId runs; it is copied into each bean when the bean is created and
     * is returned by getReportKey, so a bean built before the first refresh carries a null
     * session.
     */
    private var sessionId: String? = null
    private var attemptBean: QyAccForeignAttemptBean? = null
    private var qualityBean: QyAccForeignQualityBean? = null
    /**
     * These flags are set while a report request is in flight and cleared in both callbacks, so a
     * second call during that window returns early.
     */
    private var attemptReported = false
    private var qualityReported = false
    private var logUploading = false

    /**
     * Preference key under which VPN events build up; reportAccelerateStart replaces it only when
     * a non-null key is passed, and every reader uses whichever key is current.
     */
    private var eventRecordKey: String = "DravoTiaEventStr"
    /**
     * Set when setGameInfo builds the attempt bean; reportFailure subtracts it from the current
     * synced time, and a null value counts as 0.
     */
    private var attemptStartMillis: Long? = 0L

    override fun setFileMd5(flag: Int?, md5: String?) {}

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {}

    override fun resetInitData(context: Context?) {}

    override fun resetStatistics(context: Context?) {}

    /**
     * Resets both beans and every flag, including logUploading, before a new acceleration; the
     * session id is regenerated only when recreateOnceGroupId is true, so otherwise the previous
     * id is reused.
     */
    override fun reportAccelerateStart(recreateOnceGroupId: Boolean, isPureAccelerate: Boolean?, vpnEventRecordKey: String?) {
        attemptBean = null
        qualityBean = null
        attemptReported = false
        qualityReported = false
        logUploading = false
        if (vpnEventRecordKey != null) {
            eventRecordKey = vpnEventRecordKey
        }
        if (recreateOnceGroupId) {
            refreshSessionId()
        }
    }

    /**
     * Builds a fresh attempt bean whose start and end are both the current synced time, with zero
     * duration; reportFailure later measures the duration from attemptStartMillis, not from these
     * fields.
     */
    override fun setGameInfo(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        val startTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        attemptBean = QyAccForeignAttemptBean(
            QyAccForeignAttemptBean.TryTime(
                startTime,
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                0L,
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            sessionId,
            gameId,
            gameZoneId,
            gameZoneName,
            "",
            QyAccForeignAttemptBean.ErrorDetail(),
            QyAccForeignAttemptBean.SpeedMode(),
            QyAccForeignAttemptBean.AcctApp(),
            QyAccForeignAttemptBean.SpeedWayBean(0),
        )

        attemptStartMillis = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
    }

    /**
     * Looks the mode up by name and writes it into whichever beans exist; an unmatched name is
     * stored as "-" with code 0, and beans created after this call keep their default speed mode.
     */
    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        val model = QyAccSdkHelper.getInstance().matchAccMode(modeName)

        attemptBean?.speed_mode?.let {
            it.mode_name = model?.apiFlag ?: "-"
            it.mode_code = model?.mode ?: 0
        }
        qualityBean?.speed_mode?.let {
            it.mode_name = model?.apiFlag ?: "-"
            it.mode_code = model?.mode ?: 0
        }
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {}

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {}

    override fun reportSubIpError(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {}

    override fun reportSubIpErrorEx(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {}

    /**
     * Creates the quality bean the same way setGameInfo creates the attempt bean, with delay and
     * packet-loss placeholders that reportStopAcc strips from the JSON before sending.
     */
    override fun setGameInfoEx(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        val startTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        qualityBean = QyAccForeignQualityBean(
            QyAccForeignQualityBean.QualityTime(
                startTime,
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                0L,
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            sessionId,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccForeignQualityBean.ClientToFrontnode(
                QyAccForeignQualityBean.ClientToFrontnode.Delay("ms", ""),
                "",
                0L,
                QyAccForeignQualityBean.ClientToFrontnode.PackLoss("%", "", 0L),
            ),
            QyAccForeignQualityBean.CloseWay(0),
            QyAccForeignQualityBean.ErrorDetail(),
            QyAccForeignQualityBean.SpeedMode(),
            QyAccForeignQualityBean.AcctApp(),
            QyAccForeignQualityBean.SpeedWayBean(0),
        )
    }

    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?,
        loadBand: Float?,
        isDownTransit: Int?,
        downBand: Float?,
    ) {}

    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {}

    /**
     * Only the IP is kept; a null IP leaves any earlier value in place, and port, name and ping
     * value are ignored.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        if (nodeIp != null) {
            attemptBean?.client_to_frontnode = nodeIp
            qualityBean?.client_to_frontnode?.ip = nodeIp
        }
    }

    /**
     * Only positive codes are recorded, and they overwrite any earlier error on both beans; for
     * example, code 5 with a blank message stores "SoLayerErrMsgEmpty(5)".
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        val code = errCode
        var msg = errMsg
        if (code != null && code > 0) {
            if (msg.isNullOrBlank()) {
                msg = "SoLayerErrMsgEmpty($code)"
            }
            attemptBean?.error_detail?.error_code = code
            attemptBean?.error_detail?.error_msg = msg
            qualityBean?.error_detail?.error_code = code
            qualityBean?.error_detail?.error_msg = msg
        }
    }

    /**
     * Finalises and posts the quality bean; nothing is sent without a context, while an earlier
     * quality post is pending, or before setGameInfoEx has created a bean.
     */
    override fun reportStopAcc(context: Context?, curStopAccInfo: QyAccReportStatistics.StopAccForCause, vararg extraObj: Any?) {
        if (context == null) return
        if (qualityReported) return
        // These three causes count as a normal stop (close code 1, NORMAL); any other cause is
        // reported as OFFLINE with close code 2.
        val isNormalStop = curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame ||
            curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop ||
            curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop
        val bean = qualityBean ?: return
        qualityReported = true
        bean.close_way?.code = if (isNormalStop) 1 else 2
        bean.close_way?.name = if (isNormalStop) "NORMAL" else "OFFLINE"
        val code = bean.error_detail?.error_code
        // A missing or negative error code becomes 0 for a normal stop and -1 otherwise, while a
        // positive code from reportErrorResult is kept.
        if (code == null || code < 0) {
            bean.error_detail?.error_code = if (isNormalStop) 0 else -1
        }
        // The VPN event trail and the stop cause are added in brackets; with message "x" and
        // stored events "a-b-", the result is "x[a-b(UserNormalStop)]".
        bean.error_detail?.let {
            it.error_msg = it.error_msg + "[${getVpnEventStr(context)}($curStopAccInfo)]"
        }

        bean.acct_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        // Duration is end minus start, with a missing value on either side counted as 0.
        bean.acct_time?.acct_time_millisecond = (bean.acct_time?.end_time ?: 0L) - (bean.acct_time?.start_time ?: 0L)
        bean.acct_app?.code = 2
        bean.acct_app?.name = "content"
        // The first list flag selects auto/manual mode, the second marks a recommended game zone
        if (extraObj.isNotEmpty()) {
            for (item in extraObj) {
                // Only ArrayList arguments are read, and a list shorter than two elements sets
                // only the fields it covers.
                if (item is ArrayList<*>) {
                    if (item.size > 0) {
                        bean.speed_way?.let {
                            it.way_name = if (item[0] as Boolean) "自动模式" else "手动模式"
                        }
                    }
                    if (item.size > 1) {
                        bean.game_zone_rec = if (item[1] as Boolean) 1 else 0
                    }
                }
            }
        }
        // The bean is turned into JSON and back so that fields can be removed before sending: the
        // per-node delay and loss figures plus four top-level keys.
        val json = JsonUtils.parseJsonObject(JsonUtils.toJson(bean))
        if (json?.has("client_to_frontnode") == true) {
            val node = json.optJSONObject("client_to_frontnode")
            node?.remove("delay")
            node?.remove("delay_fluctuations")
            node?.remove("pack_loss")
        }
        if (json?.has("groupid") == true) json.remove("groupid")
        if (json?.has("member_name") == true) json.remove("member_name")
        if (json?.has("dual_channel_acct_result") == true) json.remove("dual_channel_acct_result")
        if (json?.has("client_to_frontnode_snap") == true) json.remove("client_to_frontnode_snap")
        // Posted as a raw body under the "json" parameter, with the user token in the
        // Login-Credential header or an empty string when there is none.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/acct_quality",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf("json" to (json?.toString() ?: "")),
            mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            object : QyReqRequesterAllCallback {
                // A failure clears only the flag, so the same bean stays available for the next
                // stop report; a success also discards the bean so it cannot be posted again.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报失败!($httpCode)$errMsg")
                    qualityReported = false
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报成功")
                    qualityBean = null
                    qualityReported = false
                }
            })
    }

    /**
     * Finalises and posts the attempt bean, guarded like reportStopAcc by the context,
     * attemptReported and whether the bean exists.
     */
    override fun reportFailure(context: Context?, code: Int?, errMsg: String?, isSupplement: Boolean?, isRetryMode: Boolean?, vararg extraObj: Any?) {
        if (context == null || attemptReported) return
        val bean = attemptBean ?: return
        attemptReported = true
        val errorCode = bean.error_detail?.error_code
        // The passed code is used only when no valid code was recorded earlier; if error_detail
        // itself is null, the safe call makes this assignment do nothing.
        if (bean.error_detail == null || errorCode == null || errorCode < 0) {
            bean.error_detail?.error_code = code
        }
        bean.error_detail?.let {
            // A supplement report adds a fixed string resource; otherwise the message, event trail
            // and code are added, e.g. "[timeout(a-b)(12)]" for errMsg "timeout", events "a-b-"
            // and code 12.
            it.error_msg = it.error_msg + if (isSupplement == true) {
                context.getString(R.string.msg_stop_acc_supplement)
            } else {
                "[$errMsg(${getVpnEventStr(context)})($code)]"
            }
        }
        bean.try_time?.try_time_millisecond =
            (QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L) - (attemptStartMillis ?: 0L)
        // Code 400 or a supplement report is marked as a success (1); every other code gives 0.
        bean.is_success = if (code == 400 || isSupplement == true) 1 else 0
        bean.acct_app?.code = 2
        bean.acct_app?.name = "content"

        if (extraObj.isNotEmpty()) {
            for (item in extraObj) {
                if (item is ArrayList<*> && item.size > 0) {
                    bean.speed_way?.let {
                        it.way_name = if (item[0] as Boolean) "自动模式" else "手动模式"
                    }
                }
            }
        }
        // Normalisation runs after the raw code has already been written into the message text
        // above.
        bean.error_detail?.let {
            it.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(it.error_code)
        }
        // end_time is removed from try_time before sending, leaving the start time and the
        // computed duration.
        val json = JsonUtils.parseJsonObject(JsonUtils.toJson(bean))
        if (json != null && json.has("try_time")) {
            json.optJSONObject("try_time")?.remove("end_time")
        }
        if (json != null && json.has("member_name")) {
            json.remove("member_name")
        }
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/submit_try_acct",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf("json" to (json?.toString() ?: "")),
            mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            object : QyReqRequesterAllCallback {
                // As with the quality report, a failure keeps the bean and only reopens the guard,
                // while a success clears both.
                override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>加速尝试上报失败!($httpCode)$errMsg")
                    attemptReported = false
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报成功")
                    attemptBean = null
                    attemptReported = false
                }
            })
    }

    /**
     * Uploads the SDK log file when asked; once logUploading is set, it is cleared on the
     * size-check return, in both callbacks and in the outer catch.
     */
    override fun reportUserLogin(context: Context?, isNeedUpload: Boolean, clientType: Int, qyUserName: String?, qyUid: String?, vararg extraObj: Any?) {
        if (context == null || !isNeedUpload) return
        try {
            if (logUploading) return
            val cacheDir = context.externalCacheDir
            val logPath = cacheDir?.path + File.separator +
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder
            val logFile = File(
                logPath,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName + ".txt",
            )
            // A missing log file means there is nothing to upload, and the flag is left unset.
            if (!logFile.exists()) return
            logUploading = true
            // String extras are written into the log as timestamped lines before its size is
            // measured, so they are part of the upload.
            if (extraObj.isNotEmpty()) {
                for (item in extraObj) {
                    if (item is String) appendLogLine(logFile, item)
                }
            }
            val logSize = logFile.length()
            val freeMemory = Runtime.getRuntime().freeMemory()
            // Skip the upload when the log would not fit into the free heap
            if (freeMemory > 0 && logSize > freeMemory) {
                logUploading = false
                QyAccSdkHelper.getInstance().logMessage(
                    "=======>加速日志上报取消,文件过大!accLogFileSize:$logSize,curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:$freeMemory",
                )
                return
            }
            // The upload name combines device id, synced time, uid, user name and a fixed tag; the
            // rename result is not checked, so if the rename fails, readBytes below throws and the
            // outer catch clears the flag.
            val newName = String.format(
                "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                qyUid,
                qyUserName,
                "20260129_185228",
            )
            val newFile = File(logPath, newName)
            logFile.renameTo(newFile)
            val url =
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime}/api/common_bll/v1/external/all_log/action/upload"
            // The whole file is read into memory for this request, which is why the free-heap
            // check runs first.
            QyReqRequester.getInstance().execReqApiRequest(
                url,
                QyReqRequester.ReqNetType.UploadByPost,
                hashMapOf(
                    "log_type" to "basic",
                    "encrypted" to "0"
                ),
                mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
                null,
                null,
                newFile.name,
                newFile.readBytes(),
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                object : QyReqRequesterAllCallback {
                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报失败!($httpCode)$errMsg")
                        try {
                            // On failure, the renamed file stays on disk unless it is larger than
                            // 8 MiB (8388608 bytes), in which case it is deleted.
                            if (newFile.length() > 8388608L) {
                                newFile.delete()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        logUploading = false
                        return false
                    }

                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
                        try {
                            // A successful upload deletes the renamed file.
                            newFile.delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        logUploading = false
                    }
                },
            )
        } catch (e: Exception) {
            e.printStackTrace()
            logUploading = false
        }
    }

    /**
     * No parameter is interpreted here; callers always get null.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        return null
    }

    /**
     * Stores the detection result when there is one, and counts one switch either way.
     */
    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        if (switchMsgResult != null) {
            qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(switchMsgResult)
        }
        qualityBean?.dual_channel_acct_result?.switch_times = qualityBean?.dual_channel_acct_result?.switch_times!! + 1
    }

    override fun reportApiCode(apiCode: Int?) {}

    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {}

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {}

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {}

    override fun reportDelayDetect(delayDetectInfo: String?) {}

    /**
     * Clears the stored event trail under the key that is current at call time, so the next
     * session starts empty.
     */
    override fun reportAccEnd(context: Context?) {
        if (context == null) return
        VpnEventStore.removeKeys(context, eventRecordKey)
    }

    /**
     * Each event is added with a trailing dash, so events a and then b are stored as "a-b-".
     */
    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) return
        val prev = VpnEventStore.getString(context, eventRecordKey).orEmpty()
        val value = "$prev$vpnEvent-"
        VpnEventStore.putString(context, eventRecordKey, value)
        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:${getVpnEventStr(context)}")
    }

    /**
     * The session id doubles as the report key and is null until refreshSessionId has run.
     */
    override fun getReportKey(): String? = sessionId

    // Appends a timestamped line to the given log file
    private fun appendLogLine(file: File, line: String?) {
        // Blank lines and a missing file are skipped; the entry is written in UTF-8 after the
        // synced timestamp, and write errors are only printed.
        if (!file.exists() || line.isNullOrBlank()) return
        val timestamp = QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss")
        val entry = String.format("%s %s\n", timestamp, line)
        try {
            FileOutputStream(file, true).use { stream ->
                stream.write(entry.toByteArray(Charsets.UTF_8))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Called from reportAccelerateStart when a new id is requested; beans created before this call
     * keep the old id.
     */
    fun refreshSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    // Returns the recorded VPN events without the trailing separator
    fun getVpnEventStr(context: Context?): String {
        // Without a context the literal "Unknown" is returned; a stored "a-b-" becomes "a-b", and
        // a value with no trailing dash is returned unchanged.
        if (context == null) return "Unknown"
        val value = VpnEventStore.getString(context, eventRecordKey) ?: ""
        return if (value.isNotBlank() && value.endsWith("-")) {
            value.substring(0, value.length - 1)
        } else {
            value
        }
    }
}
