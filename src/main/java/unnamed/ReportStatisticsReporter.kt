/*
 * Gathers attempt and quality statistics for an acceleration session into two beans and posts them
 * as raw JSON to the report server, with the SDK log as an optional upload. Setter methods fill
 * the beans while the session runs; reportFailure and reportStopAcc serialize and send them,
 * guarded by in-flight flags that the request callbacks clear. The JSON of a failed main report is
 * saved through VpnEventStore under a failure-record key, and resetStatistics and resetInitData
 * resend it later. Sub-channel reports edit deep copies, and reportAccelerateStart must run first
 * to reset per-session state.
 */
package unnamed

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.Context
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAccMobileAttemptBean
import com.renvatec.dravotia.bean.QyAccMobileQualityBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyMd5Util
import com.qy.req.requester.QyReqRequester
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import com.qy.req.requester.listener.QyReqRequesterAllCallback

class ReportStatisticsReporter : QyAccReportStatistics {

    /**
     * Built by setGameInfo and setGameInfoEx; the setters affect only a bean that exists at the
     * time of the call.
     */
    private var attemptBean: QyAccMobileAttemptBean? = null
    private var qualityBean: QyAccMobileQualityBean? = null

    /**
     * Random id from regenerateGroupId. It is copied into each bean when the bean is built,
     * returned by getReportKey and sent with CN2 switch reports.
     */
    private var groupId: String? = null

    //防止重复上报
    private var isAttemptCommitting: Boolean = false
    /**
     * isQualityCommitting blocks reportStopAcc and resetInitData while a quality report is
     * pending. isAttemptCommitting does the same for reportFailure and resetStatistics, and
     * isLogUploading for reportUserLogin.
     */
    private var isQualityCommitting: Boolean = false
    private var isLogUploading: Boolean = false
    //客户端类型
    private var clientType :Int? = null
    //加速日志记录key
    private var vpnEventRecordKey: String = "DravoTiaEventStr"
    /**
     * Keys under which the JSON of a failed main report is kept until the next resend.
     * reportAccelerateStart switches both to their Pure variants for pure acceleration.
     */
    private var attemptFailRecordKey: String = "KeyForAttemptFailRecord"
    private var qualityFailRecordKey: String = "KeyForQualityFailRecord"
    //多门户游戏大区对应的多跳节点
    private var otherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>? =
        null
    //多门户游戏大区匹配到的ip地址用于失败匹配大区名称
    private var multiZoneNodeArray: JSONArray? = null
    //多门户游戏大区已经上报过的子大区
    private var reportedAttemptSubAreas = arrayListOf<String>()
    private var reportedQualitySubAreas = arrayListOf<String>()
    //设置延迟检测数组
    private var contrastDetectionArray: JSONArray? = null
    //是否已检测到多门户多跳节点
    private var isMultiLinkDetected: Boolean = false
    //缓存上报数据
    private var cachedAttemptBean: QyAccMobileAttemptBean? = null
    /**
     * The bean whose geoip md5 already holds a file hash. It is compared by identity, so repeated
     * reportFailure calls on it keep the hash; setFileMd5 clears it.
     */
    private var hashedAttemptBean: QyAccMobileAttemptBean? = null
    /**
     * Copies made by AttemptReportCallback and QualityReportCallback after a main success.
     * Sub-channel reports use them when the matching main bean is null.
     */
    private var cachedQualityBean: QyAccMobileQualityBean? = null
    //大区id
    private var normalZoneId: Int? = null
    /**
     * Zone ids from setZoneIds. A delay detection is tagged with one of them, or dropped when the
     * chosen one is null.
     */
    private var multiZoneId: Int? = null

