package com.renvatec.dravotia

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Message
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.utils.OnCustomizedNotifyBarListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.req.requester.QyReqRequester
import java.util.Timer
import java.util.TimerTask
import oq.ComposableFunction
import org.json.JSONArray
import org.json.JSONObject
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

class QyAccelerator {

    /**
     * 当前应用的 Application
     */
    private var application: Application? = null

    /**
     * 本次加速的错误码
     */
    var accErrorCode: Int = -1

    /**
     * 加速配置
     */
    private var accConfig: QyAccConfig? = null

    /**
     * 请求头语言代码
     */
    private var languageCode: String? = null
    private var languageCodeKey : String? = null

    /**
     * 当前加速流程策略
     */
    private var processStrategy: QyAccProcessStrategy? = null

    /**
     * so 覆盖率刷新回调
     */
    private var callback: ComposableFunction<in String, in String, in String, Unit>? = null

    /**
     * 后台加速计时数值
     */
    private var backgroundDurationSec: Long = 0;

    /**
     * 后台计时任务定时器
     */
    private var timer: Timer? = null;

    /**
     * 后台计时任务的主线程 Handler
     */
    private var handler: Handler? = null;

    /**
     * Ping 加速节点定时器
     */
    private var nodePingTimer: Timer? = null

    /**
     * 加速模块扩展标记
     */
    val extraFlagMap : MutableMap<QyExtra,Boolean> = mutableMapOf()

    /**
     * 移除指定游戏某分区缓存的节点信息
     * @param gameId : 游戏ID；
     * @param zoneId : 游戏分区/区服 ID；
     */
    fun removeGameZoneCacheNodeData(gameId: Int?, zoneId: Int?,) {
        // A null gameId returns before anything is logged, and no cached entry is removed.
        gameId ?: return
        val processStrategy = this.processStrategy
        // Only the unified strategy keeps these caches. With any other strategy, or none, this
        // call does nothing.
        if (processStrategy is QyUnifiedProcessStrategy){
            // The key joins the two ids with a hyphen: gameId 12 and zoneId 3 give "12-3". A null
            // zoneId gives "12-null", so callers must pass the same zoneId that was used when the
            // entry was cached.
            val cacheKeyStr = "$gameId-$zoneId"
            QyAccSdkHelper.getInstance().logMessage("=======removeGameZoneCacheNodeData=======>cacheKeyStr:$cacheKeyStr")
            processStrategy.getCacheSingleMultipleZoneNodeMap()?.remove(cacheKeyStr)
            processStrategy.getCacheMultiLinkHopAreaNodeMap()?.remove(cacheKeyStr)
        }
    }

