package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.MultiLinkHopResBean
import com.renvatec.dravotia.bean.QyAccDomesticNodeSuccessRecord
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameCategoryListBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyRankingListBean
import com.renvatec.dravotia.bean.TopType
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.bean.UnifiedInitConfigBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import unnamed.JsonHelper2
import unnamed.QyAccSdkHelper

abstract class QyUnifiedProcessStrategy {
    private val qyAccStatistics: QyAccReportStatistics? = null

    var debugTestAccIpStr: String? = null
        private set

    // 用于判断是否加速器初始化成功
    @Volatile
    var isUnifiedInitSuccessFlag = false
    protected open var isCurZoneLimitFree = false

    // 统一加速器SDK 初始配置参数
    var unifiedInitConfigBean: UnifiedInitConfigBean? = null

    var manualSelectAccNode: QyAcctNodeBean.Node? = null
    // 保存当前服务器的NTP时间校准标识符
    var serverNtpTimeFlag = 0

    var cacheSingleMultipleZoneNodeMap: Map<String, QyAcctNodeBean>? = null



    /**
     * This starts as an empty string, not null, so callers should not treat null as the only unset
     * state.
     */
    var multiLinkMainAreaRealFlag: String? = ""
    var curUseExclusiveNode = false


    var unifiedAcctDetailBean: UnifiedAcctDetailBean? = null
        internal set

    // 真实加速游戏ID
    var realAccGameId: Int? = null

    // 使用的GEOIP类型标识
    var useGeoIpDbFileFlag : Int? = null

    // 使用geoip对应解析的文件路径
    var useGeoIpDbFilePath : String? = null

    // 游戏配置移除的key集合
    var gameConfigRemoveKeyAry: Array<String>? = null

    // 缓存多跳线路的节点信息集合
    var cacheMultiLinkHopAreaNodeMap : Map<String, ArrayList<MultiLinkHopResBean>>? = null

    // 热点上次使用的端口
    var hotSpotLastUsePort : Int? = null

    /**
     * 可验证当前服务器的ntpTime校准时间 是否是国外
     */
    var isQyOverseaServerCountryFlag = false


    // 客户端获取用户信息
    fun loadQyAcctUserInfoData(isSuccess: Boolean, errCode: Int?, errMsg: String?, data: QyAcctUserInfo?) {

    }

    /**
     * 获取线路备份数据后调用方法
     */
    open fun afterGetAccLineInfo() {

    }


    open fun getParseTlsSniConfigList(): ArrayList<String>? {
        var result: ArrayList<String>? = null
        val sharedInstanceOrNull = QyAccelerator.getInstanceOrNull()
        if (null != sharedInstanceOrNull) {
            if (sharedInstanceOrNull.qyAccConfig?.isNeedTls == true) {
                try {
                    // The TLS_SNI value is parsed as a JSON array. A parse failure is logged and
                    // caught, leaving whatever was collected before the error, which may be null.
                    val tlsSniConfigJson = JsonHelper2.instance.parseJsonArray(unifiedInitConfigBean?.global_extra_attr
                        ?.firstOrNull { it?.key == "TLS_SNI" }?.value)
                    if (null != tlsSniConfigJson && tlsSniConfigJson.length() > 0) {
                        for (index in 0 until tlsSniConfigJson.length()) {
                            (tlsSniConfigJson.opt(index) as String?)?.let {
                                // The list is created lazily, so the result stays null, not empty,
                                // when TLS is off, the TLS_SNI entry is missing, the array is
                                // empty or no element is a string.
                                if (null == result) result = ArrayList()
                                result?.add(it)
                            }
                        }
                    }
                } catch (e: Exception) {
                    QyAccSdkHelper.instance.debugLog("=====getParseTlsSniConfigList====err=>" + e.message)
                }
            }
        }
        return result
    }

    fun getCurGameUseGameId(qyAccGameInfo: QyAcctGameInfo): Int? {
        // realAccGameId, when set, takes precedence over the id in the game info, so every lookup
        // keyed by game id follows it.
        return realAccGameId ?: qyAccGameInfo.sdkUseGameAccInfo?.id
    }

