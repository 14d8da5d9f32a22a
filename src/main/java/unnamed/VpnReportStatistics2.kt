/*
 * Collects statistics for one acceleration session into two report beans and posts them as JSON to
 * the report server, and uploads the local log file when asked. reportAccelerateStart clears the
 * beans and busy flags and may create a new group id. setGameInfo and setGameInfoEx then build the
 * attempt and quality beans, stamped with that id and the current time, and the other set and
 * report calls fill fields only while those beans exist. reportFailure sends the attempt bean and
 * reportStopAcc sends the quality bean; each finalizes a bean once, tracked by identity in a
 * prepared field, and uses a busy flag that the request callbacks clear. VPN events build up as a
 * dash-separated string in VpnEventStore under vpnEventKey and are added to error messages.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccBaseAttemptBean
import com.renvatec.dravotia.bean.QyAccBaseQualityBean
import com.renvatec.dravotia.bean.QyAccBaseReportBean
import com.renvatec.dravotia.bean.QyAccIpDodoAttemptBean
import com.renvatec.dravotia.bean.QyAccIpDodoQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * State is held in plain mutable fields that the request callbacks also write, so the busy flags
 * are the only thing stopping a second upload of the same kind while one is running.
 */
class VpnReportStatistics2() : QyAccReportStatistics {


    /**
     * Copied into each bean when it is created, so a later refresh does not change beans that
     * already exist.
     */
    private var groupId: String? = null
    private var attemptBean: QyAccIpDodoAttemptBean? = null
    /**
     * Set to true before an attempt request starts and cleared by either callback; while it is
     * true, reportFailure returns at once.
     */
    private var attemptUploading: Boolean = false
    /**
     * The last attempt bean whose message and duration were already finalized, compared by
     * identity so a resend of the same bean skips that step.
     */
    private var preparedAttemptBean: QyAccIpDodoAttemptBean? = null
    private var qualityBean: QyAccIpDodoQualityBean? = null
    private var qualityUploading: Boolean = false
    private var preparedQualityBean: QyAccIpDodoQualityBean? = null
    private var logUploading: Boolean = false
    /**
     * Key for the stored event history; reportAccelerateStart replaces it only when given a
     * non-null key.
     */
    private var vpnEventKey: String = "DravoTiaEventStr"


