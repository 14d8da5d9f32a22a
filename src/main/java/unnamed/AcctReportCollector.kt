/*
 * Collects the statistics of one acceleration session into two report beans, one for the attempt
 * and one for the quality, and posts them as JSON to the report server. The QyAccReportStatistics
 * callbacks run in order: reportAccelerateStart clears the state, setGameInfo and setGameInfoEx
 * build the beans, and the node, mode, error, TLS, delay and multi-link setters fill them.
 * reportFailure then posts the attempt bean and reportStopAcc posts the quality bean, each once
 * per session through its own flag. Sub-channel errors are posted from deep copies of the beans,
 * marked subchannel = 1, and each multi-link area is posted only once. VPN events build up as a
 * dash-joined string under vpnEventKey, which is added to error messages, and reportUserLogin
 * renames the log file and uploads it.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccGiAppAttemptBean
import com.renvatec.dravotia.bean.QyAccGiAppQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.renvatec.dravotia.utils.QyMd5Util
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 工具基础指标上报
 */
class AcctReportCollector : QyAccReportStatistics {
    /**
     * Built by setGameInfo and set to null by reportAccelerateStart. Setters that write into it
     * use safe calls, so anything set while it is null is lost. reportFailure posts it.
     */
    var attemptBean: QyAccGiAppAttemptBean? = null
    /**
     * Built by setGameInfoEx and posted by reportStopAcc. As with attemptBean, writes made while
     * it is null are silently dropped.
     */
    var qualityBean: QyAccGiAppQualityBean? = null

    // 标识同一次加速的GroupId
    var groupId: String? = null
    /**
     * reportFailure sets this to true before posting, so later calls return early. In this class
     * only reportAccelerateStart sets it back to false.
     */
    var attemptReported = false
    /**
     * The same one-shot guard, for reportStopAcc and the quality report.
     */
    var qualityStopped = false
    /**
     * The attempt bean whose try_time_millisecond has already been turned from a start time into
     * an elapsed time. This keeps reportFailure from subtracting twice from the same bean
     * instance.
     */
    private var timedAttempt: QyAccGiAppAttemptBean? = null
    /**
     * The attempt bean whose geoip.md5 already holds a computed hash instead of a path. setFileMd5
     * clears it, so the next reportFailure treats md5 as a path again.
     */
    private var hashedAttempt: QyAccGiAppAttemptBean? = null
    /**
     * Blocks overlapping log uploads in reportUserLogin.
     */
    var logUploading = false
    /**
     * Set only by setMultiLinkHopNodes. When it is non-null, it replaces game_zone in the main
     * attempt and quality reports at post time.
     */
    var mainZoneName: String? = null

    /**
     * 其他区域的多路线路节点
     */
    var otherMultiLinkNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>? = null
    /**
     * Area names already posted as multi-link sub-channel attempt reports. reportSubIpErrorEx
     * skips repeats, and reportAccelerateStart resets the list.
     */
    var reportedAreas = arrayListOf<String>()
    /**
     * The same de-duplication list, used by reportSubIpError for quality reports.
     */
    var reportedQualityAreas = arrayListOf<String>()

    /**
     * 延迟检测结果[contrast_detection]
     */
    var contrastDetection: JSONArray? = null

    /**
     * 存放多区域的节点区域对象
     */
    var nodeZoneInfos: JSONArray? = null

    /**
     * 主上报对象为空时子通道上报使用的备份
     */
    var pendingAttemptBean: QyAccGiAppAttemptBean? = null
    /**
     * reportSubIpError uses this in place of a copy of qualityBean when qualityBean is null.
     * reportAccelerateStart resets it.
     */
    var pendingQualityBean: QyAccGiAppQualityBean? = null
    /**
     * Set to true by setMultiLinkHopNodes and reset by reportAccelerateStart.
     */
    var multiLinkDetected = false
    /**
     * Set through setZoneIds. reportDelayDetect stamps this id into detection items whose is_hop
     * is false.
     */
    var normalZoneId: Int? = null;//当前加速的区域Id
    /**
     * Set through setZoneIds. reportDelayDetect stamps this id into detection items whose is_hop
     * is true.
     */
    var multiZoneId:Int? = null;//多路线路的组的区域Id
    /**
     * Storage key for the dash-joined VPN event string. reportAccelerateStart can replace it,
     * which changes where reportVpnEvent, getLastVpnEventStr and reportAccEnd read and write.
     */
    var vpnEventKey = "DravoTiaEventStr"

