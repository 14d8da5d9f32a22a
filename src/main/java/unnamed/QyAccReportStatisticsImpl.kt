/*
 * Collects per-session acceleration statistics into two report beans and posts them to a report
 * server. setGameInfo creates an attempt bean, which reportFailure fills in and sends to
 * submit_try_acct. setGameInfoEx creates a quality bean, which reportStopAcc finishes and sends to
 * acct_quality. Setters such as getParamBoolean, setAccMode, reportNodePing and
 * setMultiLinkHopNodes write into whichever beans exist when they run. reportAccelerateStart
 * clears the session state, and sub-channel reports reuse the live bean or the pending bean kept
 * after a successful main upload, once per area. A dash-separated VPN event trail kept in
 * VpnEventStore is added to error messages, and reportUserLogin can upload the log file.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAccMelbeZoAttemptBean
import com.renvatec.dravotia.bean.QyAccMobileAttemptBean
import com.renvatec.dravotia.bean.QyAccMobileQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.renvatec.dravotia.utils.QyMd5Util
import org.json.JSONArray
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.math.min

/**
 * State lives in instance fields shared by every call; only reportAccelerateStart clears it, and
 * it is never cleared when a session ends.
 */
class QyAccReportStatisticsImpl:QyAccReportStatistics {
    /**
     * Session key, returned by getReportKey and passed into both beans when they are built. Only
     * regenerateGroupId assigns it, so it is null until that runs and carries over into later
     * sessions unless it is regenerated.
     */
    private var groupId:String? = null
    /**
     * Live attempt report. It is replaced by setGameInfo and becomes null after a successful main
     * submit or a reset, so setters that run while it is null change nothing.
     */
    private var fastAttemptBean: QyAccMelbeZoAttemptBean?= null
    /**
     * Holds the attempt bean whose geoip md5 has already been turned into a file hash, compared by
     * identity in reportFailure.
     */
    private var hashedAttemptBean: QyAccMelbeZoAttemptBean? = null
    private var qualityBean: QyAccMobileQualityBean?= null
    private var clientType: Int? = null
    /**
     * Makes reportFailure run once. The submit callbacks set it back to false on main-channel
     * failure or success.
     */
    private var errorReported:Boolean = false
    /**
     * Makes reportStopAcc run once. The uploadQuality callbacks reset it in the same way as
     * errorReported.
     */
    private var stopReported:Boolean = false
    /**
     * Stops a second log upload from starting while one is in progress. It is reset on every exit
     * path after it has been set.
     */
    private var logUploading:Boolean = false
    /**
     * Hop nodes keyed by area name for the non-main areas, set by setMultiLinkHopNodes. A
     * sub-channel report for an area that is not a key here is dropped.
     */
    private var otherMultiLinkNodes: Map<String, ArrayList<QyAcctNodeBean.Node>?>? = null
    /**
     * Grows with each reportDelayDetect call and is sent only in the main quality report.
     */
    private var contrastDetection: JSONArray? = null
    /**
     * Looked up by zone or area name to fill game_delay_local. Each reset sets it back to null.
     */
    private var gameDelayMap: HashMap<String,Float>? = null
    /**
     * Versions of the beans saved after a successful main upload. Sub-channel reports use them
     * once the live beans are null.
     */
    private var pendingAttemptBean: QyAccMelbeZoAttemptBean?= null
    private var pendingQualityBean: QyAccMobileQualityBean?= null

    /**
     * Sync-clock milliseconds taken in setGameInfo. A value of 0 means no timing is running, and
     * reportFailure uses it only once.
     */
    private var tryStartTime = 0L
    /**
     * VpnEventStore key for the event trail. A non-null key passed to reportAccelerateStart
     * replaces it.
     */
    private var vpnEventKey = "DravoTiaEventStr"

    /**
     * Areas already sent in this session, kept separately for attempt and quality reports. Each
     * reset swaps in fresh lists.
     */
    private var attemptReportedAreas = ArrayList<String>()
    private var qualityReportedAreas = ArrayList<String>()

