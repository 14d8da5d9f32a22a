/*
 * Collects per-session acceleration statistics into two beans and sends them as reports. The
 * attempt record (attemptBean) is posted at once when the attempt fails or ends, and the quality
 * record (qualityBean) is posted after a configured delay when acceleration stops; each goes out
 * once per session. A session begins with reportAccelerateStart, which clears all state and can
 * mint a new groupId. setGameInfo and setGameInfoEx then build the beans stamped with that
 * groupId, and the set and report methods fill fields until reportFailure or reportStopAcc
 * serializes them to JSON. Errors on single exits are sent as sub-channel copies of either bean.
 * VPN events build a dash-separated record in VpnEventStore that error messages quote, and
 * reportUserLogin uploads the local VPN log at most once per session.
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
import com.renvatec.dravotia.bean.QyAccMobileAttemptBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.req.requester.QyReqRequester
import com.renvatec.dravotia.utils.QyMd5Util
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class VpnStatisticsReporter : QyAccReportStatistics {
    //用来区分上报批次
    private var groupId: String? = null;
    //加速尝试数据
    internal var attemptBean: QyAccForeignAttemptBean? = null
    //加速质量数据
    internal var qualityBean: QyAccForeignQualityBean? = null
    //已上报标志
    internal var isFailureReported = false;
    /**
     * Each of these flags blocks a second report of its kind until reportAccelerateStart clears
     * them; isUploadVpnLog guards the log upload in reportUserLogin.
     */
    internal var isStopAccReported = false;
    internal var isUploadVpnLog = false;

    /**
     * Main zone name, stored by setMultiLinkHopNodes.
     */
    private var gameZoneNameStr: String? = null
    //其他多跳节点,
    private var otherAreaHopNodesMap: Map<String, ArrayList<QyAcctNodeBean.Node>>? = null;
    //已上报多跳区服集合
    private var reportedAreaNamesList = arrayListOf<String>()
    /**
     * Areas already sent by reportSubIpErrorEx; the list above serves reportSubIpError, so the
     * quality path and the attempt path de-duplicate separately.
     */
    private var reportedQualityAreaNamesList = arrayListOf<String>()
    //多跳检测数据统计
    private var contrastDetectionArr: JSONArray? = null
    //实际使用区服节点信息
    private var areaNodesArr: JSONArray? = null

    //缓存数据
    internal var gameTrialBeanCache: QyAccForeignAttemptBean? = null;
    /**
     * Fallbacks for the sub-channel reporters when attemptBean or qualityBean is null; when used
     * they are edited in place, not copied.
     */
    internal var gameAccBeanCache: QyAccForeignQualityBean? = null;
    private var isConnVpnSucceed = false
    /**
     * The attempt bean whose geoip md5 was last replaced by a file hash; reportFailure compares it
     * by identity and setFileMd5 clears it.
     */
    private var hashedAttempt: QyAccForeignAttemptBean? = null

    //区服ID
    private var zoneId: Int? = null
    /**
     * Zone IDs from setZoneIds; reportDelayDetect picks one of them by each entry's is_hop flag.
     */
    private var multiHopZoneId: Int? = null

    /**
     * Key of the persisted event record; reportAccelerateStart may replace it, and a replacement
     * stays until another one is given.
     */
    private var eventStrKey = "DravoTiaEventStr";

    /**
     * 延时上报加速质量数据
     */
    private fun reportWithDelay(context: Context?, dataJsonStr: String?, isSubChannel: Boolean? = false) {
        if (context == null) {
            return
        }
        // Sends nothing itself. It schedules a QualityReportTask after the configured
        // stopReportEventDelayTime, carrying the JSON (an empty string when null), the sub-channel
        // flag and this reporter. The context is checked for null but not passed on.
        QyAccSdkHelper.getInstance().delayExecute(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.stopReportEventDelayTime, QualityReportTask(dataJsonStr ?: "", isSubChannel, this))
    }

    /**
     * 提交加速尝试数据
     */
    private fun submitTryAcct(context: Context?, dataJsonStr: String?, isSubChannel: Boolean? = false, isRetrying: Boolean? = false) {
        if (context == null) {
            return
        }
        // Posts the JSON as a raw body under the key json to the report server's submit_try_acct
        // path, with the user token (or an empty string) in the Login-Credential header. The
        // result goes to AttemptReportCallback together with the sub-channel flag, the retry flag
        // and this reporter.
        QyReqRequester.instance.execReqApiRequest(
            "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressReport}/api/client/submit_try_acct",
            QyReqRequester.ReqNetType.PostByRaw,
            mapOf("json" to (dataJsonStr ?: "")),
            mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
            null, null, null, null, null, null, null, null,
            null, null, false, null, null, AttemptReportCallback(isSubChannel, this, isRetrying)
        )
    }

    /**
     * Appends one line to a file that already exists, prefixed by the synced time in
     * yyyy-MM-dd-HH:mm:ss form. A missing file or a blank message writes nothing, and an
     * IOException is printed and swallowed, so the caller carries on.
     */
    private fun appendLogLine(logFile: File?, msgStr: String?) {
        if (logFile != null && logFile.exists() && !msgStr.isNullOrBlank()) {
            try {
                FileOutputStream(logFile, true).use { fos ->
                    val formatted = String.format("%s %s\n", QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"), msgStr)
                    fos.write(formatted.toByteArray())
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resolves a sub-channel IP to its area name through areaNodesArr, the JSON array stored by
     * getParamBoolean under MultiZoneNodeJsonAry. Returns null for a blank IP, a missing array or
     * an empty one.
     */
    private fun findAreaByAddress(subIp: String?): String? {
        if (subIp.isNullOrBlank() || areaNodesArr == null || areaNodesArr!!.length() <= 0) {
            return null
        }
        val n = areaNodesArr!!.length()
        // Linear scan. The first object whose address equals subIp and that has an area wins, so
        // duplicate addresses resolve to the earlier entry.
        for (i in 0 until n) {
            val obj = areaNodesArr!!.get(i)
            if (obj != null && obj is JSONObject && obj.has("address") && obj.optString("address")==subIp && obj.has("area")) {
                return obj.optString("area")
            }
        }
        return null
    }

    //填充其他出口的多跳区服信息
    fun fillMultiHopNodes(areaName: String?, qyAcctSubAttemptBean: QyAccForeignAttemptBean? = null, qyAcctSubQualityBean: QyAccForeignQualityBean? = null): Boolean {
        // Fills a sub-channel bean from the hop paths detected for another exit area, in the same
        // way setMultiLinkHopNodes fills the main beans. Returns false and leaves both beans
        // untouched when the area is blank, no other-area map was given or the map has no entry
        // for the area. Otherwise it returns true, even for an empty path list.
        if (areaName.isNullOrBlank() || otherAreaHopNodesMap.isNullOrEmpty()) {
            return false
        }
        val curHopNodeList = otherAreaHopNodesMap!![areaName]
        if (curHopNodeList == null) {
            return false
        }
        // 9999 marks that no delay has been seen yet; game_delay is set only if some delaySum
        // falls below it.
        var minHopNodeDelay:Float=9999f;
        val tryMultiIps = arrayListOf<QyAccForeignAttemptBean.MultiHopIp>()
        val clientTryMultiIps = arrayListOf<QyAccForeignQualityBean.MultiHopIp>()
        curHopNodeList.forEach {
            // Tracks the smallest summed path delay; for example, delaySums of 120 and 80 give 80.
            it.delaySum?.let{delaySum->   minHopNodeDelay=kotlin.math.min(delaySum.toFloat(),minHopNodeDelay);}
            val curNodeDetailList = arrayListOf<String?>();
            it.paths?.forEach { subIpObj -> curNodeDetailList.add(subIpObj?.ip) }
            tryMultiIps.add(
                QyAccForeignAttemptBean.MultiHopIp(
                    it.delaySum,
                    curNodeDetailList,
                    it.pathDelays
                )
            )
            clientTryMultiIps.add(
                com.renvatec.dravotia.bean.QyAccForeignQualityBean.MultiHopIp(curNodeDetailList)
            )
        }
        // The attempt form keeps each path's delay sum and hop delays next to its hop IPs, while
        // the quality form keeps only the IPs. Each JSON string is encrypted with the config's
        // common AES key and stored only in the bean that was passed.
        val tryMultiNodesStr = JsonUtils.toJson(tryMultiIps)
        if (tryMultiNodesStr.isNullOrBlank() == false) {
            qyAcctSubAttemptBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, tryMultiNodesStr)
        }
        val clientTryMultiNodesStr = JsonUtils.toJson(clientTryMultiIps)
        if (clientTryMultiNodesStr.isNullOrBlank() == false) {
            qyAcctSubQualityBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, clientTryMultiNodesStr)
        }
        if(minHopNodeDelay<9999)qyAcctSubQualityBean?.game_delay?.value=minHopNodeDelay;
        return true;
    }

    /**
     * Mints a random UUID as the batch key. Later setGameInfo and setGameInfoEx calls copy it into
     * the beans, and getReportKey returns it.
     */
    fun resetGroupId() {
        groupId = java.util.UUID.randomUUID().toString();
    }

    /**
     * Returns the stored dash-separated event record without its trailing separator, or Unknown
     * when there is no context. reportVpnEvent appends each event followed by a dash, so a stored
     * A-B- comes back as A-B, and a missing record gives an empty string.
     */
    fun getVpnEventRecord(context: Context?):String{
        if(context==null)return "Unknown";
        var curRecord=VpnEventStore.getString(context, eventStrKey)
        // Only the last character is dropped; this relies on the record ending in the dash that
        // reportVpnEvent writes.
        if(!curRecord.isNullOrBlank()&&curRecord.contains("-")){
            curRecord=curRecord.substring(0,curRecord.length-1);
        }
        return curRecord.orEmpty()
    }

    /**
     * Null until resetGroupId runs for the first time.
     */
    override fun getReportKey(): String? {
        return groupId
    }

    override fun setGameInfoEx(context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    )
    {
        // Builds a fresh quality bean. Start and end times are both now with a zero duration, and
        // the current network type and groupId are captured; gameName is not stored. The nested
        // objects are created here because other methods write through them with ?. and would skip
        // the write if they were null.
        qualityBean = QyAccForeignQualityBean(
            QyAccForeignQualityBean.QualityTime(
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                0L
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            gameId,
            gameZoneId,
            gameZoneName,
            QyAccForeignQualityBean.ClientToFrontnode(
                QyAccForeignQualityBean.ClientToFrontnode.Delay("ms", ""),
                "",
                0L,
                QyAccForeignQualityBean.ClientToFrontnode.PackLoss("%", "", 0L)
            ),
            QyAccForeignQualityBean.CloseWay(0),
            QyAccForeignQualityBean.ErrorDetail(),
            QyAccForeignQualityBean.SpeedMode(),
            QyAccForeignQualityBean.AcctApp(),
            QyAccForeignQualityBean.SpeedWayBean(0)
        )
    }

    override fun setGameInfo(
        context: Context?,
        gameId: Int?,
        gameName: String?,
        gameZoneId: Int?,
        gameZoneName: String?
    ) {
        // Attempt counterpart of setGameInfoEx. Here client_to_frontnode is a plain string that
        // starts empty, and try_extra_info is created so that getParamBoolean can store the ping
        // result in it.
        attemptBean = QyAccForeignAttemptBean(
            QyAccForeignAttemptBean.TryTime(
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill(),
                0L
            ),
            NetworkUtils.getInstance().getNetworkType(context),
            groupId,
            gameId,
            gameZoneId,
            gameZoneName,
            "",
            QyAccForeignAttemptBean.ErrorDetail(),
            QyAccForeignAttemptBean.SpeedMode(),
            QyAccForeignAttemptBean.AcctApp(),
            QyAccForeignAttemptBean.SpeedWayBean(0),
            try_extra_info = QyAccForeignAttemptBean.TryExtraInfo()
        )
    }

    override fun setAccMode(modeName: String?) {
        QyAccSdkHelper.getInstance().logMessage("============>setQyAcctStatisticsNodeMode modeName:$modeName");
        // Maps the mode name through matchAccMode and writes its apiFlag and mode code into both
        // beans, but only when the flag differs from the stored name. An unmatched name writes -
        // and 0, and a bean that is null or lacks speed_mode is skipped.
        val SpeedModelArr = QyAccSdkHelper.getInstance().matchAccMode(modeName)
        attemptBean.let {
            if (it?.speed_mode != null && SpeedModelArr?.apiFlag != it.speed_mode!!.mode_name) {
                it.speed_mode!!.mode_name = SpeedModelArr?.apiFlag ?: "-";
                it.speed_mode!!.mode_code = SpeedModelArr?.mode ?: 0;
            }
        }

        qualityBean.let {
            if (it?.speed_mode != null && SpeedModelArr?.apiFlag != it.speed_mode!!.mode_name) {
                it.speed_mode!!.mode_name = SpeedModelArr?.apiFlag ?: "-";
                it.speed_mode!!.mode_code = SpeedModelArr?.mode ?: 0;
            }
        }
    }

    /**
     * Ignores the API code; nothing is recorded.
     */
    override fun reportApiCode(apiCode: Int?) {

    }

    /**
     * 设置Cn2相关IP(装载IP和落地IP)
     */
    override fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp: String?, cn2DownIp: String?) {

    }

    /**
     * 设置Cn2线路传输的速率信息
     */
    override fun setQyAcctStatisticsCn2SpeedInfo(
        isLoadTransit: Int?,
        loadBand: Float?,
        isDownTransit: Int?,
        downBand: Float?
    ) {

    }

    /**
     * Copies only member_name into whichever beans exist; a null user changes nothing.
     */
    override fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?) {
        if (userInfo != null) {
            //填写用户信息
            attemptBean?.member_name = userInfo.member_name
            qualityBean?.member_name = userInfo.member_name
        }
    }

    /**
     * Records only the front node IP in both beans. Port, name and ping value are not stored, and
     * a null IP changes nothing.
     */
    override fun reportNodePing(nodeIp: String?, nodePort: Int?, nodeName: String?, pingSpeedVal: Float?) {
        if (nodeIp != null) {
            if (attemptBean?.client_to_frontnode != nodeIp) {
                attemptBean?.client_to_frontnode = nodeIp
            }
            if (qualityBean?.client_to_frontnode?.ip != nodeIp) {
                qualityBean?.client_to_frontnode?.ip = nodeIp
            }
        }
    }

    override fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?) {

    }

    override fun reportAccelerateStart(
        recreateOnceGroupId: Boolean,
        isPureAccelerate: Boolean?,
        vpnEventRecordKey: String?
    ) {
        // Clearing attemptBean and qualityBean here means no report can be sent until
        // setGameInfo or setGameInfoEx rebuilds the beans. Without a new group ID, those beans
        // carry the last groupId.
        attemptBean = null;
        qualityBean = null;

        //已上报标志
        isFailureReported = false;
        isStopAccReported = false;
        this.isUploadVpnLog = false;

        // The key stays in effect for later calls; passing null keeps the previous key rather than
        // restoring the default.
        if(vpnEventRecordKey!=null)this.eventStrKey=vpnEventRecordKey;
        //设置新的ID
        if (recreateOnceGroupId) {
            resetGroupId()
        }

        //多跳区服相关
        this.otherAreaHopNodesMap = null;
        // New lists, so areas reported in the previous session can be reported again.
        this.reportedAreaNamesList = arrayListOf<String>();
        this.reportedQualityAreaNamesList = arrayListOf<String>()

        //多跳检测中延时相关
        this.contrastDetectionArr = null;
        this.areaNodesArr = null;

        // The caches that the sub-channel reporters fall back on are dropped as well.
        this.gameTrialBeanCache = null;
        this.gameAccBeanCache = null;
        this.isConnVpnSucceed = false;
        this.zoneId = null
        this.multiHopZoneId = null
    }

    /**
     * Deletes the stored event record, so the next session's messages start from an empty record.
     */
    override fun reportAccEnd(context: Context?) {
        context?.let {
            VpnEventStore.removeKeys(context, eventStrKey)
        }
    }

    override fun setFileMd5(flag: Int?, md5: String?) {
        // With hashedAttempt cleared, reportFailure clears geoip unless md5 names an existing
        // file. In that case reportFailure treats md5 as a file path and replaces it with that
        // file's hash.
        hashedAttempt = null
        attemptBean?.geoip?.source = flag
        attemptBean?.geoip?.md5 = md5
    }

    /**
     * Each entry is split on #, and only entries with at least three parts are kept. The first two
     * parts go in as given and the third is parsed to a float as the delay. For example, a#b#35.5
     * adds a snapshot with delay 35.5, a#b#x logs the error and stores -2.0, and a#b is skipped.
     */
    override fun reportAllNodePing(allNodePingInfoList: List<String>?) {
        if (!allNodePingInfoList.isNullOrEmpty()) {
            allNodePingInfoList.forEach {
                it?.let {
                    if (!it.isNullOrBlank() && it.contains("#")) {
                        val splitVal = it.split("#")
                        if (splitVal.size > 2) {
                            var curLostVal: Float = -2f;
                            curLostVal = try {
                                splitVal[2].toFloat()
                            } catch (e: java.lang.Exception) {
                                QyAccSdkHelper.getInstance().logMessage("=======>setQyAcctStatisticsAllNodePingInfo Covert Exception:" + e.message);
                                -2f;
                            }
                            // The snapshot list is created on first use; if qualityBean is null,
                            // nothing is stored.
                            if (qualityBean?.client_to_frontnode_snap == null) {
                                qualityBean?.client_to_frontnode_snap = arrayListOf();
                            }
                            qualityBean?.client_to_frontnode_snap?.add(
                                QyAccForeignQualityBean.ClientToFrontNodeSnap(splitVal[0], splitVal[1],
                                    QyAccForeignQualityBean.ClientToFrontNodeSnap.DelayBean(curLostVal.toString())
                                )
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the detected hop paths. The main area's paths go straight into the session beans,
     * and the other areas' map is kept for fillMultiHopNodes, for when a sub-channel error names
     * one of those areas. The method also marks the VPN connection as succeeded and stores the
     * real zone name.
     */
    override fun setMultiLinkHopNodes(mainZoneName: String?, detectMainMultiLinkHopNodes: java.util.ArrayList<QyAcctNodeBean.Node>?, detectOtherMultiLinkHopNodes: Map<String, java.util.ArrayList<QyAcctNodeBean.Node>>?) {
        this.isConnVpnSucceed = true
        this.otherAreaHopNodesMap = detectOtherMultiLinkHopNodes;
        this.gameZoneNameStr = mainZoneName;//游戏真实区服信息
        var minHopNodeDelay:Float=9999f;
        val tryMultiIps = arrayListOf<QyAccForeignAttemptBean.MultiHopIp>()
        val clientTryMultiIps = arrayListOf<QyAccForeignQualityBean.MultiHopIp>()
        detectMainMultiLinkHopNodes?.forEach {
            it.delaySum?.let{delaySum->   minHopNodeDelay=kotlin.math.min(delaySum.toFloat(),minHopNodeDelay);}
            val curNodeDetailList = arrayListOf<String?>();
            it.paths?.forEach { subIpObj -> curNodeDetailList.add(subIpObj?.ip) }
            tryMultiIps.add(
                QyAccForeignAttemptBean.MultiHopIp(
                    it.delaySum,
                    curNodeDetailList,
                    it.pathDelays
                )
            )
            clientTryMultiIps.add(
                com.renvatec.dravotia.bean.QyAccForeignQualityBean.MultiHopIp(curNodeDetailList)
            )
        }
        val tryMultiNodesStr = JsonUtils.toJson(tryMultiIps)
        if (tryMultiNodesStr.isNullOrBlank() == false) {
            attemptBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, tryMultiNodesStr)
        }
        val clientTryMultiNodesStr = JsonUtils.toJson(clientTryMultiIps)
        if (clientTryMultiNodesStr.isNullOrBlank() == false) {
            qualityBean?.multi_hop_ip_encry = AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey, clientTryMultiNodesStr)
        }
        // For example, paths with delay sums of 45 and 30 set game_delay to 30; when no path has a
        // delaySum, the field keeps its value.
        if(minHopNodeDelay<9999)qualityBean?.game_delay?.value=minHopNodeDelay;
    }

    /**
     * 上报加速尝试过程的数据
     */
    override fun reportFailure(
        context: Context?, code: Int?, errMsg: String?,
        isSupplement: Boolean?,
        isRetryMode: Boolean?,
        vararg extraObj: Any?
    ) {
        if (context == null) {
            return
        }
        //已上报过就不再上报
        if (isFailureReported == true) {
            return
        }
        if (attemptBean == null) {
            return
        }
        isFailureReported = true;
        //如果之前没有记录过过程,现在不变的反馈编码才要覆盖
        if (attemptBean?.error_detail?.error_code == null || (attemptBean?.error_detail?.error_code ?: -1) < 0) {
            // An error code already set to zero or more (for example, by reportErrorResult) is
            // kept; only a null or negative code is replaced by code.
            attemptBean?.error_detail?.error_code = code
        }
        attemptBean?.error_detail?.let {
            // Appends to the existing message. A supplement adds the stop-supplement string
            // resource; otherwise it adds a bracket of message, event record and code. For
            // example, errMsg timeout, record A-B and code 5 add [timeout(A-B)(5)].
            it.error_msg = it.error_msg + if(true==isSupplement) context.getString(R.string.msg_stop_acc_supplement) else "[${errMsg}(${getVpnEventRecord(context)})($code)]"
        }

        //尝试加速结束时间
        attemptBean?.try_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill();
        // The duration is end minus start in milliseconds, with a missing time read as 0. The
        // is_success that follows is 1 only for code 400 or a supplement.
        attemptBean?.try_time?.try_time_millisecond = (attemptBean?.try_time?.end_time ?: 0) - (attemptBean?.try_time?.start_time ?: 0)

        //是否成功
        attemptBean?.is_success = if (code == 400 || true == isSupplement) 1 else 0
        //檢測文件Md5 (a hash from an earlier try of this bean is kept)
        if (attemptBean?.geoip?.md5.isNullOrBlank() == false && File(attemptBean!!.geoip!!.md5).exists()) {
            attemptBean?.geoip?.md5 = QyMd5Util.getInstance().fileMd5(attemptBean!!.geoip!!.md5);
            hashedAttempt = attemptBean
        } else if (hashedAttempt !== attemptBean) {
            // A bean that was never hashed loses its source flag and any md5 value that does not
            // name an existing file.
            attemptBean?.geoip?.source = 0;
            attemptBean?.geoip?.md5 = null;
        }
        // The flags come as an ArrayList among the extra arguments, as in the sibling reporters;
        // the other arguments (the strategy's queryFlag result, a Map) are skipped. The Boolean
        // casts below throw if that list holds a non-Boolean element at those positions.
        val extraObjValue: Any? = extraObj.firstOrNull { it is ArrayList<*> }
        if (extraObjValue is ArrayList<*>) {
            val othersArgList = extraObjValue as ArrayList<Any>
            if(othersArgList.size>0) {
                // First flag: true gives code 1 and the name game, false gives code 2 and the name
                // content.
                attemptBean?.acct_app?.code = if ((othersArgList[0] as Boolean) == true) 1 else 2;
                attemptBean?.acct_app?.name = if ((othersArgList[0] as Boolean)) "game" else "content"
            }
            if(othersArgList.size>1) {
                // The second flag picks the automatic-mode or manual-mode label for way_name.
                attemptBean?.speed_way?.way_name = if ((othersArgList[1] as Boolean) == true) "自动模式" else "手动模式"
            }
        }

        // Normalization runs after every change to the code, so the code that is sent is the
        // normalized one.
        attemptBean?.error_detail?.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(attemptBean?.error_detail?.error_code)

        // Round-trips the bean through JSON so fields can be dropped; both delay fields are
        // removed from the attempt report.
        val curReportStatAcctJson = JsonUtils.parseJsonObject(JsonUtils.toJson(attemptBean));
        if (curReportStatAcctJson != null) {
            if (curReportStatAcctJson.has("game_delay")) {
                curReportStatAcctJson.remove("game_delay");
            }
            if (curReportStatAcctJson.has("game_delay_local")) {
                curReportStatAcctJson.remove("game_delay_local");
            }
            // Sent at once, not delayed, as a main-channel report with the caller's retry flag.
            submitTryAcct(context, curReportStatAcctJson.toString(), false, isRetryMode)
        }
    }

    //加速，按正常流程或者用户手动主动停止加速
    override fun reportStopAcc(context: Context?, curStopAccInfo: QyAccReportStatistics.StopAccForCause, vararg extraObj: Any?) {
        if (context == null) {
            return
        }
        //已上报过就不再上报
        if (this.isStopAccReported == true) {
            return
        }
        if (this.qualityBean == null) {
            return
        }
        isStopAccReported = true;
        //是否手动停止加速
        val isAutoStopAcc = curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserSwitchGame || curStopAccInfo == QyAccReportStatistics.StopAccForCause.UserNormalStop || curStopAccInfo == QyAccReportStatistics.StopAccForCause.AppLayerCallStop //代表用户主动停止加速
        qualityBean?.close_way?.code = if ((isAutoStopAcc == true)) 0 else -1
        qualityBean?.close_way?.name = if (isAutoStopAcc == true) context.getString(R.string.vpn_normal_disconnection) else context.getString(R.string.vpn_abnormal_disconnection)

//错误详情会在这显示加速过程中的错误信息,也会显示用户手动停加速的错误信息
        if (qualityBean?.error_detail?.error_code == null || (qualityBean?.error_detail?.error_code
                ?: -1) < 0
        ) {
            // As in reportFailure, an existing code of zero or more is kept; otherwise the code
            // becomes 0 for a normal stop and -1 for any other cause.
            qualityBean?.error_detail?.error_code=if (true==isAutoStopAcc)0 else -1;
        }
        qualityBean?.error_detail?.let {
            // Appends the event record and the cause's string form in brackets, after any message
            // set earlier.
            it.error_msg = it.error_msg + "[${getVpnEventRecord(context)}(${curStopAccInfo})]"
        }


        //加速结束时间
        qualityBean?.acct_time?.end_time = QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill();
        //加速持续时间
        qualityBean?.acct_time?.acct_time_millisecond = (qualityBean?.acct_time?.end_time ?: 0) - (qualityBean?.acct_time?.start_time ?: 0)

        // Same flag list as in reportFailure, plus a third flag that sets game_zone_rec to 1 or 0.
        val extraObjValue: Any? = extraObj.firstOrNull { it is ArrayList<*> }
        if (extraObjValue is ArrayList<*>) {
            val othersArgList = extraObjValue as ArrayList<Any>
            if(othersArgList.size>0) {
                qualityBean?.acct_app?.code = if ((othersArgList[0] as Boolean) == true) 1 else 2;
                qualityBean?.acct_app?.name = if ((othersArgList[0] as Boolean)) "game" else "content"
            }
            if(othersArgList.size>1) {
                qualityBean?.speed_way?.way_name = if ((othersArgList[1] as Boolean) == true) "自动模式" else "手动模式"
            }
            if(othersArgList.size>2) {
                qualityBean?.game_zone_rec = if ((othersArgList[2] as Boolean) == true) 1 else 0
            }
        }

        // Reshapes the serialized bean. Any contrast_detection from the bean is replaced by the
        // array gathered by reportDelayDetect, or left out if there is none. isLibUploaded is
        // dropped, and the stored client_delay_json string is unpacked so its client_delay array
        // goes out as JSON instead of as a string.
        val curStopJsonObj=JsonUtils.parseJsonObject(JsonUtils.toJson(qualityBean))
        val stopReportJson=curStopJsonObj;
        if (stopReportJson != null && stopReportJson.has("contrast_detection")) {
            stopReportJson.remove("contrast_detection");
        }
        val curSdkDelayStatArr = contrastDetectionArr;
        if (curSdkDelayStatArr != null && stopReportJson != null) {
            stopReportJson.put("contrast_detection", curSdkDelayStatArr);
        }
        if (stopReportJson != null && stopReportJson.has("isLibUploaded")) {
            stopReportJson.remove("isLibUploaded");
        }
        val clientDelayJsonStr=qualityBean?.client_delay_json;
        val clientDelayJsonObj=if(clientDelayJsonStr.isNullOrBlank()==false) JsonUtils.parseJsonObject(qualityBean?.client_delay_json) else null
        //还原一下
        if(clientDelayJsonObj!=null&&clientDelayJsonObj.has("client_delay")&&stopReportJson!=null){
            // Only the client_delay array is copied; no other key of that JSON is sent.
            stopReportJson.put("client_delay", clientDelayJsonObj.optJSONArray("client_delay"))
        }
        // The raw string is removed whether or not it parsed.
        if (stopReportJson != null && stopReportJson.has("client_delay_json")) {
            stopReportJson.remove("client_delay_json")
        }

        // Sent after the configured delay through QualityReportTask rather than at once; a null
        // JSON becomes an empty string there.
        reportWithDelay(context, stopReportJson?.toString(), false)

    }

    /**
     * Uploads the local VPN log once per session, and only when isNeedUpload is true. String extra
     * arguments are appended to the log first. The file is then renamed with the device UUID,
     * synced time, uid and user name and posted as a basic, unencrypted log, with
     * LogDeleteCallback given the renamed file.
     */
    override fun reportUserLogin(context: Context?, isNeedUpload:Boolean,clientType: Int, qyUserName: String?, qyUid: String?, vararg extraObj: Any?) {
        if (context == null) {
            return
        }
        if(isNeedUpload==false)return;
        try {
            //防止重复上传
            if(this.isUploadVpnLog==true)return
            //VPN日志上传
            val logDirPath = context.externalCacheDir?.path + File.separator + QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFolder
            // The log lives under the external cache directory, in the configured folder, named by
            // the configured file name plus .txt. If that file does not exist, nothing happens and
            // the flag stays clear.
            val logFile = File(logDirPath, "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.logFileName}.txt")
            if (logFile.exists()) {
                // The flag is set before the upload to block a second upload in the same session.
                // It is reset on the size check, on an error, by the upload callback or by
                // reportAccelerateStart.
                this.isUploadVpnLog = true;
                //可变长参数中的字符串追加写入日志
                extraObj.forEach { arg ->
                    arg?.let {
                        // Extra arguments that are not strings are ignored.
                        if (it is String) {
                            appendLogLine(logFile, it)
                        }
                    }
                }
                //内存检测，超出空闲内存不上传
                val fileVolume = logFile.length()
                // The whole file is read into memory for the upload, so it is skipped when it is
                // larger than the JVM's currently free heap. For example, a 40 MB log with 25 MB
                // free is not sent. A free size of 0 skips the check.
                val curCanUseMemorySize = Runtime.getRuntime().freeMemory()
                if (curCanUseMemorySize > 0 && fileVolume > curCanUseMemorySize) {
                    this.isUploadVpnLog = false;//取消上传
                    QyAccSdkHelper.getInstance().logMessage("=======>加速日志上报取消,文件过大!accLogFileSize:$fileVolume,curCanUseMemorySize[${Runtime.getRuntime().totalMemory()}]:${curCanUseMemorySize}")
                    return;
                }
                val finalRenameFile = File(logDirPath,
                        String.format("%s_%s_%s_%s_v%s_vpn_sdk_log.txt", QyAccelerator.getInstanceOrNull()?.getDeviceUuid(), QyAccelerator.getInstanceOrNull()?.getSyncDateTimeStr("yyyy-MM-dd-HH:mm:ss"), qyUid, qyUserName, "20260129_185228")
                )
                // Once renamed, the file is no longer found under the configured name, so the next
                // call sees no log until a new one is written.
                logFile.renameTo(finalRenameFile)
                // Uploaded by POST with the file name and its bytes, which are read here, after
                // the size check.
                QyReqRequester.instance.execReqApiRequest(
                    "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressTime}/api/common_bll/v1/external/all_log/action/upload", QyReqRequester.ReqNetType.UploadByPost,
                    hashMapOf("log_type" to "basic", "encrypted" to "0"),
                    mapOf("Login-Credential" to (QyAccelerator.getInstanceOrNull()?.qyUserToken ?: "")),
                    null, null,
                    finalRenameFile.name, finalRenameFile.readBytes(), null, null, null, null, null, null,
                    false, null, null, LogDeleteCallback(finalRenameFile, this)
                );
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any error, including one from reading the renamed file, clears the flag, so a later
            // call in the same session can try again.
            this.isUploadVpnLog = false
        }
    }

    override fun resetStatistics(context: Context?) {

    }

    override fun resetInitData(context: Context?) {
        
    }

    override fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {

    }

    /**
     * Only positive codes are taken. They overwrite the code and message in both beans, and a
     * blank message becomes a placeholder; for example, code 12 gives SoLayerErrMsgEmpty(12).
     * Because the code is then not negative, reportFailure and reportStopAcc keep it and only
     * append to the message.
     */
    override fun reportErrorResult(errCode: Int?, errMsg: String?) {
        if (errCode != null && errCode > 0) {
            val realErrMsg=if(errMsg.isNullOrBlank())"SoLayerErrMsgEmpty(${errCode})" else errMsg;
            attemptBean?.error_detail?.error_code = errCode
            attemptBean?.error_detail?.error_msg = realErrMsg
            qualityBean?.error_detail?.error_code= errCode
            qualityBean?.error_detail?.error_msg = realErrMsg;
        }
    }

    /**
     * 上报子通道加速质量错误
     */
    override fun reportSubIpErrorEx(context: Context?,subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?) {
        if (context == null) {
            return
        }
        // Works on a copy made by serializing and deserializing qualityBean, so the session bean
        // keeps its own values. When qualityBean is null, the cached bean is edited directly
        // instead.
        val curGameAccBean = if(this.qualityBean==null) this.gameAccBeanCache else QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(this.qualityBean)) as QyAccForeignQualityBean?;
        // With neither a bean nor a cache, nothing is reported.
        if(curGameAccBean==null)return;

        // errMsg may be JSON giving type, area and address. If it does not parse, type and area
        // are null and the plain branch runs; a parsed object without a key reads that key as an
        // empty string.
        val curErrorMsgObj= JsonUtils.parseJsonObject(errMsg);
        val curErrType= curErrorMsgObj?.optString("type");
        val curErrAreaName= curErrorMsgObj?.optString("area");
        // Multi-hop errors are reported once per area. The area is recorded only after
        // fillMultiHopNodes succeeds, so an area with no hop paths is never marked, and a blank
        // area sends nothing at all.
        if ("multiLink" == curErrType) {//多跳
            //已经上报过了就不再反馈了
            if(!curErrAreaName.isNullOrBlank()&&this.reportedQualityAreaNamesList.contains(curErrAreaName)){
                QyAccSdkHelper.getInstance().logMessage("=======>子通道加速质量${curErrAreaName}上报过了,Skip");
                return;
            }
            //找到对应多跳集合按每个子通告多跳信息填写
            val curIsFillSub = this.fillMultiHopNodes(curErrAreaName, null, curGameAccBean);
            if (curIsFillSub) {
                if(curErrAreaName!=null)this.reportedQualityAreaNamesList.add(curErrAreaName);

                // The copy becomes a sub-channel record: the zone ID and mode are cleared, and the
                // area name replaces the zone.
                curGameAccBean.game_zone_id=null;
                curGameAccBean.game_zone=curErrAreaName

                curGameAccBean.speed_mode?.mode_code=null
                curGameAccBean.speed_mode?.mode_name=null

                // The address from the error JSON takes the place of subIp, and the delay, loss
                // and dual-channel switch data copied from the main bean are cleared.
                curGameAccBean.client_to_frontnode?.ip =curErrorMsgObj?.optString("address") ?: subIp
                curGameAccBean.client_to_frontnode?.delay?.value=null
                curGameAccBean.client_to_frontnode?.pack_loss?.value = null

                curGameAccBean.dual_channel_acct_result?.netLinkDetectionResult = arrayListOf();
                curGameAccBean.dual_channel_acct_result?.switch_times = 0

                // The raw errMsg, JSON included, is sent as the message.
                curGameAccBean.error_detail?.error_code=code;
                curGameAccBean.error_detail?.error_msg=errMsg;

                // Fields that reportStopAcc strips or unpacks are nulled here, and subchannel 1
                // marks the record.
                curGameAccBean.isLibUploaded = null;
                curGameAccBean.client_delay_json = null;
                curGameAccBean.subchannel = 1;
                val curReportStatAcctJson = JsonUtils.parseJsonObject(JsonUtils.toJson(curGameAccBean));
                curReportStatAcctJson?.let {
                    if (curReportStatAcctJson.has("contrast_detection")) {
                        curReportStatAcctJson.remove("contrast_detection");
                    }

                    // With contrast_detection removed, the sub-channel report never carries the
                    // delay-detection array. It goes out delayed like the main quality report,
                    // flagged as a sub-channel.
                    reportWithDelay(context, curReportStatAcctJson.toString(),true)
                }
            }
        } else {
            // 如果 curErrorAreaName 不为空，则直接使用它
            if(curErrAreaName.isNullOrBlank()==false) {
                // Plain errors take the area from the message, or else from the IP through
                // findAreaByAddress. If neither gives one, the zone name copied from the main bean
                // stays.
                curGameAccBean.game_zone=curErrAreaName
            } else {
                // 否则尝试通过 IP 地址查找
                val areaName = findAreaByAddress(subIp)
                if (areaName != null) {
                    curGameAccBean.game_zone=areaName
                }
            }
            curGameAccBean.game_zone_id=null;

            curGameAccBean.speed_mode?.mode_code=null
            curGameAccBean.speed_mode?.mode_name=null

            // Here subIp is used directly as the front node IP.
            curGameAccBean.client_to_frontnode?.ip = subIp
            curGameAccBean.client_to_frontnode?.delay?.value=null
            curGameAccBean.client_to_frontnode?.pack_loss?.value = null

            curGameAccBean.dual_channel_acct_result?.netLinkDetectionResult = arrayListOf();
            curGameAccBean.dual_channel_acct_result?.switch_times = 0

            curGameAccBean.error_detail?.error_code=code;
            curGameAccBean.error_detail?.error_msg=errMsg;

            curGameAccBean.isLibUploaded = null;
            curGameAccBean.client_delay_json = null;
            curGameAccBean.subchannel = 1;
            val curReportStatAcctJson = JsonUtils.parseJsonObject(JsonUtils.toJson(curGameAccBean));
            curReportStatAcctJson?.let {
                if (curReportStatAcctJson.has("contrast_detection")) {
                    curReportStatAcctJson.remove("contrast_detection");
                }

                // Unlike the multi-hop path, plain errors are not de-duplicated: each call
                // schedules a report.
                reportWithDelay(context, curReportStatAcctJson.toString(),true)
            }
        }
    }

    /**
     * 上报子通道加速尝试错误
     */
    override fun reportSubIpError(context: Context?,subIp: String?, code: Int?, errMsg: String?, vararg extraObj: Any?){
        if (context == null) {
            return
        }
        // Same copy-or-cache choice as in reportSubIpErrorEx, using attemptBean and
        // gameTrialBeanCache.
        val curReportAcctBean= if(this.attemptBean==null) this.gameTrialBeanCache else QyAccSdkHelper.getInstance().deserializeObject(QyAccSdkHelper.getInstance().serializeObject(this.attemptBean)) as QyAccForeignAttemptBean?;
        if(curReportAcctBean==null)return;

        val curErrorMsgObj= JsonUtils.parseJsonObject(errMsg);
        val curErrType= curErrorMsgObj?.optString("type");
        val curErrAreaName= curErrorMsgObj?.optString("area");
        // Multi-hop attempts are de-duplicated per area through reportedAreaNamesList, separate
        // from the quality list, so one area can produce one attempt report and one quality
        // report.
        if ("multiLink" == curErrType) {//多跳
            //已经上报过了就不再反馈了
            if(!curErrAreaName.isNullOrBlank()&&this.reportedAreaNamesList.contains(curErrAreaName)){
                QyAccSdkHelper.getInstance().logMessage("=======>子通道加速尝试${curErrAreaName}上报过了,Skip");
                return;
            }
            //找到对应多跳集合按每个子通告多跳信息填写
            val curIsFillSub = this.fillMultiHopNodes(curErrAreaName, curReportAcctBean, null);
            if (curIsFillSub) {
                if(curErrAreaName!=null)this.reportedAreaNamesList.add(curErrAreaName);
                // is_success is 1 only when the error JSON's eventName equals SUCCESS ignoring
                // case (for example, success or Success); anything else gives 0.
                curReportAcctBean.is_success= if(curErrorMsgObj?.optString("eventName").equals("SUCCESS",true)==true) 1 else 0
                curReportAcctBean.game_zone_id=null;
                curReportAcctBean.game_zone=curErrAreaName

                curReportAcctBean.speed_mode?.mode_code=null
                curReportAcctBean.speed_mode?.mode_name=null
                // The attempt bean's front node is a plain string, so the address replaces it
                // directly.
                curReportAcctBean.client_to_frontnode=curErrorMsgObj?.optString("address") ?: subIp

                curReportAcctBean.error_detail?.error_code=code;
                curReportAcctBean.error_detail?.error_msg=errMsg;

                // The geoip data is cleared, so sub-channel attempt records never carry the main
                // attempt's file hash.
                curReportAcctBean.geoip?.source=null;
                curReportAcctBean.geoip?.md5=null;

                curReportAcctBean.subchannel = 1;
                curReportAcctBean.error_detail?.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(curReportAcctBean.error_detail?.error_code)
                // Sent at once, flagged as a sub-channel, with the retry flag left at its default
                // of false.
                submitTryAcct(context, JsonUtils.toJson(curReportAcctBean),true)
            }
        } else {
            // 如果 curErrorAreaName 不为空，则直接使用它
            if(curErrAreaName.isNullOrBlank()==false) {
                curReportAcctBean.game_zone=curErrAreaName
            } else {
                // 否则尝试通过 IP 地址查找
                val areaName = findAreaByAddress(subIp)
                if (areaName != null) {
                    curReportAcctBean.game_zone=areaName
                }
            }

            curReportAcctBean.game_zone_id=null;
            curReportAcctBean.speed_mode?.mode_code=null
            curReportAcctBean.speed_mode?.mode_name=null
            curReportAcctBean.client_to_frontnode=subIp

            curReportAcctBean.error_detail?.error_code=code;
            curReportAcctBean.error_detail?.error_msg=errMsg;

            curReportAcctBean.geoip?.source=null;
            curReportAcctBean.geoip?.md5=null;

            curReportAcctBean.subchannel = 1;
            curReportAcctBean.error_detail?.error_code = QyAccSdkHelper.getInstance().normalizeErrorCode(curReportAcctBean.error_detail?.error_code)
            // Plain attempt errors, like plain quality errors, are sent on every call.
            submitTryAcct(context, JsonUtils.toJson(curReportAcctBean),true)
        }
    }

    /**
     * Stores values by key instead of answering: every branch returns null, and values of the
     * wrong type are ignored.
     */
    override fun getParamBoolean(paramVal: Any?, paramKey: QyAccReportStatistics.ParamKey?): Boolean? {
        when (paramKey) {
            // The JSON string is kept raw; only reportStopAcc unpacks it into client_delay.
            QyAccReportStatistics.ParamKey.DelayDetectionResult -> {
                if (paramVal != null && paramVal is String) {
                    //附带client_delay_json上报
                    qualityBean?.client_delay_json = paramVal
                }
            }
            // A parsed TLS success object replaces any earlier one in both beans; input that does
            // not parse is ignored.
            QyAccReportStatistics.ParamKey.UseTlsSuccess -> {
                if (paramVal != null && paramVal is String) {
                    val curTlsOkObj=JsonUtils.fromJson(paramVal as String, QyAccMobileAttemptBean.TlsOk::class.java);
                    if(curTlsOkObj!=null) {
                        attemptBean?.report_use_tls = curTlsOkObj
                        qualityBean?.report_use_tls = curTlsOkObj
                    }
                }
            }
            QyAccReportStatistics.ParamKey.UseTlsFailure -> {
                if (paramVal != null && paramVal is String) {
                    val curTlsErrObj=JsonUtils.fromJson(paramVal as String, QyAccMobileAttemptBean.TlsErr::class.java);
                    if(curTlsErrObj!=null) {
                        // Failures accumulate: each one is appended to a list in both beans, and
                        // the list is created when it is null or empty.
                        if(attemptBean?.report_use_tls_failed.isNullOrEmpty())attemptBean?.report_use_tls_failed= arrayListOf()
                        attemptBean?.report_use_tls_failed = attemptBean?.report_use_tls_failed.orEmpty() + curTlsErrObj
                        if(qualityBean?.report_use_tls_failed.isNullOrEmpty())qualityBean?.report_use_tls_failed= arrayListOf()
                        qualityBean?.report_use_tls_failed = qualityBean?.report_use_tls_failed.orEmpty() + curTlsErrObj
                    }
                }
            }
            // Feeds findAreaByAddress for sub-channel errors.
            QyAccReportStatistics.ParamKey.MultiZoneNodeJsonAry -> {
                if (paramVal != null && paramVal is JSONArray) {
                    this.areaNodesArr = paramVal
                }
            }
            // The ping result string is stored encrypted with the common AES key, and only in the
            // attempt bean.
            QyAccReportStatistics.ParamKey.MultiLinkHopPingNodes -> {
                if (paramVal != null && paramVal is String) {
                    attemptBean?.try_extra_info?.ping_result= AesDecryptor.getInstance().encrypt(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,paramVal)
                }
            }
            else -> {}
        }
        return null;
    }

    /**
     * Zone IDs that reportDelayDetect uses to tag each detection entry.
     */
    override fun setZoneIds(normalZoneId: Int?, multiZoneId: Int?) {
        this.zoneId=normalZoneId
        this.multiHopZoneId=multiZoneId
    }

    override fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?) {
        switchMsgResult?.let{
            qualityBean?.dual_channel_acct_result?.netLinkDetectionResult?.add(it)
        }
        // Each call counts one switch, even when the result is null; for example, a null count
        // becomes 1 and then 2.
        qualityBean?.dual_channel_acct_result?.switch_times=(qualityBean?.dual_channel_acct_result?.switch_times?:0)+1
    }

    /**
     * Collects detection entries for the stop report. Each JSON entry is tagged with zone_id and
     * appended to contrastDetectionArr, which reportStopAcc puts into the quality JSON. Input that
     * is not valid JSON is dropped.
     */
    override fun reportDelayDetect(delayDetectInfo: String?) {
        var curJsonObj=JsonUtils.parseJsonObject(delayDetectInfo);
        curJsonObj?.let {
            try{
                // is_hop true picks multiHopZoneId, otherwise zoneId. If that ID is unset, the
                // entry is dropped; for example, a hop entry is lost when setZoneIds gave no
                // multi-hop ID.
                val curZoneId=if(curJsonObj.optBoolean("is_hop")==true) multiHopZoneId else zoneId;
                //有值就添加，没值就不添加
                if(curZoneId==null) return@let;
                curJsonObj.put("zone_id",curZoneId);
                // The array is created lazily and cleared only by reportAccelerateStart, so
                // entries build up over a session.
                if (contrastDetectionArr == null) {
                    contrastDetectionArr = JSONArray();
                }
                contrastDetectionArr?.put(curJsonObj);
            }catch (e:Exception){
                e.printStackTrace();
            }
        }
    }

    override fun reportVpnEvent(context: Context?, vpnEvent: String) {
        if (context == null) {
            return
        }
        val lastRecord = VpnEventStore.getString(context, eventStrKey)
        // Appends the event and a dash to the persisted record; for example, A and then B give
        // A-B-. The record stays in VpnEventStore until reportAccEnd removes it, and error
        // messages read it through getVpnEventRecord.
        VpnEventStore.putString(context, eventStrKey, (lastRecord ?: "") + vpnEvent + "-")
        QyAccSdkHelper.getInstance().logMessage("=======>Last VpnEventStr:" + getVpnEventRecord(context))
    }
}