    /**
     * 上报加速尝试结果
     * @param context Context
     * @param dataJsonStr String
     * @param isSubChannel Boolean
     */
    private fun postAttemptReport(context: Context?, dataJsonStr: String?, isSubChannel: Boolean? = false, isRetryMode: Boolean? = false) {
        // A null context drops the report silently.
        if (context == null) {
            return
        }
        // The bean JSON is sent raw as the "json" parameter, and the login token header falls back
        // to an empty string. The response goes to GiAppAttemptCallback, which receives this
        // collector and both the sub-channel and retry flags.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/v1/client/game_acct_try",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf("json" to (dataJsonStr ?: "")),
            mapOf(
                "Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
                    ?: "")
            ),
            curReqRequesterResultCallback = GiAppAttemptCallback(
                isSubChannel,
                this,
                isRetryMode
            )
        )
    }


    /**
     * 追加日志帮助信息
     * @param logFile File?
     * @param msgStr String?
     */
    private fun appendLogFile(logFile: File?, msgStr: String?) {
        // Only appends to a log file that already exists; it never creates one.
        if (logFile == null || logFile.exists().not()) {
            return
        }
        // Blank messages are skipped, so no line holds only a timestamp.
        if (msgStr.isNullOrBlank()) {
            return
        }
        try {
            logFile.let {
                // The stream is opened in append mode, and use closes it even if write throws.
                // Each entry is written as "<synced time> <message>" followed by a newline.
                FileOutputStream(it, true).use { output ->
                    output.write(
                        String.format(
                            "%s %s\n",
                            QyAccelerator.getInstanceOrNull()
                                ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                            msgStr
                        ).toByteArray()
                    )
                }
            }
        } catch (ex: IOException) {
            // Write failures are printed and swallowed, so the caller's upload still goes ahead.
            ex.printStackTrace()
        }
    }


    /**
     * 将指定区域的多路线路节点写入上报对象
     * @param areaName String?
     * @param qyAcctSubAttemptBean QyAccGiAppAttemptBean?
     * @param qyAcctSubQualityBean QyAccGiAppQualityBean?
     * @return Boolean
     */
    fun applyMultiLinkNodes(
        areaName: String?,
        qyAcctSubAttemptBean: QyAccGiAppAttemptBean?,
        qyAcctSubQualityBean: QyAccGiAppQualityBean?,
    ): Boolean {
        // A false result tells the sub-channel caller to skip its report. A blank area always
        // gives false.
        if (areaName.isNullOrBlank()) {
            return false
        }
        // With no stored multi-link nodes, no area can match.
        if (otherMultiLinkNodes.isNullOrEmpty()) {
            return false
        }
        // 9999 marks that no delaySum has been seen yet. With delaySums 120 and 85 the minimum
        // becomes 85. If no node has a delaySum, game_delay is left as it was.
        var minDelay = 9999f
        // An area name that is not in the map makes the elvis branch return false. The let block
        // itself returns Unit, so that branch never fires for a found area.
        otherMultiLinkNodes?.get(areaName)?.let { nodeList ->
            val attemptMultiHopIps = arrayListOf<QyAccGiAppAttemptBean.MultiHopIp>()
            val qualityMultiHopIps = arrayListOf<QyAccGiAppQualityBean.MultiHopIp>()
            // Each node becomes one entry per bean. The attempt entry keeps delaySum, the hop IPs
            // and pathDelays, and the quality entry keeps only the IPs.
            nodeList.forEach {
                it.delaySum?.let {
                    minDelay = minOf(it.toFloat(), minDelay)
                }

                // IPs are listed in path order, and null IPs are kept.
                val ipList = arrayListOf<String?>()
                it.paths?.forEach { p ->
                    ipList.add(p?.ip)
                }
                attemptMultiHopIps.add(QyAccGiAppAttemptBean.MultiHopIp(it.delaySum, ipList, it.pathDelays))
                qualityMultiHopIps.add(QyAccGiAppQualityBean.MultiHopIp(ipList))
            }
            // Callers pass only one of the two beans, so only that bean's encrypted field changes.
            // The other encryption result is discarded through the safe call.
            val attemptMultiHopIpStr = JsonUtils.toJson(attemptMultiHopIps)
            if (!attemptMultiHopIpStr.isNullOrBlank()) {
                // The field receives the node JSON encrypted with the configured key. If there
                // are no nodes, the JSON is still produced and an empty
                // list is stored.
                qyAcctSubAttemptBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                    attemptMultiHopIpStr
                )
            }
            // Encrypted with the same configured key as the attempt list.
            val qualityMultiHopIpStr = JsonUtils.toJson(qualityMultiHopIps)
            if (!qualityMultiHopIpStr.isNullOrBlank()) {
                qyAcctSubQualityBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                    qualityMultiHopIpStr
                )
            }
            // Only the quality bean gets the best delay, and only when some node supplied a
            // delaySum.
            if (minDelay < 9999) {
                qyAcctSubQualityBean?.game_delay?.value = minDelay
            }
        } ?: return false
        // True only means the area was found in otherMultiLinkNodes.
        return true
    }

    /**
     * 重新生成GroupId
     */
    fun regenerateGroupId() {
        // Each bean copies groupId when it is built, so this must run before setGameInfo and
        // setGameInfoEx for the new id to reach them.
        groupId = UUID.randomUUID().toString()
    }


    /**
     * 上报加速质量
     * @param context Context
     * @param dataJsonStr String
     * @param isSubChannel Boolean
     */
    fun postQualityReport(
        context: Context?,
        dataJsonStr: String?,
        isSubChannel: Boolean? = false,
        isFromSwitchAcc: Boolean? = null
    ) {

        // The log line comes before the null check, so dropped calls are logged too.
        QyAccSdkHelper.getInstance().logMessage(
            "====>commitQyAcctQualityCore====>context:$context==>isSubChannel:$isSubChannel==>isFromSwitchAcc:$isFromSwitchAcc"
        )
        if (context == null) {
            return
        }
        // Same request shape as postAttemptReport. GiAppQualityCallback also gets isFromSwitchAcc,
        // which reportStopAcc takes from the WaitSwitchAccGame extra.
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/v1/client/game_acct_quality",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf("json" to (dataJsonStr ?: "")),
            mapOf(
                "Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
                    ?: "")
            ),
            curReqRequesterResultCallback = GiAppQualityCallback(isFromSwitchAcc, isSubChannel, this)
        )
    }

    /**
     * 获取记录的事件串(去掉末尾的"-")
     */
    fun getLastVpnEventStr(context: Context?): String {
        // A null context yields "Unknown", and that text then appears inside error messages.
        if (context == null) {
            return "Unknown"
        }
        // A missing value counts as an empty string.
        val result = VpnEventStore.getString(context, vpnEventKey) ?: ""
        // Only one trailing dash is cut off. For example, "CONNECT-SUCCESS-" becomes
        // "CONNECT-SUCCESS", and "" stays "".
        return if (result.isNotBlank() && result.endsWith("-")) result.substring(
            0,
            result.length - 1
        ) else result
    }

    /**
     * Does nothing here; per-session state is reset in reportAccelerateStart.
     */
    override fun resetInitData(context: Context?) {
    }

    /**
     * Does nothing in this collector.
     */
    override fun resetStatistics(context: Context?) {
    }

    /**
     * A null context leaves the stored event string in place.
     */
    override fun reportAccEnd(context: Context?) {
        if (context == null) {
            return
        }
        // Clears the event string so the next session's messages do not carry this session's
        // events.
        VpnEventStore.clear(context, vpnEventKey)
    }


    /**
     * Does nothing in this collector.
     */
    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
    }

    /**
     * Does nothing in this collector.
     */
    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {
    }

    /**
     * Does nothing in this collector.
     */
    override fun reportApiCode(apiCode: Int?) {
    }

    /**
     * Each call replaces qualityBean, which loses every field set on the previous bean. Run
     * setMultiLinkHopNodes, setAccMode and the other setters afterwards.
     */
    override fun setGameInfoEx(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        // The time object starts from the synced current time, and reportStopAcc later fills its
        // end_time. close_way starts at code 0 until reportStopAcc sets 1 or 2.
        qualityBean = QyAccGiAppQualityBean(
            QyAccGiAppQualityBean.QualityTime(
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            gameId,
            gameZoneName,
            gameZoneId,
            gameName,
            QyAccGiAppQualityBean.ClientToFrontNode(),
            QyAccGiAppQualityBean.CloseWay(0),
            QyAccGiAppQualityBean.ErrorDetail(),
            QyAccGiAppQualityBean.SpeedMode(),
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }


    /**
     * Does nothing in this collector.
     */
    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {
    }

    /**
     * Marks the start of a new session; all one-shot flags and per-session collections go back to
     * empty.
     */
    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?
    ) {
        // Both beans are dropped here, so setGameInfo and setGameInfoEx must run after this call
        // for later setters to have an effect. groupId is renewed only when recreateOnceGroupId is
        // true; otherwise the last one is kept.
        this.attemptBean = null
        this.qualityBean = null
        this.attemptReported = false
        this.qualityStopped = false
        this.logUploading = false
        // A null key keeps the previous key, and with it the stored event string that goes with
        // it.
        if (vpnEventRecordKey != null) {
            this.vpnEventKey = vpnEventRecordKey
        }
        if (recreateOnceGroupId) {
            this.regenerateGroupId()
        }
        // Multi-link nodes, detection results and backups are cleared, so sub-channel
        // de-duplication starts fresh each session.
        this.otherMultiLinkNodes = null
        // New lists are assigned instead of clearing the old ones, so any outside holder of the
        // old lists keeps its contents.
        this.reportedAreas = arrayListOf()
        this.reportedQualityAreas = arrayListOf()
        this.contrastDetection = null
        this.nodeZoneInfos = null
        this.pendingAttemptBean = null
        this.pendingQualityBean = null
        this.multiLinkDetected = false
        this.normalZoneId = null
        this.multiZoneId = null
    }

    /**
     * Clearing hashedAttempt makes reportFailure hash the new md5 value again. If attemptBean or
     * its geoip is still null, flag and md5 are dropped, so this must come after setGameInfo.
     */
    override fun setFileMd5(flag: Int?, md5: String?) {
        this.hashedAttempt = null
        this.attemptBean?.geoip?.let {
            it.source = flag
            it.md5 = md5
        }
    }
    /**
     * Collects per-item detection results for the contrast_detection array of the main quality
     * report.
     */
    override fun reportDelayDetect(delayDetectInfo: String?) {
        // Input that does not parse as JSON is ignored.
        val detectItemObj = JsonUtils.parseJsonObject(delayDetectInfo) ?: return
        try {
            //根据状态标识转换成主区域或者多路区域
            val selectZoneId: Int? = if (detectItemObj.optBoolean("is_hop")) this.multiZoneId else this.normalZoneId
            if (selectZoneId == null) {
                return;
            }
            detectItemObj.put("zone_id", selectZoneId)
            // The array is created lazily. reportStopAcc puts it into the main quality JSON only
            // when it is non-null.
            if (contrastDetection == null) {
                contrastDetection = JSONArray()
            }
            contrastDetection?.put(detectItemObj)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    /**
     * Posts a sub-channel attempt report built from the main attempt bean, without touching the
     * main bean.
     */
    override fun reportSubIpErrorEx(
        context: Context?,
        subIp: String?,
        code: Int?,
        errMsg: String?,
        vararg extraObj: Any?
    ) {
        if (context == null) {
            return
        }
        // The serialize and deserialize round trip deep-copies attemptBean, so the field edits
        // below never leak into the main report. pendingAttemptBean is used only when there is no
        // main bean.
        val pendingAttemptBeanBackup = if (this.attemptBean == null) this.pendingAttemptBean else
            QyAccSdkHelper.getInstance()
                .deserializeObject(QyAccSdkHelper.getInstance().serializeObject(this.attemptBean)) as QyAccGiAppAttemptBean?
        if (pendingAttemptBeanBackup != null) {
            // errMsg is read as JSON for type, area, address and eventName. Input that is not JSON
            // takes the non-multiLink branch, and the raw text is still stored as error_msg.
            val errorMsgObj = JsonUtils.parseJsonObject(errMsg)
            val errorType = errorMsgObj?.optString("type")
            val areaName = errorMsgObj?.optString("area")
            // The multiLink branch reports a whole other area, whose hop nodes come from
            // setMultiLinkHopNodes.
            if ("multiLink" == errorType) {
                //去除相同的区域的上报
                if (!areaName.isNullOrBlank() && this.reportedAreas.contains(areaName)) {
                    QyAccSdkHelper.getInstance().logMessage("=======>子通道加速尝试${areaName}上报过了,Skip")
                    return
                }
                //如果找不到指定的多路线路的IP集合就不需要上报了
                if (!this.applyMultiLinkNodes(areaName, pendingAttemptBeanBackup, null)) {
                    return
                }
                // The area is recorded only after its nodes were applied, so an area without nodes
                // can still be reported later.
                if (areaName != null) {
                    this.reportedAreas.add(areaName)
                }
                // The eventName is compared to "SUCCESS" ignoring case; any other value, or none,
                // gives 0.
                pendingAttemptBeanBackup.is_success = if (errorMsgObj?.optString("eventName")
                        .orEmpty().equals("SUCCESS", true)
                ) 1 else 0
                // Fields that describe the main session, such as zone id, mode, CN2 IPs and geoip,
                // are cleared so they are not credited to the sub-channel.
                pendingAttemptBeanBackup.game_zone_id = null
                pendingAttemptBeanBackup.game_zone = areaName
                pendingAttemptBeanBackup.speed_mode?.mode_code = null
                pendingAttemptBeanBackup.speed_mode?.mode_name = null
                pendingAttemptBeanBackup.client_to_frontnode?.ip = errorMsgObj?.optString("address") ?: subIp
                pendingAttemptBeanBackup.client_to_frontnode?.cn2_ip = null
                pendingAttemptBeanBackup.client_to_frontnode?.cn2_download_ip = null
                // The raw code is stored and then normalized a few lines below, the same way
                // reportFailure does.
                pendingAttemptBeanBackup.error_detail?.error_code = code
                pendingAttemptBeanBackup.error_detail?.error_msg = errMsg
                pendingAttemptBeanBackup.geoip?.source = null
                pendingAttemptBeanBackup.geoip?.md5 = null
                //多通道相关
                pendingAttemptBeanBackup.subchannel = 1

                // Normalization runs after the raw assignment, so the value posted is the
                // normalized one.
                pendingAttemptBeanBackup.error_detail?.error_code =
                    QyAccSdkHelper.getInstance().normalizeErrorCode(pendingAttemptBeanBackup.error_detail?.error_code)

                // Posted with isSubChannel = true and no retry flag, and attemptReported is left
                // alone.
                this.postAttemptReport(
                    context, JsonUtils.toJson(pendingAttemptBeanBackup),
                    isSubChannel = true
                )
            } else {
                //节点的加速线路的区域
                if (!areaName.isNullOrBlank()) {
                    // The zone comes from the message's area if present, otherwise from
                    // nodeZoneInfos matched by subIp. If neither is found, the copy keeps the main
                    // zone name.
                    pendingAttemptBeanBackup.game_zone = areaName
                } else {
                    this.getNodeZoneArea(subIp)?.let {
                        pendingAttemptBeanBackup.game_zone = it
                    }
                }
                // Main-session fields are cleared as in the multiLink branch, and here the CN2
                // bandwidth fields are cleared as well.
                pendingAttemptBeanBackup.game_zone_id = null
                pendingAttemptBeanBackup.speed_mode?.mode_code = null
                pendingAttemptBeanBackup.speed_mode?.mode_name = null
                // The front node becomes the failing sub-IP itself.
                pendingAttemptBeanBackup.client_to_frontnode?.ip = subIp
                pendingAttemptBeanBackup.client_to_frontnode?.cn2_ip = null
                pendingAttemptBeanBackup.client_to_frontnode?.cn2_download_ip = null
                pendingAttemptBeanBackup.cn2_band?.downband = null
                pendingAttemptBeanBackup.cn2_band?.loadband = null
                pendingAttemptBeanBackup.cn2_band?.is_downtransit = null
                pendingAttemptBeanBackup.cn2_band?.is_loadtransit = null
                pendingAttemptBeanBackup.error_detail?.error_code = code
                pendingAttemptBeanBackup.error_detail?.error_msg = errMsg
                pendingAttemptBeanBackup.geoip?.source = null
                pendingAttemptBeanBackup.geoip?.md5 = null
                //多通道相关
                pendingAttemptBeanBackup.subchannel = 1
                pendingAttemptBeanBackup.error_detail?.error_code =
                    QyAccSdkHelper.getInstance().normalizeErrorCode(pendingAttemptBeanBackup.error_detail?.error_code)
                // The third positional argument is isSubChannel.
                this.postAttemptReport(context, JsonUtils.toJson(pendingAttemptBeanBackup), true)
            }
        }
    }

    /**
     * Works as a keyed setter. Values of the wrong type are ignored, and the result is always
     * null.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        when (paramKey) {
            // The split-flow config version is recorded on the attempt bean only.
            QyAccReportStatistics.ParamKey.UpdateUsedSplitFlowVer -> {
                if (paramVal != null && paramVal is String) {
                    this.attemptBean?.config_version = paramVal
                }
            }
            // Used by getNodeZoneArea to map a sub-IP to its area.
            QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry -> {
                if (paramVal != null && paramVal is JSONArray) {
                    this.nodeZoneInfos = paramVal
                }
            }
            // The same parsed TlsOk object is stored on both beans.
            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                if (paramVal != null && paramVal is String) {
                    JsonUtils.fromJson(paramVal, QyAccGiAppAttemptBean.TlsOk::class.java)?.let {
                        this.attemptBean?.report_use_tls = it
                        this.qualityBean?.report_use_tls = it
                    }
                }
            }
            // Each failure is appended to both beans' lists. For example, an existing [a] plus b
            // gives [a, b].
            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                if (paramVal != null && paramVal is String) {
                    JsonUtils.fromJson(paramVal, QyAccGiAppAttemptBean.TlsErr::class.java)?.let {
                        if (this.attemptBean?.report_use_tls_failed.isNullOrEmpty()) {
                            this.attemptBean?.report_use_tls_failed = arrayListOf()
                        }
                        // orEmpty() + it builds a new list instead of changing the old one in
                        // place.
                        this.attemptBean?.report_use_tls_failed = this.attemptBean?.report_use_tls_failed.orEmpty() + it

                        if (this.qualityBean?.report_use_tls_failed.isNullOrEmpty()) {
                            this.qualityBean?.report_use_tls_failed = arrayListOf()
                        }
                        this.qualityBean?.report_use_tls_failed = this.qualityBean?.report_use_tls_failed.orEmpty() + it
                    }
                }
            }
            // The raw JSON is kept here; reportStopAcc turns it into the client_delay array.
            QyAccReportStatistics.ParamKey.DelayDetectionResult -> {
                if (paramVal != null && paramVal is String) {
                    this.qualityBean?.client_delay_json = paramVal
                }
            }

            else -> {}
        }
        // Always null; callers get no result from this method.
        return null;
    }

    /**
     * Null until regenerateGroupId has run at least once.
     */
    override fun getReportKey(): String? {
        return groupId
    }
    /**
     * Replaces attemptBean and loses any earlier fields. try_time starts from the synced current
     * time, and reportFailure later turns it into an elapsed time.
     */
    override fun setGameInfo(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?, gameZoneName: String?) {
        this.attemptBean = QyAccGiAppAttemptBean(
            QyAccGiAppAttemptBean.TryTime(
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            this.groupId,
            gameId,
            gameZoneName,
            gameZoneId,
            gameName,
            QyAccGiAppAttemptBean.ClientToFrontNode(),
            QyAccGiAppAttemptBean.ErrorDetail(),
            QyAccGiAppAttemptBean.SpeedMode(),
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }
    /**
     * A name that matches no mode gives mode_name "-" and mode_code 0 on both beans.
     */
    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        //根据name值找到模式对象
        val modeObj = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        this.attemptBean?.speed_mode?.let {
            it.mode_name = modeObj?.apiFlag ?: "-"
            it.mode_code = modeObj?.mode ?: 0
        }
        this.qualityBean?.speed_mode?.let {
            it.mode_name = modeObj?.apiFlag ?: "-"
            it.mode_code = modeObj?.mode ?: 0
        }
    }
    /**
     * A null IP ignores the whole call, including port and ping. The port is recorded on the
     * attempt bean only.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        if (nodeIp != null) {
            this.attemptBean?.client_to_frontnode?.ip = nodeIp
            this.attemptBean?.client_to_frontport = nodePort
            this.attemptBean?.local_delay_val = pingSpeedVal
            this.qualityBean?.client_to_frontnode?.ip = nodeIp
            this.qualityBean?.local_delay_val = pingSpeedVal
        }
    }

    /**
     * Only non-null arguments overwrite, and only on the attempt bean.
     */
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        if (cn2LoadIp != null) {
            this.attemptBean?.client_to_frontnode?.cn2_ip = cn2LoadIp
        }
        if (cn2DownIp != null) {
            this.attemptBean?.client_to_frontnode?.cn2_download_ip = cn2DownIp
        }
    }
    /**
     * Each argument is applied on its own, and a null leaves the earlier value.
     */
    override fun setQyAcctStatisticsCn2SpeedInfo(isLoadTransit: Int?, loadBand: Float?, isDownTransit: Int?, downBand: Float?) {
        if (isLoadTransit != null) {
            this.attemptBean?.cn2_band?.is_loadtransit = isLoadTransit
        }
        if (loadBand != null) {
            this.attemptBean?.cn2_band?.loadband = loadBand
        }
        if (isDownTransit != null) {
            this.attemptBean?.cn2_band?.is_downtransit = isDownTransit
        }
        if (downBand != null) {
            this.attemptBean?.cn2_band?.downband = downBand
        }
    }

    /**
     * Only positive codes are recorded, and they overwrite earlier ones on both beans. A blank
     * message becomes a placeholder; for example, code 12 gives "SoLayerErrMsgEmpty(12)". A code
     * of 0 or more kept here wins over the defaults that reportFailure and reportStopAcc apply.
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        var errMsgTemp = errMsg
        if (errCode != null && errCode > 0) {
            if (errMsgTemp.isNullOrBlank()) {
                errMsgTemp = "SoLayerErrMsgEmpty($errCode)"
            }
            this.attemptBean?.error_detail?.error_code = errCode
            this.attemptBean?.error_detail?.error_msg = errMsgTemp
            this.qualityBean?.error_detail?.error_code = errCode
            this.qualityBean?.error_detail?.error_msg = errMsgTemp
        }
    }

    /**
     * Adds up tunnel averages from DELAY_DETECTION_AVERAGE events. reportStopAcc later divides
     * them by their counts.
     */
    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
        if (additionalNodeUploadInfo == null) {
            return
        }
        // Events of any other name are ignored.
        if (additionalNodeUploadInfo.eventName != AdditionalNodeUploadInfo.EventName.DELAY_DETECTION_AVERAGE.name) {
            return
        }
        val data = additionalNodeUploadInfo.data ?: return
        // This flag makes reportStopAcc average and keep the gateway stats instead of stripping
        // them.
        this.qualityBean?.isLibUploaded = true
        qualityBean?.client_to_frontnode?.let {

            // Each event overwrites the front-node IP, using "" when it is missing.
            it.ip = data.local?.ip ?: ""
        }
        qualityBean?.client_to_vpngateway?.let {
            it.ip = data.tunnel?.ip ?: ""
            // Negative ping_times are skipped. The safe-call plus leaves a null counter null.
            if (data.tunnel?.ping_times != null && data.tunnel?.ping_times!! >= 0) {
                it.count = it.count?.plus(1)
                it.ping_times = it.ping_times?.plus(data.tunnel?.ping_times!!)
            }
            // Delay samples add up. For example, 30 ms and 50 ms give count 2 and value 80, which
            // reportStopAcc averages to 40.
            data.tunnel?.delay?.let { delay ->
                if (delay.value != null && delay.value!! >= 0) {
                    it.delay?.count = it.delay?.count?.plus(1)
                    it.delay?.value = it.delay?.value?.plus(delay.value ?: 0)
                    it.delay?.unit = delay.unit ?: "ms"
                }
            }
            // A loss sample counts only if both its value and loss_times are non-negative.
            data.tunnel?.pack_loss?.let { loss ->
                if (loss.value != null && loss.value!! >= 0 && loss.loss_times != null && loss.loss_times!! >= 0) {
                    it.pack_loss?.count = it.pack_loss?.count?.plus(1)
                    it.pack_loss?.times = it.pack_loss?.times?.plus(loss.loss_times ?: 0)
                    it.pack_loss?.value = it.pack_loss?.value?.plus(loss.value ?: 0)
                    it.pack_loss?.unit = loss.unit ?: "%"
                }
            }
        }
    }
    /**
     * switch_times goes up on every call, even when the result is null and nothing is added to the
     * list.
     */
    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        switchMsgResult?.let {
            this.qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(it)
        }
        this.qualityBean?.dual_channel_acct_result?.switch_times =
            this.qualityBean?.dual_channel_acct_result?.switch_times?.plus(1) ?: -1
    }

    /**
     * Must be set before reportDelayDetect, or detection items are dropped.
     */
    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
        this.normalZoneId = normalZoneId;
        this.multiZoneId = multiZoneId;
    }

    /**
     * The node-list part mirrors applyMultiLinkNodes, but targets the main beans, so it must come
     * after setGameInfo and setGameInfoEx. The other areas' nodes are kept for the sub-channel
     * reports.
     */
    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {
        // Same 9999 sentinel as in applyMultiLinkNodes: the quality game_delay is set only when a
        // main node has a delaySum.
        var minDelay = 9999f
        // 标识检测到了多路线路
        this.multiLinkDetected = true;
        // Replaces the whole map; any area missing from it can no longer be reported as a
        // multi-link sub-channel.
        this.otherMultiLinkNodes = detectOtherMultiLinkHopNodes
        this.mainZoneName = mainZoneName

        val attemptMultiHopIps = arrayListOf<QyAccGiAppAttemptBean.MultiHopIp>()
        val qualityMultiHopIps = arrayListOf<QyAccGiAppQualityBean.MultiHopIp>()
        detectMainMultiLinkHopNodes?.forEach {
            it.delaySum?.let {
                minDelay = minOf(it.toFloat(), minDelay)
            }
            val ipList = arrayListOf<String?>()
            it.paths?.forEach { p ->
                ipList.add(p?.ip)
            }
            attemptMultiHopIps.add(QyAccGiAppAttemptBean.MultiHopIp(it.delaySum, ipList, it.pathDelays))
            qualityMultiHopIps.add(QyAccGiAppQualityBean.MultiHopIp(ipList))
        }
        val attemptMultiHopIpStr = JsonUtils.toJson(attemptMultiHopIps)
        if (!attemptMultiHopIpStr.isNullOrBlank()) {
            this.attemptBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                attemptMultiHopIpStr
            )
        }
        val qualityMultiHopIpStr = JsonUtils.toJson(qualityMultiHopIps)
        if (!qualityMultiHopIpStr.isNullOrBlank()) {
            this.qualityBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                qualityMultiHopIpStr
            )
        }
        if (minDelay < 9999) {
            this.qualityBean?.game_delay?.value = minDelay
        }
    }

    /**
     * Finalizes and posts the main attempt report, once per session.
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
        // A second call in the same session does nothing.
        if (this.attemptReported) {
            return
        }
        // With no attempt bean, nothing is posted and the flag stays false.
        val attemptReportData = this.attemptBean ?: return
        // The flag is set before any work, so a repeat call during posting also returns early.
        this.attemptReported = true
        // The passed code is used only when no code of 0 or more was recorded before. For example,
        // an earlier reportErrorResult(12) is kept over a passed 400.
        if (attemptReportData.error_detail?.error_code == null || attemptReportData.error_detail?.error_code!! < 0) {
            attemptReportData.error_detail?.error_code = code
        }
        attemptReportData.error_detail?.let {
            // Without supplement, "[errMsg(events)(code)]" is appended. For example, "timeout",
            // events "A-B" and code 5 give "[timeout(A-B)(5)]".
            it.error_msg = it.error_msg + if (isSupplement == true) context.getString(R.string.msg_stop_acc_supplement) else
                "[${errMsg}(${this.getLastVpnEventStr(context)})(${code})]"
        }
        // The stored start time becomes the elapsed time. For example, start 1000 and now 4500
        // give 3500. timedAttempt stops the subtraction from running twice on one bean.
        if (this.timedAttempt !== attemptReportData) attemptReportData.try_time?.let { time ->
            this.timedAttempt = attemptReportData
            time.try_time_millisecond?.let {
                time.try_time_millisecond =
                    QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()?.minus(it.toLong())
            }
        }
        // Code 400 and the supplement case both count as success; everything else is posted as
        // failure.
        attemptReportData.is_success = if (code == 400 || isSupplement == true) 1 else 0
        // The multi-link main zone name, when known, replaces the game zone name.
        this.mainZoneName?.let {
            attemptReportData.game_zone = it
        }
        //检查IP MD5信息
        attemptReportData.geoip?.let {
            // Before this step, geoip.md5 holds a file path set through setFileMd5. It is replaced
            // by that file's hash. If the path is blank or the file is gone, source is set to 0
            // and md5 is dropped, unless md5 already holds the hash from an earlier try.
            if (!it.md5.isNullOrBlank() && File(it.md5).exists()) {
                it.md5 = QyMd5Util.getInstance().fileMd5(it.md5)
                this.hashedAttempt = attemptReportData
            } else if (this.hashedAttempt !== attemptReportData) {
                it.source = 0
                it.md5 = null
            }
        }
        // The error code is normalized just before serialization.
        attemptReportData.error_detail?.let {
            it.error_code =
                QyAccSdkHelper.getInstance().normalizeErrorCode(it.error_code)
        }
        // isRetryMode is passed through to the callback.
        this.postAttemptReport(context, JsonUtils.toJson(attemptReportData), isRetryMode = isRetryMode)
    }
    /**
     * Finalizes and posts the main quality report, once per session.
     */
    override fun reportStopAcc(context: Context?, curStopAccInfo: QyAccReportStatistics.StopAccForCause, vararg extraObj: Any?) {
        if (context == null || this.qualityStopped) {
            return
        }
        // With no quality bean, nothing is posted and qualityStopped stays false.
        val qualityReportData = this.qualityBean ?: return
        this.qualityStopped = true

        // These three causes count as a normal exit; any other cause is reported as offline.
        val isNormalExit = curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame
                || curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop
                || curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop

        // 1/NORMAL or 2/OFFLINE replaces the 0 set in setGameInfoEx.
        qualityReportData.close_way?.code = if (isNormalExit) 1 else 2
        qualityReportData.close_way?.name = if (isNormalExit) "NORMAL" else "OFFLINE"


        // With no code of 0 or more recorded, a normal exit gets 0 and any other cause gets -1.
        if (qualityReportData.error_detail?.error_code == null || qualityReportData.error_detail?.error_code!! < 0) {
            qualityReportData.error_detail?.error_code = if (isNormalExit) 0 else -1
        }
        qualityReportData.error_detail?.let {
            // Appends "[events(cause)]", where the cause is the enum constant's name.
            it.error_msg += "[${"${this.getLastVpnEventStr(context)}($curStopAccInfo)"}]"
        }
        // end_time is paired with the start time taken in setGameInfoEx.
        qualityReportData.acct_time?.let {
            it.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        }
        this.mainZoneName?.let {
            qualityReportData.game_zone = it
        }
        // Only Map extras are read. Each Map overwrites the flag, so the last Map wins even when
        // it lacks the key.
        var isWaitSwitchGame: Boolean? = null
        if (extraObj.isNotEmpty()) {
            extraObj.forEach { o ->
                if (o is Map<*, *>) {
                    isWaitSwitchGame = o[QyAccReportStatistics.ParamKey.WaitSwitchAccGame] as? Boolean
                }
            }
        }
        var qualityReportJsonObj: JSONObject?

        if (qualityReportData.isLibUploaded == true) {
            // The delay sum becomes a whole-number average. For example, 80 over count 2 gives 40.
            // With no samples, the value becomes -1.
            if (qualityReportData.client_to_vpngateway?.delay?.count != null && qualityReportData.client_to_vpngateway?.delay?.count!! > 0) {
                qualityReportData.client_to_vpngateway?.delay?.value = QyAccSdkHelper.getInstance()
                    .formatFloat(
                        (qualityReportData.client_to_vpngateway?.delay?.value
                            ?: 0).toFloat() / (qualityReportData.client_to_vpngateway?.delay?.count?.toFloat()
                            ?: 1f), num = 0
                    )?.toInt() ?: -1
            } else {
                qualityReportData.client_to_vpngateway?.delay?.value = -1
            }
            // Pack loss is averaged the same way when there are samples.
            if (qualityReportData.client_to_vpngateway?.pack_loss?.count != null && qualityReportData.client_to_vpngateway?.pack_loss?.count!! > 0) {
                qualityReportData.client_to_vpngateway?.pack_loss?.value =
                    QyAccSdkHelper.getInstance().formatFloat(
                        (qualityReportData.client_to_vpngateway?.pack_loss?.value
                            ?: 0).toFloat() / (qualityReportData.client_to_vpngateway?.pack_loss?.count?.toFloat()
                            ?: 1f), num = 0
                    )?.toInt() ?: -1
            }
            // The bean goes through JSON so the counter fields can be removed before posting.
            qualityReportJsonObj = JsonUtils.parseJsonObject(
                JsonUtils.toJson(
                    qualityReportData)
            )
            // Every "count" field is removed from both endpoint objects and their delay and
            // pack_loss parts, so only averages reach the server.
            qualityReportJsonObj = qualityReportJsonObj?.let {
                if (it.has("client_to_frontnode")) {
                    it.optJSONObject("client_to_frontnode")?.let {
                        if (it.has("count")) {
                            it.remove("count")
                        }
                    }
                    it.optJSONObject("client_to_frontnode")?.let {
                        if (it.has("delay")) {
                            it.optJSONObject("delay")?.let {
                                if (it.has("count")) {
                                    it.remove("count")
                                }
                            }
                        }
                    }
                    it.optJSONObject("client_to_frontnode")?.let {
                        if (it.has("pack_loss")) {
                            it.optJSONObject("pack_loss")?.let {
                                if (it.has("count")) {
                                    it.remove("count")
                                }
                            }
                        }
                    }
                }
                it.apply {
                    if (this.has("client_to_vpngateway")) {
                        it.optJSONObject("client_to_vpngateway")?.let {
                            if (it.has("count")) {
                                it.remove("count")
                            }
                        }
                        it.optJSONObject("client_to_vpngateway")?.let {
                            if (it.has("delay")) {
                                it.optJSONObject("delay")?.let {
                                    if (it.has("count")) {
                                        it.remove("count")
                                    }
                                }
                            }
                        }
                        it.optJSONObject("client_to_vpngateway")?.let {
                            if (it.has("pack_loss")) {
                                it.optJSONObject("pack_loss")?.let {
                                    if (it.has("count")) {
                                        it.remove("count")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without library data, the front node loses its measurement fields and the gateway
            // object is removed entirely.
            qualityReportJsonObj = JsonUtils.parseJsonObject(JsonUtils.toJson(qualityReportData))
            qualityReportJsonObj = qualityReportJsonObj?.let {
                if (it.has("client_to_frontnode")) {
                    it.optJSONObject("client_to_frontnode")?.let {
                        it.remove("ping_times")
                        it.remove("count")
                        it.remove("delay")
                        it.remove("pack_loss")
                        it.remove("network_shake")
                    }
                }
                it.apply {
                    if (this.has("client_to_vpngateway")) {
                        it.remove("client_to_vpngateway")
                    }
                }
            }
        }
        // Any serialized contrast_detection is replaced by the array collected here, or removed
        // when none was collected.
        qualityReportJsonObj = qualityReportJsonObj?.let {
            if (it.has("contrast_detection")) {
                it.remove("contrast_detection")
            }
            contrastDetection?.let { c -> it.put("contrast_detection", c) }
            it.apply {
                // isLibUploaded is only a local marker and is not posted.
                if (this.has("isLibUploaded")) {
                    it.remove("isLibUploaded")
                }
                // 客户端延迟检测结果以数组形式放入 client_delay
                val clientDelayObj = if (!qualityReportData.client_delay_json.isNullOrBlank())
                    JsonUtils.parseJsonObject(qualityReportData.client_delay_json) else null
                if (clientDelayObj != null && clientDelayObj.has("client_delay")) {
                    it.put("client_delay", clientDelayObj.optJSONArray("client_delay"))
                }

                if (it.has("client_delay_json")) {
                    it.remove("client_delay_json")
                }
            }
        }
        // If the JSON step failed, a null string is passed and postQualityReport sends an empty
        // "json" value.
        this.postQualityReport(
            context,
            qualityReportJsonObj?.toString(),
            isFromSwitchAcc = isWaitSwitchGame
        )
    }

    /**
     * The quality counterpart of reportSubIpErrorEx: it posts a sub-channel quality report from a
     * deep copy of qualityBean.
     */
    override fun reportSubIpError(
        context: Context?,
        subIp: String?,
        code: Int?,
        errMsg: String?,
        vararg extraObj: Any?
    ) {
        if (context == null) {
            return
        }
        // Deep copy, so the edits below leave qualityBean untouched. pendingQualityBean is used
        // only when there is no main bean.
        val pendingQualityBeanBackup = if (this.qualityBean == null) this.pendingQualityBean else
            QyAccSdkHelper.getInstance()
                .deserializeObject(QyAccSdkHelper.getInstance().serializeObject(this.qualityBean)) as QyAccGiAppQualityBean?
        if (pendingQualityBeanBackup != null) {
            val errorMsgObj = JsonUtils.parseJsonObject(errMsg)
            val errorType = errorMsgObj?.optString("type")
            val areaName = errorMsgObj?.optString("area")
            // The branches and de-duplication match reportSubIpErrorEx, but use
            // reportedQualityAreas.
            if ("multiLink" == errorType) {
                //去除相同的区域的上报
                if (!areaName.isNullOrBlank() && this.reportedQualityAreas.contains(areaName)) {
                    QyAccSdkHelper.getInstance().logMessage("=======>子通道加速质量${areaName}上报过了,Skip")
                    return
                }
                // Fills only the quality copy's hop list and game_delay.
                if (!this.applyMultiLinkNodes(areaName, null, pendingQualityBeanBackup)) {
                    return
                }
                if (areaName != null) {
                    this.reportedQualityAreas.add(areaName)
                }
                // Main-session zone id, mode and dual-channel switch history are cleared, and
                // end_time is set to now.
                pendingQualityBeanBackup.game_zone_id = null
                pendingQualityBeanBackup.game_zone = areaName
                pendingQualityBeanBackup.speed_mode?.mode_code = null
                pendingQualityBeanBackup.speed_mode?.mode_name = null
                pendingQualityBeanBackup.client_to_frontnode?.ip = errorMsgObj?.optString("address") ?: subIp
                pendingQualityBeanBackup.dual_channel_acct_result?.netLinkDetectionResult = arrayListOf()
                pendingQualityBeanBackup.dual_channel_acct_result?.switch_times = 0
                pendingQualityBeanBackup.error_detail?.error_code = code
                pendingQualityBeanBackup.error_detail?.error_msg = errMsg
                pendingQualityBeanBackup.acct_time?.let {
                    it.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
                }

                // Clears the local markers that reportStopAcc would otherwise strip.
                pendingQualityBeanBackup.isLibUploaded = null
                pendingQualityBeanBackup.client_delay_json = null
                //多通道相关
                pendingQualityBeanBackup.subchannel = 1

                // Only contrast_detection is removed here, and the counter fields are not
                // stripped, unlike in reportStopAcc.
                val qualityReportJsonObj = JsonUtils.parseJsonObject(JsonUtils.toJson(pendingQualityBeanBackup))?.let {
                    if (it.has("contrast_detection")) {
                        it.remove("contrast_detection")
                    }
                    it
                }
                qualityReportJsonObj?.let {
                    this.postQualityReport(context, it.toString(), true)
                }
            } else {
                //节点的加速线路的区域
                if (!areaName.isNullOrBlank()) {
                    // Same zone lookup as the attempt sub-channel report.
                    pendingQualityBeanBackup.game_zone = areaName
                } else {
                    this.getNodeZoneArea(subIp)?.let {
                        pendingQualityBeanBackup.game_zone = it
                    }
                }
                pendingQualityBeanBackup.game_zone_id = null
                pendingQualityBeanBackup.speed_mode?.mode_code = null
                pendingQualityBeanBackup.speed_mode?.mode_name = null
                // Front node becomes the failing sub-IP; dual-channel history and end time are
                // handled as in the multiLink branch.
                pendingQualityBeanBackup.client_to_frontnode?.ip = subIp
                pendingQualityBeanBackup.dual_channel_acct_result?.netLinkDetectionResult = arrayListOf()
                pendingQualityBeanBackup.dual_channel_acct_result?.switch_times = 0
                pendingQualityBeanBackup.error_detail?.error_code = code
                pendingQualityBeanBackup.error_detail?.error_msg = errMsg
                pendingQualityBeanBackup.acct_time?.let {
                    it.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
                }
                pendingQualityBeanBackup.isLibUploaded = null
                pendingQualityBeanBackup.client_delay_json = null
                //多通道相关
                pendingQualityBeanBackup.subchannel = 1

                // Posted with isSubChannel = true, and qualityStopped is left alone.
                val qualityReportJsonObj = JsonUtils.parseJsonObject(JsonUtils.toJson(pendingQualityBeanBackup))?.let {
                    if (it.has("contrast_detection")) {
                        it.remove("contrast_detection")
                    }
                    it
                }
                qualityReportJsonObj?.let {
                    this.postQualityReport(context, it.toString(), true)
                }
            }
        }
    }

    /**
     * Uploads the accelerator log file when asked. The String extras are added to the log first.
     */
    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        // isNeedUpload false makes this a no-op.
        if (context == null || !isNeedUpload) {
            return
        }
        try {
            // Prevents a second upload while one is running. The flag is cleared on the memory
            // check below, on an error, by the upload callback or by reportAccelerateStart.
            if (this.logUploading) {
                return
            }
            // The log folder sits under the app's external cache directory, and the file name is
            // the configured name plus ".txt".
            var logSaveFilePath = context.externalCacheDir?.path.toString()
            logSaveFilePath += File.separator
            logSaveFilePath += QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder

            val logFileFullName = "${
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName + ".txt"
            }"
            val logFile = File(logSaveFilePath, logFileFullName)

            // No log file means no upload, and the flag stays unset.
            if (logFile.exists().not()) {
                return
            }

            // Set only after the file is known to exist.
            this.logUploading = true
            // Each String extra is added as a timestamped line, and other types are ignored.
            extraObj.forEach {
                if (it is String) {
                    this.appendLogFile(logFile, it)
                }
            }
            val accLogFileSize = logFile.length()
            // readBytes below loads the whole file, so an upload larger than the runtime's free
            // memory is cancelled.
            val curCanUseMemorySize = Runtime.getRuntime().let { r ->
                r.freeMemory()
            }
            if (curCanUseMemorySize > 0 && accLogFileSize > curCanUseMemorySize) {
                this.logUploading = false
                QyAccSdkHelper.getInstance()
                    .logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:$accLogFileSize,curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:$curCanUseMemorySize")
                return
            }
            // The upload name joins device UUID, synced time, uid, user name and a fixed version
            // text.
            val targetLogFileFullName = String.format(
                "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                QyAccelerator.getInstanceOrNull()
                    ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                qyUid,
                qyUserName,
                "20260129_185228"
            )
            val targetLogFile = File(logSaveFilePath, targetLogFileFullName)
            // The log is renamed, not copied, to the upload name in the same folder.
            logFile.renameTo(targetLogFile)

            // Multipart upload tagged log_type basic with encrypted 0. GiAppLogUploadCallback
            // receives the renamed file and this collector.
            QyReqRequester.getInstance().execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime}/api/common_bll/v1/external/all_log/action/upload",
                QyReqRequester.ReqNetType.UploadByPost,
                hashMapOf(
                    "log_type" to "basic",
                    "encrypted" to "0"
                ),
                mapOf(
                    "Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
                        ?: "")
                ),
                uploadFileName = targetLogFile.name,
                uploadFileByteAry = targetLogFile.readBytes(),
                curReqRequesterResultCallback = GiAppLogUploadCallback(targetLogFile, this)
            )
        } catch (ex: Exception) {
            // Any failure, including reading the file, releases the upload guard.
            ex.printStackTrace()
            this.logUploading = false
        }
    }

    /**
     * A null context drops the event.
     */
    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) {
            return
        }
        // Each event is added with a trailing dash. For example, "A-" plus "B" gives "A-B-", which
        // getLastVpnEventStr shows as "A-B".
        val currentEventStr = (VpnEventStore.getString(context, vpnEventKey) ?: "") + vpnEvent + "-"
        VpnEventStore.putString(context, vpnEventKey, currentEventStr)
        QyAccSdkHelper.getInstance()
            .logMessage("=======>Last VpnEventStr:${this.getLastVpnEventStr(context)}")
    }
    /**
     * Linear scan of nodeZoneInfos for the first object whose address equals subIp. Its area is
     * returned, or null if none matches.
     */
    private fun getNodeZoneArea(subIp: String?): String? {
        if (nodeZoneInfos == null) {
            return null;
        }
        if (subIp.isNullOrBlank()) {
            return null
        }
        for (i in 0 until nodeZoneInfos!!.length()) {
            val item = nodeZoneInfos!!.get(i)
            // Entries that are not JSON objects are skipped.
            if (item is JSONObject) {
                if (item.has("address") && item.optString("address") == subIp) {
                    // A matching entry without "area" does not stop the scan; later entries can
                    // still match.
                    if (item.has("area")) {
                        return item.optString("area")
                    }
                }
            }
        }
        return null
    }
}