    /**
     * Appends one line, "<timestamp> <message>", to an existing file and never creates the file; a
     * missing file or a blank message does nothing. With no accelerator instance the timestamp
     * prints as "null".
     */
    private fun appendLog(mLogFile: File?, msgStr: String?) {
        if (null == mLogFile || !mLogFile.exists() || msgStr.isNullOrBlank()) {
            return
        }
        try {
            // Append mode keeps earlier log contents, and use closes the stream even when write
            // throws.
            FileOutputStream(mLogFile, true).use { fileOutputStream ->
                val timeStamp = QyAccelerator.getInstance()
                    ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss")
                fileOutputStream.write(
                    String.format(
                        "%s %s\n",
                        timeStamp,
                        msgStr
                    ).toByteArray()
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    override fun reportSubIpError(
        context: Context?,
        subIp: String?,
        code: Int?,
        errMsg: String?,
        vararg extraObj: Any?
    ) {

    }

    /**
     * Applies the matched mode to whichever beans exist; when nothing matches, the name becomes
     * "-" and the code 0. Called before the beans are created, it has no effect.
     */
    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance()
            .logMessage("============>setQyAcctStatisticsNodeMode modeName:" + modeName)
        val model = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        attemptBean?.speed_mode?.apply {
            mode_name = model?.apiFlag ?: "-"
            mode_code = model?.mode ?: 0
        }
        qualityBean?.speed_mode?.apply {
            mode_name = model?.apiFlag ?: "-"
            mode_code = model?.mode ?: 0
        }
    }

    /**
     * Only the attempt bean gets these addresses; a null argument leaves the earlier value in
     * place.
     */
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        if (null != cn2LoadIp) {
            attemptBean?.client_to_frontnode?.cn2_ip = cn2LoadIp
        }
        if (null != cn2DownIp) {
            attemptBean?.client_to_frontnode?.cn2_download_ip = cn2DownIp
        }
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {

    }

    override fun setFileMd5(flag: Int?, md5: String?) {

    }

    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?,
        loadBand: Float?,
        isDownTransit: Int?,
        downBand: Float?
    ) {

    }

    override fun setGameInfo(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        // Replaces any earlier attempt bean. try_time starts as the current synced time in
        // milliseconds, and reportFailure later turns it into an elapsed duration.
        val bean = QyAccIpDodoAttemptBean()
        bean.networking_way = NetworkUtils.getInstance().getNetworkType(context)
        bean.group_id = groupId
        bean.game = gameId
        bean.client_to_frontnode = QyAccBaseReportBean.ClientToFrontNode()
        bean.error_detail = QyAccBaseReportBean.ErrorDetail()
        bean.speed_mode = QyAccBaseReportBean.SpeedMode()
        bean.client_version = QyAccelerator.getInstance()?.qyAccConfig?.appVersion
        bean.try_time =
            QyAccBaseAttemptBean.TryTime(QyAccelerator.getInstance()?.curSyncDateTimeMill())
        attemptBean = bean
    }

    override fun setGameInfoEx(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        // Same setup as setGameInfo, but for the quality bean; acct_time holds the start time
        // until reportStopAcc turns it into a duration, and close_way is filled in there.
        val bean = QyAccIpDodoQualityBean()
        bean.networking_way = NetworkUtils.getInstance().getNetworkType(context)
        bean.group_id = groupId
        bean.game = gameId
        bean.client_to_frontnode = QyAccBaseReportBean.ClientToFrontNode()
        bean.error_detail = QyAccBaseReportBean.ErrorDetail()
        bean.speed_mode = QyAccBaseReportBean.SpeedMode()
        bean.client_version = QyAccelerator.getInstance()?.qyAccConfig?.appVersion
        bean.acct_time =
            QyAccBaseQualityBean.QualityTime(QyAccelerator.getInstance()?.curSyncDateTimeMill())
        bean.close_way = QyAccBaseQualityBean.CloseWay()
        qualityBean = bean
    }

    override fun resetInitData(context: Context?) {

    }

    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?
    ) {
        // The prepared references are not cleared, but the beans built next are new objects, so
        // the identity checks still finalize them.
        attemptBean = null
        qualityBean = null
        attemptUploading = false
        qualityUploading = false
        logUploading = false
        if (null != vpnEventRecordKey) {
            vpnEventKey = vpnEventRecordKey
        }
        // When this is false, the last groupId is kept (null before any refreshGroupId), and
        // beans created afterwards carry it.
        if (recreateOnceGroupId) {
            refreshGroupId()
        }
    }

    fun refreshGroupId() {
        // A random UUID string; getReportKey returns it, and only beans created after this call
        // carry it.
        groupId = UUID.randomUUID().toString()
    }

    override fun getReportKey(): String? {
        return groupId
    }

    override fun resetStatistics(context: Context?) {
    }

    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {
    }

    override fun getParamBoolean(
        paramVal: Any?,
        paramKey: QyAccReportStatistics.ParamKey?
    ): Boolean? {
        return null
    }

    override fun reportNodePing(
        nodeIp: String?,
        nodePort: Int?,
        nodeName: String?,
        pingSpeedVal: Float?
    ) {
        // Only the IP is stored, in both beans; port, name and ping value are ignored.
        if (null != nodeIp) {
            attemptBean?.client_to_frontnode?.ip = nodeIp
            qualityBean?.client_to_frontnode?.ip = nodeIp
        }
    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {

    }

    override fun reportDelayDetect(delayDetectInfo: String?) {

    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {

    }

    override fun reportApiCode(apiCode: Int?) {
        if (null != apiCode) {
            // Recorded on the attempt bean only.
            attemptBean?.error_detail?.api_code = apiCode
        }
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {

    }

    override fun reportSubIpErrorEx(
        context: Context?,
        subIp: String?,
        code: Int?,
        errMsg: String?,
        vararg extraObj: Any?
    ) {

    }

    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        // Only positive codes are stored, in both beans; null, zero or negative codes change
        // nothing. A blank message becomes a placeholder holding the code, for example code 7 with
        // "" gives "SoLayerErrMsgEmpty(7)".
        if (null != errCode && errCode > 0) {
            val saveErrMsg = if (errMsg.isNullOrBlank()) {
                "SoLayerErrMsgEmpty($errCode)"
            } else {
                errMsg
            }
            attemptBean?.error_detail?.error_code = errCode
            attemptBean?.error_detail?.error_msg = saveErrMsg
            qualityBean?.error_detail?.error_code = errCode
            qualityBean?.error_detail?.error_msg = saveErrMsg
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
        // A second call while a request is running is dropped, not queued.
        if (null == context || attemptUploading) {
            return
        }
        // With no attempt bean nothing is sent and the busy flag stays false.
        val bean = attemptBean ?: return
        attemptUploading = true
        // The argument fills the code only when none is set or it is negative; a code from
        // reportErrorResult, such as 5, is kept even when code is 400.
        if (bean.error_detail?.error_code == null || (bean.error_detail?.error_code ?: 0) < 0) {
            bean.error_detail?.error_code = code
        }
        // After a failed upload the same bean is sent again; without this check the message would
        // be appended twice and the duration taken from a value that is already a duration.
        if (bean !== preparedAttemptBean) {
            // When no message was set, Kotlin's nullable plus starts the text with "null".
            // Otherwise, errMsg "timeout", history "A-B" and code 12 append "[timeout(A-B)(12)]".
            bean.error_detail?.error_msg = bean.error_detail?.error_msg +
                    if (true == isSupplement)
                        context.getString(R.string.msg_stop_acc_supplement)
                    else
                        "[${errMsg}(${getVpnEventHistory(context)})($code)]"
            // The stored start time becomes the elapsed duration
            bean.try_time?.try_time_millisecond?.let {
                // For example, a start of 1000 and a current time of 4500 store 3500; with no
                // accelerator instance the field becomes null.
                val curTryTimeMill = it.toLong()
                bean.try_time?.try_time_millisecond = QyAccelerator.getInstance()
                    ?.curSyncDateTimeMill()?.minus(curTryTimeMill)
            }
            preparedAttemptBean = bean
        }
        // Success is 1 only for code 400 or a supplement call, and 0 otherwise, set again on every
        // send.
        bean.is_success = if (code == 400 || true == isSupplement) 1 else 0
        bean.error_detail?.error_code = QyAccSdkHelper.getInstance()
            .normalizeErrorCode(bean.error_detail?.error_code)
        // Serialized after every change above; a null result is sent as an empty string.
        val jsonStr = JsonUtils.toJson(bean)
        // Raw POST of the JSON to the report server, with the user token in the Login-Credential
        // header, or an empty header if there is no token.
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstance()?.qyAccConfig?.serverAddressReport +
                    "/api/accelerate-bff/v1/client/submit_try_acct",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf(
                "json" to (jsonStr ?: "")
            ),
            mapOf(
                "Login-Credential" to (QyAccelerator.getInstance()?.qyUserToken ?: "")
            ),
            null, null, null, null, null, null, null, null,
            null, null, false, null, null,
            object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>加速尝试上报失败!($httpCode)$errMsg")
                    // Clearing only the flag keeps the bean, so the next reportFailure resends it
                    // unchanged apart from the code fields.
                    attemptUploading = false
                    return false
                }

                override fun onSuccess(
                    data: String?,
                    reqFlagParam: Any?,
                    resExtendData: Any?
                ) {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报成功")
                    // Dropping the bean means later reportFailure calls send nothing until
                    // setGameInfo creates a new one.
                    attemptBean = null
                    attemptUploading = false
                }
            }
        )
    }

    override fun reportStopAcc(
        context: Context?,
        curStopAccInfo: QyAccReportStatistics.StopAccForCause,
        vararg extraObj: Any?
    ) {
        // Same guard as reportFailure, using the quality flag.
        if (null == context || qualityUploading) {
            return
        }
        // These three causes count as a normal close; every other cause is reported as offline.
        val bool = curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame ||
                curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop ||
                curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop
        val bean = qualityBean ?: return
        qualityUploading = true
        // A normal close is code 1, "NORMAL"; any other close is code 2, "OFFLINE".
        bean.close_way?.code = if (bool) 1 else 2
        bean.close_way?.name = if (bool) "NORMAL" else "OFFLINE"
        if (bean.error_detail?.error_code == null || (bean.error_detail?.error_code
                ?: 0) < 0
        ) {
            // Defaults to 0 for a normal close or -1 for offline, but only when no non-negative
            // code was set; a positive code from reportErrorResult is kept.
            bean.error_detail?.error_code = if (bool) 0 else -1
        }
        if (bean !== preparedQualityBean) {
            // Adds the event history and the cause's string form, for example
            // "[A-B(UserNormalStop)]", once per bean thanks to the identity check.
            bean.error_detail?.error_msg = bean.error_detail?.error_msg +
                    "[${getVpnEventHistory(context)}($curStopAccInfo)]"
            // The stored start time becomes the elapsed duration
            bean.acct_time?.acct_time_millisecond?.let {
                val curTryTimeMill = it.toLong()
                // The same start-to-duration conversion as reportFailure, for example 2000 to 9000
                // gives 7000.
                bean.acct_time?.acct_time_millisecond = QyAccelerator.getInstance()
                    ?.curSyncDateTimeMill()?.minus(curTryTimeMill)
            }
            preparedQualityBean = bean
        }
        // Serialized after the close data is set, and posted to the quality endpoint with the same
        // header rules as the attempt report.
        val jsonStr = JsonUtils.toJson(bean)
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstance()?.qyAccConfig?.serverAddressReport +
                    "/api/accelerate-bff/v1/client/acct_quality",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf(
                "json" to (jsonStr ?: "")
            ),
            mapOf(
                "Login-Credential" to (QyAccelerator.getInstance()?.qyUserToken ?: "")
            ),
            null, null, null, null, null, null, null, null,
            null, null, false, null, null,
            object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>加速质量上报失败!($httpCode)$errMsg")
                    // The bean is kept, so a later stop report resends it.
                    qualityUploading = false
                    return false
                }

                override fun onSuccess(
                    data: String?,
                    reqFlagParam: Any?,
                    resExtendData: Any?
                ) {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报成功")
                    // After a successful send, later stop reports find no bean and return.
                    qualityBean = null
                    qualityUploading = false
                }
            }
        )
    }

    override fun reportAccEnd(context: Context?) {
        if (null == context) {
            return
        }
        // Clears the stored event history, so the next session's error messages start with empty
        // history.
        VpnEventStore.removeKeys(context, vpnEventKey)
    }

    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) {
            return
        }
        // Each event is stored with a trailing dash, for example "A-" plus event "B" gives "A-B-";
        // the log line shows the trimmed "A-B".
        val prev = VpnEventStore.getString(context, vpnEventKey) ?: ""
        val updated = "$prev${vpnEvent}-"
        VpnEventStore.putString(context, vpnEventKey, updated)
        QyAccSdkHelper.getInstance()
            .logMessage("=======>Last VpnEventStr:${getVpnEventHistory(context)}")
    }

    /**
     * Returns "Unknown" without a context, an empty string when nothing is stored, and otherwise
     * the stored history.
     */
    fun getVpnEventHistory(context: Context?): String {
        if (context == null) {
            return "Unknown"
        }
        var curVpnEventHistory = VpnEventStore.getString(context, vpnEventKey) ?: ""
        // Drop the trailing separator left by the last recorded event
        if (curVpnEventHistory.isNotBlank() && curVpnEventHistory.endsWith("-")) {
            curVpnEventHistory = curVpnEventHistory.substring(0, curVpnEventHistory.length - 1)
        }
        return curVpnEventHistory
    }

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
        if (null != userInfo) {
            // Only the member name is copied, into whichever beans exist at this moment.
            attemptBean?.account = userInfo.member_name
            qualityBean?.account = userInfo.member_name
        }
    }

    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        // Any exception from the file or request setup is caught here, and logUploading is
        // cleared so later uploads are not skipped.
        try {
            if (null == context) {
                return
            }
            // Nothing happens unless an upload is requested and none is running.
            if (isNeedUpload) {
                if (!logUploading) {
                    // Built from the app's external cache directory; if that is null, the path
                    // text starts with "null".
                    val msgLogDirPath = "${context.externalCacheDir?.path}${File.separator}" +
                            "${QyAccelerator.getInstance()?.qyAccConfig?.logFolder}"
                    val accLogFileName =
                        "${QyAccelerator.getInstance()?.qyAccConfig?.logFileName}.txt"
                    val logFile = File(msgLogDirPath, accLogFileName)
                    if (!logFile.exists()) {
                        // Returns before setting the busy flag, so a later call can try again once
                        // the file exists.
                        return
                    }
                    logUploading = true
                    // Extra String arguments are written into the log before its size is checked;
                    // other argument types are ignored.
                    if (extraObj.isNotEmpty()) {
                        for (obj in extraObj) {
                            if (obj is String) {
                                appendLog(logFile, obj)
                            }
                        }
                    }
                    val accLogFileSize: Long = logFile.length()
                    // freeMemory reports only the currently free part of the current heap, and the
                    // check matters because readBytes below loads the whole file at once.
                    val curCanUseMemorySize: Long = Runtime.getRuntime().freeMemory()
                    // Skip the upload when the log would not fit into free heap memory
                    if (curCanUseMemorySize > 0 && accLogFileSize > curCanUseMemorySize) {
                        logUploading = false
                        QyAccSdkHelper.getInstance()
                            .logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:${accLogFileSize},curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${curCanUseMemorySize}")
                        return
                    }
                    // Five fields joined by underscores, ending in "_vpn_sdk_log.txt"; any null
                    // part appears as "null" in the name.
                    val reportLogFilePath = String.format(
                        "%s_%s_%s_%s_v%s_vpn_sdk_log.txt", QyAccelerator.getInstance()
                            ?.getDeviceUuid(),
                        QyAccelerator.getInstance()
                            ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"), qyUid, qyUserName,
                        "20260129_185228"
                    )
                    val reportFile = File(msgLogDirPath, reportLogFilePath)
                    // The rename result is not checked; if the rename fails, readBytes on the
                    // missing file throws and the outer catch clears the flag. After a successful
                    // rename, later calls return early until the original log file exists again.
                    logFile.renameTo(reportFile)
                    // Multipart upload of the renamed file's bytes under its new name, with form
                    // fields log_type "basic" and encrypted "0".
                    QyReqRequester.getInstance().execReqApiRequest(
                        QyAccelerator.getInstance()
                            ?.qyAccConfig?.serverAddressExtra0 +
                                "/api/log-processing-service/v1/client/all_log/action/upload",
                        QyReqRequester.ReqNetType.UploadByPost,
                        hashMapOf("log_type" to "basic", "encrypted" to "0"),
                        mapOf("Login-Credential" to (QyAccelerator.getInstance()?.qyUserToken ?: "")),
                        null, null, reportFile.name, reportFile.readBytes(), null, null,
                        null, null, null, null, false, null,
                        null,
                        object : QyReqRequesterAllCallback {
                            override fun onFailure(
                                errCode: Int,
                                errMsg: String?,
                                httpCode: Int,
                                reqFlagParam: Any?
                            ): Boolean {
                                QyAccSdkHelper.getInstance()
                                    .logMessage("=======>加速日志上报失败!($httpCode)$errMsg")
                                try {
                                    // A renamed file of 8 MiB (8,388,608 bytes) or less is kept on
                                    // disk after a failure; later calls look only for the original
                                    // file name, so they never upload it.
                                    if (reportFile.length() > 1024 * 1024 * 8) {
                                        reportFile.delete()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                logUploading = false
                                return false
                            }

                            override fun onSuccess(
                                data: String?,
                                reqFlagParam: Any?,
                                resExtendData: Any?
                            ) {
                                QyAccSdkHelper.getInstance()
                                    .logMessage("=======>加速日志上报成功")
                                try {
                                    // Removes the renamed copy once the server has accepted it.
                                    reportFile.delete()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                logUploading = false
                            }
                        }
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the flag here also covers errors thrown after it was set, such as from
            // readBytes.
            logUploading = false
        }
    }


}
