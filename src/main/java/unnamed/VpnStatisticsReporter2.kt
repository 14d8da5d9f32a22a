/*
 * Collects statistics for one acceleration session into two report beans, an attempt record and a
 * quality record, and posts them as JSON to the report server; it also uploads the local log file.
 * reportAccelerateStart clears the previous session's state and can create a new session id.
 * setGameInfo and setGameInfoEx then build the beans, stamped with that id and the synced time.
 * The other set and report calls fill in fields. reportFailure completes and posts the attempt
 * record, and reportStopAcc posts the quality record together with the collected delay detections.
 * VPN events build up as a dash-separated string in VpnEventStore, which reportAccEnd clears, and
 * that string is copied into error messages.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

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
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import org.json.JSONArray
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * 加速统计数据管理类
 */
class VpnStatisticsReporter2:QyAccReportStatistics {
    /**
     * Null until reportAccelerateStart is called with recreateOnceGroupId true, so getReportKey
     * and the beans carry null before then.
     */
    private var sessionUuid: String? = null //加速会话ID(唯一标识)
    private var attemptBean: QyAccForeignAttemptBean? = null
    private var qualityBean: QyAccForeignQualityBean? = null
    /**
     * Set while the attempt POST is in flight so repeated reportFailure calls do nothing; both
     * request callbacks clear it.
     */
    private var attemptReported: Boolean = false
    /**
     * Set while the quality POST is in flight so repeated reportStopAcc calls do nothing; both
     * request callbacks clear it.
     */
    private var stopReported: Boolean = false
    /**
     * Blocks a second log upload while one is running; every exit path after it is set clears it
     * again.
     */
    private var logUploading: Boolean = false
    /**
     * Delay detection objects gathered by reportDelayDetect, sent as the contrast_detection array
     * in the quality report.
     */
    private var contrastDetections: JSONArray? = null
    /**
     * Copied from setGameInfoEx and stamped as zone_id on each delay detection.
     */
    private var zoneId: Int? = null
    private var userInfo: QyUserInfoBean.QyUserInfoEntity? = null
    /**
     * Store key for the VPN event history; reportAccelerateStart can replace it, and the read,
     * append and remove calls all use the current value.
     */
    private var vpnEventKey: String = "DravoTiaEventStr"
    private var attemptStartTime: Long? = 0L
    private var qualityStartTime: Long? = 0L


