/*
 * Builds two JSON reports for each acceleration session, an attempt bean and a quality bean, and
 * posts each one to the report server. reportAccelerateStart clears both beans and their flags and
 * may mint a new group id. setGameInfo and setGameInfoEx then create the beans, stamped with the
 * synced start time and that group id. Setter and report methods fill node IPs, mode, TLS, cn2 and
 * error data into whichever beans exist. reportFailure finishes and posts the attempt bean, and
 * reportStopAcc the quality bean; VPN events kept in VpnEventStore are folded into their error
 * messages.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccDolphinAttemptBean
import com.renvatec.dravotia.bean.QyAccDolphinQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.renvatec.dravotia.utils.QyMd5Util
import java.io.File
import java.util.UUID

class AcctStatisticsReporter : QyAccReportStatistics {
    /**
     * Pending attempt report: created by setGameInfo, posted by reportFailure, and set back to
     * null only after a successful post. While it is null, every setter that targets it does
     * nothing.
     */
    private var attemptBean: QyAccDolphinAttemptBean? = null
    private var qualityBean: QyAccDolphinQualityBean? = null
    private var groupId: String? = null
    /**
     * While a post is in flight these flags make repeat report calls return early. Both HTTP
     * callbacks clear them, so a failed post can be sent again by a later call.
     */
    private var attemptReported = false
    private var qualityReported = false
    private var extraFlag = false
    /**
     * These hold the bean instance whose time or geoip was already converted. A retry after a
     * failed post would otherwise subtract the start time twice, or treat an existing hash as a
     * file path.
     */
    private var timedAttempt: QyAccDolphinAttemptBean? = null
    private var hashedAttempt: QyAccDolphinAttemptBean? = null
    private var timedQuality: QyAccDolphinQualityBean? = null
    private var userInfo: QyUserInfoBean.QyUserInfoEntity? = null
    /**
     * Key under which VPN events are stored. reportAccelerateStart replaces it only when it is
     * given a non-null key.
     */
    private var vpnEventKey = "DravoTiaEventStr"


    override fun reportUserLogin(context: Context?, isNeedUpload: Boolean, clientType: Int, qyUserName: String?, qyUid: String?, vararg extraObj: Any?) {

    }

    override fun reportAccelerateStart(recreateOnceGroupId: Boolean, isPureAccelerate: Boolean?, vpnEventRecordKey: String?) {
        // Unsent beans from an earlier session are dropped here. The flags are cleared too, so a
        // post still pending from that session no longer blocks new reports.
        attemptBean = null
        qualityBean = null
        attemptReported = false
        qualityReported = false
        extraFlag = false
        vpnEventRecordKey?.let {
            vpnEventKey = it
        }
        // Without a new group id, the last one is kept, and beans built afterwards carry it.
        if (recreateOnceGroupId) {
            createGroupId()
        }
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {

    }

    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        context ?: return
        // Each event is added with a trailing dash, so events A then B are stored as "A-B-". A
        // missing value counts as empty.
        var str = VpnEventStore.getString(context,vpnEventKey) ?: ""
        str += "$vpnEvent-"
        VpnEventStore.putString(context,vpnEventKey,str)
        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:${getVpnEventRecord(context)}")
    }

    override fun reportAccEnd(context: Context?) {
        context ?: return
        // Clears the stored events, so the next session's error messages do not carry this
        // session's events.
        VpnEventStore.removeKeys(context,vpnEventKey)
    }

    override fun reportDelayDetect(delayDetectInfo: String?) {

    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {

    }

    override fun setGameInfo(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        // try_time first holds the absolute synced time in ms. reportFailure later turns it into a
        // duration. If no accelerator instance exists, it stays null and no duration is computed.
        val tryTime = QyAccDolphinAttemptBean.TryTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill())
        val networkType = NetworkUtils.getInstance().getNetworkType(context)
        val clientToFrontNode = QyAccDolphinAttemptBean.ClientToFrontNode()
        val errDetail = QyAccDolphinAttemptBean.ErrorDetail()
        val speedMode = QyAccDolphinAttemptBean.SpeedMode()
        // Replaces any earlier attempt bean. The group id is read at this point, so a new id from
        // reportAccelerateStart must already exist to be included.
        attemptBean = QyAccDolphinAttemptBean(
            tryTime,
            networkType,getReportKey(),
            gameId,gameZoneId,gameZoneName,
            clientToFrontNode,
            errDetail,
            speedMode,
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    override fun setGameInfoEx(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        // acct_time starts as the absolute synced time. reportStopAcc later turns it into the
        // elapsed duration.
        val qualityTime = QyAccDolphinQualityBean.QualityTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill())
        val networkType = NetworkUtils.getInstance().getNetworkType(context)
        val clientToFrontNode = QyAccDolphinQualityBean.ClientToFrontNode()
        val closeWay = QyAccDolphinQualityBean.CloseWay()
        val errDetail = QyAccDolphinQualityBean.ErrorDetail()
        val speedMode = QyAccDolphinQualityBean.SpeedMode()
        qualityBean = QyAccDolphinQualityBean(
            qualityTime,
            networkType,getReportKey(),
            gameId,gameZoneId,gameZoneName,
            clientToFrontNode,
            closeWay,
            errDetail,
            speedMode,
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    override fun getReportKey(): String? {
        return groupId
    }

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
        this.userInfo = userInfo
    }

    override fun setFileMd5(flag: Int?, md5: String?) {
        // Clearing this makes reportFailure hash the newly set file even if the bean was processed
        // before. Here md5 holds a file path; it becomes a content hash only at report time.
        hashedAttempt = null
        attemptBean?.geoip?.let { geoip ->
            geoip.source = flag
            geoip.md5 = md5
        }
    }

    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        // If no mode matches, both beans get name "-" and code 0.
        QyAccSdkHelper.getInstance().matchAccMode(modeName).let {
            attemptBean?.speed_mode?.apply {
                mode_name = it?.apiFlag ?: "-"
                mode_code = it?.mode ?: 0
            }
            qualityBean?.speed_mode?.apply {
                mode_name = it?.apiFlag ?: "-"
                mode_code = it?.mode ?: 0
            }
        }
    }

    override fun reportSubIpErrorEx(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {

    }

    override fun reportSubIpError(context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {

    }

    override fun reportFailure(context: Context?, code: Int?, errMsg: String?, isSupplement: Boolean?, isRetryMode: Boolean?, vararg extraObj: Any?) {
        if (context == null) return
        // The flag is set only when an attempt bean exists, so with no bean nothing is sent and
        // later calls are not blocked.
        if (attemptReported) return

        attemptBean?.let { bean ->
            attemptReported = true
            bean.error_detail?.run {
                // A code of zero or more that is already set, for example by reportErrorResult, is
                // kept. Only a missing or negative code takes the code passed in.
                if (error_code == null || error_code!! < 0) {
                    error_code = code
                }
                // For errMsg "timeout", stored events "A-B-" and code 5, the suffix is
                // "[timeout(A-B)(5)]". Supplement reports use a string resource instead.
                val suffix = if (isSupplement == true) {
                    context.getString(R.string.msg_stop_acc_supplement)
                } else {
                    "[$errMsg(${getVpnEventRecord(context)})($code)]"
                }
                error_msg += suffix
            }
            // Turns the start time into elapsed time: started at 1000 and now 4500 gives 3500. The
            // identity check stops a retry of the same bean from subtracting again.
            if (timedAttempt !== bean) bean.try_time?.let {
                timedAttempt = bean
                val goTime = it.try_time_millisecond?.toLong()
                if (goTime != null) {
                    it.try_time_millisecond = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()?.minus(goTime)
                }
            }
            if (hashedAttempt !== bean) bean.geoip?.let {
                hashedAttempt = bean
                val md5 = it.md5
                // The hash is computed only when the stored path names an existing file. Otherwise
                // source is reset to 0 and md5 is cleared.
                if (!md5.isNullOrBlank() && File(md5).exists()) {
                    val md5Str = QyMd5Util.getInstance().fileMd5(md5)
                    it.md5 = md5Str
                } else {
                    it.source = 0
                    it.md5 = null
                }
            }
            // Code 400 and supplement reports count as success (1); everything else counts as 0.
            bean.is_success = if (code == 400 || isSupplement == true) 1 else 0
            bean.error_detail?.apply {
                // Normalization runs after the code is merged, so the serialized JSON carries the
                // normalized value.
                error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(error_code)
            }
            val json = JsonUtils.toJson(bean)
            val url =
                (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport)+"/api/data_report/v1/client/game_acct_try"
            val requestMap = mapOf(Pair("json", json ?: ""))
            // Credential order: the user info's login credential, then the accelerator's user
            // token, then an empty string.
            val headerMaps = mapOf(Pair("Login-Credential", userInfo?.login_credential
                ?: (QyAccelerator.getInstanceOrNull()?.qyUserToken?:"")))
            QyReqRequester.getInstance().execReqApiRequest(url, QyReqRequester.ReqNetType.PostByRaw, requestMap, headerMaps, null, null, null, null, null, null, null, null, null,
                null, false, null, null,
                object : QyReqRequesterAllCallback {
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报成功")
                        // After success the bean is dropped, so later setters do nothing until
                        // setGameInfo builds a new one. onFailure keeps the bean with its
                        // converted fields for another attempt.
                        attemptBean = null
                        attemptReported = false
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=======>加速尝试上报失败!($httpCode)$errMsg")
                        attemptReported = false
                        return false
                    }

                })
        }
    }

    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        // The front node IP goes into both beans; a null IP changes neither.
        if (nodeIp != null) {
            attemptBean?.client_to_frontnode?.ip = nodeIp
            qualityBean?.client_to_frontnode?.ip = nodeIp
        }
    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {

    }

    /**
     * cn2 node and speed data go only into the attempt bean. Each null argument leaves its field
     * unchanged.
     */
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        cn2LoadIp?.let {
            attemptBean?.client_to_frontnode?.cn2_ip = it
        }
        cn2DownIp?.let {
            attemptBean?.client_to_frontnode?.cn2_download_ip = it
        }
    }

    override fun setQyAcctStatisticsCn2SpeedInfo(isLoadTransit: Int?, loadBand: Float?, isDownTransit: Int?, downBand: Float?) {
        isLoadTransit?.let {
            attemptBean?.cn2_band?.is_loadtransit = it
        }
        loadBand?.let {
            attemptBean?.cn2_band?.loadband = loadBand
        }
        isDownTransit?.let {
            attemptBean?.cn2_band?.is_downtransit = isDownTransit
        }
        downBand?.let {
            attemptBean?.cn2_band?.downband = downBand
        }
    }

    override fun reportApiCode(apiCode: Int?) {
        apiCode?.let {
            // Only non-null codes are stored, and only in the attempt bean.
            attemptBean?.error_detail?.api_code = it
        }
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {

    }

    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        // Only positive codes overwrite both beans, unconditionally. A blank message becomes a
        // placeholder: code 7 gives "SoLayerErrMsgEmpty(7)". Later report methods keep these codes
        // because they are not negative.
        if (errCode != null && errCode > 0) {
            val errMsgStr = if (errMsg.isNullOrBlank()) "SoLayerErrMsgEmpty(${errCode})" else errMsg

            attemptBean?.error_detail?.run {
                error_code = errCode
                error_msg = errMsgStr
            }
            qualityBean?.error_detail?.run {
                error_code = errCode
                error_msg = errMsgStr
            }
        }
    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        switchMsgResult?.let {
            qualityBean?.run {
                // Detection results are appended only when given. The switch count below goes up
                // by one on every call, even when the argument is null.
                dual_channel_acct_result?.netLinkDetectionResult?.add(it)
            }
        }

        qualityBean?.run {
            dual_channel_acct_result?.switch_times = dual_channel_acct_result?.switch_times?.plus(1)!!
        }
    }

    /**
     * Always returns null. It is called for its side effect of parsing a TLS JSON string into both
     * beans; other keys and non-string values are ignored.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        when (paramKey) {
            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                paramVal?.let { param ->
                    if (param is String) {
                        // One parsed TlsOk object is stored in both beans, replacing any earlier
                        // value.
                        JsonUtils.fromJson(param, QyAccDolphinAttemptBean.TlsOk::class.java)?.let {
                            attemptBean?.report_use_tls = it
                            qualityBean?.report_use_tls = it
                        }
                    }
                }
            }

            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                paramVal?.let {
                    if (it is String) {
                        JsonUtils.fromJson(it, QyAccDolphinAttemptBean.TlsErr::class.java)?.let { err ->
                            if (attemptBean?.report_use_tls_failed.isNullOrEmpty()) {
                                attemptBean?.report_use_tls_failed = mutableListOf()
                            }
                            attemptBean?.report_use_tls_failed = attemptBean?.report_use_tls_failed.orEmpty() + err
                            if (qualityBean?.report_use_tls_failed.isNullOrEmpty()) {
                                qualityBean?.report_use_tls_failed = mutableListOf()
                            }
                            qualityBean?.report_use_tls_failed = qualityBean?.report_use_tls_failed.orEmpty() + err
                        }
                    }
                }
            }

            else -> {}
        }
        return null
    }


    override fun reportStopAcc(context: Context?, curStopAccInfo: QyAccReportStatistics.StopAccForCause, vararg extraObj: Any?) {
        if (context == null) return
        if (qualityReported) return
        // Switching games, a normal user stop and an app-layer stop count as normal closes. Every
        // other cause is reported as offline.
        val isNormalStop = curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame
                || curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop
                || curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop

        qualityBean?.let { bean ->
            qualityReported = true
            bean.close_way?.run {
                // Normal closes give code 1 "NORMAL", all others code 2 "OFFLINE".
                code = if (isNormalStop) 1 else 2
                name = if (isNormalStop) "NORMAL" else "OFFLINE"
            }
            bean.error_detail?.run {
                if (error_code == null || error_code!! < 0) {
                    // A missing or negative code becomes 0 for a normal close and -1 otherwise. A
                    // code of zero or more set earlier is kept.
                    error_code = if (isNormalStop) 0 else -1
                }
                // Appends the trimmed event record and the cause's string form in brackets.
                error_msg += "[${getVpnEventRecord(context)}($curStopAccInfo)]"
            }
            // Same conversion as in reportFailure: the start time becomes the elapsed ms, done
            // only once per bean instance.
            if (timedQuality !== bean) bean.acct_time?.let {
                timedQuality = bean
                val goTime = it.acct_time_millisecond?.toLong()
                if (goTime != null) {
                    it.acct_time_millisecond = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()?.minus(goTime)
                }
            }
            val json = JsonUtils.toJson(bean)
            val url =
                (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport)+"/api/data_report/v1/client/game_acct_quality"
            val requestMap = mapOf(Pair("json", json ?: ""))
            val headerMaps = mapOf(Pair("Login-Credential", userInfo?.login_credential
                ?: QyAccelerator.getInstanceOrNull()?.qyUserToken?:""))
            QyReqRequester.getInstance().execReqApiRequest(url, QyReqRequester.ReqNetType.PostByRaw, requestMap, headerMaps, null, null, null, null, null, null, null, null, null,
                null, false, null, null,
                object : QyReqRequesterAllCallback {
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报成功")
                        // Success drops the quality bean; onFailure only clears the flag, so the
                        // same bean can be posted by a later reportStopAcc.
                        qualityBean = null
                        qualityReported = false
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=======>加速质量上报失败!($httpCode)$errMsg")
                        qualityReported = false
                        return false
                    }

                })
        }
    }

    override fun resetStatistics(context: Context?) {

    }

    override fun resetInitData(context: Context?) {

    }

    override fun setMultiLinkHopNodes(mainZoneName: String?, detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?, detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?) {

    }

    private fun createGroupId() {
        // A random UUID string. It is read as the report key when the beans are built.
        groupId = UUID.randomUUID().toString()
    }

    // Stored events are joined as "event-event-"; the trailing separator is dropped here
    private fun getVpnEventRecord(context: Context?): String {
        // Without a context, "Unknown" is used in place of the event record.
        context ?: return "Unknown"
        val str = VpnEventStore.getString(context,vpnEventKey) ?: ""
        // "A-B-" becomes "A-B"; an empty or blank record is returned unchanged.
        if (str.isNotBlank() && str.endsWith("-")) {
            return str.substring(0, str.length - 1)
        }
        return str
    }

}
