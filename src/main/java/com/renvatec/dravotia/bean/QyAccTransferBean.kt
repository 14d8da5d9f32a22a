package com.renvatec.dravotia.bean

import com.qy.library.common.QyAccModel

/**
 * Carries every setting for one acceleration session; the three leading fields are required, the
 * rest default to null or false.
 */
data class QyAccTransferBean(
    var qyAccGameInfo: QyAcctGameInfo,//游戏主体信息
    var selectNode: QyAcctNodeBean.Node,//加速用选中Node信息
    var accMode: QyAccModel?,//全局模式/单游戏模式
    //分流规则扩展参数 - 以下为非必填项
    var hotSpotFlowRoute: DomainSplitFlowConfig.NsServer?,//多服务器路由分流配置
    var isForceLocalFlag: Boolean? = false,//true 固定为真实ip 放行 (默认尝试远端dns结果分流)
    var qyGameAreaChannel: String? = null,//qy 游戏包渠道号(优化用,可不填)
    var teldaRexGameConfigJson: String? = null,//Qy 游戏局域网配置参数
    var selectZoneFlag: String? = null,//qy 游戏区服标记 根据此字段配置区服的路由规则和分流规则 （如是coc 国内版本 标识 cn 等。。。)
    var tlsSniList: ArrayList<String>? = null,//强制starttls 验证加速名单 （不填为默认只对游戏包名验证）
    var realAccZoneId: Int? = null,//Qy 真实区服id 用于数据上报和统计
    var accUserInfoBean: QyUserInfoBean.QyUserInfoEntity? = null,//qy 加速用户信息
    var isGlobalProxy: Boolean? = null,//是否全局代理
    var startDelayDetectionJson: String? = null,//Qy 进入加速后参数推送配置
    var isPingFullLink: Boolean? = null,//Qy 全链路延时开关
    var reportRequestUrl: String? = null,//qy 外接上报发包地址url,不填为默认官方地址
    var clientGlobalConfigJson: String? = null,   //android隧道 全局配置json字符串
    var isEnableLwip: Boolean? = null,   //android隧道 是否开启用户态协议栈
    var isDisableSetAccPkg : Boolean = false,   //android隧道 是否禁止设置加速包名 (开启后VPN创建powy设置禁止app vpn)

) {
    /**
     * Despite the name, this copy is shallow: the game info, route config, SNI list and user info
     * are shared with the original, so mutating tlsSniList in one changes both. Only the node and
     * mode can be swapped; passing null keeps the current value, so this cannot clear accMode to
     * null.
     */
    fun deepObjCopy(updateAccNode: QyAcctNodeBean.Node? = null, updateAccMode: QyAccModel? = null): QyAccTransferBean {
        // Arguments are positional, so their order must track the constructor exactly.
        return QyAccTransferBean(
            qyAccGameInfo,
            updateAccNode ?: selectNode,
            updateAccMode ?: accMode,
            hotSpotFlowRoute,
            isForceLocalFlag,
            qyGameAreaChannel,
            teldaRexGameConfigJson,
            selectZoneFlag,
            tlsSniList,
            realAccZoneId,
            accUserInfoBean,
            isGlobalProxy,
            startDelayDetectionJson,
            isPingFullLink,
            reportRequestUrl,
            clientGlobalConfigJson,
            isEnableLwip,
            isDisableSetAccPkg
        )
    }
}
