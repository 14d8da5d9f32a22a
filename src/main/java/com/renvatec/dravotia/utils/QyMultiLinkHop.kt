/*
 * Fetches an encrypted node list from a server, decrypts it and runs the native lormeVo tool
 * (through QyLormeVoClient) to ping those nodes, reporting progress through a
 * MultiLinkHopLoadStatus state machine. loadMultiLinkMultiHop is the entry point: it checks the
 * interval and in-flight guards, sets LoadStart and sends the request. On success it moves to
 * IcmpPing, creates the single shared instance through initLormeVo, may add the node IPs as a
 * direct divert rule, and after a delay starts the tool with the multi-hop tag. Native results
 * come back through event_callback into the lambda built in initLormeVo, which filters the
 * entries, sets the final status, notifies multiLinkHopCallback once per run and notifies
 * trackEventListener on every result. All state lives in companion fields, so it is shared across
 * the process, and stopPing drops the instance so the next initLormeVo builds a fresh one.
 */
package com.renvatec.dravotia.utils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import net.lormeVo.vpn.QyLormeVoClient
import net.lormeVo.vpn.ToolEvent
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AesDecryptor
import com.melbezo.mobile.acclerater.tool.JsonUtils
import unnamed.QyAccSdkHelper

/**
 * 说明：多线路多跃点信息拉取及ping工具类
 */
class QyMultiLinkHop(private val finishCallback: (tag: String?, returnStr: String?) -> Unit) : QyLormeVoClient() {

    /**
     * Native tool outcomes arrive here. errorCode 1 goes only to the restricted-network listener
     * and never reaches finishCallback. Any other code is forwarded with its tag, but the message
     * is passed only for code 0. Otherwise null is sent, which the multi-hop branch treats as
     * blank and turns into IcmpExecErr.
     */
    override fun event_callback(event: ToolEvent?) {
        QyAccSdkHelper.getInstance().logMessage("==qyIcmpLormeVo===eventCallback=====>Tag:${event?.event};Code:${event?.errorCode}")
        if (null != event && 1L == event.errorCode) {
            trackEventListener?.onUserNetworkEnvironmentRestricted(event.message)
        } else {
            finishCallback.invoke(
                event?.event,
                //工具错误类型码0代表正确返回有效的result
                if (null != event && 0L == event.errorCode) event.message else null
            )
        }
    }

    /**
     * Socket protection is delegated to the accelerator; with no accelerator instance the answer
     * is false.
     */
    override fun socket_protect(socket: Int, isBind: Boolean): Boolean {
        return QyAccelerator.getInstanceOrNull()?.execQyAccSocketProtect(socket, isBind) ?: false
    }

