/*
 * Declares the statistics reporting contract. Setters gather context for later reports: user, game
 * and zone IDs, CN2 bandwidth and IPs, mode name, file md5, session info and multi-link hop nodes.
 * Report methods record failures, stop causes, VPN events, node pings and the start and end of
 * acceleration. StopAccForCause names why acceleration stopped. Its causeMsg is a var on each enum
 * constant, which is a single shared instance, so a message set by one caller stays visible to
 * every later reader until it is overwritten. ParamKey names the extension parameters that
 * getParamBoolean interprets.
 */
package com.renvatec.dravotia.strategy.report

import android.content.Context
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import org.json.JSONException

interface QyAccReportStatistics {

    /**
     * 重置初始数据
     */
    fun resetInitData(context: Context?)

    /**
     * 设置用户信息
     * [userInfo] 用户信息
     */
    fun setUserInfo(userInfo: QyUserInfoBean.QyUserInfoEntity?)

    /**
     *
     * @param context Context?
     * @param gameId Int?
     * @param gameName String?
     * @param gameZoneId Int?
     * @param gameZoneName String?
     * desc：设置游戏信息
     */
    fun setGameInfo(context: Context?, gameId: Int?, gameName: String?, gameZoneId: Int?,gameZoneName: String?)

    /**
     * 设置游戏信息（扩展）
     */
    fun setGameInfoEx(
        context: Context?,
        gameId: Int?, gameName: String?,
        gameZoneId: Int?, gameZoneName: String?
    )

    /**
     * 设置普通区组ID和多区组ID
     */
    fun setZoneIds(normalZoneId:Int?,multiZoneId:Int?)

    /**
     * 设置中转加速带宽信息
     */
    fun setQyAcctStatisticsCn2SpeedInfo(isLoadTransit:Int?=null,loadBand:Float?=null,
                            isDownTransit:Int?=null,downBand:Float?=null)

    /**
     * 上报失败信息
     */
    fun reportFailure(
            context: Context?,
            code: Int?,
            errMsg: String?,
            isSupplement: Boolean?,
            isRetryMode:Boolean?,
            vararg extraObj: Any?
            )

    /**
     * 启动停止加速记录原因
     */
    fun reportStopAcc(context: Context?, curStopAccInfo: StopAccForCause, vararg extraObj: Any?)

    /**
     * VPN请求结果上报
     */
    fun reportVpnEvent(context: Context?, vpnEvent: String)

    /**
     * 上报子IP错误
     */
    @Throws(JSONException::class)
    fun reportSubIpError(context: Context?, subIp: String?, code: Int?, errMsg: String?,vararg extraObj: Any?)

    /**
     * 扩展：上报子IP错误
     */
    @Throws(JSONException::class)
    fun reportSubIpErrorEx(context: Context?, subIp: String?, code: Int?, errMsg: String?,vararg extraObj: Any?)

    /**
     * 上报用户登录信息
     */
    fun reportUserLogin(context: Context?, isNeedUpload: Boolean, clientType: Int, qyUserName: String?, qyUid: String?, vararg extraObj: Any?)

    /**
     * 清空统计信息
     */
    fun resetStatistics(context: Context?)

