package com.renvatec.dravotia

import android.app.Application
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.utils.OnMultiHopTrackEventListener
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.OnQyLogEventListener
import com.renvatec.dravotia.utils.OnRequestTrackEventListener
import com.renvatec.dravotia.utils.QyMultiLinkHop
import com.qy.library.common.QyAccModel
import com.qy.req.requester.QyReqRequester
import java.net.NetworkInterface
import java.util.Collections
import unnamed.AccLogHolder
import unnamed.VpnEventStore

class QyAccelerator private constructor() {
    /** 应用程序实例 */
    @JvmField
    var application: Application? = null
    // 策略加速处理服务类
    @JvmField
    var processStrategy: QyAccProcessStrategy? = null
    // 加速过程中
    @JvmField
    var accStartIng = false
    // 仅一次限制标记
    @JvmField
    val extraFlagMap = mutableMapOf<QyExtra, Boolean>()
    /** 外部监听 */
    @JvmField
    var accelerateListeners: MutableList<OnQyAccelerateListener>? = null

    /**
     * 注入接口调用事件监听
     * @param onRequestTrackEventListener OnRequestTrackEventListener?
     */
    fun injectDoApiEventAspectListener(onRequestTrackEventListener: OnRequestTrackEventListener?) {
        QyReqRequester.getInstance().bindQyReqRequesterTrackEventListener(QyRequestTrackEventAdapter(onRequestTrackEventListener))
    }

    /**
     * 注入日志输出事件监听
     * @param onQyLogEventListener OnQyLogEventListener?
     */
    fun injectDoLogAspectListener(onQyLogEventListener: OnQyLogEventListener?) {
        AccLogHolder.getInstance().setLogEventListener(onQyLogEventListener)
    }

    /**
     * 注入线路多跳监听
     * @param onMultiHopTrackEventListener OnMultiHopTrackEventListener?
     */
    fun injectMultiLinkHopAspectListener(onMultiHopTrackEventListener: OnMultiHopTrackEventListener?) {
        QyMultiLinkHop.setTrackEventListener(onMultiHopTrackEventListener)
    }

    /**
     * 加速日志是否可以上传
     */
    fun isAccLogCanUpload(): Boolean {
        return qyAccConfig?.isLogCanUpload ?: false
    }

    /**
     *  是否在进行加速
     */
    fun isCurAccStartIng(): Boolean {
        return accStartIng
    }

    /**
     * 当前是否加速成功(确保了加速能成功且使用的正常的线路)
     */
    fun isCurAccSuccess(callTag: String? = null): Boolean {
        // Without an initialized application context this reports not successful rather than
        // throwing; callTag is not read here.
        if (!checkApplicationContextIsInit()) {
            return false
        }
        val accModeMap = getAccModeMap(arrayOf(QyAccModel.QyPure))
        // Success needs a non-empty mode map for QyPure and the accCheckFlag to be unset; if
        // either check fails, the result is false.
        val noProxyAccCheck = accModeMap.isEmpty() || VpnEventStore.checkFlag(application, VpnEventStore.accCheckFlag)
        return !noProxyAccCheck
    }

    /**
     * 检查token是否有效
     */
    fun isCheckQyUserTokenValid(checkCallback: (isValid: Boolean, message: String?) -> Unit) {
        // This log line is written before the initialization check, so it appears even when the
        // callback reports an uninitialized SDK.
        AccLogHolder.getInstance().logMessage("======isCheckQyUserTokenValid(20260129_185228)===enter=>")
        if (!checkApplicationContextIsInit()) {
            checkCallback.invoke(false, "The SDK is not initialized, please call init in Application to initialize the SDK")
            return
        }
        val qyUserToken = qyUserToken
        // A null or blank token is rejected locally and never reaches processStrategy.
        if (qyUserToken.isNullOrBlank()) {
            checkCallback.invoke(false, application?.getString(R.string.log_game_set_token_null))
            return
        }
        AccLogHolder.getInstance().logMessage("======isCheckQyUserTokenValid(20260129_185228)===start=>")
        // If processStrategy is null, checkCallback is never invoked, so callers waiting on it get
        // no answer.
        processStrategy?.validateQyUserToken(qyUserToken, checkCallback)
    }

