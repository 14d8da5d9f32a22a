/*
 * Builds two statistics records for one acceleration session, an attempt bean and a quality bean,
 * fills them from many report and set callbacks, then serializes, trims and posts them.
 * setGameInfo and setGameInfoEx create the beans, so setters called before them change nothing
 * because every write goes through a null-safe call. reportFailure posts the attempt record at
 * once, and reportStopAcc schedules the quality record after a delay; each is sent once per
 * session. Sub-channel reports copy the current beans, rewrite them for one sub IP or area, and
 * post them with subchannel set to 1. reportAccelerateStart clears the session state, and
 * reportVpnEvent keeps a stored event trail that is appended to error messages.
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
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester
import com.renvatec.dravotia.utils.QyMd5Util
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 加速尝试与加速质量统计数据的构造与上报
 */
class VpnEventReporter : QyAccReportStatistics {
    /**
     * Created by setGameInfo and posted by reportFailure. While it is null, every attempt setter
     * silently does nothing.
     */
    internal var attemptBean: QyAccDolphinAttemptBean? = null
    /**
     * Created by setGameInfoEx, filled by node, switch and TLS callbacks, and posted by
     * reportStopAcc through scheduleReport.
     */
    internal var qualityBean: QyAccDolphinQualityBean? = null
    /**
     * Copied into each bean when the bean is created, and sent in the node-change report. It
     * changes only in refreshGroupId, so a bean created before a refresh keeps the old id.
     */
    private var groupId: String? = null
    /**
     * Guard for the single attempt report in reportFailure. reportAccelerateStart and
     * setErrorReported clear it.
     */
    private var errorReported: Boolean = false
    /**
     * Guard for the single quality report in reportStopAcc. reportAccelerateStart and
     * setStopReported clear it.
     */
    private var stopReported: Boolean = false
    /**
     * Set while a log upload is in flight, so reportUserLogin does not start a second one.
     */
    private var logUploading: Boolean = false
    /**
     * The bean whose try_time was already turned from a start time into an elapsed time. It is
     * compared by reference, so a resend of the same bean is not converted twice.
     */
    private var timedAttempt: QyAccDolphinAttemptBean? = null
    /**
     * The bean whose geoip md5 already holds a computed hash instead of a file path. setFileMd5
     * clears it because a new path arrives.
     */
    private var hashedAttempt: QyAccDolphinAttemptBean? = null
    /**
     * Zone name from setMultiLinkHopNodes. When set, it overrides game_zone in both main reports.
     */
    private var mainZoneName: String? = null
    /**
     * Hop nodes of the other areas, keyed by area name. applyMultiHopNodes reads them for
     * sub-channel reports.
     */
    private var otherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>? = null
    /**
     * Detections gathered by reportDelayDetect. reportStopAcc sends them as contrast_detection.
     */
    private var contrastDetectionArray: JSONArray? = null
    /**
     * Array of objects with address and area keys, set through the MultiZoneNodeJsonAry parameter.
     * findAreaByIp scans it.
     */
    private var areaMappingArray: JSONArray? = null

    // ===========
    // 子通道信息适配
    // ===========
    internal var fallbackAttemptBean: QyAccDolphinAttemptBean? = null
    /**
     * This field and fallbackAttemptBean are used by the sub-channel reports only when the main
     * bean is null. They are used directly, not copied, so those reports modify them in place.
     */
    internal var fallbackQualityBean: QyAccDolphinQualityBean? = null
    /**
     * Set true by setMultiLinkHopNodes and false by reportAccelerateStart.
     */
    private var multiLinkSet = false
    /**
     * reportDelayDetect picks normalZoneId or multiZoneId by the detection's is_hop flag. A
     * detection is dropped when the chosen id is null, so setZoneIds must run first.
     */
    private var normalZoneId: Int? = null
    private var multiZoneId: Int? = null
    /**
     * Storage key of the event trail. reportAccelerateStart replaces it only when it is given a
     * key, and resetInitData clears what is stored under it.
     */
    private var vpnEventKey = "DravoTiaEventStr"
    /**
     * Area names already sent by reportSubIpError on the multi-link path. The quality list below
     * is kept separately, so the same area can be sent once in each report.
     */
    private var reportedAreas = ArrayList<String>()
    private var reportedQualityAreas = ArrayList<String>()

    /**
     * Null until refreshGroupId has run once.
     */
    override fun getReportKey(): String? = groupId

    // The Dolphin report callbacks clear these flags when a request ends.
    fun setErrorReported(value: Boolean) { errorReported = value }
    /**
     * Clearing this lets reportStopAcc send again while qualityBean exists.
     */
    fun setStopReported(value: Boolean) { stopReported = value }
    fun setLogUploading(value: Boolean) { logUploading = value }