    /**
     * 上报节点相关
     */
    fun reportNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?)

    /**
     * 重置所有初始数据
     */
    fun reportAccelerateStart(recreateOnceGroupId: Boolean, isPureAccelerate: Boolean?=false,
                              vpnEventRecordKey: String? = null)

    /**
     * 上报调用节点自检
     */
    fun reportSwitchMsg(switchMsgResult: DualChannelAcctResult.NetLinkDetectionResult?)

    /**
     * 设置统计上传的md5
     */
    fun setFileMd5(flag:Int?,md5:String?)

    /**
     * 通用的参数扩展协议
     */
    /**
     * 统计记录的Key
     */
    fun getReportKey(): String?

    fun getParamBoolean(paramVal: Any?, paramKey: ParamKey?): Boolean?

    /**
     * 获取统计信息
     */
    fun getStatisticsInfo(): String? = null

    /**
     * 通用API数据反馈
     */
    fun reportApiCode(apiCode:Int?)

    /**
     * 设置CN2检测IP
     */
    fun setQyAcctStatisticsCn2NodeInfo(cn2LoadIp:String?=null,cn2DownIp:String?=null)

    /**
     * 上报错误结果
     */
    fun reportErrorResult(errCode: Int?, errMsg: String?)

    /**
     * 设置模式名称
     */
    fun setAccMode(modeName: String?)

    /**
     * 额外上报延迟检测
     */
    @Throws(JSONException::class)
    fun reportDelayDetect(delayDetectInfo:String?)

    /**
     * 记录接口所有节点的PING测速结果
     */
    fun reportAllNodePing(allNodePingInfoList:List<String>?)

    /**
     * 上报节点PING检测结果
     */
    fun reportNodePing(nodeIp:String?,nodePort:Int?,nodeName:String?,pingSpeedVal:Float?)

    /**
     * 加速退出记录
     */
    fun reportAccEnd(context: Context?)

    /**
     * 统计上报中附加的游戏会话信息
     */
    fun setAdditionalSessions(additionalSessionInfoList: List<AdditionalSessionInfo.SessionInfo>?)

    /**
     * 设置多链路的链路节点列表
     * @param mainZoneName ：主区组名称
     * @param detectMainMultiLinkHopNodes ：主区组的链路节点
     * @param detectOtherMultiLinkHopNodes ：其他区组的链路节点
     */
    fun setMultiLinkHopNodes(mainZoneName:String?,
                             detectMainMultiLinkHopNodes: ArrayList<QyAcctNodeBean.Node>? = null,
                             detectOtherMultiLinkHopNodes: Map<String, ArrayList<QyAcctNodeBean.Node>>? = null)

    /**
     * 停止加速枚举记录各个事件下的情况
     */
    enum class StopAccForCause(var causeMsg: String? = null) {
        /** 初始化 **/
        Default,

        /** 当前游戏切换为其他游戏 **/
        UserSwitchGame,

        /** 正常用户手动点击停止 **/
        UserNormalStop,

        /** 用户拒绝Vpn权限 **/
        UserVpnAuthRefused,

        /** VPN配置失败 **/
        VpnConfigFailure,

        /** VPN没有可用的下发节点 ，可用节点数:0 **/
        VpnNotConnectNode,

        /** VPN（连接节点）用户鉴权失败 **/
        VpnAuthUserFail,

        /** VPN（连接节点）链接失败 **/
        VpnConfigLinkFail,

        /** VPN（连接节点）VPN被系统撤销(代表用户不允许VPN权限) **/
        VpnSystemRevoke,

        /** VPN（连接节点）系统强制下线原因(代表用户不允许VPN权限) **/
        VpnForceOffline,

        /** Vpn重连次数过多后自动停止加速 **/
        VpnAutoStopped,

        /** 启动加速先停止导致 **/
        StartVpnBeforeClose,

        /** 连接成功后自动调用停止加速 **/
        ConnectedAfterClose,

        /* 直接删除token值*/
        DelQyUserToken,

        /** 业务层主动调用停止 **/
        AppLayerCallStop,
    }

    /**
     * 上报参数枚举定义
     */
    enum class ParamKey {
        /* 分包游戏ID变化上报 */
        UpdateGameId,

        /* 分包游戏名字变化上报 */
        UpdateGameName,

        /* 分包区组ID变化上报 */
        UpdateZoneId,

        /* 分包区组名字变化上报 */
        UpdateZoneName,

        /* 分包Pkg变化上报 */
        UpdatePkgName,

        /* 分包客户端类型变化上报 */
        UpdateClientType,

        /* 多区组分配的节点上报 */
        MultiZoneNodeJsonAry,

        /* TLS加速成功上报 */
        UseTlsSuccess,

        /* TLS加速失败上报 */
        UseTlsFailure,

        /* CN2 节点变化上报 */
        Cn2NodeChange,

        /* VPN上报开始 */
        VpnConnectStart,

        /* VPN连接成功上报 */
        VpnConnectOk,

        /* VPN连接失败上报 */
        VpnConnectFail,

        /* 额外上报延迟检测 */
        DelayDetectionResult,

        /* 多链路的链路节点列表上报 */
        MultiLinkHopPingNodes,

        /* 加速开始前的状态记录 */
        AccelerateProcessBefore,

        /* 热点代理中继加速服务器信息 */
        HotSpotRelayServerInfo,

        /* 拆包版本是否调用分片看门狗接口 */
        UpdateUsedSplitFlowVer,

        /* 拆包版本是否调用分片看门狗检测等待切换加速中 */
        WaitSwitchAccGame,
        /* 选择节点耗时开始 */
        SELECT_NODE_TIME_CONSUME_START,
        /* 选择节点耗时结束 */
        SELECT_NODE_TIME_CONSUME_END,
    }
}