    /**
     * 当前加速成功的游戏信息是否是给定的游戏(确保了加速能成功且使用的正常的线路)
     * 注:返回值有可能为null(如:SDK未初始化)
     */
    fun isCurAccOkForGameInfo(gameId: Int?, gamePkgName: String?, gameZoneFlag: String?): Boolean? {
        // Null is kept apart from false so callers can tell an uninitialized SDK from a negative
        // match.
        if (!checkApplicationContextIsInit()) {
            return null
        }
        if (!isCurAccSuccess()) {
            return false // 确保了加速能成功且使用的正常的线路
        }
        when (sdkAccProcessStrategy) {
            // Under the ApkPure strategy no game is ever reported as matched, even when
            // acceleration succeeded.
            QyAccStrategy.ApkPure -> {
                return false
            }

            else -> {}
        }
        if (gameId == null || gamePkgName.isNullOrBlank() || gameZoneFlag.isNullOrBlank()) {
            return false
        }
        // A missing current game id becomes -1, which the check below treats the same as no
        // accelerated game.
        val curAccOkGameId = curAccOkGameId?:-1
        // All three values must match the current accelerated game exactly; the package name and
        // zone flag are compared case-sensitively.
        if (curAccOkGameId <= 0 || gameId != curAccOkGameId || gamePkgName != curAccOkGamePkgName || gameZoneFlag != curAccOkGameZoneFlag) {
            return false
        }
        return true
    }

    /**
     *  检测当前vpn端口(tun,ppp)是否连接
     * @param itemNameLog 是否输出每个端口名称的日志
     */
    fun isVpnPortConnected(itemNameLog: Boolean? = null): Boolean {
        AccLogHolder.getInstance().logMessage("==isVpnPortConnected==>exec")
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            // An empty or null interface enumeration counts as not connected without entering the
            // loop.
            var ok = interfaces != null && interfaces.hasMoreElements()
            if (ok) {
                for (nif in Collections.list(interfaces)) {
                    // Down interfaces, those without addresses and unnamed ones are skipped before
                    // the name check.
                    ok = (nif != null && nif.isUp && nif.interfaceAddresses.isNotEmpty() && !nif.name.isNullOrBlank())
                    if (ok) {
                        if (itemNameLog == true) {
                            AccLogHolder.getInstance().logMessage("==isVpnPortConnected==>check:${nif.name}")
                        }
                        // Only the name prefix is checked, ignoring case, so "TUN0" and "ppp0"
                        // both count as VPN ports.
                        ok = nif.name.startsWith("tun", true) || nif.name.startsWith("ppp", true)
                        if (ok) {
                            AccLogHolder.getInstance().logMessage("==isVpnPortConnected==>true")
                            return true
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            // Any failure while listing interfaces is treated as not connected instead of being
            // passed to the caller.
            ex.printStackTrace()
        }
        AccLogHolder.getInstance().logMessage("==isVpnPortConnected==>false")
        return false
    }

    /**
     * 额外线路Ping获取-loadMultiLinkMultiHopNodePing
     * @param callTag String    调用标记
     * @param loadIntervalMills Long?  ping间隔时间
     * @param gameId Int?            对应的游戏id
     * @param zoneId Int?            对应的区域id
     */
    fun loadMultiLinkMultiHopNodePing(callTag: String, loadIntervalMills: Long?, gameId: Int?, zoneId: Int?): Boolean {
        return QyMultiLinkHop.loadMultiLinkNodes(callTag, loadIntervalMills, gameId, zoneId)
    }

    /**
     * 游戏库数据加载
     */
    fun loadQyGameLibraryData(packageNameStr: String?, onLoadQyGameLibraryDataCallBack: QyUnifiedProcessStrategy.OnLoadQyGameLibraryDataCallBack? = null) {
        // These loaders do nothing and never call back unless the strategy is a
        // QyUnifiedProcessStrategy.
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyGameLibraryData(packageNameStr, onLoadQyGameLibraryDataCallBack)
        }
    }

    /**
     * 游戏区服数据加载
     */
    fun loadQyGameZoneData(packageNameStr: String?, onLoadQyGameZoneDataCallBack: QyUnifiedProcessStrategy.OnLoadQyGameZoneDataCallBack? = null) {
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyGameZoneData(packageNameStr, onLoadQyGameZoneDataCallBack)
        }
    }

    /**
     * 游戏节点数据加载
     */
    fun loadQyNodeLibraryData(gameInfo: QyGameInfoBean.Game?, onLoadQyNodeLibraryDataCallBack: QyUnifiedProcessStrategy.OnLoadQyNodeLibraryDataCallBack? = null) {
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyNodeLibraryData(gameInfo, onLoadQyNodeLibraryDataCallBack)
        }
    }