    /**
     * 初始化加速统计数据
     */
    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?,
    ) {
        // Clears both beans and all three in-flight flags, so a request still pending from the
        // previous session cannot block the new one.
        attemptBean = null
        qualityBean = null

        isAttemptCommitting = false
        isQualityCommitting = false
        isLogUploading = false

        // A null key keeps the previous event-record key.
        if (vpnEventRecordKey != null) {
            this.vpnEventRecordKey = vpnEventRecordKey
        }

        //纯加速
        attemptFailRecordKey =
            if (isPureAccelerate == true) "KeyForPureAttemptFailRecord" else "KeyForAttemptFailRecord"
        // Pure and normal acceleration keep separate failure records, so resetStatistics and
        // resetInitData resend only records of the current mode.
        qualityFailRecordKey =
            if (isPureAccelerate == true) "KeyForPureQualityFailRecord" else "KeyForQualityFailRecord"

        // Without recreateOnceGroupId the previous group id is kept, and beans built later carry
        // it.
        if (recreateOnceGroupId) {
            regenerateGroupId()
        }

        // Hop data, dedupe lists, detections, the area table and the cached copies are dropped, so
        // nothing from the previous session reaches the new reports.
        otherMultiLinkHopNodes = null
        reportedAttemptSubAreas = arrayListOf()
        reportedQualitySubAreas = arrayListOf()

        contrastDetectionArray = null
        multiZoneNodeArray = null
        cachedAttemptBean = null
        cachedQualityBean = null

        isMultiLinkDetected = false
        normalZoneId = null
        multiZoneId = null
    }

    override fun reportAccEnd(context: Context?) {
        // Only the event record is cleared; stored failure records stay for a later resend.
        context ?: return
        //VPN事件记录
        VpnEventStore.clear(context, vpnEventRecordKey)
    }

    /**
     * Builds a new attempt bean with start and end time both set to now. reportFailure later moves
     * end_time forward to the moment of failure.
     */
    override fun setGameInfo(
        context: Context?,
        gameId: Int?, gameName: String?,
        gameZoneId: Int?, gameZoneName: String?
    ) {
        //尝试加速Bean
        attemptBean = QyAccMobileAttemptBean(
            QyAccMobileAttemptBean.TryTime(
                start_time = QyAccelerator.getInstanceOrNull()
                    ?.curSyncDateTimeMill(),
                end_time = QyAccelerator.getInstanceOrNull()
                    ?.curSyncDateTimeMill()
            ),
            "",
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccMobileAttemptBean.ClientToFrontNode(),
            QyAccMobileAttemptBean.ErrorDetail(),
            QyAccMobileAttemptBean.SpeedMode(),
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    /**
     * Builds a new quality bean with start and end time set to now; reportStopAcc later moves
     * end_time to the stop.
     */
    override fun setGameInfoEx(
        context: Context?,
        gameId: Int?, gameName: String?,
        gameZoneId: Int?, gameZoneName: String?
    ) {
        //加速进行中状态Bean
        qualityBean = QyAccMobileQualityBean(
            QyAccMobileQualityBean.QualityTime(
                start_time = QyAccelerator.getInstanceOrNull()
                    ?.curSyncDateTimeMill(),
                end_time = QyAccelerator.getInstanceOrNull()
                    ?.curSyncDateTimeMill()
            ),
            "",
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            groupId,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccMobileQualityBean.ClientToFrontNode(),
            QyAccMobileQualityBean.CloseWay(),
            QyAccMobileQualityBean.ErrorDetail(),
            QyAccMobileQualityBean.SpeedMode(),
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion
        )
    }

    /**
     * Returns the current group id, which is null until regenerateGroupId has run.
     */
    override fun getReportKey(): String? {
        return groupId
    }

    /**
     * Beans built after this call carry the new id; existing beans keep the old one.
     */
    fun regenerateGroupId() {
        groupId = UUID.randomUUID().toString()
    }

    /**
     * 获取记录的VPN事件串,用于上报
     */
    fun getVpnEventRecord(context: Context?): String {
        // Strips the trailing dash that reportVpnEvent adds after every event, so A-B- becomes
        // A-B. Without a context it returns Unknown.
        if (context == null) return "Unknown"
        return VpnEventStore.getString(context, vpnEventRecordKey).orEmpty().run {
            if (isNotBlank() && endsWith("-")) substring(0, length - 1) else this
        }
    }

    /**
     * 上报数据需要存入记录的数据
     */
    fun saveOrClearRecord(
        context: Context?,
        recordKey: String,
        dataJsonStr: String? = null,
    ) {
        // A null or empty value removes the record, and anything else overwrites it, so each key
        // holds at most the latest failed report.
        context ?: return

        if (dataJsonStr.isNullOrEmpty()) VpnEventStore.clear(
            context,
            recordKey
        ) else VpnEventStore.putString(context, recordKey, dataJsonStr)
    }

    /**
     * 获取IP对应的多大区名称
     */
    private fun findAreaByIp(targetIp: String?): String? {
        // The first object with a matching address and an area key wins, and non-object entries
        // are skipped. It returns null when the IP is blank or no table was set.
        if (targetIp.isNullOrBlank()) return null
        multiZoneNodeArray ?: return null

        if (multiZoneNodeArray!!.length() > 0) {
            for (i in 0 until multiZoneNodeArray!!.length()) {
                val obj = multiZoneNodeArray!![i]
                if (obj is JSONObject) {
                    if (obj.has("address")) {
                        val address = obj.optString("address")
                        if (address == targetIp && obj.has("area"))
                            return obj.optString("area")
                    }
                }
            }
        }
        return null
    }

    /**
     * 上报尝试加速统计数据汇核心
     */
    @Suppress("UNUSED_PARAMETER")
    private fun commitAttemptCore(
        context: Context?,
        dataJsonStr: String?,
        isSubChannel: Boolean? = false,
        isRetryMode: Boolean? = false
    ) {
        // Posts the attempt JSON to submit_try_acct at once, with the user token header and the
        // current getCurSaasConfig value. The run of nulls and the false fill the requester's
        // positional options.
        context ?: return

        //上报
        "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/submit_try_acct".let { url ->
            QyReqRequester.getInstance().execReqApiRequest(
                url, QyReqRequester.ReqNetType.PostByRaw, mapOf<String, Any>("json" to (dataJsonStr ?: "")),
                mapOf(
                    "Login-Credential" to (QyAccelerator.getInstanceOrNull()
                        ?.qyUserToken ?: "")
                ),
                QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                null, null, null, null, null, null, null, null, null, false,
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    override fun onSuccess(result: String?, reqFlagParam: Any?, resExtendData: Any?) {

                        // In retry mode the in-flight flag stays true after success, which blocks
                        // further reportFailure calls until reportAccelerateStart. Otherwise the
                        // flag is cleared and whatever failure record is stored under
                        // attemptFailRecordKey is removed.
                        val attemptInPending = isRetryMode == true
                        //防止重复上报
                        isAttemptCommitting = attemptInPending
                        //清空失败状态
                        if (!attemptInPending) {
                            saveOrClearRecord(
                                context,
                                attemptFailRecordKey,
                                null
                            )
                        }

                        QyAccSdkHelper.getInstance()
                            .logMessage("====AttempRp===>${result}<===DataJsonStr===>$dataJsonStr")
                    }

                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        // A failed main report clears the flag and stores its JSON for
                        // resetStatistics to resend. Sub-channel failures are dropped without a
                        // record.
                        if (isSubChannel != true) {
                            isAttemptCommitting = false
                            saveOrClearRecord(context, attemptFailRecordKey, dataJsonStr)
                        }
                        return false
                    }
                }
            )
        }
    }

    /**
     * 停止加速上报数据汇核心
     */
    private fun commitQualityCore(
        context: Context?,
        dataJsonStr: String?,
        isSubChannel: Boolean? = false,
        isFromSwitchAcc: Boolean? = null
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage("====>commitQyAcctQualityCore====>context:$context==>isSubChannel:$isSubChannel==>isFromSwitchAcc:$isFromSwitchAcc")
        context ?: return

        // The send waits stopReportEventDelayTime through delayExecute. The flag set by
        // reportStopAcc stays set during the wait, so stop reports that arrive meanwhile are
        // ignored.
        QyAccSdkHelper.getInstance().delayExecute(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.stopReportEventDelayTime) {
            //上报
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/submit_try_quality".let { url ->
                QyReqRequester.getInstance()
                    .execReqApiRequest(
                        url,
                        QyReqRequester.ReqNetType.PostByRaw,
                        mapOf<String, Any>("json" to (dataJsonStr ?: "")),
                        mapOf(
                            "Login-Credential" to (QyAccelerator.getInstanceOrNull()
                                ?.qyUserToken ?: "")
                        ),
                        QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                        null, null, null, null, null, null, null, null, null, false,
                        curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                            override fun onSuccess(result: String?, reqFlagParam: Any?, resExtendData: Any?) {

                                // Any success clears the in-flight flag and the stored quality
                                // failure record.
                                isQualityCommitting = false
                                //清空失败状态
                                saveOrClearRecord(
                                    context,
                                    qualityFailRecordKey,
                                    null
                                )

                                QyAccSdkHelper.getInstance()
                                    .logMessage("=======>QualityReport:$result")
                            }

                            override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                                // A failed main report stores its JSON under qualityFailRecordKey
                                // for resetInitData to resend.
                                if (isSubChannel != true) {
                                    isQualityCommitting = false
                                    saveOrClearRecord(context, qualityFailRecordKey, dataJsonStr)
                                }
                                return false
                            }
                        }
                    )
            }
        }
    }

    override fun reportStopAcc(
        context: Context?,
        curStopAccInfo: QyAccReportStatistics.StopAccForCause,
        vararg extraObj: Any?
    ) {
        QyAccSdkHelper.getInstance()
            .logMessage("====>commitQyAcctQuality====>context:$context, isCommitQualitying:$isQualityCommitting，extraObj:$extraObj，qyAcctQualityBean:${qualityBean != null}")
        // Nothing is sent without a context, while a quality report is pending, or before
        // setGameInfoEx has built the bean; in those cases the flag stays as it was.
        context ?: return
        if (isQualityCommitting) return

        //判断当前停止加速类型
        val isAutoClose = when (curStopAccInfo) {
            // App-layer, user-normal and user-switch stops make isAutoClose true, reported as
            // close code 1 NORMAL; every other cause is code 2 OFFLINE.
            QyAccReportStatistics.StopAccForCause.AppLayerCallStop,
            QyAccReportStatistics.StopAccForCause.UserNormalStop,
            QyAccReportStatistics.StopAccForCause.UserSwitchGame -> {
                true
            }
            //SO层默认主动关闭
            else -> {
                false
            }
        }

        //停止加速上报
        qualityBean?.let { bean ->
            isQualityCommitting = true
            bean.close_way?.code = if (isAutoClose) 1 else 2
            bean.close_way?.name = if (isAutoClose) "NORMAL" else "OFFLINE"
            // An existing zero or positive code wins. A missing or negative one becomes 0 for
            // those stops and -1 otherwise, and the message then gains the event record and cause
            // in brackets.
            if (bean.error_detail?.error_code == null || (bean.error_detail?.error_code ?: 0) < 0) bean.error_detail?.error_code =
                if (isAutoClose) 0 else -1
            bean.error_detail?.let { it.error_msg += "[${getVpnEventRecord(context)}($curStopAccInfo)]" }
            bean.acct_time?.end_time = QyAccelerator.getInstanceOrNull()
                ?.curSyncDateTimeMill()

            //是否等待切换加速游戏
            var isFromSwitchAcc: Boolean? = null
            // The last Map among the extra arguments decides: its WaitSwitchAccGame entry if that
            // is a Boolean, else null. commitQualityCore only logs this value.
            extraObj.forEach {
                if (it is Map<*, *>) isFromSwitchAcc =
                    it[QyAccReportStatistics.ParamKey.WaitSwitchAccGame] as? Boolean
            }

            val jQualityObj =
                (if (bean.isLibUploaded == true) {
                    // With lower-layer samples present, each delay and loss sum is divided by its
                    // sample count and passed to formatFloat with 0 as its second argument: delays
                    // summing to 240 over 4 samples give 60. A delay with no samples becomes -1,
                    // while loss with no samples keeps its sum.
                    if ((bean.client_to_frontnode?.delay?.count ?: 0) > 0) {
                        val delayValue =
                            QyAccSdkHelper.getInstance().formatFloat(
                                (bean.client_to_frontnode?.delay?.value?.toFloat()
                                    ?: 0F).div(
                                    (bean.client_to_frontnode?.delay?.count?.toFloat()
                                        ?: 1F)
                                ), 0
                            )
                        bean.client_to_frontnode?.delay?.value =
                            delayValue?.toInt() ?: -1
                    } else bean.client_to_frontnode?.delay?.value = -1
                    if ((bean.client_to_frontnode?.pack_loss?.count ?: 0) > 0) {
                        val packValue =
                            QyAccSdkHelper.getInstance().formatFloat(
                                (bean.client_to_frontnode?.pack_loss?.value?.toFloat()
                                    ?: 0F).div(
                                    (bean.client_to_frontnode?.pack_loss?.count?.toFloat()
                                        ?: 1F)
                                ), 0
                            )
                        bean.client_to_frontnode?.pack_loss?.value =
                            packValue?.toInt() ?: -1
                    }
                    // The gateway link is averaged by the same rules as the front node.
                    if ((bean.client_to_vpngateway?.delay?.count ?: 0) > 0) {
                        val delayValue =
                            QyAccSdkHelper.getInstance().formatFloat(
                                (bean.client_to_vpngateway?.delay?.value?.toFloat()
                                    ?: 0F).div(
                                    (bean.client_to_vpngateway?.delay?.count?.toFloat()
                                        ?: 1F)
                                ), 0
                            )
                        bean.client_to_vpngateway?.delay?.value =
                            delayValue?.toInt() ?: -1
                    } else bean.client_to_vpngateway?.delay?.value = -1
                    if ((bean.client_to_vpngateway?.pack_loss?.count ?: 0) > 0) {
                        val packValue =
                            QyAccSdkHelper.getInstance().formatFloat(
                                (bean.client_to_vpngateway?.pack_loss?.value?.toFloat()
                                    ?: 0F).div(
                                    (bean.client_to_vpngateway?.pack_loss?.count?.toFloat()
                                        ?: 1F)
                                ), 0
                            )
                        bean.client_to_vpngateway?.pack_loss?.value =
                            packValue?.toInt() ?: -1
                    }
                    // Counters are dropped from the JSON copy only; the bean keeps them.
                    JsonUtils.parseJsonObject(JsonUtils.toJson(bean))?.apply {
                        if (has("client_to_frontnode")) {
                            optJSONObject("client_to_frontnode")?.apply {
                                if (has("count")) remove("count")
                                if (has("delay")) {
                                    optJSONObject("delay")?.let { everyObj ->
                                        if (everyObj.has("count")) everyObj.remove("count")
                                    }
                                }
                                if (has("pack_loss")) {
                                    optJSONObject("pack_loss")?.let { everyObj ->
                                        if (everyObj.has("count")) everyObj.remove("count")
                                    }
                                }
                            }
                        }
                        if (has("client_to_vpngateway")) {
                            optJSONObject("client_to_vpngateway")?.apply {
                                if (has("count")) remove("count")
                                if (has("delay")) {
                                    optJSONObject("delay")?.let { everyObj ->
                                        if (everyObj.has("count")) everyObj.remove("count")
                                    }
                                }
                                if (has("pack_loss")) {
                                    optJSONObject("pack_loss")?.let { everyObj ->
                                        if (everyObj.has("count")) everyObj.remove("count")
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without lower-layer data the front node keeps only its non-measurement
                    // fields, such as its IP, and the gateway object is removed.
                    JsonUtils.parseJsonObject(JsonUtils.toJson(bean))?.apply {
                        if (has("client_to_frontnode")) {
                            optJSONObject("client_to_frontnode")?.apply {
                                remove("ping_times")
                                remove("count")
                                remove("delay")
                                remove("pack_loss")
                                remove("network_shake")
                            }
                        }
                        if (has("client_to_vpngateway")) {
                            remove("client_to_vpngateway")
                        }
                    }
                })?.apply {
                    // Serialized detections are replaced by the array built by reportDelayDetect,
                    // or left out when none arrived; the local isLibUploaded marker is also
                    // removed.
                    if (has("contrast_detection")) remove("contrast_detection")
                    contrastDetectionArray?.let {
                        put("contrast_detection", it)
                    }

                    if (has("isLibUploaded")) remove("isLibUploaded")
                    // The client_delay array inside the DelayDetectionResult string becomes a
                    // top-level field, and the string field is then removed. A string that fails
                    // to parse adds nothing.
                    val cDDataObj =
                        if (bean.client_delay_json.isNullOrBlank()) null else JsonUtils.parseJsonObject(
                            bean.client_delay_json
                        )
                    if (cDDataObj != null && cDDataObj.has("client_delay")) {
                        put("client_delay", cDDataObj.optJSONArray("client_delay"))
                    }
                    if (has("client_delay_json")) remove("client_delay_json")
                }

            // Sent as a main report, so a failure stores this JSON for resetInitData.
            commitQualityCore(
                context, jQualityObj?.toString(),
                isFromSwitchAcc = isFromSwitchAcc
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
        context ?: return
        // One main attempt report at a time: the flag is set below and cleared by the send's
        // callback.
        if (isAttemptCommitting) return

        //加速失败上报
        attemptBean?.also { bean ->
            isAttemptCommitting = true
            // An existing zero or positive code, such as one from reportErrorResult, is kept;
            // otherwise the code passed in is used.
            if (bean.error_detail?.error_code == null || (bean.error_detail?.error_code
                    ?: 0) < 0
            ) bean.error_detail?.error_code = code
            bean.error_detail?.let {
                // A supplement report appends the localized msg_stop_acc_supplement text. Any
                // other report appends errMsg, the event record and the code in brackets.
                it.error_msg += if (isSupplement == true) context.getString(
                    R.string.msg_stop_acc_supplement
                ) else "[$errMsg(${
                    getVpnEventRecord(
                        context
                    )
                })($code)]"
            }
            // end_time becomes the moment of this report; start_time still holds the time set by
            // setGameInfo.
            bean.try_time?.end_time = QyAccelerator.getInstanceOrNull()
                ?.curSyncDateTimeMill()
            // Code 400 or a supplement report counts as success and sets 1; anything else sets 0.
            bean.is_success = if (code == 400 || isSupplement == true) 1 else 0
            //SDK加速Md5文件校验
            bean.geoip?.also {
                // md5 arrives from setFileMd5 as a file path and is swapped for the file's hash.
                // hashedAttemptBean keeps a repeat report on the same bean from wiping that hash;
                // any other missing path sets source 0 with no hash.
                if (!it.md5.isNullOrBlank() && File(it.md5).exists()) {
                    it.md5 = QyMd5Util.getInstance().fileMd5(it.md5)
                    hashedAttemptBean = bean
                } else if (hashedAttemptBean !== bean) {
                    it.source = 0
                    it.md5 = null
                }
            }
            //错误码规范化
            bean.error_detail?.error_code =
                QyAccSdkHelper.getInstance().normalizeErrorCode(bean.error_detail?.error_code)

            // isRetryMode goes to the callback, which then keeps the in-flight flag set after a
            // success.
            commitAttemptCore(
                context, JsonUtils.toJson(bean),
                isRetryMode = isRetryMode
            )
        }
    }

    override fun resetInitData(context: Context?) {
        context ?: return
        // Resends a quality report saved by an earlier failure, and is skipped while one is
        // pending. It does not set the in-flight flag itself.
        if (isQualityCommitting) return

        //检测上次是否有上报失败的数据,有的话再次上报
        val dataJsonStr = VpnEventStore.getString(context, qualityFailRecordKey)
        QyAccSdkHelper.getInstance()
            .logMessage("====checkReCommitQyAcctQuality===>dataJsonStr:${dataJsonStr}")

        // If this resend fails, the same JSON is stored again; success clears the record.
        if (!dataJsonStr.isNullOrBlank()) commitQualityCore(context, dataJsonStr, isFromSwitchAcc = null)
    }

    override fun resetStatistics(context: Context?) {
        context ?: return
        // Resends the saved attempt report as a main, non-retry report, so success clears the
        // saved record and failure writes it again.
        if (isAttemptCommitting) return

        //检测上次是否有上报失败的数据,有的话再次上报
        val dataJsonStr = VpnEventStore.getString(context, attemptFailRecordKey)
        QyAccSdkHelper.getInstance()
            .logMessage("====checkReCommitQyAcctAttempt===>dataJsonStr:${dataJsonStr}")

        if (!dataJsonStr.isNullOrBlank()) commitAttemptCore(context, dataJsonStr)
    }

    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
        // Member name goes into both beans. Each benefit flag becomes 1 when true and 0 when false
        // or missing, and only beans that already have a member_rights object are updated.
        userInfo ?: return

        attemptBean?.also { bean ->
            bean.member_name = userInfo.member_name
        }
        qualityBean?.also { bean ->
            bean.member_name = userInfo.member_name
        }
        userInfo.userBenefits?.also {
            attemptBean?.member_rights?.let { entity ->
                entity.avert_external_adv = if (it.AVERT_EXTERNAL_ADV == true) 1 else 0
                entity.point_member = if (it.POINT_MEMBER == true) 1 else 0
                entity.unlimited_speedup = if (it.UNLIMITED_SPEEDUP == true) 1 else 0
                entity.activity_center = if (it.ACTIVITY_CENTER == true) 1 else 0
                entity.priority_reception = if (it.PRIORITY_RECEPTION == true) 1 else 0
            }
            qualityBean?.member_rights?.let { entity ->
                entity.avert_external_adv = if (it.AVERT_EXTERNAL_ADV == true) 1 else 0
                entity.point_member = if (it.POINT_MEMBER == true) 1 else 0
                entity.unlimited_speedup = if (it.UNLIMITED_SPEEDUP == true) 1 else 0
                entity.activity_center = if (it.ACTIVITY_CENTER == true) 1 else 0
                entity.priority_reception = if (it.PRIORITY_RECEPTION == true) 1 else 0
            }
        }
    }

    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance()
            .logMessage("============>setQyAcctStatisticsNodeMode modeName:${modeName}")
        // No matching mode gives mode name - and code 0 in both beans.
        val accModeBean = QyAccSdkHelper.getInstance().matchAccMode(modeName)

        //加速模式
        attemptBean?.let { bean ->
            bean.speed_mode?.let { mode ->
                mode.mode_name = accModeBean?.apiFlag ?: "-"
                mode.mode_code = accModeBean?.mode ?: 0
            }
        }
        qualityBean?.let { bean ->
            bean.speed_mode?.let { mode ->
                mode.mode_name = accModeBean?.apiFlag ?: "-"
                mode.mode_code = accModeBean?.mode ?: 0
            }
        }
    }

    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        //前置节点ip
        nodeIp?.let { ip ->
            attemptBean?.client_to_frontnode?.ip = ip
            qualityBean?.client_to_frontnode?.ip = ip
        }
    }

    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {
        cn2LoadIp?.let { ip -> attemptBean?.client_to_frontnode?.cn2_ip = ip }
        cn2DownIp?.let { ip -> attemptBean?.client_to_frontnode?.cn2_download_ip = ip }
    }

    /**
     * 根据上报参数更新统计数据
     */
    override fun getParamBoolean(
        paramVal: Any?,
        paramKey: QyAccReportStatistics.ParamKey?
    ): Boolean? {
        // Works as a keyed setter that always returns null. Values of the wrong type fail their
        // safe cast and are ignored.
        when (paramKey) {
            QyAccReportStatistics.ParamKey.UpdateGameId -> {
                (paramVal as? Int)?.let { gameId ->
                    attemptBean?.game = gameId
                    qualityBean?.game = gameId
                }
            }

            QyAccReportStatistics.ParamKey.UpdateZoneId -> {
                (paramVal as? Int)?.let { zoneId ->
                    attemptBean?.game_zone_id = zoneId
                    qualityBean?.game_zone_id = zoneId
                }
            }

            QyAccReportStatistics.ParamKey.UpdateZoneName -> {
                (paramVal as? String)?.let { zoneName ->
                    attemptBean?.game_zone = zoneName
                    qualityBean?.game_zone = zoneName
                }
            }

            // The client type is kept in a field as well as written into the beans that exist now.
            QyAccReportStatistics.ParamKey.UpdateClientType -> {
                (paramVal as? Int)?.let { clientType ->
                    this.clientType = clientType
                    attemptBean?.client_type = clientType
                    qualityBean?.client_type = clientType
                }
            }

            QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry -> {
                (paramVal as? JSONArray)?.let {
                    multiZoneNodeArray = it
                }
            }

            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                (paramVal as? String)?.let { detectJson ->
                    JsonUtils.fromJson(detectJson, QyAccMobileAttemptBean.TlsOk::class.java)?.let {
                        attemptBean?.report_use_tls = it
                        qualityBean?.report_use_tls = it
                    }
                }
            }

            // The attempt list is replaced by a new list with the entry appended, and the quality
            // list gets it appended in place; each grows by one per call.
            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                (paramVal as? String)?.let { detectJson ->
                    JsonUtils.fromJson(detectJson, QyAccMobileAttemptBean.TlsErr::class.java)?.let {
                        if (attemptBean?.report_use_tls_failed.isNullOrEmpty())
                            attemptBean?.report_use_tls_failed = arrayListOf()
                        attemptBean?.report_use_tls_failed = attemptBean?.report_use_tls_failed.orEmpty() + it
                        if (qualityBean?.report_use_tls_failed.isNullOrEmpty())
                            qualityBean?.report_use_tls_failed = arrayListOf()
                        qualityBean?.report_use_tls_failed?.add(it)
                    }
                }
            }

            // A CN2 node change is reported at once to submit_cncn_switch_info as group_id,
            // client_type and cn2_ip_switch. The switch object maps the type's typeVal to the new
            // address, and stays empty for an unknown type or a null typeVal. No callback is
            // passed, so the result is not tracked.
            QyAccReportStatistics.ParamKey.Cn2NodeChange -> {
                (paramVal as? AdditionalNodeUploadInfo)?.let { info ->
                    val jObj = JSONObject()
                    val jSubObj = JSONObject()
                    when (info.type) {
                        AdditionalNodeUploadInfo.Type.Cn2.typeName -> {
                            AdditionalNodeUploadInfo.Type.Cn2.typeVal?.let { jSubObj.put(it, info.address) }
                        }
                        AdditionalNodeUploadInfo.Type.Cn2Download.typeName -> {
                            AdditionalNodeUploadInfo.Type.Cn2Download.typeVal?.let { jSubObj.put(it, info.address) }
                        }
                        AdditionalNodeUploadInfo.Type.Hap.typeName -> {
                            AdditionalNodeUploadInfo.Type.Hap.typeVal?.let { jSubObj.put(it, info.address) }
                        }
                        else -> {}
                    }

                    jObj.put("group_id", groupId)
                    // client_type here comes from the configuration, not from the value set
                    // through UpdateClientType.
                    jObj.put("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType)
                    jObj.put("cn2_ip_switch", jSubObj)

                    //上报
                    "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/submit_cncn_switch_info".let { url ->
                        QyReqRequester.getInstance().execReqApiRequest(
                            url,
                            QyReqRequester.ReqNetType.PostByRaw,
                            mapOf("json" to jObj.toString()),
                            mapOf(
                                "Login-Credential" to (QyAccelerator.getInstanceOrNull()
                                    ?.qyUserToken ?: "")
                            ),
                            QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                            null, null, null, null, null, null, null, null, null, false
                        )
                    }
                }
            }

            QyAccReportStatistics.ParamKey.DelayDetectionResult -> {
                //延迟检测结果
                (paramVal as? String)?.let {
                    qualityBean?.client_delay_json = it
                }
            }
            else -> return null
        }
        return null
    }

    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?,
        loadBand: Float?,
        isDownTransit: Int?,
        downBand: Float?
    ) {
        // Each CN2 speed value is written only when non-null, and only if the attempt bean already
        // has a cn2_band object.
        attemptBean?.also {
            if (isLoadTransit != null) it.cn2_band?.is_loadtransit = isLoadTransit
            if (loadBand != null) it.cn2_band?.loadband =
                loadBand
            if (isDownTransit != null) it.cn2_band?.is_downtransit = isDownTransit
            if (downBand != null) it.cn2_band?.downband =
                downBand
        }
    }

    override fun reportApiCode(apiCode: Int?) {
        // A non-null API code goes into the attempt bean's error detail; the non-multiLink
        // sub-channel report clears it on its copy.
        apiCode?.let { attemptBean?.error_detail?.api_code = it }
    }

    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        // Only positive codes are recorded. The code and message overwrite both beans, with an
        // empty message replaced by SoLayerErrMsgEmpty and the code, so 12 gives
        // SoLayerErrMsgEmpty(12). Later reports replace only a null or negative code, so this one
        // wins.
        if (errCode != null && errCode > 0) {

            //错误信息为空的时候手动指定
            val formatMsg =
                if (errMsg.isNullOrBlank()) "SoLayerErrMsgEmpty($errCode)" else errMsg

            //更新尝试上报数据
            attemptBean?.also {
                it.error_detail?.error_code = errCode
                it.error_detail?.error_msg = formatMsg
            }

            //更新加速中上报数据
            qualityBean?.also {
                it.error_detail?.error_code = errCode
                it.error_detail?.error_msg = formatMsg
            }
        }
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
        // Only DELAY_DETECTION_AVERAGE events with data are used. Each call adds one sample to the
        // front-node sums from the local data and to the gateway sums from the tunnel data;
        // reportStopAcc averages both.
        additionalNodeUploadInfo?.let { info ->
            if (info.eventName != AdditionalNodeUploadInfo.EventName.DELAY_DETECTION_AVERAGE.name) return

            info.data?.let { data ->
                //网络链路质量监控
                qualityBean?.isLibUploaded = true
                qualityBean?.client_to_frontnode?.also {
                    it.ip = data.local?.ip ?: ""
                    // Negative values mark a missing measurement and are skipped. Counters advance
                    // only from a non-null start, since null plus one stays null.
                    data.local?.ping_times?.toInt()?.also { pingCount ->
                        if (pingCount >= 0) {
                            it.count = it.count?.plus(1)
                            it.ping_times = it.ping_times?.plus(pingCount)
                        }
                    }
                    data.local?.delay?.also { delay ->
                        if (delay.value != null && delay.value!! >= 0) {
                            it.delay?.count = it.delay?.count?.plus(1)
                            it.delay?.value = it.delay?.value?.plus(delay.value!!)
                            it.delay?.unit = (delay.unit ?: "ms")
                        }
                    }
                    // Loss needs both a non-negative rate and a non-negative loss count. Rates are
                    // summed for the later mean, and loss_times as a plain total.
                    data.local?.pack_loss?.also { packLoss ->
                        if (packLoss.value != null && packLoss.value!! >= 0 && packLoss.loss_times != null && packLoss.loss_times!! >= 0) {
                            it.pack_loss?.count = it.pack_loss?.count?.plus(1)
                            it.pack_loss?.times = it.pack_loss?.times?.plus(packLoss.loss_times!!)
                            it.pack_loss?.value = it.pack_loss?.value?.plus(packLoss.value!!)
                            it.pack_loss?.unit = (packLoss.unit ?: "%")
                        }
                    }
                }
                qualityBean?.client_to_vpngateway?.also {
                    it.ip = data.tunnel?.ip ?: ""
                    data.tunnel?.ping_times?.toInt()?.also { pingCount ->
                        if (pingCount >= 0) {
                            it.count = it.count?.plus(1)
                            it.ping_times = it.ping_times?.plus(pingCount)
                        }
                    }
                    data.tunnel?.delay?.also { delay ->
                        if (delay.value != null && delay.value!! >= 0) {
                            it.delay?.count = it.delay?.count?.plus(1)
                            it.delay?.value = it.delay?.value?.plus(delay.value!!)
                            it.delay?.unit = (delay.unit ?: "ms")
                        }
                    }
                    data.tunnel?.pack_loss?.also { packLoss ->
                        if (packLoss.value != null && packLoss.value!! >= 0 && packLoss.loss_times != null && packLoss.loss_times!! >= 0) {
                            it.pack_loss?.count = it.pack_loss?.count?.plus(1)
                            it.pack_loss?.times = it.pack_loss?.times?.plus(packLoss.loss_times!!)
                            it.pack_loss?.value = it.pack_loss?.value?.plus(packLoss.value!!)
                            it.pack_loss?.unit = (packLoss.unit ?: "%")
                        }
                    }
                }
            }
        }
    }

    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {

    }

    override fun setFileMd5(flag: Int?, md5: String?) {
        //SDK加速Md5文件校验
        hashedAttemptBean = null
        // md5 is a file path here, which reportFailure later hashes. Clearing hashedAttemptBean
        // makes that happen even when the same bean is reported again.
        attemptBean?.geoip?.also {
            it.source = flag
            it.md5 = md5
        }
    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        // A non-null result is appended to the switch history when the list exists.
        switchMsgResult?.also {
            //双通道加速切换情况
            qualityBean?.also { bean ->
                bean.dual_channel_acct_result?.also { result ->
                    result.netLinkDetectionResult?.add(it)
                }
            }
        }

        //加速多通道轮询次数
        qualityBean?.dual_channel_acct_result?.also { result -> result.switch_times = (qualityBean?.dual_channel_acct_result?.switch_times?.plus(1) ?: -1) }
    }

    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
        this.normalZoneId = normalZoneId
        this.multiZoneId = multiZoneId
    }

    /**
     * Stores the sub-area hop map, then turns the main-area hop nodes into attempt entries (delay
     * sum, IPs, per-hop delays) and quality entries (IPs only), encrypted into both beans that
     * exist now.
     */
    override fun setMultiLinkHopNodes(
        mainZoneName: String?,
        detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>?,
        detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>?
    ) {
        isMultiLinkDetected = true
        otherMultiLinkHopNodes = detectOtherMultiLinkHopNodes

        val hops = ArrayList<QyAccMobileAttemptBean.MultiHopIp>()
        val hopsQ = ArrayList<QyAccMobileQualityBean.MultiHopIp>()
        // 9999 marks that no delay has been seen: delays 70 and 35 leave 35, and with no delaySum
        // at all game_delay is left alone.
        var minDelay = 9999F
        detectMainMultiLinkHopNodes?.forEach {
            it.delaySum?.also { delay -> minDelay = minDelay.coerceAtMost(delay.toFloat()) }
            hops.add(
                QyAccMobileAttemptBean.MultiHopIp(
                    game_delay = it.delaySum, link_node = arrayListOf<String?>().apply {
                        it.paths?.forEach { item ->
                            add(item?.ip)
                        }
                    } as List<String>, link_node_delay = it.pathDelays
                )
            )
            hopsQ.add(
                QyAccMobileQualityBean.MultiHopIp(
                    ip = arrayListOf<String?>().apply {
                        it.paths?.forEach { item ->
                            add(item?.ip)
                        }
                    }
                )
            )
        }
        //IP加密处理
        val jsonKey =
            QyMd5Util.getInstance().md5Hex(
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey?.toByteArray(
                    Charsets.UTF_8
                )
            )
                ?.substring(
                    0,
                    16
                )
        // The key is the first 16 hex characters of the MD5 of the configured commonAesDesKey in
        // UTF-8. Each JSON list is encrypted with TripleDesCipher and stored as hex.
        val oriJsonData = JsonUtils.toJson(hops)
        if (!oriJsonData.isNullOrBlank()) attemptBean?.multi_hop_ip_encry = NetworkUtils.getInstance().bytesToHex(
            TripleDesCipher.instance
                .encrypt(jsonKey, oriJsonData.toByteArray(Charsets.UTF_8))
        )

        val oriJsonDataQ = JsonUtils.toJson(hopsQ)
        if (!oriJsonDataQ.isNullOrBlank()) qualityBean?.multi_hop_ip_encry = NetworkUtils.getInstance().bytesToHex(
            TripleDesCipher.instance
                .encrypt(jsonKey, oriJsonDataQ.toByteArray(Charsets.UTF_8))
        )
        if (minDelay < 9999F) qualityBean?.game_delay?.value = minDelay
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {

    }

    override fun reportSubIpError(
        context: Context?,
        subIp: String?,
        code: Int?,
        errMsg: String?,
        vararg extraObj: Any?
    ) {
        context ?: return

        // The serialize-then-deserialize round trip gives a deep copy, so the edits below do not
        // change attemptBean. cachedAttemptBean is used directly when attemptBean is null, and
        // with neither nothing is sent.
        val tempBean = if (attemptBean == null) cachedAttemptBean else attemptBean?.let {
            QyAccSdkHelper.getInstance().deserializeObject(
                QyAccSdkHelper.getInstance().serializeObject(it)
            ) as QyAccMobileAttemptBean?
        }

        if (tempBean != null) {
            //校正
            val errJObj = JsonUtils.parseJsonObject(errMsg)
            val jObjType = errJObj?.optString("type")
            val jObjArea = errJObj?.optString("area")
            // Only a parseable error whose type is multiLink takes this branch; any other text,
            // JSON or not, goes to the else branch.
            if (errJObj != null && "multiLink" == jObjType) {
                //已上报过的子大区跳过
                if (!jObjArea.isNullOrBlank() && jObjArea in reportedAttemptSubAreas) {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>子通道加速尝试${jObjArea}上报过了,Skip")
                    return
                }

                // Without hop data for the area nothing is sent and the area is not recorded, so a
                // later call can try again.
                if (updateMultiLinkHops(jObjArea, tempBean, null)) {
                    jObjArea?.let { reportedAttemptSubAreas.add(it) }

                    errJObj.optString("eventName")?.let {
                        // Success needs the event name to equal SUCCESS in any case: success gives
                        // 1, but LINK_SUCCESS gives 0.
                        tempBean.is_success = if (it.equals("SUCCESS", true)) 1 else 0
                    }
                    //当前游戏大区信息(若是多门户大区,微调)
                    tempBean.game_zone_id = null
                    tempBean.game_zone = jObjArea
                    //当前游戏的加速模式(若是多门户大区,微调)
                    tempBean.speed_mode?.let {
                        it.mode_name = null
                        it.mode_code = null
                    }
                    //本地连接线路数据获取
                    tempBean.client_to_frontnode?.also {
                        it.ip = errJObj.optString("address") ?: subIp
                        it.cn2_ip = null
                        it.cn2_download_ip = null
                    }
                    //错误码
                    tempBean.error_detail?.also {
                        it.error_code = code
                        it.error_msg = errMsg
                    }
                    // GeoIP source and hash are cleared, so sub-channel reports never carry the
                    // file hash.
                    tempBean.geoip?.also {
                        it.source = null
                        it.md5 = null
                    }

                    //子通道上报
                    tempBean.subchannel = 1

                    //错误码规范化
                    tempBean.error_detail?.error_code =
                        QyAccSdkHelper.getInstance()
                            .normalizeErrorCode(tempBean.error_detail?.error_code)

                    // Sent as a sub-channel report, so a failure stores no record.
                    commitAttemptCore(
                        context, JsonUtils.toJson(tempBean), isSubChannel = true
                    )
                }
            } else {
                // An area named in the error wins; otherwise the IP is looked up in
                // multiZoneNodeArray, and if that fails the copied main zone name stays.
                if (!jObjArea.isNullOrBlank()) tempBean.game_zone =
                    jObjArea else findAreaByIp(subIp)?.let { tempBean.game_zone = it }
                //当前游戏大区信息(若是多门户大区,微调)
                tempBean.game_zone_id = null
                //当前游戏的加速模式(若是多门户大区,微调)
                tempBean.speed_mode?.let {
                    it.mode_name = null
                    it.mode_code = null
                }
                //本地连接线路数据获取
                tempBean.client_to_frontnode?.also {
                    it.ip = subIp
                    it.cn2_ip = null
                    it.cn2_download_ip = null
                }
                //SO层CN2港清0
                tempBean.cn2_band?.also {
                    it.is_loadtransit = null
                    it.loadband = null
                    it.is_downtransit = null
                    it.downband = null
                }
                //错误码
                tempBean.error_detail?.also {
                    // api_code is cleared so the main report's API code does not appear on this
                    // sub-channel report.
                    it.api_code = null
                    it.error_code = code
                    it.error_msg = errMsg
                }
                //当前时间校正
                tempBean.try_time?.end_time = QyAccelerator.getInstanceOrNull()
                    ?.curSyncDateTimeMill()
                tempBean.geoip?.also {
                    it.source = null
                    it.md5 = null
                }

                //子通道上报
                tempBean.subchannel = 1

                //错误码规范化
                tempBean.error_detail?.error_code =
                    QyAccSdkHelper.getInstance()
                        .normalizeErrorCode(tempBean.error_detail?.error_code)

                commitAttemptCore(
                    context, JsonUtils.toJson(tempBean), isSubChannel = true
                )
            }
        }
    }

    override fun reportSubIpErrorEx(
        context: Context?,
        subIp: String?,
        code: Int?,
        errMsg: String?,
        vararg extraObj: Any?
    ) {
        context ?: return

        // Works on a deep copy of qualityBean, or on cachedQualityBean itself once qualityBean is
        // null; with neither nothing is sent.
        val tempBean = if (qualityBean == null) cachedQualityBean else qualityBean?.let {
            QyAccSdkHelper.getInstance().deserializeObject(
                QyAccSdkHelper.getInstance().serializeObject(it)
            ) as QyAccMobileQualityBean?
        }
        if (tempBean != null) {
            //校正
            val errJObj = JsonUtils.parseJsonObject(errMsg)
            val jObjType = errJObj?.optString("type")
            val jObjArea = errJObj?.optString("area")
            if (errJObj != null && "multiLink" == jObjType) {
                //已上报过的子大区跳过
                if (!jObjArea.isNullOrBlank() && jObjArea in reportedQualitySubAreas) {
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======>子通道加速质量${jObjArea}上报过了,Skip")
                    return
                }

                if (updateMultiLinkHops(jObjArea, null, tempBean)) {
                    jObjArea?.let { reportedQualitySubAreas.add(it) }

                    //当前游戏大区信息(若是多门户大区,微调)
                    tempBean.game_zone_id = null
                    tempBean.game_zone = jObjArea
                    //当前游戏的加速模式(若是多门户大区,微调)
                    tempBean.speed_mode?.let {
                        it.mode_name = null
                        it.mode_code = null
                    }
                    //本地连接线路数据获取
                    tempBean.client_to_frontnode?.also {
                        it.ip = errJObj.optString("address") ?: subIp
                        // The copied front-node delay, loss and jitter belong to the main link and
                        // are set to null.
                        it.delay?.also { delay ->
                            delay.value = null
                            delay.count = null
                            delay.unit = null
                        }
                        it.pack_loss?.also { packLoss ->
                            packLoss.value = null
                            packLoss.count = null
                            packLoss.unit = null
                        }
                        it.network_shake?.also { networkShake ->
                            networkShake.value = null
                            networkShake.times = null
                            networkShake.unit = null
                        }
                    }
                    //双通道加速结果
                    tempBean.dual_channel_acct_result?.also {
                        // Dual-channel switch history and count belong to the main channel and are
                        // reset on the copy.
                        it.netLinkDetectionResult = arrayListOf()
                        it.switch_times = 0
                    }
                    //错误码
                    tempBean.error_detail?.also {
                        it.error_code = code
                        it.error_msg = errMsg
                    }
                    //当前时间校正
                    tempBean.acct_time?.end_time = QyAccelerator.getInstanceOrNull()
                        ?.curSyncDateTimeMill()

                    //子通道上报
                    tempBean.isLibUploaded = null
                    // The main link's lower-layer flag and delay-result string are cleared on the
                    // copy before it is serialized.
                    tempBean.client_delay_json = null
                    tempBean.subchannel = 1

                    val jQualityObj = JsonUtils.parseJsonObject(JsonUtils.toJson(tempBean))?.apply {
                        // contrast_detection is removed, so detections gathered for the main
                        // report never appear in a sub-channel report.
                        if (has("contrast_detection")) remove("contrast_detection")
                    }
                    if (jQualityObj != null) commitQualityCore(
                        context, jQualityObj.toString(),
                        isSubChannel = true
                    )
                }
            } else {
                // Same resets as the multiLink branch, but using the raw subIp and with no
                // per-area dedupe.
                if (!jObjArea.isNullOrBlank()) tempBean.game_zone =
                    jObjArea else findAreaByIp(subIp)?.let { tempBean.game_zone = it }
                //当前游戏大区信息(若是多门户大区,微调)
                tempBean.game_zone_id = null
                //当前游戏的加速模式(若是多门户大区,微调)
                tempBean.speed_mode?.let {
                    it.mode_name = null
                    it.mode_code = null
                }
                //本地连接线路数据获取
                tempBean.client_to_frontnode?.also {
                    it.ip = subIp
                    it.delay?.also { delay ->
                        delay.value = null
                        delay.count = null
                        delay.unit = null
                    }
                    it.pack_loss?.also { packLoss ->
                        packLoss.value = null
                        packLoss.count = null
                        packLoss.unit = null
                    }
                    it.network_shake?.also { networkShake ->
                        networkShake.value = null
                        networkShake.times = null
                        networkShake.unit = null
                    }
                }
                //双通道加速结果
                tempBean.dual_channel_acct_result?.also {
                    it.netLinkDetectionResult = arrayListOf()
                    it.switch_times = 0
                }
                //错误码
                tempBean.error_detail?.also {
                    it.error_code = code
                    it.error_msg = errMsg
                }
                //当前时间校正
                tempBean.acct_time?.end_time = QyAccelerator.getInstanceOrNull()
                    ?.curSyncDateTimeMill()

                //子通道上报
                tempBean.isLibUploaded = null
                tempBean.client_delay_json = null
                tempBean.subchannel = 1

                val jQualityObj = JsonUtils.parseJsonObject(JsonUtils.toJson(tempBean))?.apply {
                    if (has("contrast_detection")) remove("contrast_detection")
                }
                if (jQualityObj != null) commitQualityCore(
                    context, jQualityObj.toString(),
                    isSubChannel = true
                )
            }
        }
    }

    override fun reportDelayDetect(delayDetectInfo: String?) {
        JsonUtils.parseJsonObject(delayDetectInfo)?.also { jObj ->
            try {
                // also is inline, so each return here exits reportDelayDetect: a detection whose
                // chosen zone id is null is dropped, not stored untagged.
                if (jObj.optBoolean("is_hop")) {
                    if (multiZoneId != null) jObj.put("zone_id", multiZoneId!!.toInt()) else return
                } else {
                    if (normalZoneId != null) jObj.put("zone_id", normalZoneId!!.toInt()) else return
                }
                // The array is created on the first detection, so reportStopAcc can tell from null
                // that none arrived.
                if (contrastDetectionArray == null) contrastDetectionArray = JSONArray()
                contrastDetectionArray?.put(jObj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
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
        context ?: return
        if (!isNeedUpload) return

        try {
            // Only one log upload at a time; the flag is cleared by the size check, by
            // LogUploadTask on a read failure, or by LogUploadCallback.
            if (isLogUploading) return

            val accFile = File(
                "${context.externalCacheDir?.path}${File.separator}${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder}",
                "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName}.txt"
            )
            if (!accFile.exists()) return

            // Set only after the file is known to exist, so a missing file leaves later calls free
            // to try again.
            isLogUploading = true

            //追加日志信息
            extraObj.forEach {
                // Extra String arguments are appended as timestamped lines before the upload;
                // other types are ignored.
                if (it is String) appendLogLine(accFile, it)
            }

            val accLogFileSize = accFile.length()
            val curCanUseMemorySize = Runtime.getRuntime().freeMemory()
            // LogUploadTask later reads the whole file with readBytes, so the upload is cancelled
            // when the file is larger than the free heap. A freeMemory of 0 skips the check.
            if (curCanUseMemorySize > 0 && accLogFileSize > curCanUseMemorySize) {
                isLogUploading = false
                QyAccSdkHelper.getInstance()
                    .logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:${accLogFileSize},curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${curCanUseMemorySize}")
                return
            }

            //文件重命名
            val newAccFile = File(
                "${context.externalCacheDir?.path}${File.separator}${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder}",
                String.format(
                    "%s_%s_%s_%s_v%s_vpn_sdk_log.txt",
                    QyAccelerator.getInstanceOrNull()?.getDeviceUuid(),
                    QyAccelerator.getInstanceOrNull()
                        ?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"),
                    qyUid,
                    qyUserName,
                    "20260129_185228",
                )
            )
            // Upload name: device UUID, synchronized time, user id, user name and a fixed version
            // literal, joined by underscores in the log folder.
            accFile.renameTo(newAccFile)

            // The upload starts after stopReportEventDelayTime, and isLogUploading stays set until
            // LogUploadTask or its callback clears it.
            QyAccSdkHelper.getInstance()
                .delayExecute(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.stopReportEventDelayTime) {
                    LogUploadTask(newAccFile, this@ReportStatisticsReporter).invoke()
                }
        } catch (e: Exception) {
            // An exception after the flag was set leaves it set until reportAccelerateStart clears
            // it.
            e.printStackTrace()
        }
    }

    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        context ?: return

        val lastVpnEvent = VpnEventStore.getString(
            context,
            vpnEventRecordKey
        ).orEmpty()

        "${lastVpnEvent}${vpnEvent}-".let {
            // Each event is followed by a dash, so the record grows through the session until
            // reportAccEnd clears it: A then B give A-B-.
            VpnEventStore.putString(context, vpnEventRecordKey, it)
        }
        QyAccSdkHelper.getInstance()
            .logMessage("=======>Last VpnEventStr:${getVpnEventRecord(context)}")
    }

    /**
     * 日志文件数据追加
     */
    private fun appendLogLine(mLogFile: File?, msgStr: String?) {
        // Returns for a missing file or blank message, so the file is never created here. Each
        // line is the synchronized time, a space and the message in UTF-8; an IO error is printed
        // and the line lost.
        if (mLogFile == null || !mLogFile.exists() || msgStr.isNullOrBlank()) return

        try {
            FileOutputStream(mLogFile, true).use { fos ->
                fos.write(
                    String.format(
                        "%s %s\n",
                        QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr(
                            "yyyy-MM-dd-HH:mm:ss"
                        ), msgStr
                    ).toByteArray(Charsets.UTF_8)
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes the hop chains stored for one sub area into whichever bean is passed. It returns
     * false for a blank area, an empty hop map or an unknown area, and true whenever the area has
     * a node list, even an empty one.
     */
    fun updateMultiLinkHops(
        areaName: String?,
        qyAcctSubAttemptBean: QyAccMobileAttemptBean? = null,
        qyAcctSubQualityBean: QyAccMobileQualityBean? = null
    ): Boolean {
        if (areaName.isNullOrBlank() || otherMultiLinkHopNodes.isNullOrEmpty()) return false
        otherMultiLinkHopNodes?.get(areaName)?.also { twoHops ->
            val hops = ArrayList<QyAccMobileAttemptBean.MultiHopIp>()
            val hopsQ = ArrayList<QyAccMobileQualityBean.MultiHopIp>()
            // 9999 marks that no delay has been seen; the smallest delaySum among the area's nodes
            // replaces it.
            var minDelay = 9999F
            twoHops.forEach {
                it.delaySum?.also { delay -> minDelay = minDelay.coerceAtMost(delay.toFloat()) }
                hops.add(
                    QyAccMobileAttemptBean.MultiHopIp(
                        game_delay = it.delaySum, link_node = arrayListOf<String?>().apply {
                            it.paths?.forEach { item ->
                                add(item?.ip)
                            }
                        } as List<String>, link_node_delay = it.pathDelays
                    )
                )
                hopsQ.add(
                    QyAccMobileQualityBean.MultiHopIp(
                        ip = arrayListOf<String?>().apply {
                            it.paths?.forEach { item ->
                                add(item?.ip)
                            }
                        }
                    )
                )
            }
            //IP加密处理
            val jsonKey =
                QyMd5Util.getInstance().md5Hex(
                    QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey?.toByteArray(
                        Charsets.UTF_8
                    )
                )
                    ?.substring(
                        0,
                        16
                    )
            // Same key and encoding as setMultiLinkHopNodes, but each result is written only when
            // its target bean is given.
            val oriJsonData = JsonUtils.toJson(hops)
            if (!oriJsonData.isNullOrBlank() && qyAcctSubAttemptBean != null) qyAcctSubAttemptBean.multi_hop_ip_encry = NetworkUtils.getInstance().bytesToHex(
                TripleDesCipher.instance
                    .encrypt(jsonKey, oriJsonData.toByteArray(Charsets.UTF_8))
            )

            val oriJsonDataQ = JsonUtils.toJson(hopsQ)
            if (!oriJsonDataQ.isNullOrBlank() && qyAcctSubQualityBean != null) qyAcctSubQualityBean.multi_hop_ip_encry = NetworkUtils.getInstance().bytesToHex(
                TripleDesCipher.instance
                    .encrypt(jsonKey, oriJsonDataQ.toByteArray(Charsets.UTF_8))
            )
            //多门户大区延时设置
            if (minDelay < 9999F && qyAcctSubQualityBean != null) qyAcctSubQualityBean.game_delay?.value = minDelay
            // True tells the caller hop data was written, so the sub-channel report may be sent.
            return true
        }
        return false
    }

	/**
	 * 尝试上报回调
	 */
	class AttemptReportCallback(
		private val isSubChannel: Boolean?,
		private val reporter: ReportStatisticsReporter,
		private val clearErrorDetail: Boolean?,
		private val context: Context,
		private val recordValue: String
	) : QyReqRequesterAllCallback {
		/**
		 * A sub-channel success only logs. For a main report a deep copy is kept as
		 * cachedAttemptBean; with clearErrorDetail the bean stays with an empty error message,
		 * otherwise attemptBean is cleared, and the in-flight flag is reset.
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

			reporter.cachedAttemptBean =
				helper.deserializeObject(
					helper.serializeObject(reporter.attemptBean)
				) as QyAccMobileAttemptBean?

			if (clearErrorDetail == true) {
				reporter.attemptBean?.error_detail?.error_msg = ""
				reporter.cachedAttemptBean?.error_detail?.error_msg = ""
			} else {
				reporter.attemptBean = null
			}

			reporter.isAttemptCommitting = false
			// Calling saveOrClearRecord with no value after a success overwrites the stored failure
			// record under this key, while the failure path stores recordValue.
			reporter.saveOrClearRecord(context, reporter.attemptFailRecordKey, null)
		}

		/**
		 * A main failure clears the in-flight flag and stores recordValue under the attempt
		 * failure key for resetStatistics to resend. Always returns false.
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

			reporter.isAttemptCommitting = false

			reporter.saveOrClearRecord(
				context, reporter.attemptFailRecordKey, recordValue
			)

			return false
		}
	}

	/**
	 * 质量上报回调
	 */
	class QualityReportCallback(
		private val attemptFlag: Boolean?,
		private val isSubChannel: Boolean?,
		private val reporter: ReportStatisticsReporter,
		private val context: Context,
		private val json: String
	) : QyReqRequesterAllCallback {
		/**
		 * Sub-channel and switch-game results only log. Otherwise qualityBean is copied into
		 * cachedQualityBean and cleared, the flag is reset and the stored quality failure record
		 * is removed.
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

			reporter.cachedQualityBean =
				helper.deserializeObject(
					helper.serializeObject(reporter.qualityBean)
				) as QyAccMobileQualityBean?
			reporter.qualityBean = null

			reporter.isQualityCommitting = false

			reporter.saveOrClearRecord(context, reporter.qualityFailRecordKey, null)
		}

		/**
		 * A main failure clears the flag and stores json under the quality failure key for
		 * resetInitData. Always returns false.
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

			reporter.isQualityCommitting = false

			reporter.saveOrClearRecord(
				context, reporter.qualityFailRecordKey, json
			)

			return false
		}
	}

	/**
	 * 日志上报回调
	 */
	class LogUploadCallback(
		private val file: File,
		private val reporter: ReportStatisticsReporter
	) : QyReqRequesterAllCallback {
		/**
		 * Deletes the uploaded file and clears isLogUploading, allowing another upload.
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

			reporter.isLogUploading = false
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

			reporter.isLogUploading = false

			return false
		}
	}

	/**
	 * 质量上报任务
	 */
	class QualityReportTask(
		private val json: String,
		private val attemptFlag: Boolean?,
		private val isSubChannel: Boolean?,
		private val reporter: ReportStatisticsReporter,
		private val context: Context
	) : () -> Unit {
		/**
		 * Posts the given JSON to the acct_quality path at once and routes the result to
		 * QualityReportCallback, which stores the same JSON if a main report fails.
		 */
		override fun invoke() {
			QyReqRequester.getInstance().execReqApiRequest(
				QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport
						+ "/api/client/acct_quality",
				QyReqRequester.ReqNetType.PostByRaw,
				mapOf(
					"json" to json
				),
				mapOf(
					"Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
						?: "")
				),
				QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
				curReqRequesterResultCallback = QualityReportCallback(
					attemptFlag,
					isSubChannel,
					reporter,
					context,
					json
				)
			)
		}
	}

	/**
	 * 日志上报任务
	 */
	class LogUploadTask(
		private val file: File,
		private val reporter: ReportStatisticsReporter
	) : () -> Unit {
		override fun invoke() {
			// If the file cannot be read, the upload is abandoned and isLogUploading cleared, so a
			// later call can try again.
			val bytes = try { file.readBytes() } catch (e: Exception) { e.printStackTrace(); reporter.isLogUploading = false; return }
			// Uploads to the serverAddressExtra0 host with log_type basic and encrypted 0.
			// LogUploadCallback then deletes the file or keeps it depending on the outcome and
			// size.
			QyReqRequester.getInstance().execReqApiRequest(
				QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressExtra0
						+ "/api/common_bll/v1/external/all_log/action/upload",
				QyReqRequester.ReqNetType.UploadByPost,
				hashMapOf(
					"log_type" to "basic",
					"encrypted" to "0"
				),
				mapOf(
					"Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken
						?: "")
				),
				QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
				uploadFileName = file.name,
				uploadFileByteAry = bytes,
				curReqRequesterResultCallback = ReportStatisticsReporter.LogUploadCallback(
					file,
					reporter
				)
			)
		}
	}
}
