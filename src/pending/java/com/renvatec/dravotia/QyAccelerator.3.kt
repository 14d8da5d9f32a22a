package com.renvatec.dravotia

import android.app.Application
import android.content.Context
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.TopType
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.library.common.QyAccModel
import com.qy.req.requester.bean.QyReqSaasConfigBean
import java.io.File
import unnamed.GeoIpManager
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

// Game acceleration controls (pause, resume, wait for network), the remote geo-IP hookup,
// and the getters that read stored accelerator state.
class QyAccelerator {

    // 应用上下文
    @JvmField
    var application: Application? = null

    /**
     * Holds raw state as an integer. This class neither reads nor writes it.
     */
    @JvmField
    var stateValue: Int = 0

    // 当前多语言代码
    @JvmField
    var languageCode: String? = null

    // 当前多语言代码Key
    @JvmField
    var languageCodeKey: String? = null

    // 当前加速流程策略
    @JvmField
    var processStrategy: QyAccProcessStrategy? = null

    /**
     * 执行QY加速暂停
     */
    fun execQyGameAcceleratePause() {
        // Pause is best effort. Failures are printed, not rethrown, and nothing happens when the
        // core is not ready.
        try {
            getAccCoreIfReady()?.let { controller ->
                controller.pause(getCurAccOkMode()?.name ?: "")
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行QY加速恢复
     */
    fun execQyGameAccelerateResume(useIpAddress: Boolean? = null) {
        // Resume runs 500 ms later on the helper's scheduler, so the call returns at once.
        // Readiness, mode and IP are read when the delay ends, not when resume is requested.
        QyAccSdkHelper.getInstance().delayExecute(500L) {
            try {
                getAccCoreIfReady()?.let { controller ->
                    val modeName = getCurAccOkMode()?.name ?: ""

                    // 获取VPN连接所需的IP地址
                    val ipAddress = QyAccSdkHelper.getInstance().getIpAddress(
                        true,
                        useIpAddress ?: ((processStrategy as? QyUnifiedProcessStrategy)?.isCanUseIpAddress() ?: false)
                    )

                    // 恢复加速
                    controller.resume(modeName, ipAddress)
                }
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 执行QY游戏加速等待网络
     */
    fun execQyGameAccelerateWaitNet() {
        try {
            getAccCoreIfReady()?.let { controller ->
                controller.waitNet(getCurAccOkMode()?.name ?: "")
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 执行远程路由表文件逻辑
     */
    fun execRemoteGeoIpLogic(existingGeoIpFileInfo: UnifiedInitConfigBean.GlobalRouteFile? = null) {
        // A caller-supplied route file takes priority. Otherwise the v3 global route file comes
        // from the unified strategy's init config. When neither exists, null is passed on.
        GeoIpManager.getLazyInstance().execRemoteGeoIp(
            existingGeoIpFileInfo ?: (processStrategy as? QyUnifiedProcessStrategy).run {
                this?.getUnifiedInitConfigBean()?.global_route_file_v3
            }
        )
    }

    /**
     * 获取SDK产生的日志文件列表
     *
     * @return 多个日志文件可能产生的列表
     */
    fun getAccLogFileStorageList(): List<File>? {
        return QyAccSdkHelper.getInstance().listLogFiles()
    }

    /**
     * 获取加速统计唯一标识
     */
    fun getAccStatisticsGroupId(): String? {
        // Returns the same reportKey as getAcctOnceGroupId, so both identifiers are currently
        // equal.
        return getQyStrategyInfo()?.accTime?.reportKey
    }

    /**
     * 获取单次加速唯一标识
     */
    fun getAcctOnceGroupId(): String? {
        // Returns the same reportKey as getAccStatisticsGroupId.
        return getQyStrategyInfo()?.accTime?.reportKey
    }

    /**
     * 延迟计算促分值
     *
     * @param delay 延迟
     */
    fun getCalcPromotion(delay: Int): Int {
        // Converts a measured delay into a score through the speed-test singleton.
        return QyAccSpeedTest.SpeedTestCompanion.getInstance().scoreDelay(delay)
    }

    /**
     * 当前加速成功所属的加速成功游戏ID
     */
    fun getCurAccOkGameId(): Int? {
        // The current-success getters return null until the application context is set and while
        // no acceleration has succeeded. This keeps stale values from a finished session hidden.
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        // Depending on how the store handles a missing key, this may give a default rather than
        // null.
        return VpnEventStore.getInt(application, "QyAccOkGameId")
    }

    /**
     * 当前加速成功所属的加速成功游戏名
     */
    fun getCurAccOkGameName(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkGameName")
    }

    /**
     * 当前加速成功所属的游戏包名
     */
    fun getCurAccOkGamePkgName(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkGamePkgName")
    }

    /**
     * 当前加速成功所属的区Flag
     */
    fun getCurAccOkGameZoneFlag(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkZoneFlag")
    }

    /**
     * 当前加速成功所属的IP列表
     */
    fun getCurAccOkIpStr(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkIpStr")
    }

    /**
     * 当前加速成功所使用的加速方式
     *
     * @return 返回加速方式：[QyAccModel]
     */
    fun getCurAccOkMode(): QyAccModel? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        try {
            // The stored name must match a QyAccModel constant exactly. An unknown name makes
            // valueOf throw, which is logged and turns into null instead of failing the caller.
            return VpnEventStore.getString(application,"QyAccOkModeName")?.let { str ->
                if (str.isBlank()) {
                    null
                } else QyAccModel.valueOf(str)
            }
        } catch(e: java.lang.Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====getCurAccOkMode====err:" + e.message)
            return null
        }
    }

    /**
     * 当前加速成功所属的端口
     */
    fun getCurAccOkPort(): Int? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getInt(application, "QyAccOkPort")
    }

    /**
     * 当前加速成功所属的区ID
     */
    fun getCurAccOkZoneId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getInt(application, "QyAccOkZoneId")
    }

    /**
     * 当前加速成功所属的区名称
     */
    fun getCurAccOkZoneName(): String? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getString(application, "QyAccOkZoneName")
    }

    /**
     * 当前加速成功所属的QyAcctGameInfo新版信息
     */
    fun getCurNewQyAccGameInfo(): QyAcctGameInfo? {
        // Unlike the current-success getters, this skips the context and success checks. It
        // returns whatever object was last stored, and the cast assumes the store holds a
        // QyAcctGameInfo or nothing.
        return QyAccSdkHelper.getInstance().deserializeObject(
            VpnEventStore.getString(application, "curNewQyAccGameInfo")
        ) as QyAcctGameInfo?
    }

    /**
     * 当前加速成功所使用的本地端口
     */
    fun getCurPingPort(): Int? {
        if(!checkApplicationContextIsInit()) return null
        if(!isCurAccSuccess()) return null
        return VpnEventStore.getInt(application, "QyPingPort")
    }

    /**
     * 当前加速成功所属的QyAcctGameInfo
     */
    fun getCurQyAccOkGameInfo(): QyAcctGameInfo? {
        // No success check here, so this can return the info of a session that has already ended.
        return QyAccSdkHelper.getInstance().deserializeObject(
            VpnEventStore.getString(application, "curQyAccOkGameInfo")
        ) as QyAcctGameInfo?
    }

    /**
     * 获取当前SaaS配置信息
     *
     * @return 当前Saas配置
     */
    fun getCurSaasConfig(): QyReqSaasConfigBean? {
        // A config is built only when both the app id and the product line are non-blank. The key
        // names fall back to empty strings when unset.
        return getQyAccConfig()?.saasAppIdVal?.let { appId ->
            if(appId.isBlank()) return@let null
            return@let getQyAccConfig()?.saasProductLineVal?.let { productLine ->
                if(productLine.isBlank()) return@let null
                QyReqSaasConfigBean(
                    getQyAccConfig()?.saasAppIdVal,
                    getQyAccConfig()?.saasProductLineVal,
                    (getQyAccConfig()?.saasAppIdKey ?: ""),
                    (getQyAccConfig()?.saasProductLineKey ?: ""),
                    (getQyAccConfig()?.saasTokenResKey ?: ""),
                    (getQyAccConfig()?.saasTokenReqKey ?: ""),
                )
            }
        }
    }

    /**
     * 获取设备UUID
     *
     * @param context 上下文参数
     * @return UUID
     */
    fun getDeviceUuid(context: Context? = null): String? {
        // When no context is given, the SDK's stored application is used.
        return QyAccSdkHelper.getInstance().getDeviceId3(context ?: getQyApplication())
    }

    /**
     * 获取游戏分类列表
     *
     * @param tagId 游戏性质ID
     * @param page 页数
     * @param pageSize 页长
     * @param onGameCategoryListCallBack 回调
     */
    fun getGameCategoryList(tagId: Int, page: Int, pageSize: Int, onGameCategoryListCallBack: QyUnifiedProcessStrategy.OnGameCategoryListCallBack?) {
        (processStrategy as? QyUnifiedProcessStrategy)?.getGameCategoryList(tagId, page, pageSize, onGameCategoryListCallBack)
    }

    /**
     * 获取游戏列表
     *
     * @param gameIdStr 游戏ID
     * @param onGameListCallBack 返回游戏列表
     */
    fun getGameInfoList(gameIdStr: String, onGameListCallBack: QyUnifiedProcessStrategy.OnGameInfoListCallBack?) {
        (processStrategy as? QyUnifiedProcessStrategy)?.getGameInfoList(gameIdStr, onGameListCallBack)
    }

    /**
     * 获取游戏加速排行榜
     *
     * @param topType 榜单类型
     */
    fun getGameRankingList(topType: TopType, onGameRankingListCallBack: QyUnifiedProcessStrategy.OnGameRankingListCallBack?) {
        (processStrategy as? QyUnifiedProcessStrategy)?.getGameRankingList(topType, onGameRankingListCallBack)
    }

    /**
     * 获取当前多语言代码
     */
    fun getLanguageCode(): String? {
        return languageCode
    }

    /**
     * 获取当前多语言代码Key
     */
    fun getLanguageCodeKey(): String? {
        return languageCodeKey
    }

    /**
     * 获取最后一次加速结束错误时间戳
     */
    fun getLastAccFailureTimestamp(): Long? {
        // The "last" getters need only an initialised context. They return the stored value
        // whether or not acceleration is running.
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getLong(application, "QyAccFailureTimestamp")
    }

    /**
     * 最后一次加速所属的加速游戏ID
     */
    fun getLastAccGameId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccLastGameId")
    }

    /**
     * 最后一次加速所属的加速游戏名
     */
    fun getLastAccGameName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastGameName")
    }

    /**
     * 最后一次加速所属的加速游戏包名
     */
    fun getLastAccGamePkgName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastGamePkgName")
    }

    /**
     * 最后一次加速所属的加速IP列表
     */
    fun getLastAccIpStr(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastAccIpStr")
    }

    /**
     * 最后一次加速过程中所使用的加速方式
     *
     * @return 返回加速方式：[QyAccModel]
     */
    fun getLastAccMode(): QyAccModel? {
        if(!checkApplicationContextIsInit()) return null
        try {
            // Parsed the same way as the current mode: blank gives null, and an unrecognised name
            // is logged and gives null.
            return VpnEventStore.getString(application,"QyAccLastAccMode")?.let { str ->
                if (str.isBlank()) {
                    null
                } else QyAccModel.valueOf(str)
            }
        } catch(e: java.lang.Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====getLastAccMode====err:" + e.message)
            return null
        }
    }

    /**
     * 最后一次加速成功所属的加速游戏ID
     */
    fun getLastAccOkGameId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccLastOkGameId")
    }

    /**
     * 最后一次加速成功所属的加速游戏名
     */
    fun getLastAccOkGameName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastOkGameName")
    }