    /**
     * When isCheckZoneLimitFree is set and the current zone is limit-free, the result comes from
     * unifiedAcctDetailBean.real_zone_id and may be null even when the game has a zone. Otherwise
     * a missing zone id falls back to the game id, so a game with no zone uses its game id as the
     * zone.
     */
    fun getCurGameUseZoneId(qyAccGameInfo: QyAcctGameInfo, isCheckZoneLimitFree: Boolean = false): Int? {
        val realZoneId = if (null != qyAccGameInfo.sdkUseGameAccZone?.id) {
            qyAccGameInfo.sdkUseGameAccZone!!.id
        } else {
            getCurGameUseGameId(qyAccGameInfo)
        }
        return if (isCheckZoneLimitFree && isCurZoneLimitFree) {
            val result = unifiedAcctDetailBean?.real_zone_id
            QyAccSdkHelper.instance.debugLog("=====getCurGameUseZoneId====realZoneId=====>" + result)
            qyAccStatistics?.getParamBoolean(result, QyAccReportStatistics.ParamKey.UpdateZoneId)
            result
        } else{
            realZoneId
        }
    }

    /**
     * 获取上次连接的节点IP
     */
    open fun getLastAccNodeIp(qyAccGameInfo: QyAcctGameInfo): String? {
        // The zone is looked up without the limit-free check, so the record key uses the game's
        // own zone, or the game id when there is no zone.
        return QyAccDomesticNodeSuccessRecord.checkGetAccSuccessInfo(getCurGameUseGameId(qyAccGameInfo), getCurGameUseZoneId(qyAccGameInfo))

    }

    /**
     * 获取双通道建连配置参数
     */
    open fun getDualChannelConfigJson(): String? {
        // The first global_extra_attr entry with this key wins. The value is returned as the raw
        // JSON string, or null if the config or key is absent.
        return unifiedInitConfigBean?.global_extra_attr
            ?.firstOrNull { it?.key == "MUTI_TUNNEL_CONFIG" }?.value
    }

    /**
     * 获取启动延迟检测的配置参数
     */
    open fun getStartDelayDetectionJson(): String? {
        // The first DELAY_DETECT_PARAM entry wins. The value is returned unparsed, or null if it
        // is absent.
        return unifiedInitConfigBean?.global_extra_attr
            ?.firstOrNull { it?.key == "DELAY_DETECT_PARAM" }?.value
    }


    /**
     * 游戏分类tag下的游戏列表
     *
     * @param tagId 子类tag的id
     */
    open fun getGameCategoryList(
        tagId: Int,
        page: Int,
        pageSize: Int,
        onGameCategoryListCallBack: OnGameCategoryListCallBack?
    ) {
        // This base version never returns data. An initialized SDK still reports 5100 as an empty
        // result, and 5000 means init was not called in Application. Subclasses override this to
        // supply real data.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onGameCategoryListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 5100,
                errMsg = "Return game category data is empty, please try again!"
            )
        } else {
            onGameCategoryListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 5000,
                errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * 游戏榜单数据
     */
    open fun getGameRankingList(
        topType: TopType,
        onGameRankingListCallBack: OnGameRankingListCallBack?
    ) {
        // Same pattern as the category list: 6100 means an empty result after init, and 6000 means
        // the SDK is not initialized.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onGameRankingListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 6100,
                errMsg = "Return game ranking data is empty, please try again!"
            )
        } else {
            onGameRankingListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 6000,
                errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * 获取游戏列表
     */
    open fun getGameInfoList(gameKeyStr: String?, onGameListCallBack: OnGameInfoListCallBack?) {
        // Same pattern: 8100 means an empty result after init, and 8000 means the SDK is not
        // initialized.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            onGameListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 8100,
                errMsg = "Return get game data is empty, please try again!"
            )
        } else {
            onGameListCallBack?.loadQyGamesData(
                isSuccess = false,
                errCode = 8000,
                errMsg = "The SDK is not initialized, please call init in Application to initialize the SDK"
            )
        }
    }

    /**
     * 用于客户端重新获取账号后，重新设置是否禁用异常节点过期时间的上报
     */
    open fun updateDoNotUseErrorNodeExpTime(userData: QyAcctUserInfo) {}

    /**
     * 账号数据重置后的回调方法
     */
    open fun loadQyAccMultipleData() {}

    /**
     * The defaults describe a success call, so failure calls must pass isSuccess = false and an
     * error code explicitly.
     */
    interface OnGameCategoryListCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            data: QyGameCategoryListBean? = null
        )
    }

    interface OnGameRankingListCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            data: QyRankingListBean? = null
        )
    }

    interface OnGameInfoListCallBack {
        fun loadQyGamesData(
            isSuccess: Boolean,
            errCode: Int? = 0,
            errMsg: String? = "OK",
            gameList: List<QyGameInfoBean.Game>? = null
        )
    }
}
