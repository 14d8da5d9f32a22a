/*
 * Builds the attempt and quality statistics records for one acceleration session and posts them as
 * raw JSON to the report server, with an optional upload of the local SDK log. Setters such as
 * setGameInfo, setGameInfoEx, setAccMode, reportNodePing and getParamBoolean fill the two beans
 * while the session runs. reportFailure sends the attempt bean and reportStopAcc sends the quality
 * bean; each is guarded by a flag that the nested callbacks clear when the request ends.
 * reportSubIpError and reportSubIpErrorEx send edited deep copies as sub-channel reports.
 * reportAccelerateStart must run first in each session, since it wipes the per-session fields.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccOnlineTreasureAttemptBean
import com.renvatec.dravotia.bean.QyAccOnlineTreasureQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean.Node
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics.ParamKey
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics.StopAccForCause
import com.renvatec.dravotia.utils.QyMd5Util
import com.qy.req.requester.QyReqRequester
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject
import com.qy.req.requester.listener.QyReqRequesterAllCallback

@Suppress("UNUSED_PARAMETER")
class QyAccReportRecorder : QyAccReportStatistics {
    //统计上报数据模型
    private var attemptBean: QyAccOnlineTreasureAttemptBean? = null
    /**
     * Quality bean built by setGameInfoEx and sent by reportStopAcc. After a main quality report
     * succeeds, TreasureQualityReportCallback copies it into qualityBackup and sets this field to
     * null, so setters that run later no longer reach any bean.
     */
    private var qualityBean: QyAccOnlineTreasureQualityBean? = null

    //加速SessionId
    private var sessionId: String? = null

    //是否已主动上报过异常
    private var errorReported: Boolean = false
    /**
     * stopReported is set when reportStopAcc hands the quality bean to submitAcctQuality, and
     * TreasureQualityReportCallback clears it on main-report success or failure, so only one main
     * quality report is in flight at a time. errorReported plays the same role for reportFailure.
     */
    private var stopReported: Boolean = false
    /**
     * Set while reportUserLogin has a log upload pending. TreasureLogUploadCallback clears it when
     * the upload ends, and the size check clears it when it cancels the upload.
     */
    private var logUploaded: Boolean = false
    /**
     * Last value from the UpdateClientType key. It is copied only into beans that exist at that
     * moment; setGameInfo and setGameInfoEx do not read it.
     */
    private var clientType: Int? = null
    /**
     * Set by setMultiLinkHopNodes. When it is non-null it overrides game_zone in both main
     * reports, inside reportFailure and reportStopAcc.
     */
    private var mainZoneName: String? = null
    /**
     * Hop nodes keyed by sub-area name. fillMultiHopIps looks an area up here when a multiLink
     * sub-channel error names that area.
     */
    private var otherMultiLinkHopNodes: Map<String, ArrayList<Node>>? = null
    /**
     * Areas that already have a sub-channel attempt report this session; reportSubIpError skips a
     * repeat multiLink report for any area listed here. The list below does the same for
     * reportSubIpErrorEx, so one area can get one attempt sub-report and one quality sub-report.
     */
    private var successfulSubChannelAreas: ArrayList<String> = arrayListOf()
    private var reportedQualitySubAreas: ArrayList<String> = arrayListOf()
    /**
     * Detections gathered by reportDelayDetect, each tagged with a zone_id. Only reportStopAcc
     * writes them into the outgoing quality JSON, and it stays null until the first detection
     * arrives.
     */
    private var contrastDetectionArray: JSONArray? = null
    /**
     * JSON array of objects with address and area keys, set through the MultiZoneNodeJsonAry key.
     * findAreaByAddress maps a sub-channel IP to its area name with it.
     */
    private var nodeAreaArray: JSONArray? = null
    /**
     * Deep copy made by TreasureAttemptReportCallback after a main attempt report succeeds.
     * reportSubIpError falls back to it once attemptBean has been set to null.
     */
    private var attemptBackup: QyAccOnlineTreasureAttemptBean? = null
    /**
     * The attempt bean whose geoip md5 already holds a file hash. Compared by identity, so a
     * second reportFailure on the same bean keeps that hash. setFileMd5 resets it.
     */
    private var hashedAttempt: QyAccOnlineTreasureAttemptBean? = null
    /**
     * Deep copy made by TreasureQualityReportCallback after a main quality report succeeds.
     * reportSubIpErrorEx uses it once qualityBean is null.
     */
    private var qualityBackup: QyAccOnlineTreasureQualityBean? = null
    private var multiLinkDetected: Boolean = false
    /**
     * Zone ids from setZoneIds. reportDelayDetect tags a detection with multiZoneId when its
     * is_hop flag is true and with normalZoneId otherwise.
     */
    private var normalZoneId: Int? = null
    private var multiZoneId: Int? = null

    //试用开始时间
    private var tryStartMillis: Long = 0L
    /**
     * Key under which VpnEventStore keeps the dash-separated event record. reportAccelerateStart
     * may replace it, and reportVpnEvent, getLastVpnEvent and reportAccEnd all use whatever value
     * it holds at the time of the call.
     */
    private var vpnEventKey: String = "DravoTiaEventStr"

    override fun resetStatistics(context: Context?) {
    }

    /**
     * Posts the attempt JSON as the json field of a raw POST to the report server's
     * submit_try_acct path, with the user token as Login-Credential; a null JSON string is sent as
     * empty text. The two flags go only to TreasureAttemptReportCallback: isSubChannel makes it
     * skip all state changes, and isRetryMode keeps attemptBean alive after a success.
     */
    private fun submitTryAcct(
        context: Context?,
        dataJsonStr: String?,
        isSubChannel: Boolean? = false,
        isRetryMode: Boolean? = false
    ) {

        if (context == null) {
            return
        }
        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/submit_try_acct",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf<String, Any>("json" to (dataJsonStr ?: "")),
            mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
            curReqRequesterResultCallback = TreasureAttemptReportCallback(isSubChannel, this, isRetryMode)
        )
    }

    /**
     * 补充多跳IP到qyAcctSubAttemptBean或qyAcctSubQualityBean
     * @param areaName 大区信息，用于匹配中间跳节点信息
     * @param qyAcctSubAttemptBean 统计上报数据模型
     * @param qyAcctSubQualityBean 质量上报数据模型
     * @return boolean 是否包含中间跳节点数据
     * */
    fun fillMultiHopIps(
        areaName: String?,
        qyAcctSubAttemptBean: QyAccOnlineTreasureAttemptBean? = null,
        qyAcctSubQualityBean: QyAccOnlineTreasureQualityBean? = null
    ): Boolean {
        // Returns false without touching either bean when the area is blank or
        // setMultiLinkHopNodes stored no hop map.
        if (areaName.isNullOrBlank() || otherMultiLinkHopNodes.isNullOrEmpty()) {
            return false
        }
        // An area missing from the map also gives false. An area mapped to an empty node list
        // still returns true, after writing encrypted empty lists.
        otherMultiLinkHopNodes?.get(areaName)?.let {
            val multiHopIpMetricList: ArrayList<QyAccOnlineTreasureAttemptBean.MultiHopIp> =
                ArrayList()
            val multiHopIpActiveList: ArrayList<QyAccOnlineTreasureQualityBean.MultiHopIp> =
                ArrayList()
            // 9999 marks that no delay has been seen yet. Nodes with delaySum 80 and 45 leave 45,
            // and if no node has a delaySum the value stays 9999 and game_delay below is left
            // alone.
            var minDelay = 9999f
            it.forEach { node ->
                node.delaySum?.let { delay ->
                    minDelay = min(delay.toFloat(), minDelay)
                }

                //中间IP
                val ipList = ArrayList<String?>()
                // Hop IPs are collected in path order, one list per node. The same list feeds the
                // attempt entry, which also carries the delay sum and per-hop delays, and the
                // quality entry, which carries only the IPs.
                node.paths?.forEach { path ->
                    ipList.add(path?.ip)
                }
                multiHopIpMetricList.add(
                    QyAccOnlineTreasureAttemptBean.MultiHopIp(
                        node.delaySum, ipList as List<String>, node.pathDelays
                    )
                )
                multiHopIpActiveList.add(QyAccOnlineTreasureQualityBean.MultiHopIp(ipList as List<String>))
            }

            //中间节点数据，通过生成key和DES加密传输
            val ivKey = QyMd5Util.getInstance().md5Hex(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey?.toByteArray()
            )?.substring(0, 16)

            // Each list is serialized to JSON, encrypted with TripleDesCipher under the first 16
            // hex characters of the MD5 of the configured commonAesDesKey, and stored as hex in
            // multi_hop_ip_encry. A null target bean receives nothing, so callers pass only the
            // bean they are about to send.
            val multiHopIpMetricStr = JsonUtils.toJson(multiHopIpMetricList)
            if (!multiHopIpMetricStr.isNullOrBlank()) {
                qyAcctSubAttemptBean?.multi_hop_ip_encry =
                    NetworkUtils.getInstance().bytesToHex(
                        TripleDesCipher.instance.encrypt(
                            ivKey, multiHopIpMetricStr.toByteArray()
                        )
                    )
            }
            val multiHopIpActiveStr = JsonUtils.toJson(multiHopIpActiveList)
            if (!multiHopIpActiveStr.isNullOrBlank()) {
                qyAcctSubQualityBean?.multi_hop_ip_encry =
                    NetworkUtils.getInstance().bytesToHex(
                        TripleDesCipher.instance.encrypt(
                            ivKey, multiHopIpActiveStr.toByteArray()
                        )
                    )
            }

            //中间跳节点中，取最小网络延迟作为网络延迟上报值
            if (minDelay < 9999f) {
                qyAcctSubQualityBean?.game_delay?.value = minDelay
            }
            // True means the area had a hop entry. reportSubIpError and reportSubIpErrorEx send a
            // multiLink sub-channel report only in that case.
            return true
        }
        return false
    }

    /**
     * The fresh random UUID becomes the group id for beans created after this call and the value
     * returned by getReportKey. Beans that already exist keep the old id.
     */
    fun regenerateSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    /**
     * 追加到缓存文件
     * */
    private fun appendLogLine(logFile: File?, msgStr: String?) {
        // Returns when the file is absent, so the file is never created here.
        if (logFile == null || !logFile.exists()) {
            return
        }
        // Blank messages are skipped. Each line is the synchronized time in yyyy-MM-dd-HH:mm:ss
        // form, a space and the message, written in the platform default charset. On an IO error
        // the trace is printed and the line is lost.
        if (!msgStr.isNullOrBlank() && !msgStr.isBlank()) {
            try {
                logFile.let {
                    FileOutputStream(it, true).use { fos ->
                        val saveContent = String.format(
                            "%s %s\n",
                            QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                            msgStr
                        )
                        fos.write(saveContent.toByteArray())
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取最近一次各种原因停止加速
     * */
    fun getLastVpnEvent(context: Context?): String {
        // Without a context there is no store to read, so the placeholder Unknown is returned.
        if (context == null) {
            return "Unknown"
        }
        val vpnEventRecordStr = VpnEventStore.getString(context, vpnEventKey) ?: ""
        // reportVpnEvent ends every record with a dash, so dropping the last character trims that
        // separator: events CONNECT then DROP are stored as CONNECT-DROP- and returned as
        // CONNECT-DROP. A record with no dash is returned as stored.
        return if (!vpnEventRecordStr.isNullOrBlank()
            && vpnEventRecordStr.contains(
                "-"
            )
        ) vpnEventRecordStr.substring(
            0, vpnEventRecordStr.length - 1
        ) else vpnEventRecordStr
    }

    /**
     * Posts the quality JSON to the acct_quality path at once, with the same body and header
     * layout as submitTryAcct. isFromSwitchAcc becomes the callback's attemptFlag: when it is
     * true, or the report is a sub-channel one, the callback neither clears qualityBean nor resets
     * stopReported.
     */
    private fun submitAcctQuality(
        context: Context?,
        dataJsonStr: String?,
        isSubChannel: Boolean? = false,
        isFromSwitchAcc: Boolean? = null
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage("====>commitQyAcctQualityCore====>context:$context==>isSubChannel:$isSubChannel==>isFromSwitchAcc:$isFromSwitchAcc")
        if (context == null) {
            return
        }

        QyReqRequester.getInstance().execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/acct_quality",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf<String, Any>("json" to (dataJsonStr ?: "")),
            mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
            curReqRequesterResultCallback = TreasureQualityReportCallback(isFromSwitchAcc, isSubChannel, this)
        )
    }

    /**
     * Linear scan of nodeAreaArray: the first object whose address equals the IP and that has an
     * area key wins. Entries that are not JSON objects are skipped. A blank IP or a missing table
     * gives null, and callers then keep their current game_zone.
     */
    private fun findAreaByAddress(subIp: String?): String? {
        if (subIp.isNullOrBlank()) {
            return null
        }
        if (nodeAreaArray != null && nodeAreaArray!!.length() > 0) {
            val arrLen = nodeAreaArray!!.length()
            for (index in 0 until arrLen) {
                val nodeObjOb = nodeAreaArray!![index]
                if (nodeObjOb == null || nodeObjOb !is JSONObject) {
                    continue
                }
                val nodeObj = nodeObjOb
                if (nodeObj.has("address") && nodeObj.optString("address") == subIp && nodeObj.has("area")) {
                    return nodeObj.optString("area")
                }
            }
        }
        return null
    }

    /**
     * Only positive codes are recorded; zero, negative or null codes are ignored. The code and
     * message overwrite both beans' error details, and an empty message becomes SoLayerErrMsgEmpty
     * with the code, so 12 gives SoLayerErrMsgEmpty(12). Later reports replace only a null or
     * negative code, so a positive code stored here wins.
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        if (errCode != null && errCode > 0) {
            val errVal =
                if (errMsg.isNullOrBlank()) "SoLayerErrMsgEmpty($errCode)" else errMsg
            attemptBean?.let {
                it.error_detail?.error_code = errCode
                it.error_detail?.error_msg = errVal
            }
            qualityBean?.let {
                it.error_detail?.error_code = errCode
                it.error_detail?.error_msg = errVal
            }
        }
    }

    /**
     * Sends the main quality report. Nothing is sent without a context or before setGameInfoEx has
     * created qualityBean, and in both cases stopReported stays clear.
     */
    override fun reportStopAcc(
        context: Context?, curStopAccInfo: StopAccForCause, vararg extraObj: Any?
    ) {
        if (context == null || stopReported == true) {
            return
        }

        // User game switch, user normal stop and app-layer stop count as a user stop, reported as
        // close code 1 NORMAL; every other cause is reported as code 2 OFFLINE.
        val isUserStopAcc = curStopAccInfo == StopAccForCause.UserSwitchGame ||
                curStopAccInfo == StopAccForCause.UserNormalStop ||
                curStopAccInfo == StopAccForCause.AppLayerCallStop

        qualityBean?.let {
            stopReported = true
            it.close_way?.code = if (isUserStopAcc) 1 else 2
            it.close_way?.name = if (isUserStopAcc) "NORMAL" else "OFFLINE"
            // An existing zero or positive code, such as one from reportErrorResult, is kept. A
            // missing or negative one becomes 0 for user stops and -1 for the rest.
            if (it.error_detail?.error_code == null || it.error_detail?.error_code!! < 0) {
                it.error_detail?.error_code = if (isUserStopAcc) 0 else -1
            }
            // The message gains the VPN event record and the stop cause in brackets, so the report
            // shows what the tunnel did before it stopped.
            it.error_detail?.error_msg =
                it.error_detail?.error_msg + "[${getLastVpnEvent(context)}($curStopAccInfo)]"

            it.acct_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()

            //切换大区或用户返回停止加速，游戏大区使用mainZone
            if (mainZoneName != null) it.game_zone = mainZoneName

            // The last Map among the extra arguments decides the value: its WaitSwitchAccGame
            // entry if that is a Boolean, otherwise null. It is passed on as isFromSwitchAcc.
            var isWaitSwitchAccGame: Boolean? = null
            if (extraObj.isNotEmpty()) {
                extraObj.forEach { extInfo ->
                    if (extInfo is Map<*, *>) {
                        isWaitSwitchAccGame =
                            extInfo[QyAccReportStatistics.ParamKey.WaitSwitchAccGame] as? Boolean
                    }
                }
            }

            //UDP监控，上报平均值，需要计算
            val qualityJsonObj: JSONObject?
            if (it.isLibUploaded == true) {
                // isLibUploaded is set by reportNodeUpload, and only then do the gateway fields
                // hold sums. Those sums are turned into means here, before the bean is serialized.
                run {
                    //计算时间延迟平均值
                    if ((it.client_to_vpngateway?.delay?.count ?: 0) > 0) {
                        // The mean delay is the summed value divided by the sample count, passed
                        // to formatFloat with 0 as its second argument: samples summing to 150
                        // over 3 reports give 50. A null result stores -1, and so does a zero
                        // count.
                        val delayValue = QyAccSdkHelper.getInstance()
                            .formatFloat(
                                ((it.client_to_vpngateway?.delay?.value?.toFloat()
                                    ?: 0f) / (it.client_to_vpngateway?.delay?.count?.toFloat()
                                    ?: 1f)), 0
                            )
                        it.client_to_vpngateway?.delay?.value = delayValue?.toInt() ?: -1
                    } else {
                        it.client_to_vpngateway?.delay?.value = -1
                    }

                    //计算丢包率平均值
                    if ((it.client_to_vpngateway?.pack_loss?.count ?: 0) > 0) {
                        // Packet loss is averaged the same way, but with no samples its summed
                        // value is left as it is instead of being set to -1.
                        val packLossValue = QyAccSdkHelper.getInstance()
                            .formatFloat(
                                ((it.client_to_vpngateway?.pack_loss?.value?.toFloat()
                                    ?: 0f) / (it.client_to_vpngateway?.pack_loss?.count?.toFloat()
                                    ?: 1f)), 0
                            )
                        it.client_to_vpngateway?.pack_loss?.value = packLossValue?.toInt() ?: -1
                    }
                }

                // The bean is serialized and parsed back so fields can be dropped from the JSON
                // without changing the bean.
                qualityJsonObj = JsonUtils.parseJsonObject(JsonUtils.toJson(it))
                qualityJsonObj?.takeIf { obj -> obj.has("client_to_frontnode") }
                    ?.also { jsonObj ->
                        jsonObj.optJSONObject("client_to_frontnode")?.also { cjObj ->
                            if (cjObj.has("count")) cjObj.remove("count")
                            cjObj.optJSONObject("delay")?.also { djObj ->
                                if (djObj.has("count")) djObj.remove("count")
                            }
                            cjObj.optJSONObject("pack_loss")?.also { pjObj ->
                                if (pjObj.has("count")) pjObj.remove("count")
                            }
                        }
                    }
                // Sample counters only serve the averaging, so they are removed from the gateway
                // object and from its delay and pack_loss children before sending.
                qualityJsonObj?.takeIf { obj -> obj.has("client_to_vpngateway") }
                    ?.also { jsonObj ->
                        jsonObj.optJSONObject("client_to_vpngateway")?.also { cjObj ->
                            if (cjObj.has("count")) cjObj.remove("count")
                            cjObj.optJSONObject("delay")?.also { djObj ->
                                if (djObj.has("count")) djObj.remove("count")
                            }
                            cjObj.optJSONObject("pack_loss")?.also { pjObj ->
                                if (pjObj.has("count")) pjObj.remove("count")
                            }
                        }
                    }
            } else {
                // Without lower-layer uploads there are no gateway measurements, so the whole
                // gateway object is dropped from the JSON.
                qualityJsonObj = JsonUtils.parseJsonObject(JsonUtils.toJson(it))
                qualityJsonObj?.takeIf { obj -> obj.has("client_to_frontnode") }
                    ?.also { jsonObj ->
                        jsonObj.optJSONObject("client_to_frontnode")?.also { cjObj ->
                            if (cjObj.has("ping_times")) cjObj.remove("ping_times")
                            if (cjObj.has("count")) cjObj.remove("count")
                            if (cjObj.has("delay")) cjObj.remove("delay")
                            if (cjObj.has("pack_loss")) cjObj.remove("pack_loss")
                            if (cjObj.has("network_shake")) cjObj.remove("network_shake")
                        }
                    }
                if (qualityJsonObj?.has("client_to_vpngateway") == true) {
                    qualityJsonObj.remove("client_to_vpngateway")
                }

            }
            // Any serialized contrast_detection is replaced by the array gathered through
            // reportDelayDetect, and it is left out when nothing was gathered.
            if (qualityJsonObj?.has("contrast_detection") == true) {
                qualityJsonObj.remove("contrast_detection")
            }

            //contrastDetectionArray仅在停止加速时写入一次
            contrastDetectionArray?.let { arr ->
                //添加重复检测对照数据
                qualityJsonObj?.put("contrast_detection", arr)
            }
            // isLibUploaded is a local marker and is removed so it is not part of the report.
            if (qualityJsonObj?.has("isLibUploaded") == true) {
                qualityJsonObj.remove("isLibUploaded")
            }

            var clientDelayObj: JSONObject? = null
            // DelayDetectionResult stores a JSON string. Its client_delay array becomes a
            // top-level client_delay field and the raw string field is removed; a string that
            // fails to parse or lacks that key adds nothing.
            if (!it.client_delay_json.isNullOrBlank()) {
                clientDelayObj = JsonUtils.parseJsonObject(it.client_delay_json)
            }
            if (clientDelayObj?.has("client_delay") == true) {
                qualityJsonObj?.put(
                    "client_delay",
                    clientDelayObj.optJSONArray("client_delay")
                )
            }
            if (qualityJsonObj?.has("client_delay_json") == true) {
                qualityJsonObj.remove("client_delay_json")
            }

            // Sent as a main report. The callback uses isWaitSwitchAccGame to decide whether to
            // release qualityBean and stopReported.
            submitAcctQuality(context, qualityJsonObj?.toString(), false, isWaitSwitchAccGame)
        }
    }

    /**
     * Sends the main attempt report. errorReported blocks another send until
     * TreasureAttemptReportCallback resets it. Nothing is sent without a context or an attempt
     * bean, and the flag then stays clear.
     */
    override fun reportFailure(
        context: Context?,
        code: Int?,
        errMsg: String?,
        isSupplement: Boolean?,
        isRetryMode: Boolean?,
        vararg extraObj: Any?,
    ) {
        if (context == null || errorReported == true) {
            return
        }

        if (attemptBean == null) {
            return
        }

        errorReported = true
        // An existing zero or positive code, such as one from reportErrorResult, is kept;
        // otherwise the code passed in is used.
        if (attemptBean!!.error_detail?.error_code == null || attemptBean!!.error_detail?.error_code!! < 0) {
            attemptBean!!.error_detail?.error_code = code
        }

        // A supplement report appends the localized msg_stop_acc_supplement text. Any other report
        // appends errMsg, the VPN event record and the code in brackets.
        attemptBean!!.error_detail?.error_msg =
            attemptBean!!.error_detail?.error_msg + if (isSupplement == true) context.getString(R.string.msg_stop_acc_supplement)
            else "[$errMsg(${getLastVpnEvent(context)})($code)]"

        // Trial length is the current synchronized time minus the start saved by setGameInfo: a
        // start at 1,000 ms and a failure at 6,500 ms give 5,500. The start is then zeroed, so a
        // later report on the same bean leaves try_time_millisecond as it was.
        if (tryStartMillis > 0) {
            //计算试用时长
            attemptBean!!.try_time?.try_time_millisecond =
                (QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L) - tryStartMillis
            //清除试用时间戳
            tryStartMillis = 0
        }

        attemptBean?.let {
            // Code 400 or a supplement report is counted as success and sets 1; anything else sets
            // 0.
            it.is_success = if (code == 400 || isSupplement == true) 1 else 0

            //游戏大区使用mainZone
            if (mainZoneName != null) it.game_zone = mainZoneName

            it.geoip?.let { geoip ->
                val md5val = geoip.md5
                // geoip.md5 holds a file path until this point and is replaced by that file's
                // hash. A missing path or missing file marks the GeoIP source as 0 with no hash,
                // unless md5 already holds the hash from an earlier try of this bean.
                if (!md5val.isNullOrBlank() && File(md5val).exists()) {
                    geoip.md5 = QyMd5Util.getInstance().fileMd5(md5val)
                    hashedAttempt = it
                } else if (hashedAttempt !== it) {
                    //未更新GeoIPs文件
                    geoip.source = 0
                    geoip.md5 = null
                }
            }
            // normalizeErrorCode runs after the code has been merged, so it applies whether the
            // code came from reportErrorResult or from this call.
            it.error_detail?.error_code =
                QyAccSdkHelper.getInstance()
                    .normalizeErrorCode(it.error_detail?.error_code)
            // isRetryMode reaches the callback as clearErrorDetail. On success it keeps
            // attemptBean with an emptied error message, so a later failure can be reported on the
            // same bean.
            submitTryAcct(context, JsonUtils.toJson(it), isRetryMode = isRetryMode)
        }

    }

    /**
     * Input that does not parse as JSON is ignored. The detection is tagged with multiZoneId when
     * is_hop is true and with normalZoneId otherwise. If the chosen id is null the detection is
     * dropped, not stored untagged.
     */
    override fun reportDelayDetect(delayDetectInfo: String?) {
        val jsonObj = JsonUtils.parseJsonObject(delayDetectInfo)
        if (jsonObj != null) {
            try {
                val zoneIdObj = if (jsonObj.optBoolean("is_hop")) multiZoneId else normalZoneId
                zoneIdObj?.also {
                    jsonObj.put("zone_id", it)

                    // The array is created on the first detection, so reportStopAcc can tell from
                    // null that none arrived.
                    if (contrastDetectionArray == null) {
                        contrastDetectionArray = JSONArray()
                    }
                    contrastDetectionArray?.put(jsonObj)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends an attempt report for a sub-channel IP without changing the main bean. When neither
     * attemptBean nor attemptBackup exists, nothing is sent.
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
        // The serialize-then-deserialize round trip gives a deep copy, so the field edits below
        // cannot leak into attemptBean. attemptBackup is used directly, so its edits stay for
        // later calls.
        val recTryAcctBean = if (attemptBean == null) attemptBackup else {
            QyAccSdkHelper.getInstance()
                .deserializeObject(
                    QyAccSdkHelper.getInstance()
                        .serializeObject(
                            attemptBean
                        )
                ) as QyAccOnlineTreasureAttemptBean?
        }
        if (recTryAcctBean != null) {
            // errMsg is read as JSON with type, area, address and eventName. If it does not parse,
            // type is null and the non-multiLink branch runs, with the raw text sent as the error
            // message.
            val errJson = JsonUtils.parseJsonObject(errMsg)
            val errType = errJson?.optString("type")
            val errArea = errJson?.optString("area")
            if ("multiLink" == errType) {
                // Each area is reported once per session; reportAccelerateStart resets the list.
                if (!errArea.isNullOrBlank() && successfulSubChannelAreas.contains(
                        errArea
                    )
                ) {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>子通道加速尝试$errArea" + "上报过了,Skip")
                    return
                }
                // A multiLink report needs hop data for its area. Without it nothing is sent and
                // the area is not recorded, so a later call can try again.
                if (fillMultiHopIps(errArea, recTryAcctBean, null)) {
                    //填充中间节点成功
                    errArea?.also { successfulSubChannelAreas.add(it) }

                    // errJson cannot be null here, since errType was read from it and equals
                    // multiLink. Success means the event name contains SUCCESS in any case, so
                    // LINK_SUCCESS gives 1.
                    recTryAcctBean.is_success =
                        if (errJson!!.optString("eventName").contains("SUCCESS", true)) 1 else 0
                    // Zone id, speed mode and CN2 IPs describe the main channel, so they are
                    // blanked on the copy, and game_zone becomes the sub area.
                    recTryAcctBean.game_zone_id = null
                    recTryAcctBean.game_zone = errArea
                    recTryAcctBean.speed_mode?.mode_code = null
                    recTryAcctBean.speed_mode?.mode_name = null
                    recTryAcctBean.client_to_frontnode?.ip = errJson.optString("address") ?: subIp
                    recTryAcctBean.client_to_frontnode?.cn2_ip = null
                    recTryAcctBean.client_to_frontnode?.cn2_download_ip = null
                    recTryAcctBean.error_detail?.error_code = code
                    recTryAcctBean.error_detail?.error_msg = errMsg
                    // GeoIP source and hash are cleared, so sub-channel reports never carry the
                    // file hash.
                    recTryAcctBean.geoip?.source = null
                    recTryAcctBean.geoip?.md5 = null
                    // subchannel 1 marks the report, and the true isSubChannel argument makes its
                    // callback leave all reporter state alone.
                    recTryAcctBean.subchannel = 1
                    recTryAcctBean.error_detail?.error_code =
                        QyAccSdkHelper.getInstance().normalizeErrorCode(
                            recTryAcctBean.error_detail?.error_code
                        )
                    submitTryAcct(
                        context,
                        JsonUtils.toJson(recTryAcctBean),
                        true
                    )
                }
            } else {
                // An area named in the error wins. Otherwise the IP is looked up in nodeAreaArray,
                // and if that also fails the copied main zone name stays.
                if (!errArea.isNullOrBlank()) {
                    recTryAcctBean.game_zone = errArea
                } else {
                    findAreaByAddress(subIp)?.let {
                        recTryAcctBean.game_zone = it
                    }
                }

                // This branch clears the same fields as the multiLink branch and the CN2 bandwidth
                // fields as well. It has no per-area dedupe, so every call sends a report.
                recTryAcctBean.game_zone_id = null
                recTryAcctBean.speed_mode?.mode_code = null
                recTryAcctBean.speed_mode?.mode_name = null
                recTryAcctBean.client_to_frontnode?.ip = subIp
                recTryAcctBean.client_to_frontnode?.cn2_ip = null
                recTryAcctBean.client_to_frontnode?.cn2_download_ip = null
                recTryAcctBean.cn2_band?.downband = null
                recTryAcctBean.cn2_band?.loadband = null
                recTryAcctBean.cn2_band?.is_downtransit = null
                recTryAcctBean.cn2_band?.is_loadtransit = null
                recTryAcctBean.error_detail?.error_code = code
                recTryAcctBean.error_detail?.error_msg = errMsg
                recTryAcctBean.geoip?.source = null
                recTryAcctBean.geoip?.md5 = null
                recTryAcctBean.subchannel = 1
                recTryAcctBean.error_detail?.error_code =
                    QyAccSdkHelper.getInstance().normalizeErrorCode(
                        recTryAcctBean.error_detail?.error_code
                    )
                submitTryAcct(
                    context,
                    JsonUtils.toJson(recTryAcctBean),
                    true
                )
            }
        }

    }

    /**
     * Uploads the SDK log file, one upload at a time. logUploaded stays set until
     * TreasureLogUploadCallback ends, and nothing happens when upload is not requested.
     */
    override fun reportUserLogin(
        context: Context?,
        isNeedUpload: Boolean,
        clientType: Int,
        qyUserName: String?,
        qyUid: String?,
        vararg extraObj: Any?
    ) {
        if (context == null || !isNeedUpload) {
            return
        }
        try {
            if (logUploaded == true) {
                return
            }
            // The log path is externalCacheDir, then the configured logFolder, then logFileName
            // with a .txt suffix.
            val store =
                File(context.externalCacheDir?.path + File.separator + QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder)
            val curLogFile =
                File(store, "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName}.txt")
            if (!curLogFile.exists()) {
                return
            }
            // The flag is set only after the file is known to exist, so a missing file leaves
            // later calls free to try again.
            logUploaded = true

            // Extra String arguments are appended as timestamped lines before the upload;
            // arguments of other types are ignored.
            if (extraObj.isNotEmpty()) {
                extraObj.forEach { extInfo ->
                    if (extInfo is String) {
                        appendLogLine(curLogFile, extInfo)
                    }
                }
            }

            // The whole file is later read into memory with readBytes, so the upload is cancelled
            // when the file is larger than the currently free heap, and the flag is cleared to
            // allow a retry. A freeMemory of 0 skips the check.
            val curLogFileSize = curLogFile.length()
            val curCanUseMemorySize = Runtime.getRuntime().freeMemory()
            if (curCanUseMemorySize > 0 && curLogFileSize > curCanUseMemorySize) {
                //日志文件大于当前可用内存时取消上报
                logUploaded = false
                QyAccSdkHelper.getInstance()
                    .logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:$curLogFileSize,curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:$curCanUseMemorySize")
                return
            }

            // Upload name: device UUID, synchronized time, user id, user name and a fixed version
            // literal, joined by underscores and ending in _vpn_sdk_log.txt.
            val logRenameStr =
                String.format(
                    "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                    QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                    QyAccelerator.getInstanceOrNull()
                        ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                    qyUid,
                    qyUserName,
                    "20260129_185228"
                )
            val newLogFile = File(store, logRenameStr)
            curLogFile.renameTo(newLogFile)
            // UploadByPost request to the serverAddressTime host with log_type basic and encrypted
            // 0, carrying the renamed file's bytes. The callback decides whether that file is
            // deleted.
            QyReqRequester.getInstance().execReqApiRequest(
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime}/api/common_bll/v1/external/all_log/action/upload",
                QyReqRequester.ReqNetType.UploadByPost,
                hashMapOf(
                    "log_type" to "basic",
                    "encrypted" to "0",
                ),
                mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
                null,
                null,
                newLogFile.name,
                newLogFile.readBytes(),
                curReqRequesterResultCallback = TreasureLogUploadCallback(
                    newLogFile, this
                )
            )
        } catch (e: Exception) {
            // Any exception, including a failed read, is only printed. If it happens after
            // logUploaded was set, the flag stays set until reportAccelerateStart clears it.
            e.printStackTrace()
        }

    }

    /**
     * Returns the current session id, which is null until regenerateSessionId has run.
     */
    override fun getReportKey(): String? {
        return sessionId
    }

    override fun reportApiCode(apiCode: Int?) {
    }

    /**
     * Each call builds a new attempt bean, replacing any earlier one together with its error and
     * hop data. group_id is sessionId at this moment, and the trial clock that reportFailure reads
     * starts here.
     */
    override fun setGameInfo(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        attemptBean = QyAccOnlineTreasureAttemptBean(
            try_time = QyAccOnlineTreasureAttemptBean.TryTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()),
            networking_way = NetworkUtils.getInstance().getNetworkType(context),
            group_id = sessionId,
            game = gameId,
            game_zone = gameZoneName,
            game_zone_id = gameZoneId,
            gameName = gameName,
            client_to_frontnode = QyAccOnlineTreasureAttemptBean.ClientToFrontNode(),
            error_detail = QyAccOnlineTreasureAttemptBean.ErrorDetail(),
            speed_mode = QyAccOnlineTreasureAttemptBean.SpeedMode(),
            client_version = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
        tryStartMillis = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: 0L
    }

    /**
     * Each call builds a new quality bean. close_way starts at 0, and client_to_frontnode starts
     * as an empty string until reportNodePing or reportNodeUpload sets the front-node IP.
     */
    override fun setGameInfoEx(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        qualityBean = QyAccOnlineTreasureQualityBean(
            acct_time = QyAccOnlineTreasureQualityBean.QualityTime(QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()),
            networking_way = NetworkUtils.getInstance().getNetworkType(context),
            group_id = sessionId,
            game = gameId,
            game_zone = gameZoneName,
            game_zone_id = gameZoneId,
            gameName = gameName,
            client_to_frontnode = "",
            close_way = QyAccOnlineTreasureQualityBean.CloseWay(0),
            error_detail = QyAccOnlineTreasureQualityBean.ErrorDetail(),
            speed_mode = QyAccOnlineTreasureQualityBean.SpeedMode(),
            client_version = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    /**
     * md5 holds a file path at this point, and reportFailure swaps it for the file's hash.
     * Resetting hashedAttempt makes the next reportFailure hash the new path, even when it reuses
     * the same bean.
     */
    override fun setFileMd5(flag: Int?, md5: String?) {
        hashedAttempt = null
        attemptBean?.geoip?.source = flag
        attemptBean?.geoip?.md5 = md5
    }

    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName")
        // matchAccMode may return null; both beans then get mode name - and code 0.
        val accMode = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        attemptBean?.let { attemptBean ->
            attemptBean.speed_mode?.let {
                it.mode_name = accMode?.apiFlag ?: "-"
                it.mode_code = accMode?.mode ?: 0
            }
        }
        qualityBean?.let { qualityBean ->
            qualityBean.speed_mode?.let {
                it.mode_name = accMode?.apiFlag ?: "-"
                it.mode_code = accMode?.mode ?: 0
            }
        }
    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {
    }

    /**
     * Quality counterpart of reportSubIpError. It edits a deep copy of qualityBean, or
     * qualityBackup itself once a main quality report has cleared qualityBean, and sends it with
     * isSubChannel true.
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
        val recTryAcctBean = if (qualityBean == null) qualityBackup else {
            QyAccSdkHelper.getInstance()
                .deserializeObject(
                    QyAccSdkHelper.getInstance()
                        .serializeObject(
                            qualityBean
                        )
                ) as QyAccOnlineTreasureQualityBean?
        }
        if (recTryAcctBean != null) {
            val errJson = JsonUtils.parseJsonObject(errMsg)
            val errType = errJson?.optString("type")
            val errArea = errJson?.optString("area")
            if ("multiLink" == errType) {
                if (!errArea.isNullOrBlank() && reportedQualitySubAreas.contains(
                        errArea
                    )
                ) {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>子通道加速质量" + errArea + "上报过了,Skip")
                    return
                }
                // Uses reportedQualitySubAreas, a list separate from the attempt list, and records
                // the area only when hop data was found.
                if (fillMultiHopIps(errArea, null, recTryAcctBean)) {
                    //填充中间节点成功
                    errArea?.also { reportedQualitySubAreas.add(it) }

                    recTryAcctBean.game_zone_id = null
                    recTryAcctBean.game_zone = errArea
                    recTryAcctBean.speed_mode?.mode_code = null
                    recTryAcctBean.speed_mode?.mode_name = null
                    // On the quality bean client_to_frontnode is a plain string, here set to the
                    // reported address.
                    recTryAcctBean.client_to_frontnode = errJson!!.optString("address") ?: subIp
                    // Dual-channel switch history and count belong to the main channel, so they
                    // are reset on the copy.
                    recTryAcctBean.dual_channel_acct_result?.netLinkDetectionResult =
                        arrayListOf()
                    recTryAcctBean.dual_channel_acct_result?.switch_times = 0
                    recTryAcctBean.error_detail?.error_code = code
                    recTryAcctBean.error_detail?.error_msg = errMsg
                    // The copy's end time becomes now. The main link's lower-layer flag and
                    // delay-result string are cleared before the copy is serialized.
                    recTryAcctBean.acct_time?.end_time =
                        QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
                    recTryAcctBean.isLibUploaded = null
                    recTryAcctBean.client_delay_json = null
                    recTryAcctBean.subchannel = 1
                    // contrast_detection is removed, so detections gathered for the main report
                    // never appear in a sub-channel report.
                    val jobOb = JsonUtils.parseJsonObject(JsonUtils.toJson(recTryAcctBean))
                    jobOb?.also {
                        if (it.has("contrast_detection")) {
                            it.remove("contrast_detection")
                        }
                        submitAcctQuality(context, it.toString(), true)
                    }
                }
            } else {
                if (!errArea.isNullOrBlank()) {
                    recTryAcctBean.game_zone = errArea
                } else {
                    findAreaByAddress(subIp)?.let {
                        recTryAcctBean.game_zone = it
                    }
                }

                recTryAcctBean.game_zone_id = null
                recTryAcctBean.speed_mode?.mode_code = null
                recTryAcctBean.speed_mode?.mode_name = null
                // Same resets as the multiLink branch, but using the raw subIp and with no
                // per-area dedupe.
                recTryAcctBean.client_to_frontnode = subIp
                recTryAcctBean.dual_channel_acct_result?.netLinkDetectionResult =
                    arrayListOf()
                recTryAcctBean.dual_channel_acct_result?.switch_times = 0
                recTryAcctBean.error_detail?.error_code = code
                recTryAcctBean.error_detail?.error_msg = errMsg
                recTryAcctBean.acct_time?.end_time =
                    QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill()
                recTryAcctBean.isLibUploaded = null
                recTryAcctBean.client_delay_json = null
                recTryAcctBean.subchannel = 1
                val jobOb = JsonUtils.parseJsonObject(JsonUtils.toJson(recTryAcctBean))
                jobOb?.also {
                    if (it.has("contrast_detection")) {
                        it.remove("contrast_detection")
                    }
                    submitAcctQuality(context, it.toString(), true)
                }
            }
        }
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {
    }

    /**
     * Works as a keyed setter: each recognized key updates fields or beans, and the method always
     * returns null. A value of the wrong type is ignored.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: ParamKey?): Boolean? {

        when (paramKey) {
            QyAccReportStatistics.ParamKey.UpdateClientType -> {
                if (paramVal != null && paramVal is Int) {
                    clientType = paramVal
                    attemptBean?.client_type = clientType
                    qualityBean?.client_type = clientType
                }
            }

            QyAccReportStatistics.ParamKey.HotSpotRelayServerInfo -> {
                if (paramVal != null && paramVal is String) {
                    val libReportJson = JsonUtils.parseJsonObject(paramVal)
                    if (libReportJson?.has("relayInfo") == true) {

                        // Only a non-empty relayInfo array is kept. It is wrapped as an object
                        // with a relayInfo key and converted to a Map for the quality bean's
                        // common_stop_additional.
                        libReportJson.optJSONArray("relayInfo")?.apply {
                            if (length() > 0) {
                                val relayJsonObject = JSONObject()
                                relayJsonObject.put("relayInfo", this)
                                qualityBean?.common_stop_additional =
                                    JsonUtils.fromJson(
                                        relayJsonObject.toString(),
                                        object : TypeToken<Map<String, Any>>() {}
                                    )
                            }
                        }
                    }
                }
            }

            // The split-flow config version goes into the attempt report only.
            QyAccReportStatistics.ParamKey.UpdateUsedSplitFlowVer -> {
                if (paramVal != null && paramVal is String) {
                    attemptBean?.let {
                        it.config_version = paramVal
                    }
                }
            }

            QyAccReportStatistics.ParamKey.DelayDetectionResult -> {
                if (paramVal != null && paramVal is String) {
                    qualityBean?.client_delay_json = paramVal
                }
            }

            QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry -> {
                if (paramVal != null && paramVal is JSONArray) {
                    // Replaces the table that findAreaByAddress searches.
                    nodeAreaArray = paramVal
                }
            }

            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                if (paramVal != null && paramVal is String) {
                    // A TLS success overwrites report_use_tls in both beans. JSON that does not
                    // parse is ignored.
                    JsonUtils.fromJson(
                        paramVal, QyAccOnlineTreasureAttemptBean.TlsOk::class.java
                    )?.let {
                        attemptBean?.report_use_tls = it
                        qualityBean?.report_use_tls = it
                    }
                }
            }

            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                if (paramVal != null && paramVal is String) {
                    JsonUtils.fromJson(
                        paramVal, QyAccOnlineTreasureAttemptBean.TlsErr::class.java
                    )?.let {
                        // Each failure builds a new list with the entry appended, so failures add
                        // up: three calls leave three entries in each bean.
                        if (attemptBean?.report_use_tls_failed.isNullOrEmpty()) {
                            attemptBean?.report_use_tls_failed = arrayListOf()
                        }
                        attemptBean?.report_use_tls_failed = attemptBean?.report_use_tls_failed.orEmpty() + it
                        if (qualityBean?.report_use_tls_failed.isNullOrEmpty()) {
                            qualityBean?.report_use_tls_failed = arrayListOf()
                        }
                        qualityBean?.report_use_tls_failed = qualityBean?.report_use_tls_failed.orEmpty() + it
                    }
                }
            }

            else -> { /*无需实现*/
            }
        }
        return null
    }

    /**
     * Appends the event and a trailing dash to the persisted record, so the record grows through
     * the session until reportAccEnd clears it: after A then B it reads A-B-.
     */
    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) {
            return
        }
        val vpnEventRecordStr = (VpnEventStore.getString(
            context, vpnEventKey
        ) ?: "") + vpnEvent + "-"
        VpnEventStore.putString(
            context, vpnEventKey, vpnEventRecordStr
        )
        QyAccSdkHelper.getInstance()
            .logMessage("=======>Last VpnEventStr:" + getLastVpnEvent(context))
    }

    /**
     * A null IP changes nothing, port and delay included. Otherwise the attempt bean gets IP, port
     * and ping delay, and the quality bean gets IP and delay.
     */
    override fun reportNodePing(
        nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?
    ) {
        nodeIp?.also { qyFrontIp ->
            attemptBean?.client_to_frontnode?.ip = qyFrontIp
            attemptBean?.client_to_frontport = nodePort
            attemptBean?.local_delay_val = pingSpeedVal

            qualityBean?.client_to_frontnode = qyFrontIp
            qualityBean?.local_delay_val = pingSpeedVal
        }
    }

    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        // Each CN2 IP is written only when given, so a null keeps the earlier value.
        cn2LoadIp?.also {
            attemptBean?.client_to_frontnode?.cn2_ip = it
        }
        cn2DownIp?.also {
            attemptBean?.client_to_frontnode?.cn2_download_ip = it
        }
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
        this.normalZoneId = normalZoneId
        this.multiZoneId = multiZoneId
    }

    /**
     * Stores the sub-area hop map and main zone name, then encodes the main-area hop nodes into
     * both beans the same way fillMultiHopIps does. It writes only to beans that exist now, so it
     * must run after setGameInfo and setGameInfoEx for the hops to reach the reports.
     */
    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<Node>>?
    ) {
        multiLinkDetected = true
        otherMultiLinkHopNodes = detectOtherMultiLinkHopNodes
        this.mainZoneName = mainZoneName
        val multiHopIpMetricList: ArrayList<QyAccOnlineTreasureAttemptBean.MultiHopIp> =
            ArrayList()
        val multiHopIpActiveList: ArrayList<QyAccOnlineTreasureQualityBean.MultiHopIp> =
            ArrayList()
        var minDelay = 9999f
        detectMainMultiLinkHopNodes?.forEach { node ->
            node.delaySum?.let { delay ->
                minDelay = min(delay.toFloat(), minDelay)
            }

            //中间IP
            val ipList = ArrayList<String?>()
            node.paths?.forEach { path ->
                ipList.add(path?.ip)
            }
            multiHopIpMetricList.add(
                QyAccOnlineTreasureAttemptBean.MultiHopIp(
                    node.delaySum, ipList as List<String>, node.pathDelays
                )
            )
            multiHopIpActiveList.add(QyAccOnlineTreasureQualityBean.MultiHopIp(ipList as List<String>))
        }

        //中间节点数据，通过生成key和DES加密传输
        val ivKey = QyMd5Util.getInstance().md5Hex(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey?.toByteArray()
        )?.substring(0, 16)

        val multiHopIpMetricStr = JsonUtils.toJson(multiHopIpMetricList)
        if (!multiHopIpMetricStr.isNullOrBlank()) {
            attemptBean?.multi_hop_ip_encry =
                NetworkUtils.getInstance().bytesToHex(
                    TripleDesCipher.instance.encrypt(
                        ivKey, multiHopIpMetricStr.toByteArray()
                    )
                )
        }
        val multiHopIpActiveStr = JsonUtils.toJson(multiHopIpActiveList)
        if (!multiHopIpActiveStr.isNullOrBlank()) {
            qualityBean?.multi_hop_ip_encry =
                NetworkUtils.getInstance().bytesToHex(
                    TripleDesCipher.instance.encrypt(
                        ivKey, multiHopIpActiveStr.toByteArray()
                    )
                )
        }

        //中间跳节点中，取最小网络延迟作为网络延迟上报值
        if (minDelay < 9999f) {
            qualityBean?.game_delay?.value = minDelay
        }
    }

    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?, loadBand: Float?, isDownTransit: Int?, downBand: Float?
    ) {
        // Each CN2 speed value is written only when non-null, and only if the attempt bean already
        // has a cn2_band object.
        isLoadTransit?.also { loadTransitVal ->
            attemptBean?.cn2_band?.is_loadtransit = loadTransitVal
        }

        loadBand?.also {
            attemptBean?.cn2_band?.loadband = it
        }

        isDownTransit?.also { downTransitVal ->
            attemptBean?.cn2_band?.is_downtransit = downTransitVal
        }

        downBand?.also {
            attemptBean?.cn2_band?.downband = it
        }
    }

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {

    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
        // Only DELAY_DETECTION_AVERAGE events with data are used. Each call adds one sample of
        // tunnel measurements to the gateway sums that reportStopAcc averages, and marks the bean
        // so that averaging runs.
        if (additionalNodeUploadInfo == null || additionalNodeUploadInfo.eventName != AdditionalNodeUploadInfo.EventName.DELAY_DETECTION_AVERAGE.name) {
            return
        }
        val udpActiveData = additionalNodeUploadInfo.data ?: return
        qualityBean?.isLibUploaded = true
        // The local IP becomes the quality front node; an event without one sets an empty string.
        qualityBean?.client_to_frontnode = udpActiveData.local?.ip ?: ""
        qualityBean?.client_to_vpngateway?.let { toGateNode ->
            toGateNode.ip =
                udpActiveData.tunnel?.ip
                    ?: ""
            udpActiveData.tunnel?.ping_times?.also { pingTimes ->
                val pingTimesVal = pingTimes.toInt()
                // Negative values mark a missing measurement and are skipped. Counters only
                // advance when they already hold a number, because null plus one stays null.
                if (pingTimesVal >= 0) {
                    toGateNode.count = toGateNode.count?.plus(1)
                    toGateNode.ping_times = toGateNode.ping_times?.plus(pingTimesVal)
                }
            }
            udpActiveData.tunnel?.delay?.also { delayDetail ->
                if ((delayDetail.value ?: -1) >= 0) {
                    toGateNode.delay?.count = toGateNode.delay?.count?.plus(1)
                    toGateNode.delay?.value = toGateNode.delay?.value?.plus(delayDetail.value!!)
                    toGateNode.delay?.unit = delayDetail.unit ?: "ms"
                }
            }
            // Loss needs both a non-negative rate and a non-negative loss count. Rates are summed
            // for the later mean, while loss_times is summed as a plain total.
            udpActiveData.tunnel?.pack_loss?.also { packLossDetail ->
                if ((packLossDetail.value
                        ?: -1) >= 0 && (packLossDetail.loss_times ?: -1) >= 0
                ) {
                    toGateNode.pack_loss?.count = toGateNode.pack_loss?.count?.plus(1)
                    toGateNode.pack_loss?.times =
                        toGateNode.pack_loss?.times?.plus(packLossDetail.loss_times!!)
                    toGateNode.pack_loss?.value =
                        toGateNode.pack_loss?.value?.plus(packLossDetail.value!!)
                    toGateNode.pack_loss?.unit = packLossDetail.unit ?: "%"
                }
            }
        }
    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        // A non-null result is appended to the detection history. switch_times rises by one on
        // every call, even when the result is null.
        if (switchMsgResult != null) {
            qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(switchMsgResult)
        }
        qualityBean?.dual_channel_acct_result?.also { acctResult ->
            acctResult.switch_times += 1
        }
    }

    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean, isPureAccelerate: Boolean?, vpnEventRecordKey: String?
    ) {
        // Clears all per-session state. The session id is kept unless recreateOnceGroupId is set,
        // and beans created later copy whatever it is.
        attemptBean = null
        qualityBean = null
        errorReported = false
        stopReported = false
        logUploaded = false
        // A new key sends all later event reads and writes to that key; null keeps the previous
        // one.
        if (vpnEventRecordKey != null) {
            vpnEventKey = vpnEventRecordKey
        }
        if (recreateOnceGroupId) {
            regenerateSessionId()
        }
        // Sub-area hop data, dedupe lists, detections, the area table and both backups are
        // dropped, so sub-channel reports in the new session cannot fall back to the previous
        // session's beans.
        otherMultiLinkHopNodes = null
        successfulSubChannelAreas = arrayListOf()
        reportedQualitySubAreas = arrayListOf()
        contrastDetectionArray = null
        nodeAreaArray = null
        attemptBackup = null
        qualityBackup = null
        multiLinkDetected = false
        normalZoneId = null
        multiZoneId = null
        tryStartMillis = 0
    }

    /**
     * Clears the persisted event record under the current key, so the next session's record starts
     * empty.
     */
    override fun reportAccEnd(context: Context?) {
        if (context == null) return
        VpnEventStore.clear(context, vpnEventKey)
    }

    override fun resetInitData(context: Context?) {
    }

	/**
	 * 参数map的类型标记
	 */
	class TreasureInfoMap : TypeToken<Map<String, Any>>()

	// ---------------上报相关Start--------------

	/**
	 * 尝试上报
	 */
	class TreasureAttemptReportCallback(
		private val isSubChannel: Boolean?,
		private val reporter: QyAccReportRecorder,
		private val clearErrorDetail: Boolean?
	) : QyReqRequesterAllCallback {
		/**
		 * A sub-channel success only logs. For the main report a deep copy of attemptBean is kept
		 * as attemptBackup for later sub-channel reports. In retry mode the bean stays with its
		 * error message emptied; otherwise attemptBean is cleared. errorReported is then reset so
		 * another failure can be sent.
		 */
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			helper.logMessage(
				"=======>${if (isSubChannel) "子通道" else ""}加速尝试上报成功"
			)
			if (isSubChannel) {
				return
			}

			reporter.attemptBackup =
				helper.deserializeObject(
					helper.serializeObject(reporter.attemptBean)
				) as QyAccOnlineTreasureAttemptBean?

			if (clearErrorDetail == true) {
				// Emptying the message lets the next reportFailure append a new description
				// instead of repeating the earlier one.
				reporter.attemptBean?.error_detail?.error_msg = ""
				reporter.attemptBackup?.error_detail?.error_msg = ""
			} else {
				reporter.attemptBean = null
			}

			reporter.errorReported = false
		}

		/**
		 * Nothing is resent from here. For a main report only errorReported is reset, so the bean
		 * stays filled and the next reportFailure sends it again with one more description
		 * appended. Always returns false.
		 */
		override fun onFailure(
			errCode: Int,
			errMsg: String?,
			httpCode: Int,
			reqFlagParam: Any?
		): Boolean {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			helper.logMessage(
				"=======>${if (isSubChannel) "子通道" else ""}加速尝试上报失败!($httpCode)$errMsg"
			)
			if (isSubChannel) {
				return false
			}

			reporter.errorReported = false

			return false
		}
	}

	/**
	 * 质量上报
	 */
	class TreasureQualityReportCallback(
		private val attemptFlag: Boolean?,
		private val isSubChannel: Boolean?,
		private val reporter: QyAccReportRecorder
	) : QyReqRequesterAllCallback {
		/**
		 * Sub-channel and switch-game reports only log. Otherwise the quality bean is copied into
		 * qualityBackup for later sub-channel quality reports, qualityBean is cleared, and
		 * stopReported is reset.
		 */
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			val label = if (isSubChannel) "子通道" else ""
			helper.logMessage("===($attemptFlag)===>${label}加速质量上报成功")
			if (isSubChannel || attemptFlag == true) {
				return
			}

			reporter.qualityBackup =
				helper.deserializeObject(
					helper.serializeObject(reporter.qualityBean)
				) as QyAccOnlineTreasureQualityBean?
			reporter.qualityBean = null

			reporter.stopReported = false
		}

		/**
		 * qualityBean stays filled; with stopReported reset, the next reportStopAcc rebuilds and
		 * resends it.
		 */
		override fun onFailure(
			errCode: Int,
			errMsg: String?,
			httpCode: Int,
			reqFlagParam: Any?
		): Boolean {
			val helper = QyAccSdkHelper.getInstance()
			val isSubChannel = isSubChannel == true
			val label = if (isSubChannel)
				"子通道"
			else ""
			helper.logMessage(
				"===($attemptFlag)===>${label}加速质量上报失败!($httpCode)$errMsg"
			)
			if (isSubChannel || attemptFlag == true) {
				return false
			}

			reporter.stopReported = false

			return false
		}
	}

	/**
	 * 日志上传
	 */
	class TreasureLogUploadCallback(
		private val file: File,
		private val reporter: QyAccReportRecorder
	) : QyReqRequesterAllCallback {
		/**
		 * Deletes the uploaded file and clears logUploaded, allowing another upload.
		 */
		override fun onSuccess(
			data: String?,
			reqFlagParam: Any?,
			resExtendData: Any?
		) {
			QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报成功")
			try {
				file.delete()
			} catch (e: Exception) {
				e.printStackTrace()
			}

			reporter.logUploaded = false
		}

		override fun onFailure(
			errCode: Int,
			errMsg: String?,
			httpCode: Int,
			reqFlagParam: Any?
		): Boolean {
			QyAccSdkHelper.getInstance()
				.logMessage("=======>加速日志上报失败!($httpCode)$errMsg")
			try {
				// A failed upload keeps the file for another try unless it is over 8 MiB (8 × 1024
				// × 1024 = 8,388,608 bytes), in which case it is deleted.
				if (file.length() > 8 * 1024 * 1024) {
					file.delete()
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			reporter.logUploaded = false

			return false
		}
	}
}