    /**
     * 最后一次加速成功所属的加速游戏包名
     */
    fun getLastAccOkGamePkgName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastOkGamePkgName")
    }

    /**
     * 最后一次加速成功所属的加速IP列表
     */
    fun getLastAccOkIpStr(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastOkIpStr")
    }

    /**
     * 最后一次加速成功配对的加速方式
     *
     * @return 返回加速方式：[QyAccModel]
     */
    fun getLastAccOkMode(): QyAccModel? {
        if(!checkApplicationContextIsInit()) return null
        try {
            // Parsed the same way as the current mode: blank gives null, and an unrecognised name
            // is logged and gives null.
            return VpnEventStore.getString(application,"QyAccLastOkModeName")?.let { str ->
                if (str.isBlank()) {
                    null
                } else QyAccModel.valueOf(str)
            }
        } catch(e: java.lang.Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====getLastAccOkMode====err:" + e.message)
            return null
        }
    }

    /**
     * 最后一次加速成功所属的区ID
     */
    fun getLastAccOkZoneId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccLastOkZoneId")
    }

    /**
     * 最后一次加速启动时间戳
     */
    fun getLastAccStartTimestamp(): Long? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getLong(application, "QyAccStartTimestamp")
    }

    /**
     * 最后一次加速成功时间戳
     */
    fun getLastAccSuccessTimestamp(): Long? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getLong(application, "QyAccSuccessTimestamp")
    }

    /**
     * 最后一次加速所属的区ID
     */
    fun getLastAccZoneId(): Int? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getInt(application, "QyAccLastZoneId")
    }

    /**
     * 最后一次加速所属的区名称
     */
    fun getLastAccZoneName(): String? {
        if(!checkApplicationContextIsInit()) return null
        return VpnEventStore.getString(application, "QyAccLastZoneName")
    }

    /**
     * 获取上一次加速的QyAcctGameInfo
     */
    fun getLastQyAccGameInfo(): QyAcctGameInfo? {
        // Reads the stored snapshot with no context check. The cast expects a QyAcctGameInfo or
        // null.
        return QyAccSdkHelper.getInstance().deserializeObject(
            VpnEventStore.getString(application, "lastQyAccGameInfo")
        ) as QyAcctGameInfo?
    }

}
