package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics.ParamKey
import org.json.JSONException
import unnamed.JsonHelper2

/**
 * Methods here check that the SDK context is initialized and otherwise report a fixed failure code
 * to the callback. A null callback means the outcome is dropped silently.
 */
abstract class QyUnifiedProcessStrategy(
    internal val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean,
    internal val qyAccStatistics: QyAccReportStatistics?,
    private val onNotifyCallBack: (Any?, Any?) -> Unit,
    private val onVpnServiceStateCallBack: ((Any?, Any?) -> Unit)? = null,
) {

    var accBootTimeConsuming: QyAccBootTimeConsuming? = null
    var accPackageNameList: ArrayList<String>? = null
    var cacheMultiLinkHopAreaNodeMap: Map<String, ArrayList<MultiLinkHopResBean>>? = null
    var cacheSingleMultipleZoneNodeMap: Map<String, QyAcctNodeBean>? = null
    var curUseExclusiveNode: Boolean = false
    var debugTestAccIpStr: String? = null
    var gameConfigRemoveKeyAry: Array<String>? = null
    var hotSpotLastUsePort: Int? = null
    var isCanUseIpAddress: Boolean = false
    var isCurZoneLimitFree: Boolean = false
    var isDisableSetAccPkg: Boolean = false
    var isGlobalProxy: Boolean = false
    var isHotUpdateOpened: Boolean = false
    var isRealNameAuth: Boolean? = null
    var manualSelectAccNode: QyAcctNodeBean.Node? = null
    var multiLinkMainAreaRealFlag: String? = null
    var realAccGameId: Int? = null
    /**
     * This holds 0 until it is assigned elsewhere.
     */
    var serverNtpTimeFlag: Int = 0
    var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null
    var unifiedInitConfigBean: UnifiedInitConfigBean? = null
    var useGeoIpDbFilePath: String? = null
    var useGeoIpDbFileFlag: Int? = null
    var isHasAcctPermission: Boolean = false
    var isEnableMultiLink: Boolean = false
    var isCurAccGameMode: Boolean = false

    interface OnSearchGameCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null
        )
    }

    interface OnScanQyGameCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null
        )
    }

    interface OnReportGameListCallBack {
        fun reportQyGamesData(
            isSuccess: Boolean, errCode: Int?, errMsg: String?
        )
    }

    interface OnLoadQyGameLibraryDataCallBack {
        fun loadQyGameLibraryData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameLibraryList: List<QyGameInfoBean.Game>? = null
        )
    }

    interface OnLoadQyGameZoneDataCallBack {
        fun loadQyGameZoneData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameZoneMap: Map<String, List<QyGameInfoBean.Game.ZoneInfo>>? = null
        )
    }

    interface OnLoadQyNodeLibraryDataCallBack {
        fun loadQyNodeLibraryData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            nodeInfoList: List<QyAcctNodeBean.Node>? = null,
            extraInfo: Any? = null
        )
    }

    /**
     * This tag says which purpose a zone-node list is fetched for: display, acceleration or
     * testing.
     */
    enum class ZoneNodeCallTag {
        GetShowZoneNodes,
        GetAccZoneNodes,
        GetTestZoneNodes
    }

    enum class IntegratedParamTag {
        DelayDetectParamAssembleSet
    }

    /**
     * 获取用户的加速到期时间
     */
    open fun loadQyUserAccExpiredDate(
        onLoadQyUserAccExpiredDateCallBack: OnLoadQyUserAccExpiredDateCallBack?
    ) {
        // The != true check treats a missing QyAccelerator instance the same as an uninitialized
        // context.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onLoadQyUserAccExpiredDateCallBack?.dispatchWithDefaults(
                false,
                2000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        val userToken = QyAccelerator.getInstanceOrNull()?.qyUserToken
        // The != false check treats a null token and a blank token alike as empty.
        if (userToken?.isBlank() != false) {
            onLoadQyUserAccExpiredDateCallBack?.dispatchWithDefaults(
                false,
                2100,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                    R.string.msg_user_token_empty
                )
            )
            return
        }
        // Once both checks pass, the base implementation still reports failure with code 2300. A
        // successful result must come from an override.
        onLoadQyUserAccExpiredDateCallBack?.dispatchWithDefaults(
            false,
            2300,
            "The user\u2019s accelerated expiration time information is empty!"
        )
    }

    /**
     * 预处理节点列表，默认返回仅含一个空节点的列表
     */
    open fun preHandleNodeList(
        gameNodes: List<QyAcctNodeBean.Node>?, isEmptyRandom: Boolean?
    ): List<QyAcctNodeBean.Node>? {
        // Both arguments are ignored. The result is always a new mutable list holding one
        // default-constructed Node, never null or empty.
        return mutableListOf(QyAcctNodeBean.Node())
    }

    /**
     * 上报游戏列表
     */
    @Throws(JSONException::class)
    open fun reportGameInfoList(
        gameInfoList: List<QyGameInfoBean.Game>?, onReportGameListCallBack: OnReportGameListCallBack?
    ) {
        // Code 9000 means not initialized. 9100 is the fallback failure when nothing overrides
        // this method.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onReportGameListCallBack?.reportQyGamesData(
                false,
                9000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        // The base version never reports success and never reads gameInfoList.
        onReportGameListCallBack?.reportQyGamesData(
            false,
            9100,
            "Return report game data is empty, please try again!"
        )
    }

    /**
     * 扫描手机中可加速的游戏
     */
    open fun scanQyGames(onScanQyGameCallBack: OnScanQyGameCallBack?) {
        // Code 4000 means not initialized. 4100 means no game data.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onScanQyGameCallBack?.loadQyGamesData(
                false,
                4000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        onScanQyGameCallBack?.loadQyGamesData(
            false,
            4100,
            "Return game data is empty, please try again!"
        )
    }

    /**
     * 根据搜索关键词获取游戏列表
     */
    open fun searchGame(searchKey: String?, onSearchGameCallBack: OnSearchGameCallBack?) {
        // Code 7000 means not initialized. 7100 means no search result. searchKey is not used
        // here.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true) {
            onSearchGameCallBack?.loadQyGamesData(
                false,
                7000,
                "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
            return
        }
        onSearchGameCallBack?.loadQyGamesData(
            false,
            7100,
            "Return search game data is empty, please try again!"
        )
    }

    /**
     * @param paramVal: value.
     * @param paramKey: key.
     * @return 设置加速公参（此处仅记录选点耗时的起止），始终返回 null
     */
    open fun setAccCommonlyParam(
        paramVal: Any?, paramKey: ParamKey?
    ): Boolean? {
        when (paramKey) {
            ParamKey.SELECT_NODE_TIME_CONSUME_START -> {
                // When accBootTimeConsuming is null, both keys are silently ignored.
                accBootTimeConsuming?.apply {
                    // connection_node_dur briefly holds an absolute epoch timestamp, not a
                    // duration, until the END key arrives.
                    connection_node_dur = System.currentTimeMillis()
                }
            }
            ParamKey.SELECT_NODE_TIME_CONSUME_END -> {
                // The END key turns the stored start timestamp into elapsed milliseconds. For
                // example, a start of 1000 and an end at 1350 leaves 350. If START was never
                // recorded, the field stays null and nothing changes.
                accBootTimeConsuming?.apply {
                    connection_node_dur?.let {
                        connection_node_dur = System.currentTimeMillis() - it.toLong()
                    }
                }
            }
            else -> {}
        }
        // The return value is always null, whatever key or value is passed.
        return null
    }

    /**
     * 启动统一加速-游戏启动加速流程
     *
     * @param qyAccGameInfo: The information object uploaded by the accelerated game.
     *
     * 用户信息为空时通知事件并结束；登录凭证为空时使用SDK中的用户Token
     */
    fun startUnifiedAccProcess(
        qyAccGameInfo: QyAcctGameInfo
    ) {
        // The trailing also { return } belongs to the if branch, so the method returns only when
        // user info is null, and it returns right after the event is sent.
        if (null == constantVariableBean.qyUserInfoBean) QyAccelerator.getInstanceOrNull()?.notifyOnVpnEventCallBack(
            "QyAccProcessStrategyCallBackTag",
            226,
            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                R.string.msg_game_expire_user_empty
            ), constantVariableBean.curFocusAccGamePkgName,
            constantVariableBean.curFocusAccGameZoneFlag, null, null, null,
            JsonHelper2.toJson(constantVariableBean.qyUserInfoBean)
        ).also { return }
        with(constantVariableBean.qyUserInfoBean) {
            // A null or blank credential is replaced with the SDK token. The check != false is
            // true both when login_credential is null and when it is blank.
            if (this?.login_credential?.isBlank() != false) {
                this?.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
            }
        }
        // This runs after the credential fallback, so statistics receive user info that already
        // carries the substituted token.
        qyAccStatistics?.setUserInfo(constantVariableBean.qyUserInfoBean)
        // This is reached only when qyUserInfoBean was non-null at the check above.
        execUnifiedApiAcctDetails(qyAccGameInfo)
    }

}