    /**
     * 上报游戏信息列表
     * @param gameInfoList : 待上报的游戏信息列表
     * @param onReportGameListCallBack : 上报结果的回调；
     */
    fun reportGameInfoList(gameInfoList : List<QyGameInfoBean.Game>?,onReportGameListCallBack : QyUnifiedProcessStrategy.OnReportGameListCallBack?){
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            processStrategy.reportGameInfoList(gameInfoList,onReportGameListCallBack)
        }
    }

    /**
     * 扫描游戏，并通过回调返回扫描结果
     * @param onScanQyGameCallBack : 获取扫描结果的回调；
     */
    fun scanQyGames(onScanQyGameCallBack : QyUnifiedProcessStrategy.OnScanQyGameCallBack?){
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            processStrategy.scanQyGames(onScanQyGameCallBack)
        }
    }

    /**
     * 搜索游戏，并获取搜索到的游戏
     * @param searchKey : 待搜索的游戏名称；
     * @param onSearchGameCallBack : 获取搜索结果的回调；
     */
    fun searchGame(searchKey : String,onSearchGameCallBack : QyUnifiedProcessStrategy.OnSearchGameCallBack?){
        val processStrategy = this.processStrategy
        if (processStrategy is QyUnifiedProcessStrategy){
            processStrategy.searchGame(searchKey,onSearchGameCallBack)
        }
    }

    /**
     * 设置自定义配置信息，仅在加速成功后生效
     * @param configJson ：配置信息的 json 字符串，须是以 {"operations":[{ 开头、带 operations 数组的 json 对象，
     * 每个操作的格式：{"type": "操作类型", "value": 操作值}
     */
    fun setConfigProcessing(configJson: String?) {
        // Config is applied only after acceleration has finished successfully. Calls made while
        // starting, or when not accelerated, are logged and dropped.
        if (this.isCurAccStartIng || !this.isCurAccSuccess()) {
            QyAccSdkHelper.getInstance().logMessage("======setConfigProcessing==Err==>${application?.getString(R.string.log_game_not_acc_ok)}")
            return
        }
        if (configJson.isNullOrBlank()){
            QyAccSdkHelper.getInstance().logMessage("======setConfigProcessing==Err==>configJson is null or blank")
            return
        }
        // This is a literal prefix match, not a JSON parse. Any whitespace or different key order
        // (for example "{ \"operations\"") is rejected, even when the JSON is valid.
        if (!configJson.startsWith("{\"operations\":[{")){
            QyAccSdkHelper.getInstance().logMessage("======setConfigProcessing==Err==>configJson format error, need is a json object with an operations array")
            return
        }
        try{
            QyAccSdkHelper.getInstance().logMessage("==setConfigProcessing==>configJson: $configJson")
            if (configJson.isNotBlank()) {
                // If the core is not ready, the config is silently discarded and no error is
                // reported.
                val accCore = getAccCoreIfReady() ?: return
                // With no successful mode recorded, an empty mode name is passed.
                accCore.applyConfigJson(curAccOkMode?.name ?: "", configJson)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // 便捷修改指定类型的配置信息
    fun setConfigProcessingByDirectly(typeKey: String,valueJsonObj: JSONObject?) {
        // A null value is replaced with an empty object, so every operation always carries a
        // "value" field.
        val valueJson = valueJsonObj ?: JSONObject()
        val operation = JSONObject().apply {
            put("type", typeKey)
            put("value", valueJson)
        }

        val operations = JSONArray().apply {
            put(operation)
        }
        // The object holds a single key, so toString() starts with {"operations":[{ and passes the
        // prefix check in setConfigProcessing.
        val configJsonObj = JSONObject().apply {
            put("operations", operations)
        }
        setConfigProcessing(configJsonObj.toString())
    }

    // 设置请求头通用数据
    fun setHttpCommonHeaderMap(comHeaderMap : Map<String,String>?) {
        QyReqRequester.getInstance().updateCommonHeaderMap(comHeaderMap)
    }

    //设置语言代码，方便请求头进行指定
    fun setLanguageCode(languageCode : String?,languageCodeKey: String?) {
        this.languageCode = languageCode
        this.languageCodeKey = languageCodeKey
        // Both values are stored even when blank. The header is pushed only when both are
        // non-blank, and a blank call does not remove a header that was sent earlier.
        if (this.languageCodeKey.isNullOrBlank() || this.languageCode.isNullOrBlank()){
            return
        }
        setHttpCommonHeaderMap(mapOf(this.languageCodeKey!! to this.languageCode!!))
    }

    /**
     * 设置自定义通知栏监听器
     *
     */
    fun setOnCustomizedNotifyListener(onCustomizedNotifyBarListener: OnCustomizedNotifyBarListener?) {
        QyAccSdkHelper.getInstance().setCustomizedNotifyBarListener(onCustomizedNotifyBarListener)
    }

    // 设置Api上报代码
    fun setQyAcctStatisticsApiStepCode(apiCode: Int): Unit? {
        // This returns null without reporting when no strategy info or timing object is available.
        return qyStrategyInfo?.getAccTime()?.reportApiCode(apiCode)
    }

    /**
     * 设置 so 覆盖率刷新回调监听
     *
     */
    fun setQySoCoverageFlushListener(soCoverageFlushCallback: ComposableFunction<in String, in String, in String, Unit>) {
        callback = soCoverageFlushCallback
    }

    /**
     * 设置用户Token。设置成功后将 Token 及绑定数据写入本地缓存，设置失败时清除本地缓存的 Token 及绑定数据
     * @param token : Token 数据
     * @param qyExtraGuid : Token 绑定的数据
     * @param qyExtraSalt : Token 绑定数据校验所需的 Salt
     * @param setResultCallback : 设置结果回调
     */
    fun setQyUserToken(
        token: String?,
        qyExtraGuid: String?,
        qyExtraSalt: String?,
        setResultCallback: (isSuccess: Boolean, errorMsg: String?) -> Unit
    ) {
        // Token 与 Salt 属于敏感数据，日志中只输出掩码
        QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====prepare===set=>${if (token.isNullOrEmpty()) token else "***"}=>${qyExtraGuid}=>${if (qyExtraSalt.isNullOrEmpty()) qyExtraSalt else "***"}")
        // The checks run in order: initialised, then not already accelerated, then not currently
        // starting. Each failure reports false through the callback and returns without touching
        // the stored token.
        if (!this.checkApplicationContextIsInit()){
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===init==fail=>")
            setResultCallback.invoke(
                false,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        if (this.isCurAccSuccess()) {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===acc==success=>")
            setResultCallback.invoke(
                false,
                application?.getString(R.string.log_game_set_token_wait_stop)
            )
            return
        }
        if (this.isCurAccStartIng) {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===acc==starting=>")
            setResultCallback.invoke(
                false,
                application?.getString(R.string.log_game_set_token_wait_accok)
            )
            return
        }
        // State is reset before the token is validated, so a blank token also clears the strategy
        // state.
        processStrategy?.resetState()
        if (!token.isNullOrBlank()) {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====start=>")
            processStrategy?.updateQyUserToken(
                token,
                qyExtraGuid,
                qyExtraSalt
            ) { isSuccess, errorMsg, updateToken ->
                QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====set===${isSuccess}=>${errorMsg}=>${if (updateToken.isNullOrEmpty()) updateToken else "***"}")
                if (isSuccess) {
                    VpnEventStore.save(
                        application,
                        "QyUserToken", if (updateToken.isNullOrBlank()) token else updateToken
                    )
                    VpnEventStore.save(application, "QyExtraGuid", qyExtraGuid)
                    VpnEventStore.save(application, "QyExtraSalt", qyExtraSalt)
                } else {
                    // On failure, all three cached values are cleared together, so a token is
                    // never kept without its guid and salt.
                    VpnEventStore.remove(application, "QyUserToken", "QyExtraGuid", "QyExtraSalt")
                }
                setResultCallback.invoke(isSuccess, errorMsg)
            }
        } else {
            QyAccSdkHelper.getInstance().logMessage("======setQyUserToken(20260129_185228)====check===token==null=>")
            setResultCallback.invoke(
                false,
                application?.getString(R.string.log_game_set_token_null)
            )
        }
    }

    //Sdk渠道名
    fun setSdkChannelName(sdkChannelName: String?) {
        sdkChannelName?.let { qyAccConfig?.setSdkChannelName(it) }
    }

    //Sdk客户端类型
    fun setSdkClientType(clientType: Int?) {
        clientType?.let { qyAccConfig?.setClientType(it) }
    }

    /**
     * 开启指定类型的指定次数ping任务
     * @param speedPingType : 指定类型；
     * @param pingNum : ping 次数；
     * @param timerSecond : 每次 ping 任务之间的间隔秒数：5-10S；
     * @param ipAddresses : 可外部自定义 Ping 指定的 Ip 列表；
     */
    @SuppressLint("CheckResult")
    fun startAccNodePingTask(
        speedPingType: QyAccSpeedTest.SpeedPingType,
        pingNum: Int?,
        timerSecond: Int?,
        ipAddresses: List<String>?
    ): Boolean {
        try {
            // Any running ping timer is cancelled first, so at most one ping schedule exists at a
            // time.
            stopAccNodePingTask()
            // Start is announced before validation. Every failure path below calls
            // stopAccNodePingTask so that a matching stop notification follows.
            notifySpeedPingStartOrStop(true)
            if (!this.checkApplicationContextIsInit()){
                notifyOnSpeedPingTaskResult(
                    false,
                    "The SDK is not initialized, please call init in Application to initialize the SDK",
                    -1L, -1f, -1L, -1f, -1f, -1)
                QyAccSdkHelper.getInstance().logMessage("======startAccNodePingTask==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
                stopAccNodePingTask()
                return false
            }
            if (!this.isCurAccSuccess()) {
                notifyOnSpeedPingTaskResult(
                    false,
                    application?.getString(R.string.log_game_not_acc_ok),
                    -1L, -1f, -1L, -1f, -1f, -1)
                QyAccSdkHelper.getInstance().logMessage("======startAccNodePingTask==Err==>${application?.getString(R.string.log_game_not_acc_ok)}")
                stopAccNodePingTask()
                return false
            }
            // The interval defaults to 5 s, and values outside 5–10 are forced to 5. For example,
            // 12 becomes 5, and the first ping fires after 1000 ms, then every 5000 ms.
            var period = timerSecond?.toLong() ?: 5L
            if (period < 5L || period > 10L) {
                period = 5L
                QyAccSdkHelper.getInstance().logMessage(application?.getString(R.string.log_game_ping_second))
            }
            nodePingTimer = Timer()
            nodePingTimer?.schedule(object : TimerTask() {
                override fun run() {
                    QyAccSpeedTest.getInstance()
                        .execNetworkDelayAndLost(
                            application,
                            "pingAccIp", speedPingType, curAccOkIpStr, curPingPort, pingNum ?: 4,
                            ipAddresses, true,
                            PingResultCallback(this@QyAccelerator)
                        )
                }
            }, 1000, period * 1000)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 开始定时任务，开始后每秒回调一次加速计时时长
     *
     */
    @SuppressLint("CheckResult")
    fun startAccTimingTask(): Boolean {
        try {
            // The previous timer is stopped first so that two timers never increment the same
            // counter.
            stopAccTimingTask()
            // As with the ping task, start is reported before the checks, and each failure path
            // stops the task again.
            notifyTimingTaskStartOrStop(true)
            if (!this.checkApplicationContextIsInit()){
                notifyOnTimingTaskResult(-1)
                QyAccSdkHelper.getInstance().logMessage("======startAccTimingTask==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
                stopAccTimingTask()
                return false
            }
            if (!this.isCurAccSuccess()) {
                notifyOnTimingTaskResult(-1)
                QyAccSdkHelper.getInstance().logMessage("======startAccTimingTask==Err==>${application?.getString(R.string.log_game_not_acc_ok)}")
                stopAccTimingTask()
                return false
            }

            // Ticks run on the Timer thread. The handler moves each result onto the main looper so
            // that listeners are called on the main thread.
            handler = object: Handler(application!!.mainLooper) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)

                    //定时器结果的回调
                    notifyOnTimingTaskResult(backgroundDurationSec)
                }
            }

            timer = Timer()
            // The first tick runs with no delay, so the first value reported is the counter plus
            // one, and it increases by 1 each second after that.
            timer?.schedule(object: TimerTask() {
                override fun run() {
                    //秒数+1
                    backgroundDurationSec ++
                    handler?.sendEmptyMessage(888)
                }
            }, 0, 1000)
            return true
        }catch (e:Exception){
            e.printStackTrace()
            return false
        }
    }
}