    /**
     * 游戏用户加速到期时间数据加载
     */
    fun loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack: QyUnifiedProcessStrategy.OnLoadQyUserAccExpiredDateCallBack? = null) {
        if (processStrategy is QyUnifiedProcessStrategy) {
            (processStrategy as QyUnifiedProcessStrategy).loadQyUserAccExpiredDate(onLoadQyUserAccExpiredDateCallBack)
        }
    }

    /**
     * 通知加速步骤额外事件
     */
    fun notifyOnAccExtraInfoEvent(tag: String, eventFlag: QyExtra, extraInfo: Any?, curGamePkgName: String?, curGameZoneFlag: String?, asyncCallback:((beanData: AccPreFrontFailureBean?)->Unit)? = null): AccPreFrontFailureBean? {
        // Events with any other tag are ignored and yield null without notifying listeners.
        if (tag == "QyAccProcessStrategyCallExtraTag") {
            "==notifyOnAccExtraInfoEvent==>eventFlag:${eventFlag}====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag====extraInfo:$extraInfo====onQyAccelerateListenerList:${accelerateListeners?.size}".apply {
                // Flags present in extraFlagMap are logged only once: the entry goes from false to
                // true on first entry, and later calls skip the log. Flags absent from the map are
                // logged on every call.
                if (extraFlagMap.contains(eventFlag)) { // 判断一次还是多次
                    val eventFlagEnterd = extraFlagMap[eventFlag]
                    if (eventFlagEnterd == false) { // 仅第一次需要进行,此Event只需要进入一次
                        extraFlagMap[eventFlag] = true
                        AccLogHolder.getInstance().logMessage(this)
                    }
                } else {
                    AccLogHolder.getInstance().logMessage(this)
                }
            }
            var finalRetStr = ""
            var finalRetBean: AccPreFrontFailureBean? = null
            // Every listener is called even after one returns a result, so all of them see the
            // event and its async callback.
            accelerateListeners?.forEach {
                val retBean = it?.onAccExtraInfoEvent(eventFlag, extraInfo, curGamePkgName, curGameZoneFlag, asyncCallback)
                if (retBean != null) {
                    // Each result is added as "code(msg)," so the log shows every listener's
                    // answer, for example "1(a),2(b)" after the trailing comma is removed below.
                    finalRetStr += "${retBean.eventCode}(${retBean.eventMsg}),"
                    // Only the first non-null listener result is returned; results from later
                    // listeners are logged only.
                    if (finalRetBean == null) {
                        finalRetBean = retBean
                    }
                }
            }
            if (finalRetStr.endsWith(",")) {
                finalRetStr = finalRetStr.substring(0, finalRetStr.length - 1)
            }
            if (finalRetStr.isNotBlank()) {
                AccLogHolder.getInstance().logMessage("==notifyOnAccExtraInfoEvent==>finalRetStr:$finalRetStr")
            }
            val retBean = finalRetBean
            return retBean
        }
        return null
    }
}