    companion object {

        /**
         * Runs once, when the class is first initialized, so the native library is loaded before
         * any instance's native methods can be called.
         */
        init {
            //请确保已经将NDK编译得到的so库拷贝至src/main/jniLibs中
            System.loadLibrary("lormeVo-lib")
        }

        /** pingTool工具实例 */
        private var instance: QyMultiLinkHop? = null
        /** pingTool工具执行是否完成 */
        private var pureIcmpDone = false

        /** 最近一次ping工具成功执行完成的毫秒数 */
        private var lastIcmpExecOkMills: Long = 0

        /** icmp执行耗时时长 */
        private var icmpPingUsedMills: Long = 0

        /** 最近一次执行结果返回值 */
        private var lastReturnStr: String? = null
        /** 节点列表请求及pingTool工具是否执行完成 */
        private var isLoadRetMultiFinished: Boolean? = null
        /** 多跃点ping结果是否已处理 */
        private var nodeListLoaded = false
        /** 节点IP列表 */
        var nodeIpArray:JSONArray? = null
            /**
             * Replaced only by a successful load that decrypts a non-empty list, so after a failed
             * load readers still see the last good list.
             */
            private set

        /** 执行多线路多跃点结果获取状态监听器 */
        internal var multiLinkHopCallback: QyAccelerator.MultiLinkHopCallback? = null
        /** 网络质量跟踪事件埋点回调 */
        var trackEventListener: OnMultiHopTrackEventListener? = null
        /** 单独执行ICMP的完成回调 */
        private var finishLoadCallback: ((retStr: String?) -> Unit)? = null
        /** 多线路多跃点配置信息加载状态 */
        private var loadStatus: MultiLinkHopLoadStatus = MultiLinkHopLoadStatus.UnLoad

        /**
         * 初始化ping工具执行
         */
        fun initLormeVo() {
            // The null check keeps one shared instance, and the result lambda below is built only
            // once. instance becomes null again only through stopPing.
            if (instance == null) {
                QyAccSdkHelper.getInstance().logMessage("==qyIcmpPingTool===checkInitHandleIcmpResult=====>init")
                instance = QyMultiLinkHop { tag, returnStr ->
                    //执行结果值前置处理
                    var retReturnStr = returnStr
                    // If the result is not a JSON array, or the array is empty, retReturnStr stays
                    // the raw string, which may be null.
                    val retJsonList = JsonUtils.parseJsonArray(returnStr)
                    if (null != retJsonList && 0 < retJsonList.length()) {
                        val tmpArray = JSONArray()
                        val len = retJsonList.length()
                        for (i in 0 until len) {
                            val itemJsonObject = retJsonList.optJSONObject(i)
                            // Items are kept by default. One whose median_delay is not positive is
                            // dropped, and a non-numeric value gives NaN, which also fails 0 < x.
                            // Example: {"ip":"a","median_delay":12.5,"avg_delay":13} becomes
                            // {"ip":"a","delay":12.5}, while {"ip":"b","median_delay":0} is
                            // removed.
                            var checkDelayFlag = true
                            if (null != itemJsonObject) {
                                if (itemJsonObject.has("median_delay")) {
                                    val medianDelay = itemJsonObject.optDouble("median_delay")
                                    checkDelayFlag = 0 < medianDelay
                                    if (checkDelayFlag) {
                                        //保存需要使用的延时字段名称
                                        itemJsonObject.put("delay", medianDelay)
                                        //移除不需要使用的字段
                                        itemJsonObject.remove("median_delay")
                                    }
                                }
                                // Kept items lose their other delay statistics and protocol. An
                                // item without median_delay is kept and stripped the same way, so
                                // any delay it already had survives unchanged.
                                if (checkDelayFlag) {
                                    //需要保存值，处理下其他字段
                                    if (itemJsonObject.has("avg_delay")) {
                                        itemJsonObject.remove("avg_delay")
                                    }
                                    if (itemJsonObject.has("max_delay")) {
                                        itemJsonObject.remove("max_delay")
                                    }
                                    if (itemJsonObject.has("min_delay")) {
                                        itemJsonObject.remove("min_delay")
                                    }
                                    if (itemJsonObject.has("protocol")) {
                                        itemJsonObject.remove("protocol")
                                    }
                                }
                            }
                            //此处存在两种情况的处理；itemJsonObject==null(出现问题，将原值保存下来后续再自行处理)；checkDelayFlag==true(需要保存时)
                            if (null == itemJsonObject || checkDelayFlag) tmpArray.put(itemJsonObject)
                        }
                        //用处理后的数据集替换原值
                        retReturnStr = tmpArray.toString()
                    }
                    // From here on, only the processed string is used, both for routing and for
                    // storing in lastReturnStr.
                    QyAccSdkHelper.getInstance().logMessage("==qyIcmpLormeVo===checkInitHandleIcmpResult=====>tag:$tag,retReturnStr:$retReturnStr")

                    //判断Tag值是单独的ICMP工具类还是多跃点ICMP工具类
                    if (tag == "TagForPureExecIcmp") {
                        // Only the first pure-ICMP result while pureIcmpDone is false reaches
                        // finishLoadCallback; later ones are dropped.
                        if (!pureIcmpDone) {
                            //属于本次加载的回调
                            pureIcmpDone = true
                            finishLoadCallback?.invoke(retReturnStr)
                        }
                    } else if (tag == "TagForMultiLinkHop") {
                        //更新状态
                        isLoadRetMultiFinished = true
                        lastReturnStr = retReturnStr
                        // The delayed start block resets nodeListLoaded to false, so only the
                        // first result of each run sets the status and notifies
                        // multiLinkHopCallback.
                        if (!nodeListLoaded) {
                            //理论上只有判断第一个返回值的时候会走到判断逻辑内部即可
                            nodeListLoaded = true
                            //获得ping工具执行的耗时时长
                            icmpPingUsedMills = System.currentTimeMillis() - icmpPingUsedMills
                            //更新状态
                            loadStatus = if (retReturnStr.isNullOrBlank()) MultiLinkHopLoadStatus.IcmpExecErr else MultiLinkHopLoadStatus.IcmpExecOk
                            QyAccSdkHelper.getInstance()
                                .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>event_callback:$loadStatus;multiLinkHopCallback:$multiLinkHopCallback;icmpPingUsedMills:$icmpPingUsedMills;isLoadRetMultiFinished:$isLoadRetMultiFinished")
                            // Only successful runs move lastIcmpExecOkMills, the time
                            // loadMultiLinkMultiHop measures its interval from, so a failed run
                            // does not hold back the next load.
                            if (loadStatus == MultiLinkHopLoadStatus.IcmpExecOk) {
                                //记录最近一次成功执行的时间戳值
                                lastIcmpExecOkMills = System.currentTimeMillis()
                            }
                            //执行多线路多跃点结果获取状态监听器
                            multiLinkHopCallback?.onMultiLinkHopCallback(
                                loadStatus,
                                lastReturnStr,
                                lastIcmpExecOkMills,
                                false,
                                isLoadRetMultiFinished ?: false
                            )
                            // The callback is dropped only after success. After IcmpExecErr it
                            // stays registered, so a later changeLoadStatus or run still reaches
                            // it.
                            if (loadStatus == MultiLinkHopLoadStatus.IcmpExecOk) {
                                //加载完成之后就移除掉监听器
                                multiLinkHopCallback = null
                            }
                        }
                        // This tracking step runs for every multi-hop result, not just the first,
                        // and it reuses the duration measured on the first result.
                        try {
                            //通知埋点监听器各节点的ping结果
                            QyAccSdkHelper.getInstance()
                                .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>isLoadRetMultiFinished:$isLoadRetMultiFinished;onMultiHopTrackEventListener:$trackEventListener")
                            val lastRetStr = lastReturnStr
                            // A null or blank result sends no tracking event at all.
                            if (!lastRetStr.isNullOrBlank()) {
                                //各节点ip对应的延时
                                val nodeDelayMap: MutableMap<String, Int> = LinkedHashMap()
                                //延时为-1的节点ip
                                val invalidIpList: MutableList<String> = ArrayList()
                                val retJsonArray = JsonUtils.parseJsonArray(lastReturnStr)
                                if (null != retJsonArray && 0 < retJsonArray.length()) {
                                    val len = retJsonArray.length()
                                    for (i in 0 until len) {
                                        val returnJsonObj = retJsonArray.optJSONObject(i)
                                        if (null != returnJsonObj && returnJsonObj.has("ip") && returnJsonObj.has("delay")) {
                                            // Keyed by ip, so a duplicate ip keeps its last delay;
                                            // optInt truncates, turning 12.5 into 12.
                                            nodeDelayMap[returnJsonObj.optString("ip")] = returnJsonObj.optInt("delay")
                                            // Dropped items never reach this point, so -1 can only
                                            // come from an item that already carried delay without
                                            // median_delay.
                                            if (-1 == returnJsonObj.optInt("delay")) {
                                                invalidIpList.add(returnJsonObj.optString("ip"))
                                            }
                                        }
                                    }
                                }
                                trackEventListener?.onNodeIcmpPingEvent(
                                    isLoadRetMultiFinished ?: false,
                                    icmpPingUsedMills,
                                    nodeDelayMap,
                                    invalidIpList
                                )
                            }
                        } catch (e: Exception) {
                            // Parse or listener exceptions are swallowed so the flag reset below
                            // still runs.
                            e.printStackTrace()
                        }
                        // null means idle. Resetting it keeps the in-flight check in
                        // loadMultiLinkMultiHop, which blocks only on false, from rejecting the
                        // next load.
                        if (isLoadRetMultiFinished == true) {
                            //执行完成后重置标记
                            isLoadRetMultiFinished = null
                        }
                    }
                }
                // initial runs once, when the instance is created; start is called later, per
                // load.
                instance?.initial()
            }
        }

        /**
         * Collects the ip field of each nodeIpArray entry into a flat array, or returns an empty
         * array when there is no list. Every element must be a JSON object or the cast throws, and
         * optString gives "" for a missing ip, so such entries add empty strings.
         */
        fun buildIpArray():JSONArray{
            val tmpIpArray = JSONArray()
            nodeIpArray?.let {
                val len = it.length()
                for (i in 0 until len) {
                    val itemIpObj = it.get(i) as JSONObject?
                    val curIp = itemIpObj?.optString("ip")
                    if (null != curIp) {
                        tmpIpArray.put(curIp)
                    }
                }
            }
            return tmpIpArray
        }

        /**
         * Wraps the IPs as {"ip":[{"ip":[...],"outTag":"local"}]}, or returns null when there are
         * no IPs.
         */
        fun buildIpJsonObject():JSONObject?{
            val tmpIpArray = buildIpArray()
            return if (tmpIpArray.length() <= 0) null else {
                val ipJsonObject = JSONObject()
                val ipArray = JSONArray()
                val ipItemJsonObj = JSONObject()
                ipItemJsonObj.put("ip", tmpIpArray)
                ipItemJsonObj.put("outTag", "local")
                ipArray.put(ipItemJsonObj)
                ipJsonObject.put("ip", ipArray)
                ipJsonObject
            }
        }

        /**
         * 修改加载状态
         */
        fun changeLoadStatus(newStatus: MultiLinkHopLoadStatus, curStatusReturnStr:String? = null){
            // Overwrites lastReturnStr, so calling with the default clears any earlier result.
            // Listeners always get finished=true and query=false from here.
            lastReturnStr = curStatusReturnStr
            loadStatus = newStatus
            QyAccSdkHelper.getInstance().logMessage("==qyIcmpLormeVo===changeMultiLinkHopLoadStatus=====>event_callback:$loadStatus;multiLinkHopCallback:$multiLinkHopCallback")
            //执行多线路多跃点结果获取状态监听器
            multiLinkHopCallback?.onMultiLinkHopCallback(
                loadStatus,
                lastReturnStr,
                lastIcmpExecOkMills,
                false,
                true
            )
        }

        /**
         * 执行多线路多跃点结果获取状态更新
         * @param multiLinkHopCallback 多线路多跃点结果获取状态监听器；开启多线路多跃点之前，使用者为了使用状态监听需要手动配置该值
         * @return true；已调用回调  false；未调用回调
         */
        fun checkMultiLinkHopLoadStatus(multiLinkHopCallback: QyAccelerator.MultiLinkHopCallback?):Boolean {
            // The stored callback is replaced by the argument, and null unregisters it. If it is
            // non-null, the current state is replayed at once with the fourth argument true,
            // marking a query rather than a transition.
            this.multiLinkHopCallback = multiLinkHopCallback
            QyAccSdkHelper.getInstance()
                .logMessage("==qyIcmpLormeVo===checkMultiLinkHopLoadStatus=====>multiLinkHopCallback:$multiLinkHopCallback;Companion.multiLinkHopCallback:${Companion.multiLinkHopCallback}")
            return if (this.multiLinkHopCallback != null) {
                //执行多线路多跃点结果获取状态监听器
                this.multiLinkHopCallback?.onMultiLinkHopCallback(
                    loadStatus,
                    lastReturnStr,
                    lastIcmpExecOkMills,
                    true,
                    true
                )
                true
            } else false
        }

        /**
         * 加载多线路多跃点配置信息
         * @param callTag 说明加载的节点拉取接口请求发起源是哪里
         * @param loadIntervalMills 本次获取距离上次获取的最小间隔时间；example 5*60*1000=5min
         * @param gameId 游戏id
         * @param zoneId 游戏分区id
         * @return true；已发起节点信息加载  false；本次触发未满足更新条件，未执行加载
         */
        fun loadMultiLinkMultiHop(callTag:String, loadIntervalMills: Long?, gameId: Int? = null, zoneId: Int? = null):Boolean {
            QyAccSdkHelper.getInstance()
                .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>callTag:$callTag;loadIntervalMills:$loadIntervalMills;multiLinkHopLoadStatus:$loadStatus;isLoadRetMultiFinished:$isLoadRetMultiFinished;gameId:$gameId;zoneId:$zoneId")
            // The interval is checked only for a positive value; null or non-positive always
            // proceeds. Example: a 300000 interval with the last success 100000 ms ago skips.
            // lastIcmpExecOkMills starts at 0, so the first call always passes.
            if (loadIntervalMills != null && 0 < loadIntervalMills) {
                //传值大于0，进行时间间隔判断校验
                val curIntervalMills = System.currentTimeMillis() - lastIcmpExecOkMills
                QyAccSdkHelper.getInstance()
                    .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>callTag:$callTag;lastIcmpExecOkMills:$lastIcmpExecOkMills, curIntervalMills:$curIntervalMills")
                if (curIntervalMills < loadIntervalMills) {
                    //时间间隔低于传值，直接返回false
                    QyAccSdkHelper.getInstance()
                        .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>callTag:$callTag;within $loadIntervalMills intervalMills, skip")
                    return false
                }
            } else {
                //不需要进行时间间隔判断
                QyAccSdkHelper.getInstance()
                    .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>callTag:$callTag; not check intervalMills, continue")
            }

            // In-flight guard: a request or ping stage is active, or the tool was started (flag
            // false) but no result has come back yet.
            if (loadStatus == MultiLinkHopLoadStatus.LoadStart || loadStatus == MultiLinkHopLoadStatus.IcmpPing || (null != isLoadRetMultiFinished && !isLoadRetMultiFinished!!)){
                //正在加载中，不会向下继续执行
                QyAccSdkHelper.getInstance()
                        .logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>callTag:$callTag; is loading:$loadStatus, skip")
                return false
            }

            //触发事件埋点通知处理
            trackEventListener?.onExecIcmpPingStart(callTag, gameId, zoneId)

            lastReturnStr = null
            val currentTimeMillis = System.currentTimeMillis()
            // A configured full http URL is used as is; otherwise it is treated as a path and
            // appended to serverAddressBase.
            val multiLinkHopNodeApiUrl =
                if (QyAccSdkHelper.getInstance()
                        .isHttpUrl(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.multiLinkHopNodeApiUrl)
                ) QyAccelerator.getInstanceOrNull()?.qyAccConfig?.multiLinkHopNodeApiUrl!! else "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.multiLinkHopNodeApiUrl}"

            // LoadStart is set before the request goes out, so a second call made meanwhile is
            // rejected by the guard above.
            changeLoadStatus(MultiLinkHopLoadStatus.LoadStart)
            //请求多跃点节点信息
            val map: HashMap<String, Any> = hashMapOf(
                "version" to QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appVersion.toString(),
                "client_type" to if ("QyAccLagoMobileStrategy" == QyAccelerator.QyAccStrategy.OnlineTreasure.value) 20 else QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType.toString(),
                "crypto_method" to "AES-ECB"
            )
            // Game and zone are sent as strings, and only when given.
            gameId?.run { map["game_id"] = "$this" }
            zoneId?.run { map["zone_id"] = "$this" }
            val curProcessStrategy =
                if (QyAccelerator.getInstanceOrNull()?.qyStrategyInfo is QyUnifiedProcessStrategy) QyAccelerator.getInstanceOrNull()?.qyStrategyInfo as QyUnifiedProcessStrategy else null
            // Strategies whose unified API runs through the gateway use the gateway GET;
            // everything else uses a normal GET.
            QyReqRequester.getInstance().execReqApiRequest(
                urlStr = multiLinkHopNodeApiUrl,
                reqNetType = if (null != curProcessStrategy && true == curProcessStrategy?.isGateWayUnifiedApi()) QyReqRequester.ReqNetType.GetByGateWay else QyReqRequester.ReqNetType.GetByNormal,
                curParamMap = map,
                selfHeaderMap = hashMapOf("Login-Credential" to QyAccelerator.getInstanceOrNull()?.qyUserToken.toString()),
                selfSaasConfig = QyAccelerator.getInstanceOrNull()?.getCurSaasConfig(),
                curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                    // The request duration is measured from currentTimeMillis, captured before the
                    // request was built.
                    override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                        trackEventListener?.onRequestNodeEvent(
                            System.currentTimeMillis() - currentTimeMillis,
                            true,
                            multiLinkHopNodeApiUrl
                        )

                        // The response must be a JSON object with a non-blank node_list; anything
                        // else ends in LoadEmpty.
                        try {
                            val resultJson: JSONObject? = JsonUtils.parseJsonObject(data)
                            //解析出加密的节点列表数据
                            val encryptData =
                                if (null != resultJson && resultJson.has("node_list")) resultJson.optString("node_list") else null
                            if (!encryptData.isNullOrBlank()) {
                                //更新当前状态
                                changeLoadStatus(MultiLinkHopLoadStatus.IcmpPing)
                                //创建和启动IP的ping工具
                                initLormeVo()
                                if (null == instance) {
                                    changeLoadStatus(MultiLinkHopLoadStatus.LoadException, "qyIcmpLormeVo is null")
                                } else {
                                    //解密ip列表字段数据，解密成功再赋值
                                    val nodeListDecryptStr = AesDecryptor.getInstance().decrypt(
                                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey,
                                        encryptData
                                    )
                                    QyAccSdkHelper.getInstance().logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop===nodeListDecryptStr:$nodeListDecryptStr")

                                    val nodeIpJsonArray =
                                        if (nodeListDecryptStr.isNullOrBlank()) null else JSONArray(
                                            nodeListDecryptStr
                                        )

                                    //将请求到的代理服务器IP列表作为路由规则添加到配置中
                                    var delayMills: Long = 0
                                    // nodeIpArray is replaced only by a non-empty list; an empty
                                    // or null list leaves the previous one and a zero delay.
                                    if (nodeIpJsonArray != null && 0 < nodeIpJsonArray.length()) {
                                        nodeIpArray = nodeIpJsonArray
                                        // While acceleration is active, the node IPs are sent
                                        // directly as a local divert rule, and the ping is held
                                        // back 1000 ms; otherwise it starts with no delay.
                                        if(QyAccelerator.getInstanceOrNull()?.isCurAccSuccess() == true){
                                            QyAccelerator.getInstanceOrNull()?.apply {
                                                val ipJsonObject = JSONObject()
                                                ipJsonObject.put("option", "ip")
                                                ipJsonObject.put("outTag", "local")
                                                ipJsonObject.put("ip", buildIpArray())
                                                setConfigProcessingByDirectly("divert", ipJsonObject)
                                            }
                                            //网络连接状态下，将当前获取到的代理服务器添加到路由规则中，之后启动ping工具以动态调整路由规则，存在一定延迟时间
                                            delayMills = 1000
                                        }
                                    }

                                    //延迟处理
                                    QyAccSdkHelper.getInstance().logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop===startDelayMills:$delayMills==>start:$data")
                                    // instance is read again because stopPing may have cleared it
                                    // during the delay.
                                    QyAccSdkHelper.getInstance().delayExecute(delayMills) {
                                        val curInstance = instance
                                        if (null == curInstance) {
                                            changeLoadStatus(MultiLinkHopLoadStatus.LoadException, "qyIcmpLormeVo is null")
                                        } else {
                                            //记录ping工具执行的开始时间
                                            icmpPingUsedMills = System.currentTimeMillis()
                                            //初始化是否完成标记位
                                            nodeListLoaded = false
                                            // false marks a running tool with no result yet, which
                                            // the in-flight guard treats as loading.
                                            isLoadRetMultiFinished = false
                                            // The tool gets the raw response and the key, not the
                                            // decrypted list. The tag routes its results to the
                                            // multi-hop branch of the lambda.
                                            curInstance.start(
                                                data,
                                                "TagForMultiLinkHop",
                                                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.commonAesDesKey
                                            )
                                        }
                                    }
                                }
                            } else {
                                // The raw data is kept in lastReturnStr for listeners to inspect.
                                changeLoadStatus(MultiLinkHopLoadStatus.LoadEmpty, "return response conversion json is null or not has node_list field；data：$data")
                            }
                        } catch (e: Exception) {
                            // Covers parse, decrypt and start failures alike, recording the
                            // message with the raw data.
                            changeLoadStatus(
                                MultiLinkHopLoadStatus.LoadException,
                                "exception:${e.message}；data：$data"
                            )
                        }
                    }

                    // Reports the failure to tracking with its duration, then stores
                    // "httpCode#$#errMsg" as the LoadError result.
                    override fun onFailure(errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?): Boolean {
                        trackEventListener?.onRequestNodeEvent(
                            System.currentTimeMillis() - currentTimeMillis,
                            false,
                            multiLinkHopNodeApiUrl
                        )
                        QyAccSdkHelper.getInstance().logMessage("==qyIcmpLormeVo===loadMultiLinkMultiHop=====>err:$lastReturnStr")
                        changeLoadStatus(MultiLinkHopLoadStatus.LoadError, "$httpCode#\$#$errMsg")
                        return false
                    }
                }
            )
            // true means the request was issued, not that it succeeded; the outcome arrives
            // through the status callbacks.
            return true
        }

        /**
         * 停止ping工具
         */
        fun stopPing(){
            // Stops and then destroys the native tool, and clears the reference so initLormeVo
            // creates a new one. loadStatus and the other flags are left as they are.
            instance?.stop()
            instance?.destroy()
            instance = null
        }
    }


    /**
     * A run goes UnLoad, then LoadStart, then either LoadError, LoadEmpty or LoadException, or
     * else IcmpPing followed by IcmpExecOk or IcmpExecErr.
     */
    enum class MultiLinkHopLoadStatus{
        /**
         * 未加载
         */
        UnLoad,
        /**
         * 开始发起请求
         */
        LoadStart,
        /**
         * 请求失败
         */
        LoadError,
        /**
         * 解析为空
         */
        LoadEmpty,
        /**
         * 临时执行过程中catch到异常
         */
        LoadException,
        /**
         * 网络质量获取执行开始
         */
        IcmpPing,
        /**
         * 网络质量执行完成-异常返回
         */
        IcmpExecErr,
        /**
         * 网络质量执行完成-无异常返回
         */
        IcmpExecOk,
    }
}
