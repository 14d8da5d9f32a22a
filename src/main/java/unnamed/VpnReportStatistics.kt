/*
 * Collects statistics for one acceleration session into two report beans and posts each as JSON to
 * the report server: the attempt bean, built by setGameInfo and sent by reportFailure, and the
 * quality bean, built by setGameInfoEx and sent by reportStopAcc. Node ping, mode, error and relay
 * callbacks fill these beans in place through safe calls, so they do nothing before the matching
 * bean exists. Each post sets a reporting flag that blocks a second post until its callback runs.
 * Success clears the bean, while failure keeps it for a later resend. A VPN event history string
 * is kept in VpnEventStore under vpnEventKey, added to by reportVpnEvent, written into error
 * messages and cleared by reportAccEnd, while reportUserLogin renames and uploads the local log
 * file on its own path.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccMelbeZoAttemptBean
import com.renvatec.dravotia.bean.QyAccMelbeZoQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import org.json.JSONObject

class VpnReportStatistics : QyAccReportStatistics {

    /**
     * Random id made by refreshReportSessionId and copied into each bean when the bean is built,
     * so beans built before a refresh keep the old id; null until the first refresh and returned
     * as-is by getReportKey.
     */
    private var reportSessionId: String? = null
    /**
     * Null until setGameInfo runs, and set back to null by reportAccelerateStart and by a
     * successful attempt upload, which makes any later reportFailure send nothing.
     */
    private var attemptBean: QyAccMelbeZoAttemptBean? = null
    private var qualityBean: QyAccMelbeZoQualityBean? = null

    /**
     * Each flag is set just before its request and cleared in both callbacks, so a second call
     * while a request is pending returns early instead of posting twice.
     */
    private var attemptReporting = false
    private var qualityReporting = false
    private var logUploading = false
    /**
     * Start times from curSyncDateTimeMill; zero means no start is recorded, and each is reset to
     * zero once a duration has been computed from it.
     */
    private var attemptStartMillis: Long = 0
    private var qualityStartMillis: Long = 0
    /**
     * Storage key for the event history; the default stays until reportAccelerateStart receives a
     * non-null key.
     */
    private var vpnEventKey: String = "DravoTiaEventStr"

    override fun resetInitData(context: Context?) {
    }

    override fun resetStatistics(context: Context?) {
    }

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
    }

    override fun setFileMd5(flag: Int?, md5: String?) {
    }

    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?
    ) {
        // Drops both beans and all flags, so setGameInfo and setGameInfoEx must be called after
        // this to have anything to report; refreshing the id here first lets those beans pick up
        // the new id.
        attemptBean = null
        qualityBean = null
        attemptReporting = false
        qualityReporting = false
        logUploading = false
        attemptStartMillis = 0
        qualityStartMillis = 0
        if (vpnEventRecordKey != null) {
            vpnEventKey = vpnEventRecordKey
        }
        if (recreateOnceGroupId) {
            refreshReportSessionId()
        }
    }

    override fun reportAccEnd(context: Context?) {
        // Clearing the stored history means the next session's error messages start with an empty
        // event trail.
        if (context == null) return
        VpnEventStore.clear(context, vpnEventKey)
    }

    override fun reportStopAcc(
        context: Context?,
        curStopAccInfo: QyAccReportStatistics.StopAccForCause,
        vararg extraObj: Any?
    ) {
        if (context == null) return
        if (qualityReporting) return

        val isNormalStop = curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame
                || curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop
                || curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop

        // Sends nothing when setGameInfoEx was never called or the quality bean was already
        // uploaded.
        qualityBean?.let { reportBean ->
            qualityReporting = true

            // Close-way codes: 11 for a normal stop, 15 for a forced offline, 13 when no node
            // connected, and 14 for every other cause, including UserSwitchGame and
            // AppLayerCallStop.
            when (curStopAccInfo) {
                QyAccReportStatistics.StopAccForCause.UserNormalStop -> {
                    reportBean.close_way?.code = 11
                    reportBean.close_way?.name = context.getString(R.string.vpn_normal_disconnection)
                }

                QyAccReportStatistics.StopAccForCause.VpnForceOffline -> {
                    reportBean.close_way?.code = 15
                    reportBean.close_way?.name = context.getString(R.string.vpn_offline_disconnection)
                }

                QyAccReportStatistics.StopAccForCause.VpnNotConnectNode -> {
                    reportBean.close_way?.code = 13
                    reportBean.close_way?.name = context.getString(R.string.vpn_network_disconnection)
                }

                else -> {
                    reportBean.close_way?.code = 14
                    reportBean.close_way?.name = context.getString(R.string.vpn_abnormal_disconnection)
                }
            }

            // Only a missing or negative code is replaced: for example, -5 becomes 0 on
            // UserNormalStop and -1 on VpnForceOffline, while a positive code from
            // reportErrorResult is kept.
            if (reportBean.error_detail?.error_code == null || (reportBean.error_detail?.error_code ?: 0) < 0) {
                reportBean.error_detail?.error_code = if (isNormalStop) 0 else -1
            }
            // With a stored history of "a-b-" and a UserNormalStop cause, this appends
            // "[a-b(UserNormalStop)]", using the cause's string form.
            reportBean.error_detail?.error_msg += "[" + getVpnEventHistory(context) + "(" + curStopAccInfo + ")]"

            // Duration is now minus start, so a start of 1000 and a now of 61000 give 60000.
            // Zeroing the start means a resend after a failed upload keeps the first duration
            // rather than measuring again.
            if (qualityStartMillis > 0) {
                reportBean.acct_time?.acct_time_millisecond =
                    (QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0) - qualityStartMillis
                qualityStartMillis = 0
            }
            val reportPostJson = JsonUtils.toJson(reportBean)

            // The bean goes as a raw body under the "json" key, and a missing user token is sent
            // as an empty credential header.
            QyReqRequester.getInstance().execReqApiRequest(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/data_report/client/acct_quality",
                QyReqRequester.ReqNetType.PostByRaw,
                mapOf(Pair("json", reportPostJson ?: "")),
                mapOf(Pair("Login-Credential", QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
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
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报成功")
                        // Clearing the bean on success makes later stop calls no-ops until a new
                        // quality bean is built.
                        qualityBean = null
                        qualityReporting = false
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报失败!($httpCode)$errMsg")
                        // The bean is kept on failure, so the next reportStopAcc resends it, with
                        // a further history segment appended to error_msg.
                        qualityReporting = false
                        return false
                    }
                }
            )
        }
    }

    override fun reportFailure(
        context: Context?,
        code: Int?,
        errMsg: String?,
        isSupplement: Boolean?,
        isRetryMode: Boolean?,
        vararg extraObj: Any?
    ) {
        if (context == null) return
        if (attemptReporting) return
        // Sends nothing when setGameInfo was never called or the attempt was already uploaded.
        attemptBean?.let { reportBean ->
            attemptReporting = true

            // The passed code fills the field only when it is missing or negative, so a positive
            // code stored earlier by reportErrorResult wins.
            if (reportBean.error_detail?.error_code == null || (reportBean.error_detail?.error_code
                    ?: 0) < 0
            ) {
                reportBean.error_detail?.error_code = code
            }
            // A supplement appends a fixed resource string; otherwise an errMsg of "timeout", a
            // history of "a-b" and a code of 7 append "[timeout(a-b)(7)]".
            reportBean.error_detail?.error_msg += if (isSupplement == true) {
                context.getString(R.string.msg_stop_acc_supplement)
            } else {
                "[$errMsg(${getVpnEventHistory(context)})($code)]"
            }

            if (attemptStartMillis > 0) {
                reportBean.try_time?.try_time_millisecond =
                    (QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0) - attemptStartMillis
                attemptStartMillis = 0
            }
            // Code 400 or a supplement call marks the attempt as a success (1); every other code
            // marks it 0.
            reportBean.is_success = if (code == 400 || isSupplement == true) 1 else 0
            // Normalization runs after success is decided, so is_success sees the raw code and
            // not the normalized one.
            reportBean.error_detail?.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(
                reportBean.error_detail?.error_code
            )
            val reportPostJson = JsonUtils.toJson(reportBean)

            QyReqRequester.getInstance().execReqApiRequest(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/data_report/client/submit_try_acct",
                QyReqRequester.ReqNetType.PostByRaw,
                mapOf(Pair("json", reportPostJson ?: "")),
                mapOf(Pair("Login-Credential", QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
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
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报成功")
                        // On success the bean is cleared so later failures post nothing; on
                        // failure it is kept for a resend.
                        attemptBean = null
                        attemptReporting = false
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报失败!($httpCode)$errMsg")
                        attemptReporting = false
                        return false
                    }
                }
            )
        }
    }

    /**
     * Only positive codes are recorded. Code and message overwrite both beans rather than append,
     * and a blank message becomes a placeholder, so code 12 with "  " stores
     * "SoLayerErrMsgEmpty(12)".
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        if ((errCode ?: 0) > 0) {
            val curErrMsg = if ((errMsg == null) || ("" == errMsg.trim())) {
                "SoLayerErrMsgEmpty(${errCode})"
            } else {
                errMsg
            }
            attemptBean?.error_detail?.error_code = errCode
            attemptBean?.error_detail?.error_msg = curErrMsg
            qualityBean?.error_detail?.error_code = errCode
            qualityBean?.error_detail?.error_msg = curErrMsg
        }
    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
    }

    override fun reportDelayDetect(delayDetectInfo: String?) {
    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {
    }

    override fun reportSubIpError(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {
    }

    override fun reportSubIpErrorEx(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {
    }

    /**
     * The two beans keep the node name in different fields. The ping is truncated to an int (35.8
     * becomes 35) and only the quality bean stores it.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        if (nodeIp != null) {
            attemptBean?.client_to_frontnode?.ip = nodeIp
            qualityBean?.client_to_frontnode?.ip = nodeIp
        }
        if (nodeName != null) {
            attemptBean?.client_to_frontnode?.client_to_frontnodename = nodeName
            qualityBean?.client_to_frontnode?.ipname = nodeName
        }
        if (pingSpeedVal != null) {
            qualityBean?.game_delay?.value = pingSpeedVal.toInt()
        }
    }

    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:${modeName}")
        // A mode that does not match leaves "-" as the name and 0 as the code in both beans.
        val accModeItem = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        attemptBean?.speed_mode?.let {
            it.mode_name = accModeItem?.apiFlag ?: "-"
            it.mode_code = accModeItem?.mode ?: 0
        }
        qualityBean?.speed_mode?.let {
            it.mode_name = accModeItem?.apiFlag ?: "-"
            it.mode_code = accModeItem?.mode ?: 0
        }
    }

    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?,
        loadBand: Float?,
        isDownTransit: Int?,
        downBand: Float?
    ) {
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {
    }

    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
    }

    override fun getReportKey(): String? {
        return reportSessionId
    }

    /**
     * Replaces any attempt bean still waiting to be sent, stamps its try time with the current
     * synced time, and records the start used later for try_time_millisecond.
     */
    override fun setGameInfo(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        attemptBean = QyAccMelbeZoAttemptBean(
            QyAccMelbeZoAttemptBean.TryTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()),
            NetworkUtils.getInstance().getNetworkType(context),
            reportSessionId,
            gameId,
            gameZoneName,
            gameZoneId,
            QyAccMelbeZoAttemptBean.ClientToFrontNode(),
            QyAccMelbeZoAttemptBean.ErrorDetail(),
            QyAccMelbeZoAttemptBean.SpeedMode()
        )
        attemptStartMillis = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0
    }

    override fun setGameInfoEx(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        // Quality time and close way start at 0 and are filled in only when reportStopAcc runs;
        // the start time recorded below feeds acct_time_millisecond.
        qualityBean = QyAccMelbeZoQualityBean(
            QyAccMelbeZoQualityBean.QualityTime(0),
            NetworkUtils.getInstance().getNetworkType(context),
            reportSessionId,
            gameId,
            gameZoneName,
            gameZoneId,
            QyAccMelbeZoQualityBean.ClientToFrontNode(),
            QyAccMelbeZoQualityBean.CloseWay(0),
            QyAccMelbeZoQualityBean.ErrorDetail(),
            QyAccMelbeZoQualityBean.SpeedMode(),
            QyAccMelbeZoQualityBean.GameDelay()
        )
        qualityStartMillis = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0
    }

    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {
    }

    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        // Runs only when asked to upload, and the flag check below keeps a second upload from
        // starting while one is pending.
        if (context == null || !isNeedUpload) return

        try {
            if (logUploading) return

            val accLogDirPath = context.getExternalCacheDir()?.getPath() + File.separator +
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder

            val accLogFile = File(accLogDirPath, QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName + ".txt")
            // Nothing is uploaded and the flag stays unset when the log file does not exist.
            if (!accLogFile.exists()) return

            logUploading = true

            // Each String extra is appended to the log as a timestamped line before the upload,
            // and any other type is ignored.
            if (extraObj.isNotEmpty()) {
                extraObj.forEach {
                    if (it is String) {
                        val msgStr = it as String
                        writeLogLine(accLogFile, msgStr)
                    }
                }
            }

            val accLogFileSize: Long = accLogFile.length()
            val curCanUseMemorySize: Long = Runtime.getRuntime().freeMemory()
            // The whole file is later read into memory with readBytes, so the upload is cancelled
            // when the file is larger than the free heap; a free-memory reading of 0 skips this
            // check.
            if (curCanUseMemorySize > 0 && accLogFileSize > curCanUseMemorySize) {
                logUploading = false
                QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:$accLogFileSize,curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:$curCanUseMemorySize");
                return
            }

            // The name joins the device UUID, synced time, uid and user name with a fixed string
            // after "v", joined by underscores.
            val copyAccLogFileFullName = String.format(
                "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                qyUid,
                qyUserName,
                "20260129_185228"
            )
            val copyAccLogFile = File(accLogDirPath, copyAccLogFileFullName)
            // The log is moved rather than copied, so a later call finds no file under the
            // original name until one is written there again.
            accLogFile.renameTo(copyAccLogFile)

            // Multipart upload carrying the fields log_type=basic and encrypted=0, plus the
            // renamed file's name and bytes.
            QyReqRequester.getInstance().execReqApiRequest(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/common_bll/v1/external/all_log/action/upload",
                QyReqRequester.ReqNetType.UploadByPost,
                hashMapOf(
                    Pair("log_type", "basic"),
                    Pair("encrypted", "0")
                ),
                mapOf(Pair("Login-Credential", QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
                null,
                null,
                copyAccLogFile.name,
                copyAccLogFile.readBytes(),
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
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功");
                        try {
                            // The uploaded file is deleted only after the server accepts it.
                            copyAccLogFile.delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        logUploading = false
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报失败!($httpCode)$errMsg");
                        try {
                            // On failure the renamed file is kept unless it is over 8 MiB
                            // (8,388,608 bytes); a kept file is not picked up by later calls,
                            // which look for the original name.
                            if (copyAccLogFile.length() > 1024 * 1024 * 8) {
                                copyAccLogFile.delete()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        logUploading = false
                        return false
                    }

                })
        } catch (e: Exception) {
            // Any exception during setup clears the flag, so a later call can try again.
            e.printStackTrace()
            logUploading = false
        }
    }

    /**
     * Handles only HotSpotRelayServerInfo: a JSON string with a non-empty relayInfo array is
     * copied into a new object holding only that key and stored as a map on the quality bean.
     * Every path returns null.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        when (paramKey) {
            QyAccReportStatistics.ParamKey.HotSpotRelayServerInfo -> {
                (paramVal as? String)?.let { speedrelayInfo ->
                    val json = JsonUtils.parseJsonObject(speedrelayInfo)
                    if ((json == null) || (!json.has("relayInfo"))) {
                        return@let
                    }
                    val relayArr = json.optJSONArray("relayInfo")
                    if ((relayArr == null) || (relayArr.length() <= 0)) {
                        return@let
                    }
                    val relayInfoUploadJson = JSONObject().apply {
                        put("relayInfo", relayArr)
                    }
                    qualityBean?.common_stop_additional =
                        JsonUtils.fromJson(relayInfoUploadJson.toString(), MapTypeToken())
                }
            }

            else -> {

            }
        }

        return null
    }

    fun refreshReportSessionId() {
        reportSessionId = UUID.randomUUID().toString()
    }

    /**
     * Subclassing keeps the Map<String, Any> type argument at runtime so that fromJson can build a
     * typed map.
     */
    class MapTypeToken : TypeToken<Map<String, Any>>()

    /**
     * A stored value of "start-connect-" returns "start-connect"; a null context gives "Unknown",
     * and no stored value gives an empty string.
     */
    fun getVpnEventHistory(context: Context?): String {
        if (context == null) return "Unknown"

        // Events are stored with a trailing "-" separator; drop it for display
        var retVpnEventStr = VpnEventStore.getString(context, vpnEventKey) ?: ""
        if (retVpnEventStr.isNotBlank() && retVpnEventStr.endsWith("-")) {
            retVpnEventStr = retVpnEventStr.substring(0, retVpnEventStr.length - 1)
        }

        return retVpnEventStr
    }

    /**
     * Appends one line made of the synced time, a space and the message; a missing file or a blank
     * message writes nothing, and the stream is closed in finally even when the write fails.
     */
    private fun writeLogLine(logFile: File?, msgStr: String?) {
        if (logFile == null) return
        if (!logFile.exists()) return
        if (msgStr.isNullOrBlank()) return

        val fos = try {
            FileOutputStream(logFile, true)
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        try {
            val formatString = String.format(
                "%s %s\n",
                QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                msgStr
            )
            fos.write(formatString.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) return

        val curRecordStr = VpnEventStore.getString(context, vpnEventKey) ?: ""
        // Each event is stored followed by "-", so an empty store plus "start" becomes "start-",
        // and getVpnEventHistory trims the last separator.
        val newRecordStr = "$curRecordStr${vpnEvent}-"
        VpnEventStore.putString(context, vpnEventKey, newRecordStr)

        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:${getVpnEventHistory(context)}")
    }

    override fun reportApiCode(apiCode: Int?) {
    }

}