    override fun resetInitData(context: Context?){

    }
    override fun resetStatistics(context: Context?){

    }
    override fun setGameInfoEx(context: Context?,gameId:Int?, gameName:String?,
                               gameZoneId:Int?, gameZoneName:String?){
        // The two timestamps come from separate clock reads, so they can differ by a few
        // milliseconds.
        val tryTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        val clientToGatewayTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        val qualityTime = QyAccMobileQualityBean.QualityTime(tryTime, clientToGatewayTime)
        val networkType = NetworkUtils.getInstance().getNetworkType(context)
        val closeWay = QyAccMobileQualityBean.CloseWay()
        val errorDetail = QyAccMobileQualityBean.ErrorDetail()
        // The mode stays code 0, "no_mode", until setAccMode matches a mode.
        val speedMode = QyAccMobileQualityBean.SpeedMode(0,"no_mode")
        val gameDelay = QyAccMobileQualityBean.GameDelay()
        val clientToFrontNode = QyAccMobileQualityBean.ClientToFrontNode()
        // A fresh bean each time, so TLS results, delay JSON and multi-hop data set on the
        // previous quality bean are lost. groupId is passed in two argument positions, and
        // gameName is not used.
        qualityBean = QyAccMobileQualityBean(qualityTime, "",networkType,groupId,groupId,gameId,gameZoneId,gameZoneName,clientToFrontNode,
            closeWay,errorDetail,speedMode,QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion,gameDelay)
    }