    /**
     * Writes each entry as a newline, the synced timestamp, a space, the message and another
     * newline. The entry is AES-encrypted when the config turns on isLogEncrypt, and stays plain
     * text if encryption returns null. Nothing is written when the file is missing, because
     * appending to a file that doesn't exist would create it. Blank messages are also skipped. IO
     * errors are printed and swallowed.
     */
    private fun appendLog(logFile: File?, msgStr: String?) {
        if (logFile == null || !logFile.exists() || msgStr == null || msgStr.isBlank()) {
            return
        }
        var fos: FileOutputStream? = null
        try {
            // 第二个参数 true 表示以追加模式打开（不会覆盖原内容）
            fos = FileOutputStream(logFile, true)
            val curTime = QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss")
            var logStr = String.format(
                "%s %s",
                curTime,
                msgStr
            )
            // The whole timestamp-plus-message line is encrypted, so each encrypted entry still
            // sits on its own line.
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.let {
                if (true == it.isLogEncrypt) {
                    NetworkUtils.getInstance().encryptAes(logStr)?.let {
                        logStr = it
                    }
                }
            }
            val contentToWrite = "\n$logStr\n"
            fos.write(contentToWrite.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // 关闭资源必须放在 finally 中，确保一定会执行
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun refreshUuid() {
        sessionUuid = UUID.randomUUID().toString()
    }

    /**
     * Events are stored with a trailing dash after each one, for example "a-b-". One trailing dash
     * is cut off here so the result reads "a-b". A missing context gives "Unknown", and a missing
     * entry gives an empty string.
     */
    private fun getVpnEventStr(context: Context?): String {
        if (context == null) {
            return "Unknown"
        }
        var vpnEventStr: String =
            VpnEventStore.getString(context, vpnEventKey)
                ?: ""
        if (vpnEventStr.isNotBlank() && vpnEventStr.endsWith("-")) {
            vpnEventStr = vpnEventStr.substring(0, vpnEventStr.length - 1)
        }
        return vpnEventStr
    }

    /**
     * Reports stay grouped under this session id until reportAccelerateStart makes a new one.
     */
    override fun getReportKey(): String? {
        return sessionUuid
    }

    /**
     * Answers null for every key and value.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        return null
    }

    /**
     * Starts a new attempt record. Its start and end are both the current synced time, so its
     * duration is 0 until reportFailure sets the end. It carries the current sessionUuid and the
     * network type, and its nested error, mode, app and way objects start empty. The gameName
     * argument isn't stored.
     */
    override fun setGameInfo(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        // member_name is not set here, so a setUserInfo call made before this one does not reach
        // the new bean.
        attemptBean = QyAccForeignAttemptBean(
            QyAccForeignAttemptBean.TryTime(
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                0
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            sessionUuid,
            gameId,
            gameZoneId,
            gameZoneName, "",
            QyAccForeignAttemptBean.ErrorDetail(),
            QyAccForeignAttemptBean.SpeedMode(),
            QyAccForeignAttemptBean.AcctApp(),
            QyAccForeignAttemptBean.SpeedWayBean(0)
        )
        attemptStartTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
    }

    /**
     * Same as setGameInfo, but for the quality record. It also prepares an empty
     * client_to_frontnode block with "ms" and "%" units and close_way 0, and it remembers the zone
     * id for later delay detections.
     */
    override fun setGameInfoEx(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        qualityBean = QyAccForeignQualityBean(
            QyAccForeignQualityBean.QualityTime(
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                0
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            sessionUuid,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccForeignQualityBean.ClientToFrontnode(
                QyAccForeignQualityBean.ClientToFrontnode.Delay("ms", ""),
                "",
                0,
                QyAccForeignQualityBean.ClientToFrontnode.PackLoss("%", "", 0)
            ),
            QyAccForeignQualityBean.CloseWay(0),
            QyAccForeignQualityBean.ErrorDetail(),
            QyAccForeignQualityBean.SpeedMode(),
            QyAccForeignQualityBean.AcctApp(),
            QyAccForeignQualityBean.SpeedWayBean(0)
        )
        qualityStartTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        zoneId = gameZoneId

    }

    /**
     * The overrides from here down to resetInitData accept their calls and keep no data.
     */
    override fun setFileMd5(flag: Int?, md5: String?) {
    }

    override fun reportApiCode(apiCode: Int?) {
    }

    override fun resetStatistics(context: Context?) {
    }

    override fun resetInitData(context: Context?) {

    }

    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?
    ) {
        // Each new acceleration drops the state of the previous session but its id. sessionUuid is
        // kept unless recreateOnceGroupId is true, and beans built later by setGameInfo/setGameInfoEx
        // then carry it.
        attemptBean = null
        qualityBean = null
        contrastDetections = null
        attemptReported = false
        stopReported = false
        logUploading = false
        attemptStartTime = 0L
        qualityStartTime = 0L
        userInfo = null
        // A null key keeps the previous key, so event history stays on the same store entry.
        if (vpnEventRecordKey != null) {
            vpnEventKey = vpnEventRecordKey
        }
        // Beans created after this point copy whatever id is current, so keeping the id groups
        // several accelerations under one key.
        if (recreateOnceGroupId) {
            refreshUuid()
        }
    }

    /**
     * Appends the event followed by "-" to the stored history. For example, stored "a-" plus event
     * "b" becomes "a-b-". It then logs the trimmed history. With no context nothing is recorded.
     */
    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) {
            return
        }
        val vpnEventStr: String =
            VpnEventStore.getString(
                context,
                vpnEventKey
            ) ?: ""
        val tempVpnEventStr: String =
            vpnEventStr + vpnEvent + "-"
        VpnEventStore.putString(
            context,
            vpnEventKey,
            tempVpnEventStr
        )

        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:" + getVpnEventStr(context))
    }

    /**
     * A null argument is ignored, so earlier user data is kept. The credential stored here becomes
     * the Login-Credential header on every upload.
     */
    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
        userInfo?.let {
            this.userInfo = it
            attemptBean?.member_name = it.member_name
            qualityBean?.member_name = it.member_name
        }
    }


    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?,
        loadBand: Float?,
        isDownTransit: Int?,
        downBand: Float?
    ) {
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
    }

    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
    }

    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {
    }

    /**
     * Stores only the IP, in both records; the port, name and ping value are not kept.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        nodeIp?.let { nodeIp1 ->
            attemptBean?.let {
                it.client_to_frontnode = nodeIp1
            }
            qualityBean?.client_to_frontnode?.let {
                it.ip = nodeIp1
            }
        }
    }

    /**
     * Removing the key clears the event history, so the next session's error messages start
     * without the old events.
     */
    override fun reportAccEnd(context: Context?) {
        if (context == null) {
            return
        }
        VpnEventStore.removeKeys(
            context,
            vpnEventKey
        )
    }

    /**
     * Input that doesn't parse to a JSON object is dropped. Objects that do parse are tagged with
     * the current zone id when there is one, then added to the list, which is created on first
     * use.
     */
    override fun reportDelayDetect(delayDetectInfo: String?) {
        JsonUtils.parseJsonObject(delayDetectInfo)?.let {
            try {
                zoneId?.let { zoneId1 ->
                    it.put("zone_id", zoneId1)
                }


                if (contrastDetections == null) {
                    contrastDetections = JSONArray()
                }
                contrastDetections?.put(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only a positive code is recorded, because the elvis check turns null into 0. A blank message
     * becomes "SoLayerErrMsgEmpty(code)", for example "SoLayerErrMsgEmpty(12)", so the stored
     * message is never empty. The same code and message go to both records.
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        // 更新错误码和错误描述
        if (errCode ?: 0 > 0) {
            var finalErrMsg = errMsg
            if (null == errMsg || errMsg.isBlank() == true) {
                finalErrMsg = "SoLayerErrMsgEmpty($errCode)"
            }
            attemptBean?.error_detail?.error_code = errCode
            attemptBean?.error_detail?.error_msg = finalErrMsg

            qualityBean?.error_detail?.error_code = errCode
            qualityBean?.error_detail?.error_msg = finalErrMsg
        }
    }

    /**
     * Each call adds the detection result when there is one and raises switch_times by 1, so the
     * count equals the number of calls even when the result is null.
     */
    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        switchMsgResult?.let {
            qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(it)
        }
        qualityBean?.dual_channel_acct_result?.switch_times = qualityBean?.dual_channel_acct_result?.switch_times?.plus(1)!!
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
    }

    /**
     * Completes and posts the attempt record, at most once per bean. A null context or a missing
     * bean does nothing. An error code that is already 0 or higher, set by reportErrorResult, is
     * kept. Otherwise the code argument is used.
     */
    override fun reportFailure(
        context: Context?,
        code: Int?,
        errMsg: String?,
        isSupplement: Boolean?,
        isRetryMode: Boolean?,
        vararg extraObj: Any?
    ) {
        if (context == null) {
            return
        }
        if (attemptReported) {
            return
        }
        val curAttemptBean = attemptBean
        if (curAttemptBean != null) {
            attemptReported = true
            curAttemptBean.error_detail?.let { errorDetail ->
                val tempErrCode = errorDetail.error_code ?: -1
                if (tempErrCode < 0) {
                    errorDetail.error_code = code
                }
            }
            // For a supplement call the text comes from a string resource. Otherwise the message
            // is "[errMsg(events)(code)]". For example, errMsg "timeout", events "a-b" and code 5
            // give "[timeout(a-b)(5)]". This text is appended to the existing message.
            curAttemptBean.error_detail?.error_msg =
                curAttemptBean.error_detail?.error_msg + if (true == isSupplement) context.getString(
                    R.string.msg_stop_acc_supplement
                ) else "[$errMsg(${getVpnEventStr(context)})($code)]"
            // The duration is end minus start; a start of 1000 and an end of 4500 give 3500 ms. A
            // missing time counts as 0.
            curAttemptBean.try_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
            curAttemptBean.try_time?.try_time_millisecond =
                (curAttemptBean.try_time?.end_time
                    ?: 0L) - (curAttemptBean.try_time?.start_time ?: 0L)
            // Code 400 or a supplement call is counted as a success (1); anything else counts as a
            // failure (0).
            if (code == 400 || true == isSupplement) {
                curAttemptBean.is_success = 1
            } else {
                curAttemptBean.is_success = 0
            }
            curAttemptBean.acct_app?.let {
                it.code = 1
            }
            curAttemptBean.acct_app?.let {
                it.name = "game"
            }
            curAttemptBean.speed_way?.let {
                it.way_name = "自动模式"
            }
            curAttemptBean.error_detail?.let {
                // Normalizing runs last, so it sees the final code from either reportErrorResult
                // or this call.
                it.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(it.error_code)
            }

            val detectFailurePostJsonStr = JsonUtils.toJson(curAttemptBean)

            // The JSON is sent as the raw body under the "json" parameter. The login credential
            // and the AppId go in the headers, and a missing one is sent as an empty string.
            QyReqRequester.instance.execReqApiRequest(
                urlStr = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/common_bll/v1/submit_try_acct",
                reqNetType = QyReqRequester.ReqNetType.PostByRaw,
                curParamMap = mapOf(
                    Pair(
                        "json",
                        detectFailurePostJsonStr ?: ""
                    )
                ),
                selfHeaderMap = mapOf(
                    Pair(
                        "Login-Credential", userInfo?.login_credential
                            ?: ""
                    ),
                    Pair(
                        "AppId", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId
                            ?: ""
                    )
                ),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(
                        data: String?,
                        reqFlagParam: Any?,
                        resExtendData: Any?
                    ) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报成功")

                        // Dropping the bean after success means later reportFailure calls do
                        // nothing until setGameInfo builds a new one.
                        attemptBean = null
                        attemptReported = false
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报失败!($httpCode)$errMsg")
                        // On failure the bean is kept and the guard is cleared, so another
                        // reportFailure call can send it again with more text appended.
                        attemptReported = false
                        return false
                    }
                }
            )
        }
    }

    override fun reportSubIpError(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {
    }

    override fun reportSubIpErrorEx(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {
    }

    /**
     * Completes and posts the quality record, at most once per bean. UserSwitchGame,
     * UserNormalStop and AppLayerCallStop count as a normal stop: close code 0 and the
     * normal-disconnection text. Every other cause gives -1 and the abnormal text.
     */
    override fun reportStopAcc(context: Context?, curStopAccInfo: QyAccReportStatistics.StopAccForCause, vararg extraObj: Any?) {
        if (context == null) {
            return
        }
        if (stopReported) {
            return
        }
        val isNormalStop = if (curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame
            || curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop
            || curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop) {
            1
        } else {
            0
        }
        val curQualityBean = qualityBean
        if (curQualityBean != null) {
            stopReported = true
            curQualityBean.close_way?.let {
                it.code = if (isNormalStop == 1) 0 else -1
            }
            curQualityBean.close_way?.let {
                it.name = context.getString(if (isNormalStop == 1) R.string.vpn_normal_disconnection else R.string.vpn_abnormal_disconnection)
            }
            // As in reportFailure, an error code that is already 0 or higher is kept. Otherwise it
            // becomes 0 for a normal stop or -1 for an abnormal one.
            curQualityBean.error_detail?.let { errorDetail ->
                val tempErrCode = errorDetail.error_code ?: -1
                if (tempErrCode < 0) {
                    errorDetail.error_code = if (isNormalStop == 1) 0 else -1
                }
            }
            // Appends "[events(cause)]", for example "[a-b(UserNormalStop)]", using the enum's
            // string form.
            curQualityBean.error_detail?.error_msg += "[${getVpnEventStr(context)}($curStopAccInfo)]"
            curQualityBean.acct_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
            curQualityBean.acct_time?.acct_time_millisecond =
                (curQualityBean.acct_time?.end_time
                    ?: 0L) - (curQualityBean.acct_time?.start_time ?: 0L)
            curQualityBean.acct_app?.let {
                it.code = 1
            }
            curQualityBean.acct_app?.let {
                it.name = "game"
            }
            curQualityBean.speed_way?.let {
                it.way_name = "自动模式"
            }
            curQualityBean.game_zone_rec = 0
            // The bean is turned into JSON and parsed back so the detection array can be added as
            // contrast_detection. If parsing fails, the request body is an empty string.
            val jsonObject = JsonUtils.parseJsonObject(JsonUtils.toJson(curQualityBean))
            contrastDetections?.let {
                if (jsonObject != null) {
                    jsonObject.put("contrast_detection", it)
                }
            }
            QyReqRequester.instance.execReqApiRequest(
                urlStr = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/common_bll/v1/acct_quality",
                reqNetType = QyReqRequester.ReqNetType.PostByRaw,
                curParamMap = mapOf(Pair("json", jsonObject?.toString() ?: "")),
                selfHeaderMap = mapOf(Pair("Login-Credential", userInfo?.login_credential
                    ?: ""),
                    Pair("AppId", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId
                        ?: "")),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(
                        data: String?,
                        reqFlagParam: Any?,
                        resExtendData: Any?
                    ) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报成功")
                        // The bean and its detections now belong to the sent report; only the bean
                        // is cleared here, and contrastDetections stays until the next
                        // reportAccelerateStart.
                        qualityBean = null
                        stopReported = false
                    }

                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报失败!($httpCode)$errMsg")
                        stopReported = false
                        return false
                    }
                }
            )
        }
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {
    }

    /**
     * Uploads the accumulated SDK log file, only when a context is given and isNeedUpload is true.
     * Any String values in extraObj are appended to the log first. The file is then renamed to a
     * unique name, read fully into memory and posted as a multipart upload.
     */
    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        if (context == null || true != isNeedUpload) {
            return
        }
        try {
            if (logUploading) {
                return
            }
            // The file's location is the external cache dir, then the configured log folder, then
            // the configured file name with ".txt" added.
            val fileFolderStr: String = context.externalCacheDir?.path + File.separator + QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder
            val accLogFileName =
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName + ".txt"
            val accLogFile = File(fileFolderStr, accLogFileName)
            // Nothing happens when the file is missing. Because the file is renamed below, later
            // calls find nothing until a file exists under the original name again.
            if (accLogFile.exists()) {
                logUploading = true
                if (null != extraObj && extraObj.isNotEmpty()) {
                    for (item in extraObj) {
                        if (item is String) {
                            appendLog(
                                accLogFile,
                                item
                            )
                        }
                    }
                }
                val accLogFileSize = accLogFile.length()
                val accRunTimeRunningMemory = Runtime.getRuntime().freeMemory()
                // The whole file is read into a byte array for the upload, so a file larger than
                // the JVM's reported free heap is skipped. For example, a 50 MB file with 20 MB
                // free is not sent. A free-memory figure of 0 skips this check.
                if (accRunTimeRunningMemory > 0 && accLogFileSize > accRunTimeRunningMemory) {
                    logUploading = false
                    QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:$accLogFileSize,curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:$accRunTimeRunningMemory")
                    return
                }
                // The upload name joins the device uuid, the synced time, the uid, the user name
                // and a fixed literal with underscores, then adds "_vpn_sdk_log.txt".
                val targetAccLogFileName =
                    java.lang.String.format(
                        "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                        QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                        QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                        qyUid,
                        qyUserName,
                        "20260129_185228"
                    )
                val targetAccLogFile = File(
                    fileFolderStr,
                    targetAccLogFileName
                )
                accLogFile.renameTo(targetAccLogFile)
                val logUploadUrl =
                    "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v1/external/$clientType/log/action/upload"
                QyReqRequester.instance.execReqApiRequest(
                    urlStr = logUploadUrl,
                    reqNetType = QyReqRequester.ReqNetType.UploadByPost,
                    curParamMap = mapOf(Pair("Login-Credential", userInfo?.login_credential ?: "")),
                    selfHeaderMap = mapOf(Pair("AppId", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId
                            ?: "")),
                    uploadFileName = targetAccLogFile.name,
                    uploadFileByteAry = targetAccLogFile.readBytes(),
                    curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                        override fun onSuccess(
                            data: String?,
                            reqFlagParam: Any?,
                            resExtendData: Any?
                        ) {
                            QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
                            try {
                                // The renamed copy is deleted only after the server accepts it.
                                targetAccLogFile.delete()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            logUploading = false
                        }

                        override fun onFailure(
                            errCode: Int,
                            errMsg: String?,
                            httpCode: Int,
                            reqFlagParam: Any?
                        ): Boolean {
                            QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报失败!($httpCode)$errMsg")
                            try {
                                val fileLength = targetAccLogFile.length()
                                // A failed copy is kept for later only while it is at most 8 MiB
                                // (8388608 bytes); larger ones are deleted. A kept copy is not
                                // picked up again by this method, which looks only at the original
                                // name.
                                if (fileLength > (8 * 1024 * 1024)) {
                                    targetAccLogFile.delete()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            logUploading = false
                            return false
                        }
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logUploading = false
        }
    }

    /**
     * Each entry is split on "#" and needs at least three parts. The first two parts go into the
     * snapshot as they are, and the third is parsed as the delay. For example, "x#y#35" stores x,
     * y and "35.0". A delay that doesn't parse is stored as "-2.0". Nothing is stored when the
     * quality record doesn't exist yet.
     */
    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {
        if (allNodePingInfoList.isNullOrEmpty()) {
            return
        }
        for (nodeItem in allNodePingInfoList) {
            if (nodeItem.isNullOrBlank() || !nodeItem.contains("#")) {
                continue
            }
            val itemArr = nodeItem.split("#")
            if (itemArr == null || itemArr.size <= 2) {
                continue
            }
            var delayVal = -2F
            try {
                delayVal = itemArr[2].toFloat()
            } catch (e: Exception) {
                QyAccSdkHelper.getInstance().logMessage("=======>setQyAcctStatisticsAllNodePingInfo Covert Exception:${e.message}")
            }
            // The snapshot list is created on first use, so entries add up across calls within the
            // same bean.
            if (qualityBean?.client_to_frontnode_snap == null) {
                qualityBean?.client_to_frontnode_snap = ArrayList()
            }
            qualityBean?.client_to_frontnode_snap?.add(
                QyAccForeignQualityBean.ClientToFrontNodeSnap(
                    itemArr[0],
                    itemArr[1],
                    QyAccForeignQualityBean.ClientToFrontNodeSnap.DelayBean(
                        delayVal.toString()
                    )
                )
            )
        }
    }

    /**
     * Looks up the mode by name and copies its apiFlag and mode into both records. When nothing
     * matches, they fall back to "-" and 0.
     */
    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        val accModel =
            QyAccSdkHelper.getInstance().matchAccMode(modeName)
        attemptBean?.speed_mode?.let {
            it.mode_name = accModel?.apiFlag ?: "-"
        }
        attemptBean?.speed_mode?.let {
            it.mode_code = accModel?.mode ?: 0
        }
        qualityBean?.speed_mode?.let {
            it.mode_name = accModel?.apiFlag ?: "-"
        }
        qualityBean?.speed_mode?.let {
            it.mode_code = accModel?.mode ?: 0
        }
    }
}
