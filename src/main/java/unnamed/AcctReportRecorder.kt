/*
 * Collects data about one acceleration session into two report beans, an attempt bean and a
 * quality bean, and posts each as JSON to the report server. reportAccelerateStart clears both
 * beans and may renew the group id. setGameInfo and setGameInfoEx then build the beans with that
 * id and a start time, and the other setters fill fields of whichever beans exist at that moment.
 * reportFailure sends the attempt bean and reportStopAcc sends the quality bean. A flag per bean
 * blocks a second send while one is in flight, and a bean is dropped only on a successful
 * response.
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
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics.ParamKey
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics.StopAccForCause
import java.io.File
import java.util.UUID

class AcctReportRecorder : QyAccReportStatistics {
    /**
     * Store key for the event string. reportAccelerateStart may replace it, and reads and writes
     * after that use the new key while entries under the old key stay where they are.
     */
    private var vpnEventKey = "DravoTiaEventStr"
    /**
     * Copied into each bean as group_id when the bean is built, so a renewal only reaches beans
     * built after it. getReportKey returns it, and it stays null until renewReportId runs.
     */
    private var reportId: String? = null
    private var attemptBean: QyAccDolphinAttemptBean? = null
    /**
     * True while the attempt upload is in flight. reportFailure returns at once while it is set,
     * and both request callbacks clear it.
     */
    private var attemptUploading = false
    private var qualityBean: QyAccDolphinQualityBean? = null
    private var qualityUploading = false
    private var stopReported = false
    /**
     * Identity markers: each holds the bean whose time (timedAttempt, timedQuality) or geoip md5
     * (hashedAttempt) has already been converted. They are compared with !==, so a resend of the
     * same bean skips the conversion while a newly built bean gets it.
     */
    private var timedAttempt: QyAccDolphinAttemptBean? = null
    private var hashedAttempt: QyAccDolphinAttemptBean? = null
    private var timedQuality: QyAccDolphinQualityBean? = null
    /**
     * Its login_credential is preferred over the accelerator token for the Login-Credential header
     * of both uploads.
     */
    private var userInfo: QyUserInfoBean.QyUserInfoEntity? = null

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
        this.userInfo = userInfo
    }

    override fun resetInitData(context: Context?) {
    }

    override fun resetStatistics(context: Context?) {
    }

    override fun reportAccEnd(context: Context?) {
        if (context == null) return
        // Drops the whole event string, so a later reportVpnEvent starts a fresh one.
        VpnEventStore.removeKeys(context, vpnEventKey)
    }

    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) return
        // Events are persisted as a "-"-separated string under vpnEventKey
        val evtRcd = VpnEventStore.getString(context, vpnEventKey) ?: ""
        // Appends with a trailing separator, e.g. stored "A-" plus event "B" becomes "A-B-";
        // getVpnEventRecord trims the last separator when read.
        VpnEventStore.putString(context, vpnEventKey, evtRcd + vpnEvent + "-")
        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:${getVpnEventRecord(context)}")
    }

    fun getVpnEventRecord(context: Context?): String {
        // A null context yields "Unknown" instead of the stored string, and this text ends up in
        // the error messages of both reports.
        if (context == null) return "Unknown"
        var evtRcd = VpnEventStore.getString(context, vpnEventKey) ?: ""
        // Only one trailing "-" is cut, e.g. "A-B-" becomes "A-B"; an empty store gives an empty
        // string.
        if (evtRcd.isNotBlank() && evtRcd.endsWith("-")) {
            evtRcd = evtRcd.substring(0, evtRcd.length - 1)
        }
        return evtRcd
    }

    override fun setGameInfo(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        // The start time is stored as absolute synced time, and reportFailure later replaces it
        // with elapsed milliseconds. It is null when no accelerator instance exists, and then it
        // stays null.
        val curSyncTimeMill = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        // Replaces any earlier attempt bean, so setter values written before this call are lost.
        // group_id takes reportId as it is now, so reportAccelerateStart must run first for a
        // renewed id to appear here.
        this.attemptBean = QyAccDolphinAttemptBean(
            try_time = QyAccDolphinAttemptBean.TryTime(
                try_time_millisecond = curSyncTimeMill
            ),
            networking_way = NetworkUtils.getInstance().getNetworkType(context),
            group_id = this.reportId,
            game = gameId,
            game_zone_id = gameZoneId,
            game_zone = gameZoneName,
            client_to_frontnode = QyAccDolphinAttemptBean.ClientToFrontNode(),
            error_detail = QyAccDolphinAttemptBean.ErrorDetail(),
            speed_mode = QyAccDolphinAttemptBean.SpeedMode(),
            client_version = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {

    }

    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        // When modeName matches no mode, the beans get "-" and 0. Only beans that already exist
        // are changed, so this must follow setGameInfo and setGameInfoEx to reach both.
        val accMode = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        this.attemptBean?.speed_mode?.run {
            mode_name = accMode?.apiFlag ?: "-"
            mode_code = accMode?.mode ?: 0
        }
        this.qualityBean?.speed_mode?.run {
            mode_name = accMode?.apiFlag ?: "-"
            mode_code = accMode?.mode ?: 0
        }
    }

    override fun setGameInfoEx(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        val curSyncTimeMill = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        // Built like the attempt bean but with close_way, which reportStopAcc fills. acct_time is
        // likewise turned into elapsed time at upload.
        this.qualityBean = QyAccDolphinQualityBean(
            acct_time = QyAccDolphinQualityBean.QualityTime(
                acct_time_millisecond = curSyncTimeMill
            ),
            networking_way = NetworkUtils.getInstance().getNetworkType(context),
            group_id = this.reportId,
            game = gameId,
            game_zone_id = gameZoneId,
            game_zone = gameZoneName,
            client_to_frontnode = QyAccDolphinQualityBean.ClientToFrontNode(),
            close_way = QyAccDolphinQualityBean.CloseWay(),
            error_detail = QyAccDolphinQualityBean.ErrorDetail(),
            speed_mode = QyAccDolphinQualityBean.SpeedMode(),
            client_version = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {

    }

    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        // Only the IP is stored, in both beans; a null IP leaves the earlier value in place.
        nodeIp?.also {
            this.attemptBean?.client_to_frontnode?.ip = it
            this.qualityBean?.client_to_frontnode?.ip = it
        }
    }

    override fun reportDelayDetect(delayDetectInfo: String?) {

    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {

    }

    /**
     * These CN2 fields and the speed fields below go only to the attempt bean, and each null
     * argument leaves its field as it was.
     */
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        cn2LoadIp?.also {
            this.attemptBean?.client_to_frontnode?.cn2_ip = it
        }
        cn2DownIp?.also {
            this.attemptBean?.client_to_frontnode?.cn2_download_ip = it
        }
    }

    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?, loadBand: Float?, isDownTransit: Int?, downBand: Float?
    ) {
        isLoadTransit?.also {
            this.attemptBean?.cn2_band?.is_loadtransit = it
        }
        loadBand?.also {
            this.attemptBean?.cn2_band?.loadband = it
        }
        isDownTransit?.also {
            this.attemptBean?.cn2_band?.is_downtransit = it
        }
        downBand?.also {
            this.attemptBean?.cn2_band?.downband = it
        }
    }

    override fun reportApiCode(apiCode: Int?) {
        // Recorded only in the attempt bean. A later reportFailure keeps this code unless it is
        // negative.
        apiCode?.also {
            this.attemptBean?.error_detail?.api_code = it
        }
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {

    }

    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        // Zero, negative and null codes are ignored. A blank message becomes a placeholder, e.g.
        // code 7 with "" gives "SoLayerErrMsgEmpty(7)". Each accepted call overwrites the code and
        // message in both beans, while the upload methods later append to that message.
        if (errCode != null && errCode > 0) {
            val finalErrMsg = if (errMsg.isNullOrBlank()) {
                "SoLayerErrMsgEmpty($errCode)"
            } else {
                errMsg
            }
            this.attemptBean?.error_detail?.run {
                error_code = errCode
                error_msg = finalErrMsg
            }
            this.qualityBean?.error_detail?.run {
                error_code = errCode
                error_msg = finalErrMsg
            }
        }
    }

    override fun setFileMd5(flag: Int?, md5: String?) {
        // Clearing the marker makes the next reportFailure hash again. Here md5 holds a file path,
        // and reportFailure replaces it with the file's hash, or clears it when the path is blank
        // or the file is missing.
        hashedAttempt = null
        this.attemptBean?.geoip?.also {
            it.source = flag
            it.md5 = md5
        }
    }

    override fun reportSubIpError(
        context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?
    ) {

    }

    override fun reportSubIpErrorEx(
        context: Context?, subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?
    ) {

    }

    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {

    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        // A null result still counts as a switch: switch_times goes up by one on every call while
        // the quality bean and its dual_channel_acct_result exist.
        switchMsgResult?.also {
            this.qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(it)
        }
        this.qualityBean?.dual_channel_acct_result?.run {
            switch_times = switch_times + 1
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

    }

    override fun getParamBoolean(paramVal: Any?, paramKey: ParamKey?): Boolean? {
        // The value is a JSON string parsed into a bean; a non-string value or a parse that yields
        // null changes nothing. The method always returns null, so callers never get a Boolean
        // back.
        when (paramKey) {
            ParamKey.UseTlsSuccess -> {
                if (paramVal != null && paramVal is String) {
                    val tlsOk = JsonUtils.fromJson(paramVal, QyAccDolphinAttemptBean.TlsOk::class.java)
                    // A success record replaces the previous one in both beans.
                    tlsOk?.also {
                        this.attemptBean?.report_use_tls = it
                        this.qualityBean?.report_use_tls = it
                    }
                }
            }

            ParamKey.UseTlsFailure -> {
                if (paramVal != null && paramVal is String) {
                    val tlsErr = JsonUtils.fromJson(paramVal, QyAccDolphinAttemptBean.TlsErr::class.java)
                    tlsErr?.also {
                        // Failures accumulate: the list plus the new entry gives a new list, e.g.
                        // [e1] then e2 gives [e1, e2]. The same parsed object is added to both
                        // beans.
                        if (this.attemptBean?.report_use_tls_failed.isNullOrEmpty()) {
                            this.attemptBean?.report_use_tls_failed = arrayListOf()
                        }
                        this.attemptBean?.report_use_tls_failed = this.attemptBean?.report_use_tls_failed.orEmpty() + it
                        if (this.qualityBean?.report_use_tls_failed.isNullOrEmpty()) {
                            this.qualityBean?.report_use_tls_failed = arrayListOf()
                        }
                        this.qualityBean?.report_use_tls_failed = this.qualityBean?.report_use_tls_failed.orEmpty() + it
                    }
                }
            }

            else -> {}
        }
        return null
    }

    override fun getReportKey(): String? {
        return this.reportId
    }

    /**
     * A fresh random UUID. It reaches beans only through the next setGameInfo or setGameInfoEx.
     */
    fun renewReportId() {
        this.reportId = UUID.randomUUID().toString()
    }

    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean, isPureAccelerate: Boolean?, vpnEventRecordKey: String?
    ) {
        // Clearing both beans makes the upload methods return early until setGameInfo and
        // setGameInfoEx build new ones. Resetting the flags lets those new beans be sent.
        this.attemptBean = null
        this.qualityBean = null
        this.attemptUploading = false
        this.qualityUploading = false
        this.stopReported = false

        // A null key keeps the one already in use.
        if (vpnEventRecordKey != null) {
            this.vpnEventKey = vpnEventRecordKey
        }

        //进入加速不是OnceGroupId,不重新生成供上报，沿用最后一次
        if (recreateOnceGroupId) {
            renewReportId()
        }
    }

    override fun reportFailure(
        context: Context?, code: Int?, errMsg: String?, isSupplement: Boolean?, isRetryMode: Boolean?, vararg extraObj: Any?
    ) {
        if (context == null) return
        // Returns while a send is in flight, or before setGameInfo has built a bean.
        if (attemptUploading) return
        val report = attemptBean ?: return
        // The flag is set before the bean is changed. Elapsed-time and md5 conversion run once per
        // bean, so a resend after a failed upload does not convert an already converted value.
        attemptUploading = true
        // The given code fills error_code only when none is set or the stored one is negative, so
        // a positive code from reportErrorResult wins. E.g. a stored 5 with code 400 keeps 5.
        if (report.error_detail?.error_code == null || report.error_detail!!.error_code!! < 0) {
            report.error_detail?.error_code = code
        }
        // Each call appends a bracketed segment: the supplement text from resources when
        // isSupplement is true, otherwise the message, event record and code, e.g.
        // "[timeout(A-B)(12)]".
        report.error_detail?.also {
            it.error_msg =
                it.error_msg + if (isSupplement == true) context.getString(R.string.msg_stop_acc_supplement) else "[${errMsg}(${getVpnEventRecord(context)})(${code})]"
        }
        // Elapsed time: with a stored start of 1000 and a synced now of 4500, the field becomes
        // 3500. It becomes null if no accelerator instance exists at this point.
        if (timedAttempt !== report) report.try_time?.also {
            timedAttempt = report
            if (it.try_time_millisecond != null) {
                val curSyncTimeMillDelta = it.try_time_millisecond!!.toLong()
                it.try_time_millisecond = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill().let { ct ->
                    (ct?.minus(curSyncTimeMillDelta))
                }
            }
        }

        // The stored md5 is read as a file path. A blank or missing path clears md5 and sets
        // source to 0; otherwise md5 becomes the file's hash.
        if (hashedAttempt !== report) report.geoip?.also {
            hashedAttempt = report
            val md5 = it.md5
            if (md5.isNullOrBlank() || !File(md5).exists()) {
                it.source = 0
                it.md5 = null
            } else {
                it.md5 = QyMd5Util.getInstance().fileMd5(md5)
            }
        }

        // is_success is 1 for code 400 or a supplement and 0 otherwise. It is decided from the
        // argument code, not from the stored error_code.
        report.is_success = if (code == 400 || isSupplement == true) 1 else 0

        // Normalization runs on every send, including resends, and after the is_success decision.
        report.error_detail?.also {
            it.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(it.error_code)
        }

        val reqJsonStr = JsonUtils.toJson(report)

        // Posted as a raw body with the JSON under the "json" key. The Login-Credential header
        // prefers userInfo's credential, then the accelerator token, then an empty string.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/v1/client/game_acct_try",
            QyReqRequester.ReqNetType.PostByRaw,
            curParamMap = mapOf("json" to (reqJsonStr ?: "")),
            selfHeaderMap = mapOf(
                "Login-Credential" to (userInfo?.login_credential ?: (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: ""))
            ),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报失败!($httpCode)$errMsg")
                    // On failure the bean is kept, so a later reportFailure sends it again with its
                    // time and md5 as already converted; the message text keeps growing.
                    attemptUploading = false
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速尝试上报成功")
                    // Only a successful response drops the bean, so the next attempt report needs
                    // a bean built by setGameInfo.
                    attemptBean = null
                    attemptUploading = false
                }
            }
        )
    }

    override fun reportStopAcc(
        context: Context?, curStopAccInfo: StopAccForCause, vararg extraObj: Any?
    ) {
        // Returns while a send is in flight, or when setGameInfoEx has built no bean.
        if (context == null) return
        if (qualityUploading) return
        // Only these three causes count as a normal close; every other cause is reported as
        // OFFLINE.
        val normalClose = curStopAccInfo == StopAccForCause.UserSwitchGame || curStopAccInfo == StopAccForCause.UserNormalStop || curStopAccInfo == StopAccForCause.AppLayerCallStop
        val report = qualityBean ?: return
        qualityUploading = true
        report.close_way?.also {
            it.code = if (normalClose) 1 else 2
            it.name = if (normalClose) "NORMAL" else "OFFLINE"
        }
        // An unset or negative code becomes 0 on a normal close and -1 otherwise; a positive code
        // from reportErrorResult is kept.
        if (report.error_detail?.error_code == null || report.error_detail!!.error_code!! < 0) {
            report.error_detail?.error_code = if (normalClose) 0 else -1
        }
        report.error_detail?.also {
            // Each call, including a resend, appends the event record and the cause as text.
            it.error_msg = it.error_msg + "[${getVpnEventRecord(context)}(${curStopAccInfo})]"
        }
        // The same once-per-bean elapsed-time conversion as in reportFailure. The quality report
        // has no md5 step and no code normalization.
        if (timedQuality !== report) report.acct_time?.also {
            timedQuality = report
            if (it.acct_time_millisecond != null) {
                val curSyncTimeMillDelta = it.acct_time_millisecond!!.toLong()
                it.acct_time_millisecond = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill().let { ct ->
                    (ct?.minus(curSyncTimeMillDelta))
                }
            }
        }
        val reqJsonStr = JsonUtils.toJson(report)

        // Same request shape as the attempt upload, sent to the quality endpoint.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/v1/client/game_acct_quality",
            QyReqRequester.ReqNetType.PostByRaw,
            curParamMap = mapOf("json" to (reqJsonStr ?: "")),
            selfHeaderMap = mapOf(
                "Login-Credential" to (userInfo?.login_credential ?: (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: ""))
            ),
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报失败!($httpCode)$errMsg")
                    // On failure the bean and its converted time are kept for a later
                    // reportStopAcc.
                    qualityUploading = false
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    QyAccSdkHelper.getInstance().logMessage("=======>加速质量上报成功")
                    // Success drops the bean, so further stop reports return until setGameInfoEx
                    // builds a new one.
                    qualityBean = null
                    qualityUploading = false
                }
            }
        )
    }
}