    /**
     * Dispatches on paramKey and writes paramVal into the beans. A value of the wrong type or null
     * is ignored, and so is any key not listed.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        when(paramKey){
            QyAccReportStatistics.ParamKey.UpdateGameId -> {
                (paramVal as? Int)?.let {
                    fastAttemptBean?.game = it
                    qualityBean?.game = it
                }
            }
            QyAccReportStatistics.ParamKey.UpdateClientType -> {
                (paramVal as? Int)?.let {
                    clientType = it
                    fastAttemptBean?.client_type = it
                    // The quality bean takes the value from the field just set, so both beans get
                    // the same client type.
                    qualityBean?.client_type = clientType
                }
            }
            QyAccReportStatistics.ParamKey.DelayDetectionResult -> {
                (paramVal as? String)?.let {
                    qualityBean?.client_delay_json = it
                }
            }
            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                (paramVal as? String)?.let {
                    // If the string does not parse into TlsOk, neither bean changes. The same
                    // parsed object is assigned to both beans.
                    JsonUtils.fromJson(it,QyAccMobileAttemptBean.TlsOk::class.java)?.let { tlsOk ->
                        fastAttemptBean?.report_use_tls = tlsOk
                        qualityBean?.report_use_tls = tlsOk
                    }
                }
            }
            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                (paramVal as? String)?.let {
                    JsonUtils.fromJson(it,QyAccMobileAttemptBean.TlsErr::class.java)?.let { tlsErr ->
                        if (fastAttemptBean?.report_use_tls_failed.isNullOrEmpty()){
                            fastAttemptBean?.report_use_tls_failed = ArrayList()
                        }
                        fastAttemptBean?.report_use_tls_failed?.add(tlsErr)
                        if (qualityBean?.report_use_tls_failed.isNullOrEmpty()){
                            qualityBean?.report_use_tls_failed = ArrayList()
                        }
                        qualityBean?.report_use_tls_failed?.add(tlsErr)
                    }
                }
            }
            QyAccReportStatistics.ParamKey.MultiLinkHopPingNodes -> {
                (paramVal as? String)?.let {
                    // The ping result is stored only in encrypted form, using the config key.
                    // Nothing is stored if there is no attempt bean or its try_extra_info is null.
                    fastAttemptBean?.try_extra_info?.ping_result =
                        AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, it)
                }
            }
            else -> {}
        }
        // Returns null for every key.
        return null
    }
    override fun getReportKey(): String? {
        return groupId
    }
    override fun setGameInfo(context: Context?,gameId:Int?, gameName:String?,
                             gameZoneId:Int?, gameZoneName:String?){
        val tryTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
        val networkType = NetworkUtils.getInstance().getNetworkType(context)
        val speedMode = QyAccMelbeZoAttemptBean.SpeedMode(0,"no_mode")
        val tryExtraInfo = QyAccMelbeZoAttemptBean.TryExtraInfo()
        val errorDetail = QyAccMelbeZoAttemptBean.ErrorDetail()
        // Replaces any earlier attempt bean. gameName is not used, and the groupId in force now is
        // the one copied in.
        fastAttemptBean = QyAccMelbeZoAttemptBean(QyAccMelbeZoAttemptBean.TryTime(tryTime), networkType,
            groupId,gameId,gameZoneName,gameZoneId,QyAccMelbeZoAttemptBean.ClientToFrontNode(),
            errorDetail,speedMode,try_extra_info = tryExtraInfo)
        // Falls back to 0 when there is no accelerator instance. That turns off the duration
        // calculation in reportFailure.
        tryStartTime = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L
    }
    override fun setAccMode(modeName: String?){
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        // When no mode matches, both beans fall back to "no_mode" with code 0.
        val mode = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        fastAttemptBean?.speed_mode?.apply {
            mode_name = mode?.apiFlag ?: "no_mode"
            mode_code = mode?.mode ?: 0
        }
        qualityBean?.speed_mode?.apply {
            mode_name = mode?.apiFlag ?: "no_mode"
            mode_code = mode?.mode ?: 0
        }
    }

    fun regenerateGroupId() {
        // A random UUID, so each regenerated session key is new.
        groupId = UUID.randomUUID().toString()
    }
    override fun setFileMd5(flag: Int?, md5: String?){
        // Clearing this lets reportFailure hash the newly given path even if the same bean had
        // already been hashed.
        hashedAttemptBean = null
        fastAttemptBean?.geoip?.apply{
            source = flag
            this.md5 = md5
        }
    }
    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {

    }
    override fun reportAccEnd(context: Context?) {
        context?.let {
            // Deletes the event trail stored under the current key. Later events start a new
            // trail.
            VpnEventStore.removeKeys(it, vpnEventKey)
        }
    }
    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?, loadBand: Float?, isDownTransit: Int?, downBand: Float?
    ) {}
    override fun reportDelayDetect(delayDetectInfo: String?) {
        // Input that does not parse as a JSON object is ignored. Parsed objects are tagged with
        // the quality bean's zone id when that bean exists.
        JsonUtils.parseJsonObject(delayDetectInfo)?.let {
            qualityBean?.let { bean -> it.put("zone_id",bean.game_zone_id) }
            if (contrastDetection == null) contrastDetection = JSONArray()
            contrastDetection?.put(it)
        }
    }
    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?){

    }
    override fun reportSubIpErrorEx(context: Context?, subIp: String?, code: Int?,
                                    errMsg: String?, vararg extraObj: Any?){
        context ?: return
        // Changes below are made to this result, either the round-tripped live bean or
        // pendingAttemptBean.
        val newFastAttemptBean = if (fastAttemptBean == null) pendingAttemptBean else
            (QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(fastAttemptBean)) as QyAccMelbeZoAttemptBean?)
        newFastAttemptBean?.let {
            val dataJson = JsonUtils.parseJsonObject(errMsg)
            // errMsg must be a JSON object. Its raw text is also stored as error_msg further down.
            dataJson ?: return@let
            val reportArea = dataJson.optString("area")
            // A blank area skips the duplicate check, but applyMultiHopNodes rejects a blank area
            // anyway, so it never gets submitted.
            if (!reportArea.isNullOrBlank() && attemptReportedAreas.contains(reportArea)){
                QyAccSdkHelper.getInstance().logMessage("=======>子通道加速尝试${reportArea}上报过了,Skip")
                return@let
            }
            if (!applyMultiHopNodes(reportArea,newFastAttemptBean,null)) return@let

            // The area is recorded only after its hop nodes have been applied, so an area rejected
            // earlier can still be reported later.
            attemptReportedAreas.add(reportArea)
            it.is_success = if ("SUCCESS".equals(dataJson.optString("eventName"), true)) 1 else 0
            // Main-session fields such as zone id, mode, node name and geoip are cleared so the
            // report describes only the sub-channel.
            it.game_zone_id = null
            it.game_zone = reportArea
            it.speed_mode?.mode_code = null
            it.speed_mode?.mode_name = null
            // An empty or missing address falls back to subIp.
            it.client_to_frontnode?.ip = dataJson.optString("address").takeIf { address -> address.isNotEmpty() } ?: subIp
            it.client_to_frontnode?.client_to_frontnodename = null
            it.error_detail?.error_code = code
            it.error_detail?.error_msg = errMsg
            it.geoip?.source = null
            it.geoip?.md5 = null
            it.subchannel = 1
            // The raw code set above is replaced by its normalized form before sending.
            it.error_detail?.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(it.error_detail?.error_code)
            // The isSubChannel flag keeps the submit callbacks from touching errorReported or the
            // live bean.
            submitTryAcct(context, JsonUtils.toJson(it),true)
        }
    }
    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {

    }
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {

    }
    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {

    }
    /**
     * Returns false for a blank area, an empty or null node map, or an area with no entry.
     * Otherwise it writes encrypted hop JSON into whichever beans are given and returns true, even
     * for an empty node list.
     */
    fun applyMultiHopNodes(areaName: String?,
        qyAcctSubAttemptBean: QyAccMelbeZoAttemptBean? = null, qyAcctSubQualityBean: QyAccMobileQualityBean? = null):Boolean{
        if (areaName.isNullOrBlank()) return false
        if (otherMultiLinkNodes.isNullOrEmpty()) return false
        val multiLinkNodes = otherMultiLinkNodes?.get(areaName)
        multiLinkNodes ?: return false

        val tryMultiIps = arrayListOf<QyAccMelbeZoAttemptBean.MultiHopIp>()
        val qualityMultiIps = arrayListOf<QyAccMobileQualityBean.MultiHopIp>()
        // 9999 means no node delay is known
        var gameDelay = 9999f
        for (hnode in multiLinkNodes) {
            // The lowest known total delay wins. For example, delaySum values 35 and 20 give 20.
            // If none is known, the value stays at 9999 and game_delay is left as it is.
            hnode.delaySum?.let { gameDelay = min(it.toFloat(), gameDelay) }

            var hpaths = arrayListOf<String?>()
            // Path IPs keep their order. A null path entry becomes a null IP.
            hnode.paths?.forEach { hpaths.add(it?.ip) }
            // The attempt form carries the total and per-path delays, while the quality form
            // carries only the IPs.
            tryMultiIps.add(QyAccMelbeZoAttemptBean.MultiHopIp(hnode.delaySum, hpaths, hnode.pathDelays))
            qualityMultiIps.add(QyAccMobileQualityBean.MultiHopIp(hpaths))
        }
        var multiHopJson = JsonUtils.toJson(tryMultiIps)
        if (!multiHopJson.isNullOrBlank() && qyAcctSubAttemptBean != null){
            qyAcctSubAttemptBean.multi_hop_ip_encry =
                AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, multiHopJson)
        }
        multiHopJson = JsonUtils.toJson(qualityMultiIps)
        if (!multiHopJson.isNullOrBlank() && qyAcctSubQualityBean != null){
            qyAcctSubQualityBean.multi_hop_ip_encry =
                AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, multiHopJson)
        }
        // Only the quality bean receives a delay. The attempt bean gets hop data alone.
        if (gameDelay < 9999f) qyAcctSubQualityBean?.game_delay?.value = gameDelay
        return true
    }
    /**
     * Keeps the other areas' nodes for later sub-channel reports and writes the main area's hops
     * into both live beans, in the same way applyMultiHopNodes does for one area.
     */
    override fun setMultiLinkHopNodes(mainZoneName: String?, detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
                                      detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?) {
        // Replaced on every call, so areas left out of a later call can no longer be reported.
        otherMultiLinkNodes = detectOtherMultiLinkHopNodes
        // Stays null unless gameDelayMap holds an entry for the main zone name.
        if (mainZoneName != null) qualityBean?.game_delay_local = gameDelayMap?.get(mainZoneName)
        var gameDelay = 9999f
        val tryMultiIps = arrayListOf<QyAccMelbeZoAttemptBean.MultiHopIp>()
        val qualityMultiIps = arrayListOf<QyAccMobileQualityBean.MultiHopIp>()
        detectMainMultiLinkHopNodes?.forEach { hnode ->
            hnode.delaySum?.let { gameDelay = min(it.toFloat(), gameDelay) }

            var hpaths = arrayListOf<String?>()
            hnode.paths?.forEach { hpaths.add(it?.ip) }
            tryMultiIps.add(QyAccMelbeZoAttemptBean.MultiHopIp(hnode.delaySum, hpaths, hnode.pathDelays))
            qualityMultiIps.add(QyAccMobileQualityBean.MultiHopIp(hpaths))
        }
        val multiHopJson = JsonUtils.toJson(tryMultiIps)
        if (!multiHopJson.isNullOrBlank()){
            // Nothing is stored if the attempt bean is null at this point. Calling setGameInfo
            // afterwards drops these hops.
            fastAttemptBean?.multi_hop_ip_encry =
                AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, multiHopJson)
        }
        val qualityMultiHopJson = JsonUtils.toJson(qualityMultiIps)
        if (!qualityMultiHopJson.isNullOrBlank()){
            qualityBean?.multi_hop_ip_encry =
                AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, qualityMultiHopJson)
        }
        if (gameDelay < 9999f) qualityBean?.game_delay?.value = gameDelay
    }
    /**
     * Uploads the SDK log file when isNeedUpload is set. Extra string arguments are first appended
     * as timestamped lines, the file is renamed with device, time, uid and user name, and then it
     * is posted as a multipart-style upload.
     */
    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        context ?: return
        if (!isNeedUpload) return
        try {
            // Returns before the flag is set, so an upload already running is left alone.
            if (logUploading) return
            val logDir =
                context.externalCacheDir?.path + File.separator + QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder
            val srcFile =
                File(logDir, "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName}.txt")
            if (!srcFile.exists()) return
            // Set before any file work, so a second call during this upload returns early.
            logUploading = true
            extraObj?.forEach {
                if (it is String) {
                    appendLogLine(srcFile, it)
                }
            }

            val accLogFileSize = srcFile.length()
            val curCanUseMemorySize = Runtime.getRuntime().freeMemory()
            // descFile.readBytes loads the whole file into memory, so its size is compared with
            // the heap's current free bytes. For example, a 30 MB file with 20 MB free cancels the
            // upload and leaves the file where it is.
            if (curCanUseMemorySize > 0 && accLogFileSize > curCanUseMemorySize) {
                logUploading = false
                QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:${accLogFileSize},curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${curCanUseMemorySize}")
                return
            }
            // The name combines device uuid, sync time, uid, user name and a fixed version tag,
            // joined by underscores.
            val descFile = File(
                logDir,
                String.format(
                    "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                    QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                    QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                    qyUid, qyUserName, "20260129_185228"
                )
            )
            srcFile.renameTo(descFile)
            QyReqRequester.getInstance()
                .execReqApiRequest(
                    "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/common_bll/v1/external/all_log/action/upload",
                    QyReqRequester.ReqNetType.UploadByPost, hashMapOf(
                        "log_type" to "basic",
                        "encrypted" to "0"
                    ),
                    mapOf(
                        "Login-Credential" to
                            (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")
                    ), null, null, descFile.name, descFile.readBytes(),
                    null, null, null, null, null, null, false, null, curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                        override fun onFailure(
                            errCode: Int,
                            errMsg: String?,
                            httpCode: Int,
                            reqFlagParam: Any?
                        ): Boolean {
                            QyAccSdkHelper.getInstance()
                                .logMessage("=======>加速日志上报失败!(${httpCode})${errMsg}")
                            try {
                                // On failure, a file over 8,388,608 bytes is deleted, while a
                                // smaller one stays in logDir.
                                if (descFile.length() > 8 * 1024 * 1024) descFile.delete()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            logUploading = false
                            return false
                        }

                        override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                            QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
                            try {
                                // On success, the uploaded copy is deleted.
                                descFile.delete()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            logUploading = false
                        }
                    })
        }catch (e:Exception){
            e.printStackTrace()
            // Any exception during setup or reading also clears the guard, so a later call can try
            // again.
            logUploading = false
        }
    }

    override fun reportApiCode(apiCode: Int?) {

    }
    /**
     * Appends the result and adds one to switch_times, but only when the list and the count are
     * non-null. The count still goes up when switchMsgResult is null.
     */
    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        switchMsgResult?.let {
            qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(switchMsgResult)
        }
        qualityBean?.dual_channel_acct_result?.switch_times?.let { qualityBean?.dual_channel_acct_result?.switch_times = it + 1 }
    }
    /**
     * The IP goes to both beans and the node name only to the attempt bean. Port and speed are not
     * used.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?,
                                      nodeName: String?,pingSpeedVal:Float?) {
        if (nodeIp != null) {
            fastAttemptBean?.client_to_frontnode?.ip = nodeIp
            qualityBean?.client_to_frontnode?.ip = nodeIp
        }
        if (nodeName != null) fastAttemptBean?.client_to_frontnode?.client_to_frontnodename = nodeName
    }
    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {

    }

    /**
     * Appends the event followed by a dash. For example, a stored "A-" plus "B" becomes "A-B-",
     * which getLastVpnEvent returns as "A-B".
     */
    override fun reportVpnEvent(context: android.content.Context?, vpnEvent: String) {
        context ?: return
        val curEventMsg = VpnEventStore.getString(
            context,
            vpnEventKey
        ) ?: ""
        VpnEventStore.putString(
            context,
            vpnEventKey,
            "$curEventMsg$vpnEvent-"
        )
        QyAccSdkHelper.getInstance()
            .logMessage("=======>Last VpnEventStr:${getLastVpnEvent(context)}")
    }
    /**
     * Removes one trailing dash from the stored trail. Without a context it returns "Unknown".
     */
    fun getLastVpnEvent(context: Context?):String{
        context ?: return "Unknown"
        var msg = VpnEventStore.getString(context,vpnEventKey) ?: ""
        if (msg.isNotBlank() && msg.endsWith("-")) {
            msg = msg.substring(0, msg.length - 1)
        }
        return msg
    }
    /**
     * Clears all per-session state. Unless a new key is given, the event key carries over, and a
     * new group id is made only on request, so the last id is kept otherwise.
     */
    override fun reportAccelerateStart(recreateOnceGroupId: Boolean,
                                       isPureAccelerate: Boolean?, vpnEventRecordKey:String?) {
        fastAttemptBean = null
        qualityBean = null
        errorReported = false
        stopReported = false
        logUploading = false
        otherMultiLinkNodes = null
        // New lists are created instead of clearing the old ones.
        attemptReportedAreas = arrayListOf<String>()
        qualityReportedAreas = arrayListOf<String>()
        contrastDetection = null
        gameDelayMap = null
        pendingAttemptBean = null
        pendingQualityBean = null
        tryStartTime = 0
        vpnEventRecordKey?.let {
            vpnEventKey = it
        }
        if (recreateOnceGroupId) regenerateGroupId()
    }
    /**
     * Sends the single main attempt report for this session. It needs a context and a live attempt
     * bean and is skipped while errorReported is set.
     */
    override fun reportFailure(context: Context?, code: Int?, errMsg: String?,
                               isSupplement: Boolean?, isRetryMode: Boolean?, vararg extraObj: Any?) {
        context ?: return
        if (errorReported) return
        fastAttemptBean ?: return
        errorReported = true
        // An earlier non-negative code, such as one set by reportErrorResult, is kept. A null or
        // negative code is replaced: for example, -1 with code 400 becomes 400.
        if (fastAttemptBean?.error_detail?.error_code == null || fastAttemptBean?.error_detail?.error_code!! < 0) fastAttemptBean?.error_detail?.error_code = code
        fastAttemptBean?.error_detail?.let {
            // A supplement appends the string resource. Any other case appends
            // "[errMsg(eventTrail)(code)]" to what is already stored.
            it.error_msg = it.error_msg +
                if (true == isSupplement) context.getString(R.string.msg_stop_acc_supplement)
                else "[${errMsg}(${getLastVpnEvent(context)})(${code})]"
        }
        // Duration since setGameInfo: for example, start 1000 and now 4500 give 3500. The start is
        // then reset so a later call does not work it out again.
        if (tryStartTime > 0) {
            fastAttemptBean?.try_time?.try_time_millisecond =
                (QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L) - tryStartTime
            tryStartTime = 0
        }
        // Code 400 or a supplement report counts as a success.
        fastAttemptBean?.is_success = if ((code == 400) || isSupplement == true) 1 else 0
        fastAttemptBean?.geoip?.apply {
            // At this point md5 holds a file path, which is swapped for that file's hash. If there
            // is no such file, the geoip source and md5 are cleared, unless md5 already holds the
            // hash from an earlier try of this bean.
            if (!md5.isNullOrBlank() && File(md5!!).exists()) {
                md5 = QyMd5Util.getInstance().fileMd5(md5)
                hashedAttemptBean = fastAttemptBean
            }else if (hashedAttemptBean !== fastAttemptBean) {
                source = 0
                md5 = null
            }
        }
        // A QyAccBootTimeConsuming among the extras is stored as ping_dur. If there are several,
        // the last one wins.
        extraObj?.apply {
            forEach {
                if (it is QyAccBootTimeConsuming) fastAttemptBean?.ping_dur = it
            }
        }
        fastAttemptBean?.error_detail?.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(fastAttemptBean?.error_detail?.error_code)
        submitTryAcct(context, JsonUtils.toJson(fastAttemptBean))
    }
    /**
     * Posts the attempt JSON as the raw "json" field with the user token header. Main and
     * sub-channel reports differ only in what their callbacks do.
     */
    fun submitTryAcct(context: Context?, dataJsonStr:String?,isSubChannel:Boolean?=false) {
        context ?: return
        QyReqRequester.getInstance()
            .execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/client/submit_try_acct",
                QyReqRequester.ReqNetType.PostByRaw, mapOf(
                    "json" to (dataJsonStr ?: "")
                ),
                mapOf(
                    "Login-Credential" to
                        (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")
                ),null,null,null,
                null,null,null,
                null,null,null,null,false,
                null,null, curReqRequesterResultCallback = object :
                    QyReqRequesterAllCallback {
                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速尝试上报失败!(${httpCode})${errMsg}")
                        // A sub-channel failure leaves errorReported alone.
                        if (true == isSubChannel) return false
                        // Clearing the flag lets reportFailure submit the same live bean again.
                        errorReported = false
                        return false
                    }

                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速尝试上报成功")
                        if (true == isSubChannel) return
                        // The sent bean is saved in round-tripped form for later sub-channel
                        // reports. Dropping the live bean makes reportFailure return early until
                        // setGameInfo runs again.
                        pendingAttemptBean = QyAccSdkHelper.getInstance()
                            .deserializeObject(
                                QyAccSdkHelper.getInstance().serializeObject(fastAttemptBean)
                            ) as QyAccMelbeZoAttemptBean?
                        fastAttemptBean = null
                        errorReported = false
                    }
                })
    }
    /**
     * Quality version of reportSubIpErrorEx. It takes the live or pending quality bean, clears its
     * measurements, dual-channel data and delay JSON, stamps the end time, and uploads it as a
     * sub-channel report.
     */
    override fun reportSubIpError(context: Context?, subIp: String?, code: Int?,
                                  errMsg: String?, vararg extraObj: Any?) {
        context ?: return
        val newQuality = if (qualityBean == null) pendingQualityBean else
            (QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(qualityBean)) as QyAccMobileQualityBean?)
        newQuality?.let {
            val dataJson = JsonUtils.parseJsonObject(errMsg)
            dataJson ?: return@let
            val reportArea = dataJson.optString("area")
            if (!reportArea.isNullOrBlank() && qualityReportedAreas.contains(reportArea)){
                QyAccSdkHelper.getInstance().logMessage("=======>子通道加速质量${reportArea}上报过了,Skip")
                return@let
            }
            if (!applyMultiHopNodes(reportArea,null,newQuality)) return@let
            qualityReportedAreas.add(reportArea)
            // Stays null unless gameDelayMap has an entry for this area.
            it.game_delay_local = gameDelayMap?.get(reportArea)
            it.game_zone_id = null
            it.game_zone = reportArea
            it.speed_mode?.mode_code = null
            it.speed_mode?.mode_name = null
            it.client_to_frontnode?.ip = dataJson.optString("address").takeIf { address -> address.isNotEmpty() } ?: subIp
            // The main channel's delay, loss and jitter readings do not apply to the sub-channel,
            // so their value, count and unit are all cleared.
            it.client_to_frontnode?.delay?.value = null
            it.client_to_frontnode?.delay?.count = null
            it.client_to_frontnode?.delay?.unit = null
            it.client_to_frontnode?.pack_loss?.value = null
            it.client_to_frontnode?.pack_loss?.count = null
            it.client_to_frontnode?.pack_loss?.unit = null
            it.client_to_frontnode?.network_shake?.value = null
            it.client_to_frontnode?.network_shake?.times = null
            it.client_to_frontnode?.network_shake?.unit = null
            // The switch history is replaced with an empty list and the count set to 0.
            it.dual_channel_acct_result?.netLinkDetectionResult = ArrayList()
            it.dual_channel_acct_result?.switch_times = 0
            it.error_detail?.error_code = code
            it.error_detail?.error_msg = errMsg
            it.acct_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
            it.isLibUploaded = null
            it.client_delay_json = null
            it.subchannel = 1

            // The bean goes through JSON only so that the session-wide contrast_detection key can
            // be removed before posting.
            val postJson = JsonUtils.parseJsonObject(JsonUtils.toJson(it))
            if (postJson != null) {
                if (postJson.has("contrast_detection")){
                    postJson.remove("contrast_detection")
                }
                uploadQuality(context, postJson.toString(),true)
            }
        }
    }
    /**
     * Sends the single main quality report when acceleration stops. It needs a context and a live
     * quality bean and is skipped while stopReported is set.
     */
    override fun reportStopAcc(context: Context?, curStopAccInfo: QyAccReportStatistics.StopAccForCause, vararg extraObj: Any?) {
        context ?: return
        if (stopReported) return
        val isUserNormalCause = (
                curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame ||
                        curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop ||
                        curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop
                )
        qualityBean ?: return
        stopReported = true

        // UserSwitchGame, UserNormalStop and AppLayerCallStop give code 1, "NORMAL". Every other
        // cause gives 2, "OFFLINE". A null or negative error code then becomes 0 or -1 to match.
        qualityBean?.close_way?.code = if(isUserNormalCause) 1 else 2
        qualityBean?.close_way?.name = if(isUserNormalCause) "NORMAL" else "OFFLINE"
        if (qualityBean?.error_detail?.error_code == null || qualityBean?.error_detail?.error_code!! < 0) qualityBean?.error_detail?.error_code = if(isUserNormalCause) 0 else -1
        qualityBean?.error_detail?.let {
            it.error_msg = it.error_msg + "[${getLastVpnEvent(context)}(${curStopAccInfo})]"
        }
        qualityBean?.acct_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()

        // If serialization fails, postJson is null, and uploadQuality then sends an empty "json"
        // value.
        val postJson = JsonUtils.parseJsonObject(JsonUtils.toJson(qualityBean))
        if (postJson != null && postJson.has("client_to_frontnode")){
            // Only the front-node IP and name are kept. Ping counts, delay, loss and jitter are
            // removed.
            postJson.optJSONObject("client_to_frontnode")?.let {
                it.remove("ping_times")
                it.remove("count")
                it.remove("delay")
                it.remove("pack_loss")
                it.remove("network_shake")
            }
        }
        if (postJson != null && postJson.has("contrast_detection")){
            postJson.remove("contrast_detection")
        }
        // The whole session's collected detections replace whatever the bean held.
        if (contrastDetection != null) postJson?.put("contrast_detection",contrastDetection)
        // These fields are taken out of the main quality payload before it is sent.
        if (postJson != null && postJson.has("groupid")){
            postJson.remove("groupid")
        }
        if (postJson != null && postJson.has("acct_member")){
            postJson.remove("acct_member")
        }
        if (postJson != null && postJson.has("member_name")){
            postJson.remove("member_name")
        }
        if (postJson != null && postJson.has("client_to_vpngateway")){
            postJson.remove("client_to_vpngateway")
        }
        if (postJson != null && postJson.has("speed_way")){
            postJson.remove("speed_way")
        }
        if (postJson != null && postJson.has("member_rights")){
            postJson.remove("member_rights")
        }
        if (postJson != null && postJson.has("isLibUploaded")){
            postJson.remove("isLibUploaded")
        }
        // The delay JSON set through DelayDetectionResult has its client_delay array moved to the
        // top level, and the raw string field is then removed.
        val tempJson = if (!qualityBean?.client_delay_json.isNullOrBlank()) JsonUtils.parseJsonObject(qualityBean?.client_delay_json) else null
        if (tempJson != null && tempJson.has("client_delay")){
            postJson?.put("client_delay", tempJson.optJSONArray("client_delay"))
        }
        if (postJson != null && postJson.has("client_delay_json")){
            postJson.remove("client_delay_json")
        }
        uploadQuality(context,postJson?.toString())
    }
    /**
     * Only positive codes are applied, and they overwrite both beans. An empty message becomes a
     * placeholder: for example, 12 with "" gives "SoLayerErrMsgEmpty(12)".
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        if (errCode != null && errCode > 0) {
            val errDes = if (errMsg.isNullOrBlank()) "SoLayerErrMsgEmpty(${errCode})" else errMsg
            fastAttemptBean?.error_detail?.error_code = errCode
            fastAttemptBean?.error_detail?.error_msg = errDes
            qualityBean?.error_detail?.error_code = errCode
            qualityBean?.error_detail?.error_msg = errDes
        }
    }
    /**
     * Posts quality JSON to acct_quality. Main-channel callbacks manage stopReported and move the
     * bean to pending, while sub-channel callbacks only log.
     */
    private fun uploadQuality(context: Context?, dataJsonStr:String?,isSubChannel:Boolean?=false) {
        context ?: return
        QyReqRequester.getInstance()
            .execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/data_report/client/acct_quality",
                QyReqRequester.ReqNetType.PostByRaw, mapOf(
                    "json" to (dataJsonStr ?: "")
                ),
                mapOf(
                    "Login-Credential" to
                        (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")
                ),null,null,null,
                null,null,null,
                null,null,null,null,false,
                null,null, curReqRequesterResultCallback = object :
                    QyReqRequesterAllCallback {
                    override fun onFailure(
                        errCode: Int,
                        errMsg: String?,
                        httpCode: Int,
                        reqFlagParam: Any?
                    ): Boolean {
                        QyAccSdkHelper.getInstance()
                            .logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速质量上报失败!(${httpCode})${errMsg}")
                        if (true == isSubChannel) return false
                        stopReported = false
                        return false
                    }

                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        QyAccSdkHelper.getInstance().logMessage("=======>${if (true == isSubChannel) "子通道" else ""}加速质量上报成功")
                        if (true == isSubChannel) return
                        // The sent bean is saved in round-tripped form for sub-channel reports.
                        // With the live bean null, reportStopAcc returns early until setGameInfoEx
                        // runs again.
                        pendingQualityBean = QyAccSdkHelper.getInstance()
                            .deserializeObject(
                                QyAccSdkHelper.getInstance().serializeObject(qualityBean)
                            ) as QyAccMobileQualityBean?
                        qualityBean = null
                        stopReported = false
                    }
                })
    }
    /**
     * Appends "time message" plus a newline to an existing file. A missing file or a blank message
     * is skipped, and IOExceptions are printed.
     */
    private fun appendLogLine(mLogFile: File?, msgStr: String?) {
        try {
            if (mLogFile == null || !mLogFile.exists() || msgStr.isNullOrBlank()) return
            FileOutputStream(mLogFile, true).use {
                it.write(
                    String.format(
                        "%s %s\n",
                        QyAccelerator.getInstanceOrNull()
                            ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"), msgStr
                    ).toByteArray()
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