    /**
     * Appends one line, formatted as "time message", to an existing log file. It does nothing when
     * the file is missing or the message is blank. If no accelerator instance exists, the time
     * part prints as "null". An IOException is printed and swallowed.
     */
    private fun writeLogLine(logFile: File?, msgStr: String?) {
        try {
            if (logFile == null || !logFile.exists()) return
            if (msgStr.isNullOrBlank()) return
            // Opened in append mode, so the existing log content is kept.
            FileOutputStream(logFile, true).use {
                val dtShow = QyAccelerator.getInstanceOrNull()
                    ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss")
                val line = java.lang.String.format("%s %s\n", dtShow, msgStr)
                val data = line.toByteArray()
                it.write(data)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Defers the quality report by the configured stopReportEventDelayTime instead of sending it
     * now. A null context drops the report. The task receives this reporter and the sub-channel
     * flag, which defaults to false.
     */
    fun scheduleReport(context: Context?, dataJsonStr: String?, isSubChannel: Boolean? = false) {
        if (context == null) {
            return
        }
        val task = DolphinQualityReportTask(dataJsonStr, isSubChannel, this)
        QyAccSdkHelper.getInstance()
            .delayExecute(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.stopReportEventDelayTime, task)
    }

    /**
     * Posts one attempt record as a raw body under the key json, with the user token in the
     * Login-Credential header. A null body or token is sent as an empty string. The sub-channel
     * and retry flags go only to the callback, not into the request.
     */
    fun postAttemptReport(
        context: Context?,
        dataJsonStr: String?,
        isSubChannel: Boolean? = false,
        isRetryMode: Boolean? = false
    ) {
        if (context == null) {
            return
        }
        // The URL is the configured report server address followed by a fixed path. Every unused
        // request option is passed as null or false.
        QyReqRequester.getInstance().execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/data_report/v1/client/game_acct_try",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf<String, Any>(Pair("json", dataJsonStr ?: "")),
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
            DolphinAttemptCallback(isSubChannel, this, isRetryMode)
        )
    }

    /**
     * Encodes the hop nodes stored for one area onto the given sub-channel beans. Either bean may
     * be null, and then only the other one is written. It returns false for a blank area, an empty
     * map, or an area with no entry, and callers then skip the report. An area entry with an empty
     * list still returns true.
     */
    fun applyMultiHopNodes(
        areaName: String?, qyAcctSubAttemptBean: QyAccDolphinAttemptBean? = null,
        qyAcctSubQualityBean: QyAccDolphinQualityBean? = null
    ): Boolean {
        // otherMultiLinkHopNodes is null until setMultiLinkHopNodes runs, and orEmpty covers that
        // case.
        if (areaName.isNullOrBlank() || otherMultiLinkHopNodes.orEmpty().isEmpty()) return false
        val nodeArray = otherMultiLinkHopNodes?.get(areaName)
        // 9999 is the starting minimum, so any real delaySum replaces it. For example, nodes with
        // delaySum 80, 45 and null leave 45, because a null delaySum is skipped.
        var lowDelay = 9999F
        if (nodeArray != null) {
            // An attempt entry carries the delay sum, the IPs and the per-path delays. A quality
            // entry carries only the IPs.
            val attemptMultiHopIps = ArrayList<QyAccDolphinAttemptBean.MultiHopIp>()
            val qualityMultiHopIps = ArrayList<QyAccDolphinQualityBean.MultiHopIp>()
            nodeArray.forEach { node ->
                if (node.delaySum != null) {
                    lowDelay = minOf(node.delaySum!!.toFloat(), lowDelay)
                }
                // Holds one IP per path, in path order. A null path adds null.
                val ipArray = ArrayList<String?>()
                node.paths?.forEach { path -> ipArray.add(path?.ip) }
                attemptMultiHopIps.add(
                    QyAccDolphinAttemptBean.MultiHopIp(
                        node.delaySum,
                        ipArray as MutableList<String>,
                        node.pathDelays?.toMutableList()
                    )
                )
                qualityMultiHopIps.add(
                    QyAccDolphinQualityBean.MultiHopIp(ipArray as List<String>)
                )
            }
            // The list is serialized to JSON and encrypted with commonAesDesKey. If serialization
            // gives nothing, the field keeps its previous value.
            val attemptMultiHopIpStr = JsonUtils.toJson(attemptMultiHopIps)
            if (!attemptMultiHopIpStr.isNullOrBlank()) {
                qyAcctSubAttemptBean?.multi_hop_ip_encry =
                    AesDecryptor.getInstance().encrypt(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                        attemptMultiHopIpStr
                    )
            }
            val qualityMultiHopIpStr = JsonUtils.toJson(qualityMultiHopIps)
            if (!qualityMultiHopIpStr.isNullOrBlank()) {
                qyAcctSubQualityBean?.multi_hop_ip_encry =
                    AesDecryptor.getInstance().encrypt(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                        qualityMultiHopIpStr
                    )
            }
            // game_delay is written only when at least one node had a delaySum, so the lowest hop
            // delay becomes the reported delay.
            if (lowDelay < 9999F) {
                qyAcctSubQualityBean?.game_delay?.value = lowDelay
            }
            return true
        }
        return false
    }

    /**
     * Does nothing. Session state is reset in reportAccelerateStart.
     */
    override fun resetStatistics(context: Context?) {
    }

    /**
     * Does nothing.
     */
    override fun reportAccEnd(context: Context?) {
    }

    /**
     * Clears only the stored event trail under the current key. The beans and the flags stay as
     * they are.
     */
    override fun resetInitData(context: Context?) {
        if (context == null) {
            return
        }
        VpnEventStore.clear(context, vpnEventKey)
    }

    /**
     * Does nothing; user info is not recorded here.
     */
    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
    }

    /**
     * Does nothing; additional sessions are not recorded here.
     */
    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {
    }

    /**
     * Replaces any existing quality bean with a fresh one. Mode, node IP and error data set
     * earlier are therefore lost, so this must run before those setters. The start time comes from
     * the synced clock, and the group id is the current one.
     */
    override fun setGameInfoEx(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        qualityBean = QyAccDolphinQualityBean(
            QyAccDolphinQualityBean.QualityTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()),
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccDolphinQualityBean.ClientToFrontNode(),
            QyAccDolphinQualityBean.CloseWay(),
            QyAccDolphinQualityBean.ErrorDetail(),
            QyAccDolphinQualityBean.SpeedMode(),
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    /**
     * Nulls both beans, so setGameInfo and setGameInfoEx must be called again after this.
     * Otherwise every later setter and report does nothing.
     */
    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?
    ) {
        // All per-session state is cleared, including the dedupe lists and collected detections.
        // The group id is regenerated only on request; otherwise the last one is kept.
        attemptBean = null
        qualityBean = null
        errorReported = false
        stopReported = false
        logUploading = false
        // A null key keeps the previous key; it does not reset it.
        vpnEventRecordKey?.let { vpnEventKey = it }
        if (recreateOnceGroupId) {
            refreshGroupId()
        }
        otherMultiLinkHopNodes = null
        reportedAreas = ArrayList()
        reportedQualityAreas = ArrayList()
        contrastDetectionArray = null
        areaMappingArray = null
        fallbackAttemptBean = null
        fallbackQualityBean = null
        multiLinkSet = false
        normalZoneId = null
        multiZoneId = null
    }

    /**
     * Only the attempt bean's geoip is updated. Clearing hashedAttempt makes the next
     * reportFailure hash the new path again. If attemptBean is null, the values are lost, but
     * hashedAttempt is still cleared.
     */
    override fun setFileMd5(flag: Int?, md5: String?) {
        hashedAttempt = null
        attemptBean?.geoip?.let {
            it.source = flag
            it.md5 = md5
        }
    }

    /**
     * Parses one detection as JSON, tags it with a zone id and appends it for the quality report.
     * For example, {"is_hop":true} with multiZoneId 7 is stored as {"is_hop":true,"zone_id":7}.
     * Input that does not parse is ignored.
     */
    override fun reportDelayDetect(delayDetectInfo: String?) {
        JsonUtils.parseJsonObject(delayDetectInfo)?.let { detectJsonBean ->
            try {
                // let is inline, so this return leaves reportDelayDetect itself and nothing is
                // stored. A missing is_hop counts as false and selects normalZoneId.
                val zoneId = (if (detectJsonBean.optBoolean("is_hop")) multiZoneId else normalZoneId) ?: return
                detectJsonBean.put("zone_id", zoneId)
                if (null == contrastDetectionArray) {
                    contrastDetectionArray = JSONArray()
                }
                contrastDetectionArray?.put(detectJsonBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces any existing attempt bean. try_time starts as the current synced time in
     * milliseconds, and reportFailure later turns it into an elapsed time.
     */
    override fun setGameInfo(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        attemptBean = QyAccDolphinAttemptBean(
            QyAccDolphinAttemptBean.TryTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()),
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccDolphinAttemptBean.ClientToFrontNode(),
            QyAccDolphinAttemptBean.ErrorDetail(),
            QyAccDolphinAttemptBean.SpeedMode(),
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    /**
     * Resolves the mode name to a model and writes its api flag and mode code to both beans. An
     * unknown name gives "-" and 0.
     */
    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:" + modeName)
        val model: QyAccModel? = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        attemptBean?.speed_mode?.let {
            it.mode_name = model?.apiFlag ?: "-"
            it.mode_code = model?.mode ?: 0
        }
        qualityBean?.speed_mode?.let {
            it.mode_name = model?.apiFlag ?: "-"
            it.mode_code = model?.mode ?: 0
        }
    }

    /**
     * Records only the node IP on both beans. Port, name and ping value are ignored, and a null IP
     * keeps the previous one.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        if (nodeIp != null) {
            attemptBean?.client_to_frontnode?.ip = nodeIp
            qualityBean?.client_to_frontnode?.ip = nodeIp
        }
    }

    /**
     * Each address is written only when it is non-null, and only to the attempt bean.
     */
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        cn2LoadIp?.let { attemptBean?.client_to_frontnode?.cn2_ip = it }
        cn2DownIp?.let { attemptBean?.client_to_frontnode?.cn2_download_ip = it }
    }

    /**
     * Each value overwrites the attempt bean's cn2_band only when it is non-null. A later null
     * leaves the earlier value in place.
     */
    override fun setQyAcctStatisticsCn2SpeedInfo(isLoadTransit: Int?, loadBand: Float?, isDownTransit: Int?, downBand: Float?) {
        isLoadTransit?.let { attemptBean?.cn2_band?.is_loadtransit = it }
        loadBand?.let { attemptBean?.cn2_band?.loadband = it }
        isDownTransit?.let { attemptBean?.cn2_band?.is_downtransit = it }
        downBand?.let { attemptBean?.cn2_band?.downband = it }
    }

    /**
     * A null code keeps any earlier api_code.
     */
    override fun reportApiCode(apiCode: Int?) {
        apiCode?.let { attemptBean?.error_detail?.api_code = it }
    }

    /**
     * Only positive codes are recorded, on both beans. A blank message becomes a placeholder, so
     * 12 with no text gives "SoLayerErrMsgEmpty(12)". Because the code is positive, reportFailure
     * and reportStopAcc keep it instead of using their own.
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        if (errCode != null && errCode > 0) {
            val finalErrMsg = if (errMsg.isNullOrBlank()) "SoLayerErrMsgEmpty($errCode)" else errMsg
            attemptBean?.error_detail?.error_code = errCode
            attemptBean?.error_detail?.error_msg = finalErrMsg
            qualityBean?.error_detail?.error_code = errCode
            qualityBean?.error_detail?.error_msg = finalErrMsg
        }
    }

    /**
     * Accumulates sums and sample counts from average-delay events into the quality bean's
     * front-node and gateway stats. reportStopAcc later divides each sum by its count. Events of
     * any other name are ignored. Setting isLibUploaded selects the averaging branch at stop.
     */
    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
        if (null != additionalNodeUploadInfo && additionalNodeUploadInfo.eventName == AdditionalNodeUploadInfo.EventName.DELAY_DETECTION_AVERAGE.name) {
            val detectionAverage = additionalNodeUploadInfo.data ?: return
            qualityBean?.isLibUploaded = true
            qualityBean?.client_to_frontnode?.let { local1QuaBean ->
                local1QuaBean.ip = detectionAverage.local?.ip ?: ""
                // Negative samples are skipped, so they neither add to the sum nor raise the
                // count. For example, delays 40 and 60 give value 100 and count 2, which averages
                // to 50 at stop.
                detectionAverage.local?.ping_times?.toInt()?.takeIf { it >= 0 }?.let {
                    local1QuaBean.count = local1QuaBean.count?.plus(1)
                    local1QuaBean.ping_times = local1QuaBean.ping_times?.plus(it)
                }
                detectionAverage.local?.delay?.takeIf { null != it.value && it.value!! >= 0 }?.let {
                    local1QuaBean.delay?.count = local1QuaBean.delay?.count?.plus(1)
                    local1QuaBean.delay?.value = local1QuaBean.delay?.value?.plus(it.value!!)
                    local1QuaBean.delay?.unit = it.unit ?: "ms"
                }
                // Packet loss is counted only when both the loss value and loss_times are present
                // and non-negative. Both are summed.
                detectionAverage.local?.pack_loss?.takeIf { null != it.value && it.value!! >= 0 && null != it.loss_times && it.loss_times!! >= 0 }?.let {
                    local1QuaBean.pack_loss?.count = local1QuaBean.pack_loss?.count?.plus(1)
                    local1QuaBean.pack_loss?.times = local1QuaBean.pack_loss?.times?.plus(it.loss_times!!)
                    local1QuaBean.pack_loss?.value = local1QuaBean.pack_loss?.value?.plus(it.value!!)
                    local1QuaBean.pack_loss?.unit = it.unit ?: "%"
                }
            }
            // Same accumulation for the tunnel part of the event, into the gateway stats.
            qualityBean?.client_to_vpngateway?.let { vpnGatewayQuaBean ->
                vpnGatewayQuaBean.ip = detectionAverage.tunnel?.ip ?: ""
                detectionAverage.tunnel?.ping_times?.toInt()?.takeIf { it >= 0 }?.let {
                    vpnGatewayQuaBean.count = vpnGatewayQuaBean.count?.plus(1)
                    vpnGatewayQuaBean.ping_times = vpnGatewayQuaBean.ping_times?.plus(it)
                }
                detectionAverage.tunnel?.delay?.takeIf { null != it.value && it.value!! >= 0 }?.let {
                    vpnGatewayQuaBean.delay?.count = vpnGatewayQuaBean.delay?.count?.plus(1)
                    vpnGatewayQuaBean.delay?.value = vpnGatewayQuaBean.delay?.value?.plus(it.value!!)
                    vpnGatewayQuaBean.delay?.unit = it.unit ?: "ms"
                }
                detectionAverage.tunnel?.pack_loss?.takeIf { null != it.value && it.value!! >= 0 && null != it.loss_times && it.loss_times!! >= 0 }?.let {
                    vpnGatewayQuaBean.pack_loss?.count = vpnGatewayQuaBean.pack_loss?.count?.plus(1)
                    vpnGatewayQuaBean.pack_loss?.times = vpnGatewayQuaBean.pack_loss?.times?.plus(it.loss_times!!)
                    vpnGatewayQuaBean.pack_loss?.value = vpnGatewayQuaBean.pack_loss?.value?.plus(it.value!!)
                    vpnGatewayQuaBean.pack_loss?.unit = it.unit ?: "%"
                }
            }
        }
    }

    /**
     * Adds the detection result when one is given, and raises switch_times on every call, even
     * when the result is null.
     */
    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        if (null != switchMsgResult) {
            qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(switchMsgResult)
        }
        qualityBean?.dual_channel_acct_result?.switch_times =
            qualityBean?.dual_channel_acct_result?.switch_times?.plus(1)!!
    }

    /**
     * Both ids are replaced together. Passing null disables detections for that kind in
     * reportDelayDetect.
     */
    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
        this.normalZoneId = normalZoneId
        this.multiZoneId = multiZoneId
    }

    /**
     * Encodes the main zone's hop nodes onto the main beans now, and stores the other areas' nodes
     * for later sub-channel reports. If the beans do not exist yet, the main encoding is lost, but
     * the other areas are still stored.
     */
    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {
        multiLinkSet = true
        otherMultiLinkHopNodes = detectOtherMultiLinkHopNodes
        this.mainZoneName = mainZoneName
        val attemptMultiHopIps = ArrayList<QyAccDolphinAttemptBean.MultiHopIp>()
        val qualityMultiHopIps = ArrayList<QyAccDolphinQualityBean.MultiHopIp>()
        // Same lowest-delay rule as applyMultiHopNodes. It is applied only to the main quality
        // bean.
        var lowDelay = 9999F
        detectMainMultiLinkHopNodes?.forEach { node ->
            if (node.delaySum != null) {
                lowDelay = minOf(node.delaySum!!.toFloat(), lowDelay)
            }
            // One IP per path in path order, shared by the attempt entry and the quality entry.
            val ipArray = ArrayList<String?>()
            node.paths?.forEach { path -> ipArray.add(path?.ip) }
            attemptMultiHopIps.add(
                QyAccDolphinAttemptBean.MultiHopIp(
                    node.delaySum,
                    ipArray as MutableList<String>,
                    node.pathDelays?.toMutableList()
                )
            )
            qualityMultiHopIps.add(
                QyAccDolphinQualityBean.MultiHopIp(ipArray as List<String>)
            )

        }
        // Serialized and encrypted with commonAesDesKey. A blank serialization leaves the field
        // unchanged.
        val attemptMultiHopIpStr = JsonUtils.toJson(attemptMultiHopIps)
        if (!attemptMultiHopIpStr.isNullOrBlank()) {
            attemptBean?.multi_hop_ip_encry = AesDecryptor.getInstance()
                .encrypt(
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                    attemptMultiHopIpStr
                )
        }
        val qualityMultiHopIpStr = JsonUtils.toJson(qualityMultiHopIps)
        if (!qualityMultiHopIpStr.isNullOrBlank()) {
            qualityBean?.multi_hop_ip_encry = AesDecryptor.getInstance()
                .encrypt(
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                    qualityMultiHopIpStr
                )
        }
        // The quality bean's game_delay becomes the lowest main-node delay sum, when one exists.
        if (lowDelay < 9999F) {
            qualityBean?.game_delay?.value = lowDelay
        }
    }

    /**
     * Finalizes and posts the attempt record, at most once per session.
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
        // The attempt is reported at most once per session. The flag is set only when attemptBean
        // exists, so a call made before setGameInfo does not consume the single report.
        if (false == errorReported) {
            attemptBean?.let { qyAcctAttemptBean ->
                errorReported = true
                // A code is filled in only when none is set or it is negative. A positive code
                // from reportErrorResult wins; for example, a stored -1 with code 400 becomes 400.
                if (qyAcctAttemptBean.error_detail?.error_code == null || (qyAcctAttemptBean.error_detail?.error_code
                        ?: -1) < 0
                ) {
                    qyAcctAttemptBean.error_detail?.error_code = code
                }
                // Appends either the supplement text or "[errMsg(event trail)(code)]" to the
                // existing message. Each report therefore adds to the message rather than
                // replacing it.
                qyAcctAttemptBean.error_detail?.let { errorDetail ->
                    errorDetail.error_msg = errorDetail.error_msg + if (true == isSupplement) context.getString(R.string.msg_stop_acc_supplement) else "[$errMsg(${
                        getVpnEventLog(
                            context
                        )
                    })($code)]"
                }
                // try_time_millisecond holds the start timestamp until this point and is
                // overwritten with the elapsed time: a start of 1000 with now at 4500 gives 3500.
                // A bean kept for a resend is converted only once.
                if (timedAttempt !== qyAcctAttemptBean) qyAcctAttemptBean.try_time?.try_time_millisecond = qyAcctAttemptBean.try_time?.try_time_millisecond?.toLong()
                    ?.let { QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()?.minus(it) }
                timedAttempt = qyAcctAttemptBean
                // geoip.md5 carries a file path until report time. If that file exists, the path
                // is replaced by the file's MD5. Otherwise the geoip source is reset to 0 and the
                // hash cleared. A hash from an earlier try of this bean is kept.
                if (!qyAcctAttemptBean.geoip?.md5.isNullOrBlank() && File(qyAcctAttemptBean.geoip?.md5.orEmpty()).exists()) {
                    qyAcctAttemptBean.geoip?.md5 =
                        QyMd5Util.getInstance().fileMd5(qyAcctAttemptBean.geoip?.md5.orEmpty())
                    hashedAttempt = qyAcctAttemptBean
                } else if (hashedAttempt !== qyAcctAttemptBean) {
                    qyAcctAttemptBean.geoip?.source = 0
                    qyAcctAttemptBean.geoip?.md5 = null
                }
                // Code 400 or a supplement report counts as success (1); anything else counts as
                // failure (0).
                qyAcctAttemptBean.is_success = if (code == 400 || true == isSupplement) 1 else 0
                // Normalized after the code is chosen, so the posted code is the normalized one.
                qyAcctAttemptBean.error_detail?.error_code = QyAccSdkHelper
                    .getInstance()
                    .normalizeErrorCode(
                        qyAcctAttemptBean.error_detail?.error_code
                    )
                // A stored main zone name replaces the zone name from setGameInfo.
                mainZoneName?.let {
                    qyAcctAttemptBean.game_zone = it
                }

                // 调用接口
                val finalBody = JsonUtils.parseJsonObject(JsonUtils.toJson(qyAcctAttemptBean))
                // game_delay and game_delay_local are removed from the attempt JSON. If
                // serialization fails, nothing is posted, but errorReported stays true.
                if (finalBody != null) {
                    if (true == finalBody.has("game_delay")) {
                        finalBody.remove("game_delay")
                    }
                    if (true == finalBody.has("game_delay_local")) {
                        finalBody.remove("game_delay_local")
                    }
                    // The post is not a sub-channel report; the retry flag is passed through to
                    // the callback.
                    postAttemptReport(context, finalBody.toString(), isRetryMode = isRetryMode)
                }
            }
        }
    }

    /**
     * Finalizes the quality record, at most once per session, and schedules it with a delay.
     */
    override fun reportStopAcc(
        context: Context?,
        curStopAccInfo: QyAccReportStatistics.StopAccForCause,
        vararg extraObj: Any?
    ) {
        if (context == null) {
            return
        }
        if (false == stopReported) {
            // Only these three causes count as a normal stop. Every other cause is reported as
            // going offline.
            val successStopReason =
                curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame || curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop || curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop
            qualityBean?.let { qyAcctQualityBean ->
                stopReported = true
                qyAcctQualityBean.close_way?.code = if (successStopReason) 1 else 2
                qyAcctQualityBean.close_way?.name = if (successStopReason) "NORMAL" else "OFFLINE"
                // A missing or negative code becomes 0 for a normal stop and -1 otherwise. A
                // positive code is kept.
                if (qyAcctQualityBean.error_detail?.error_code == null || (qyAcctQualityBean.error_detail?.error_code
                        ?: -1) < 0
                ) {
                    qyAcctQualityBean.error_detail?.error_code = if (successStopReason) 0 else -1
                }
                // Appends "[event trail(cause)]" to the existing error message.
                qyAcctQualityBean.error_detail?.let { errorDetail ->
                    errorDetail.error_msg = errorDetail.error_msg + "[${getVpnEventLog(context)}(${curStopAccInfo})]"
                }
                mainZoneName?.let {
                    qyAcctQualityBean.game_zone = it
                }
                // The JSON takes one of two shapes. With library uploads, the sums become averages
                // and the count fields are removed. Without them, the front-node measurements and
                // the whole gateway part are removed.
                val finalBody =
                    if (true == qyAcctQualityBean.isLibUploaded) {
                        // 累计值按次数求平均
                        qyAcctQualityBean.client_to_frontnode?.delay?.let {
                            // With no delay samples, the value becomes -1. Otherwise it is sum
                            // divided by count, formatted with 0 decimals; for example, 100 over 2
                            // gives 50. The result is written back into the bean itself.
                            if (null == it.count || (it.count ?: 0) <= 0) {
                                qyAcctQualityBean.client_to_frontnode?.delay?.value = -1
                            } else {
                                qyAcctQualityBean.client_to_frontnode?.delay?.value =
                                    QyAccSdkHelper.getInstance()
                                        .formatFloat(
                                            (qyAcctQualityBean.client_to_frontnode?.delay?.value ?: 0).toFloat()
                                                    / (qyAcctQualityBean.client_to_frontnode?.delay?.count
                                                ?: 1).toFloat(), 0
                                        )
                                        ?.toInt() ?: -1
                            }
                        }
                        // Unlike delay, a packet loss with no samples keeps its accumulated value
                        // instead of -1. For example, 3 samples summing to 6 give 2.
                        qyAcctQualityBean.client_to_frontnode?.pack_loss?.let {
                            if (null != it.count && (it.count ?: 0) > 0) {
                                qyAcctQualityBean.client_to_frontnode?.pack_loss?.value =
                                    QyAccSdkHelper.getInstance()
                                        .formatFloat(
                                            (qyAcctQualityBean.client_to_frontnode?.pack_loss?.value ?: 0).toFloat()
                                                    / (qyAcctQualityBean.client_to_frontnode?.pack_loss?.count
                                                ?: 1).toFloat(),
                                            0
                                        )?.toInt() ?: -1
                            }
                        }
                        // The gateway delay is averaged the same way, with -1 when there are no
                        // samples.
                        qyAcctQualityBean.client_to_vpngateway?.delay?.let {
                            if (null == it.count || (it.count ?: 0) <= 0) {
                                qyAcctQualityBean.client_to_vpngateway?.delay?.value = -1
                            } else {
                                qyAcctQualityBean.client_to_vpngateway?.delay?.value =
                                    QyAccSdkHelper.getInstance()
                                        .formatFloat(
                                            (qyAcctQualityBean.client_to_vpngateway?.delay?.value ?: 0).toFloat()
                                                    / (qyAcctQualityBean.client_to_vpngateway?.delay?.count
                                                ?: 1).toFloat(), 0
                                        )?.toInt() ?: -1
                            }
                        }
                        // The gateway packet loss is averaged only when it has samples.
                        qyAcctQualityBean.client_to_vpngateway?.pack_loss?.let {
                            if (null != it.count && (it.count ?: 0) > 0) {
                                qyAcctQualityBean.client_to_vpngateway?.pack_loss?.value =
                                    QyAccSdkHelper.getInstance()
                                        .formatFloat(
                                            (qyAcctQualityBean.client_to_vpngateway?.pack_loss?.value ?: 0).toFloat()
                                                    / (qyAcctQualityBean.client_to_vpngateway?.pack_loss?.count
                                                ?: 1).toFloat(), 0
                                        )
                                        ?.toInt() ?: -1
                            }
                        }
                        // The count fields exist only for averaging, so they are stripped from the
                        // serialized copy; the bean keeps them.
                        JsonUtils.parseJsonObject(JsonUtils.toJson(qyAcctQualityBean)).let { fBody ->
                                if (true == fBody?.has("client_to_frontnode")) {
                                    fBody.optJSONObject("client_to_frontnode")?.let { local1JsonBean ->
                                        if (true == local1JsonBean.has("count"))
                                            local1JsonBean.remove("count")
                                    }
                                    fBody.optJSONObject("client_to_frontnode")?.let { local1JsonBean ->
                                        if (true == local1JsonBean.has("delay")) {
                                            local1JsonBean.optJSONObject("delay")?.let { delayBean ->
                                                if (true == delayBean.has("count"))
                                                    delayBean.remove("count")
                                            }
                                        }
                                    }
                                    fBody.optJSONObject("client_to_frontnode")?.let { local1JsonBean ->
                                        if (true == local1JsonBean.has("pack_loss")) {
                                            local1JsonBean.optJSONObject("pack_loss")?.let { packBean ->
                                                if (true == packBean.has("count"))
                                                    packBean.remove("count")
                                            }
                                        }
                                    }
                                }
                                // The same count fields are stripped from the gateway part.
                                if (true == fBody?.has("client_to_vpngateway")) {
                                    fBody.optJSONObject("client_to_vpngateway")?.let { vpnGatewayJsonBean ->
                                        if (true == vpnGatewayJsonBean.has("count"))
                                            vpnGatewayJsonBean.remove("count")
                                    }
                                    fBody.optJSONObject("client_to_vpngateway")?.let { vpnGatewayJsonBean ->
                                        if (true == vpnGatewayJsonBean.has("delay")) {
                                            vpnGatewayJsonBean.optJSONObject("delay")
                                                ?.let { delayBean ->
                                                    if (true == delayBean.has("count"))
                                                        delayBean.remove("count")
                                                }
                                        }
                                    }
                                    fBody.optJSONObject("client_to_vpngateway")?.let { vpnGatewayJsonBean ->
                                        if (true == vpnGatewayJsonBean.has("pack_loss")) {
                                            vpnGatewayJsonBean.optJSONObject("pack_loss")
                                                ?.let { packBean ->
                                                    if (true == packBean.has("count"))
                                                        packBean.remove("count")
                                                }
                                        }
                                    }
                                }
                                fBody
                            }
                    } else {
                        // Without library data, the accumulated fields hold only their starting
                        // values. The front node keeps its other fields, such as ip, and the
                        // gateway part is removed entirely.
                        JsonUtils.parseJsonObject(JsonUtils.toJson(qyAcctQualityBean)).let { nodeDelayBody ->
                                if (true == nodeDelayBody?.has("client_to_frontnode")) {
                                    nodeDelayBody.optJSONObject("client_to_frontnode")
                                        ?.let { local1JsonBean ->
                                            local1JsonBean.remove("ping_times")
                                            local1JsonBean.remove("count")
                                            local1JsonBean.remove("delay")
                                            local1JsonBean.remove("pack_loss")
                                            local1JsonBean.remove("network_shake")
                                        }
                                }
                                if (true == nodeDelayBody?.has("client_to_vpngateway")) {
                                    nodeDelayBody.remove("client_to_vpngateway")
                                }
                                nodeDelayBody
                            }
                    }
                // Any contrast_detection from the bean is replaced by the collected array. It is
                // omitted when nothing was collected.
                if (null != finalBody && true == finalBody.has("contrast_detection")) {
                    finalBody.remove("contrast_detection")
                }
                contrastDetectionArray?.let { finalBody?.put("contrast_detection", it) }
                // isLibUploaded is a local marker and is removed before sending.
                if (null != finalBody && true == finalBody.has("isLibUploaded")) {
                    finalBody.remove("isLibUploaded")
                }
                // client_delay_json holds the raw string from the DelayDetectionResult parameter.
                // Its client_delay array is lifted to the top level, and the raw string is
                // removed.
                val clientDelayJsonBean =
                    if (!qyAcctQualityBean.client_delay_json.isNullOrBlank())
                        JsonUtils.parseJsonObject(
                            qyAcctQualityBean.client_delay_json
                        )
                    else null
                if (null != clientDelayJsonBean && true == clientDelayJsonBean.has("client_delay")) {
                    finalBody?.put(
                        "client_delay",
                        clientDelayJsonBean.optJSONArray("client_delay")
                    )
                }
                if (null != finalBody && true == finalBody.has("client_delay_json")) {
                    finalBody.remove("client_delay_json")
                }
                // Scheduled with a delay, not sent now, and marked as a main-channel report.
                scheduleReport(context, finalBody?.toString())
            }
        }
    }

    /**
     * Posts an attempt record for one sub-channel IP. A serialize/deserialize copy keeps the main
     * bean unchanged. This report is not limited by errorReported, so it may be sent many times.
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
        // 复制当前加速尝试数据，按子通道信息改写后上报
        val subAttemptBean = if (null == attemptBean) fallbackAttemptBean
        else QyAccSdkHelper.getInstance().deserializeObject(
            QyAccSdkHelper.getInstance().serializeObject(this.attemptBean)
        ) as QyAccDolphinAttemptBean?
        subAttemptBean?.let { qyAcctAttemptBean ->
            val errorJsonBean = JsonUtils.parseJsonObject(errMsg)
            // errMsg is expected to be JSON. Text that does not parse leaves type and area null
            // and takes the else branch. org.json optString returns an empty string for a missing
            // key.
            val eventName = errorJsonBean?.optString("type")
            val subIpAreaName = errorJsonBean?.optString("area")
            if ("multiLink" == eventName) {
                // An area already sent is skipped. A blank area is never deduplicated.
                if (null != subIpAreaName && subIpAreaName.isNotBlank() && reportedAreas.contains(
                        subIpAreaName
                    )
                ) {
                    QyAccSdkHelper.getInstance().logMessage("=======>子通道加速尝试" + subIpAreaName + "上报过了,Skip")
                    return
                }
                // Reported only when the area has stored hop nodes. The area is recorded after a
                // successful apply, so an area without nodes can be reported later.
                if (applyMultiHopNodes(subIpAreaName, qyAcctAttemptBean, null)) {
                    subIpAreaName?.let { reportedAreas.add(it) }
                    // is_success is 1 only when eventName equals SUCCESS, ignoring case.
                    qyAcctAttemptBean.is_success =
                        if (!errorJsonBean!!.optString("eventName").equals("SUCCESS", true)) 0 else 1
                    // Zone id, mode and cn2 addresses describe the main channel, so they are
                    // cleared. The area name becomes the zone.
                    qyAcctAttemptBean.game_zone_id = null
                    qyAcctAttemptBean.game_zone = subIpAreaName
                    qyAcctAttemptBean.speed_mode?.mode_code = null
                    qyAcctAttemptBean.speed_mode?.mode_name = null
                    qyAcctAttemptBean.client_to_frontnode?.ip =
                        errorJsonBean.optString("address") ?: subIp
                    qyAcctAttemptBean.client_to_frontnode?.cn2_ip = null
                    qyAcctAttemptBean.client_to_frontnode?.cn2_download_ip = null
                    qyAcctAttemptBean.error_detail?.error_code = code
                    // The whole errMsg JSON is stored as the message. The code is normalized
                    // below.
                    qyAcctAttemptBean.error_detail?.error_msg = errMsg
                    qyAcctAttemptBean.geoip?.let {
                        it.source = null
                        it.md5 = null
                    }
                    qyAcctAttemptBean.subchannel = 1
                    qyAcctAttemptBean.error_detail?.error_code = QyAccSdkHelper
                        .getInstance()
                        .normalizeErrorCode(
                            qyAcctAttemptBean.error_detail?.error_code
                        )
                    // Posted at once as a sub-channel report.
                    postAttemptReport(context, JsonUtils.toJson(qyAcctAttemptBean), true)
                }
            } else {
                // Uses the area from errMsg when it is given; otherwise it looks the IP up in the
                // area mapping. With no match, game_zone keeps the main value.
                if (null != subIpAreaName && subIpAreaName.isNotBlank()) {
                    qyAcctAttemptBean.game_zone = subIpAreaName
                } else {
                    val lineName = findAreaByIp(subIp)
                    if (null != lineName) qyAcctAttemptBean.game_zone = lineName
                }
                qyAcctAttemptBean.game_zone_id = null
                qyAcctAttemptBean.speed_mode?.mode_code = null
                qyAcctAttemptBean.speed_mode?.mode_name = null
                qyAcctAttemptBean.client_to_frontnode?.ip = subIp
                qyAcctAttemptBean.client_to_frontnode?.cn2_ip = null
                qyAcctAttemptBean.client_to_frontnode?.cn2_download_ip = null
                // Unlike the multi-link path, this path also clears the cn2 band values and
                // api_code.
                qyAcctAttemptBean.cn2_band?.downband = null
                qyAcctAttemptBean.cn2_band?.loadband = null
                qyAcctAttemptBean.cn2_band?.is_downtransit = null
                qyAcctAttemptBean.cn2_band?.is_loadtransit = null
                qyAcctAttemptBean.error_detail?.api_code = null
                qyAcctAttemptBean.error_detail?.error_code = code
                qyAcctAttemptBean.error_detail?.error_msg = errMsg
                qyAcctAttemptBean.geoip?.let {
                    it.source = null
                    it.md5 = null
                }
                qyAcctAttemptBean.subchannel = 1
                qyAcctAttemptBean.error_detail?.error_code = QyAccSdkHelper
                    .getInstance()
                    .normalizeErrorCode(
                        qyAcctAttemptBean.error_detail?.error_code
                    )
                // Posted at once as a sub-channel report.
                postAttemptReport(context, JsonUtils.toJson(qyAcctAttemptBean), true)
            }
        }
    }

    /**
     * Quality counterpart of reportSubIpError. It works on a copy and removes the main channel's
     * measurements, switch history and library data before scheduling the report. This report is
     * not limited by stopReported.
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
        // 复制当前加速质量数据，清空主通道统计后按子通道信息上报
        val subQualityBean = if (null == qualityBean) fallbackQualityBean
        else QyAccSdkHelper.getInstance().deserializeObject(
            QyAccSdkHelper.getInstance().serializeObject(this.qualityBean)
        ) as QyAccDolphinQualityBean?
        subQualityBean?.let { qyAcctQualityBean ->
            val errorJsonBean = JsonUtils.parseJsonObject(errMsg)
            val eventName = errorJsonBean?.optString("type")
            val subIpAreaName = errorJsonBean?.optString("area")
            if ("multiLink" == eventName) {
                if (null != subIpAreaName && subIpAreaName.isNotBlank() && reportedQualityAreas.contains(
                        subIpAreaName
                    )
                ) {
                    QyAccSdkHelper.getInstance().logMessage("=======>子通道加速质量" + subIpAreaName + "上报过了,Skip")
                    return
                }
                // The hop IPs and lowest delay are written only to the quality copy. The area is
                // deduplicated in reportedQualityAreas.
                if (applyMultiHopNodes(subIpAreaName, null, qyAcctQualityBean)) {
                    subIpAreaName?.let { reportedQualityAreas.add(it) }
                    qyAcctQualityBean.game_zone_id = null
                    qyAcctQualityBean.game_zone = subIpAreaName
                    qyAcctQualityBean.speed_mode?.mode_code = null
                    qyAcctQualityBean.speed_mode?.mode_name = null
                    qyAcctQualityBean.client_to_frontnode?.ip =
                        errorJsonBean!!.optString("address") ?: subIp
                    qyAcctQualityBean.client_to_frontnode?.delay?.value = null
                    qyAcctQualityBean.client_to_frontnode?.delay?.count = null
                    qyAcctQualityBean.client_to_frontnode?.delay?.unit = null
                    qyAcctQualityBean.client_to_frontnode?.pack_loss?.value = null
                    qyAcctQualityBean.client_to_frontnode?.pack_loss?.count = null
                    qyAcctQualityBean.client_to_frontnode?.pack_loss?.unit = null
                    qyAcctQualityBean.client_to_frontnode?.network_shake?.value = null
                    qyAcctQualityBean.client_to_frontnode?.network_shake?.times = null
                    qyAcctQualityBean.client_to_frontnode?.network_shake?.unit = null
                    // Each copy gets a fresh empty switch list and zero switches, so the main
                    // channel's history is not sent again.
                    qyAcctQualityBean.dual_channel_acct_result?.netLinkDetectionResult = ArrayList()
                    qyAcctQualityBean.dual_channel_acct_result?.switch_times = 0
                    qyAcctQualityBean.error_detail?.error_code = code
                    qyAcctQualityBean.error_detail?.error_msg = errMsg
                    // With isLibUploaded null, the copy is not averaged. The raw delay JSON is
                    // dropped too.
                    qyAcctQualityBean.isLibUploaded = null
                    qyAcctQualityBean.client_delay_json = null
                    qyAcctQualityBean.subchannel = 1
                    // contrast_detection belongs only to the main quality report, so it is removed
                    // here.
                    JsonUtils.parseJsonObject(JsonUtils.toJson(qyAcctQualityBean))?.let { finalBody ->
                        if (finalBody.has("contrast_detection")) {
                            finalBody.remove("contrast_detection")
                        }
                        scheduleReport(context, finalBody.toString(), true)
                    }
                }
            } else {
                // Zone is chosen as in reportSubIpError: the area from errMsg, else findAreaByIp,
                // else the main value.
                if (null != subIpAreaName && subIpAreaName.isNotBlank()) {
                    qyAcctQualityBean.game_zone = subIpAreaName
                } else {
                    val lineName = findAreaByIp(subIp)
                    if (null != lineName) qyAcctQualityBean.game_zone = lineName
                }
                qyAcctQualityBean.game_zone_id = null
                qyAcctQualityBean.speed_mode?.mode_code = null
                qyAcctQualityBean.speed_mode?.mode_name = null
                qyAcctQualityBean.client_to_frontnode?.ip = subIp
                qyAcctQualityBean.client_to_frontnode?.delay?.value = null
                qyAcctQualityBean.client_to_frontnode?.delay?.count = null
                qyAcctQualityBean.client_to_frontnode?.delay?.unit = null
                qyAcctQualityBean.client_to_frontnode?.pack_loss?.value = null
                qyAcctQualityBean.client_to_frontnode?.pack_loss?.count = null
                qyAcctQualityBean.client_to_frontnode?.pack_loss?.unit = null
                qyAcctQualityBean.client_to_frontnode?.network_shake?.value = null
                qyAcctQualityBean.client_to_frontnode?.network_shake?.times = null
                qyAcctQualityBean.client_to_frontnode?.network_shake?.unit = null
                qyAcctQualityBean.dual_channel_acct_result?.netLinkDetectionResult = ArrayList()
                qyAcctQualityBean.dual_channel_acct_result?.switch_times = 0
                qyAcctQualityBean.error_detail?.error_code = code
                qyAcctQualityBean.error_detail?.error_msg = errMsg
                qyAcctQualityBean.isLibUploaded = null
                qyAcctQualityBean.client_delay_json = null
                qyAcctQualityBean.subchannel = 1
                JsonUtils.parseJsonObject(JsonUtils.toJson(qyAcctQualityBean))?.let { finalBody ->
                    if (finalBody.has("contrast_detection")) {
                        finalBody.remove("contrast_detection")
                    }
                    // Scheduled with a delay and marked as a sub-channel report.
                    scheduleReport(context, finalBody.toString(), true)
                }
            }
        }
    }

    /**
     * Uploads the accelerator log file when asked to. Any exception clears logUploading.
     */
    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        if (context != null && isNeedUpload) {
            try {
                // The flag prevents overlapping uploads. On this path it is cleared when the upload
                // is cancelled for size or an error is thrown.
                if (!logUploading) {
                    // The log lives at externalCacheDir/logFolder/logFileName.txt.
                    val logDir = context.externalCacheDir?.path + File.separator +
                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder
                    val logFile = File(logDir, QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName + ".txt")
                    // When the file is absent, nothing happens and the flag stays clear.
                    if (logFile.exists()) {
                        logUploading = true
                        // String extras are appended to the log as timestamped lines before
                        // upload. Extras of other types are ignored.
                        if (extraObj.isNotEmpty()) {
                            for (item in extraObj) {
                                if (item is String) {
                                    writeLogLine(logFile, item)
                                }
                            }
                        }
                        // The whole file is read into memory below, so it is compared with free
                        // heap. For example, a 30 MB file with 20 MB free cancels the upload.
                        val fileSize = logFile.length()
                        val freeMemory = Runtime.getRuntime().freeMemory()
                        if (freeMemory > 0L && fileSize > freeMemory) {
                            logUploading = false
                            QyAccSdkHelper.getInstance()
                                .logMessage(
                                    "=======>加速日志上报取消,文件过大!accLogFileSize:" + fileSize +
                                            ",curCanUseMemorySize[" + Runtime.getRuntime().totalMemory() + "]:" + freeMemory
                                )
                            return
                        }
                        // The upload name joins the device uuid, the current time, the uid, the
                        // user name and a fixed string.
                        val uploadFileName = String.format(
                            "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                            QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                            QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                            qyUid,
                            qyUserName,
                            "20260129_185228"
                        )
                        val uploadFile = File(logDir, uploadFileName)
                        // The log is renamed to the upload name before it is read. The callback
                        // receives that file.
                        logFile.renameTo(uploadFile)
                        // Multipart upload of the file bytes, with log_type basic and encrypted 0.
                        QyReqRequester.getInstance().execReqApiRequest(
                            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/common_bll/v1/external/all_log/action/upload",
                            QyReqRequester.ReqNetType.UploadByPost,
                            hashMapOf(Pair("log_type", "basic"), Pair("encrypted", "0")),
                            mapOf(Pair("Login-Credential", QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
                            null,
                            null,
                            uploadFile.name,
                            uploadFile.readBytes(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            DolphinLogUploadCallback(uploadFile, this)
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                logUploading = false
            }
        }
    }

    /**
     * Appends the event and a dash to the stored trail. For example, events A and then B store
     * "A-B-". The trail persists until resetInitData clears it.
     */
    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) {
            return
        }
        val eventStr = (VpnEventStore.getString(context, vpnEventKey) ?: "") + vpnEvent + "-"
        VpnEventStore.putString(context, vpnEventKey, eventStr)
        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:" + getVpnEventLog(context))
    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {

    }

    /**
     * Linear scan of the area mapping. The first entry whose address equals subIp and that has an
     * area wins. A matching entry without an area is skipped and the scan continues. Entries that
     * are not objects are ignored, and the result is null when nothing matches.
     */
    fun findAreaByIp(subIp: String?): String? {
        if (subIp.isNullOrBlank()) return null
        if (null != areaMappingArray && areaMappingArray!!.length() > 0) {
            for (i in 0 until areaMappingArray!!.length()) {
                val item = areaMappingArray!!.get(i)
                if (null == item || item !is JSONObject) continue
                if (!item.has("address")) continue
                if (item.optString("address") == subIp) {
                    if (!item.has("area")) continue
                    return item.optString("area")
                }
            }
        }
        return null
    }

    /**
     * Beans already created keep their old id. Only beans created afterwards get the new one.
     */
    fun refreshGroupId() {
        groupId = UUID.randomUUID().toString()
    }

    /**
     * Returns the stored trail without its one trailing dash, so "A-B-" gives "A-B". A null
     * context gives "Unknown", and an empty store gives an empty string.
     */
    fun getVpnEventLog(context: Context?): String {
        context ?: return "Unknown"
        return VpnEventStore.getString(context, vpnEventKey).orEmpty().let {
            if (it.isNotBlank() && it.endsWith("-"))
                it.substring(0, it.length - 1)
            else it
        }
    }

    /**
     * Dispatches on the parameter key for its side effects only. Unhandled keys do nothing, and
     * the result is always null.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        when (paramKey) {
            // Posts a node-change report at once, without a callback. The address is keyed by the
            // matching type's typeVal. An unknown type still posts an empty cn2_ip_switch object.
            QyAccReportStatistics.ParamKey.Cn2NodeChange -> {
                (paramVal as? AdditionalNodeUploadInfo)?.let { osInfo ->
                    val innerObj = JSONObject()
                    val dataInnerObj = JSONObject()
                    when {
                        osInfo.type == AdditionalNodeUploadInfo.Type.Cn2.typeName -> {
                            AdditionalNodeUploadInfo.Type.Cn2.typeVal?.let { dataInnerObj.put(it, osInfo.address) }
                        }

                        osInfo.type == AdditionalNodeUploadInfo.Type.Cn2Download.typeName -> {
                            AdditionalNodeUploadInfo.Type.Cn2Download.typeVal?.let { dataInnerObj.put(it, osInfo.address) }
                        }

                        osInfo.type == AdditionalNodeUploadInfo.Type.Hap.typeName -> {
                            AdditionalNodeUploadInfo.Type.Hap.typeVal?.let { dataInnerObj.put(it, osInfo.address) }
                        }

                        else -> {}
                    }
                    innerObj.put("group_id", groupId)
                    innerObj.put("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType)
                    innerObj.put("cn2_ip_switch", dataInnerObj)
                    QyReqRequester.getInstance().execReqApiRequest(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport + "/api/data_report/v1/client/cncn_switch",
                        QyReqRequester.ReqNetType.PostByRaw, mapOf(Pair("json", innerObj.toString())),
                        mapOf(Pair("Login-Credential", QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
                        null, null, null, null, null, null, null, null, null, null, false, null, null, null
                    )
                }
            }

            // A parsed TLS success replaces the value on both beans. Input that is not a String or
            // does not parse is ignored.
            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                if (paramVal is String) {
                    JsonUtils.fromJson(
                        paramVal,
                        QyAccDolphinAttemptBean.TlsOk::class.java
                    )?.let {
                        attemptBean?.report_use_tls = it
                        qualityBean?.report_use_tls = it
                    }
                }
            }

            // A parsed TLS failure is appended to the lists on both beans. Each append builds a
            // new list, and both beans share the same parsed object.
            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                if (paramVal is String) {
                    JsonUtils.fromJson(
                        paramVal,
                        QyAccDolphinAttemptBean.TlsErr::class.java
                    )?.let {
                        if (null == attemptBean?.report_use_tls_failed || attemptBean?.report_use_tls_failed?.isEmpty() == true) {
                            attemptBean?.report_use_tls_failed = ArrayList()
                        }
                        attemptBean?.report_use_tls_failed = attemptBean?.report_use_tls_failed.orEmpty() + it
                        if (null == qualityBean?.report_use_tls_failed || qualityBean?.report_use_tls_failed?.isEmpty() == true) {
                            qualityBean?.report_use_tls_failed = ArrayList()
                        }
                        qualityBean?.report_use_tls_failed = qualityBean?.report_use_tls_failed.orEmpty() + it
                    }
                }
            }

            // Replaces the mapping used by findAreaByIp. Values that are not a JSONArray are
            // ignored.
            QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry -> {
                if (null != paramVal && paramVal is JSONArray) {
                    areaMappingArray = paramVal
                }
            }

            // Stored only on the quality bean. reportStopAcc later lifts its client_delay array
            // into the report.
            QyAccReportStatistics.ParamKey.DelayDetectionResult -> {
                if (null != paramVal && paramVal is String) {
                    qualityBean?.client_delay_json = paramVal
                }
            }

            else -> {}
        }
        // Callers always receive null, whatever the key.
        return null
    }
}
