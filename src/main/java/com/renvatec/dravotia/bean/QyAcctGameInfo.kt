/*
 * Serializable record of the target game package, zone flag, selected node, notification settings,
 * dual channel, pre-check failure item, user info and an extra parameter, all public and mutable.
 * Two more values, a game and a zone, are private. They can be read through sdkUseGameAccInfo and
 * sdkUseGameAccZone, and written only through setSdkUseGameAccInfoAndZone with the expected flag
 * string. toString prefers the JSON text from JsonUtils.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

import com.melbezo.mobile.acclerater.tool.JsonUtils

data class QyAcctGameInfo(
    var accGamePkgName: String?,//游戏包名（vpn开始的时候容错）
    var accGameZoneFlag: String?,//游戏区服（vpn开始的时候容错）
    var accSelectNode: QyAcctNodeBean.Node? = null,//vpn节点
    var accNotifyConfig: AccNotifyConfigBean? = null,//通知配置
    var dualChannel: QyAcctDualChannel? = null,//双通道
    var accPreFrontFailBean: AccPreFrontFailureBean? = null, //前置循环检测失败项
    var accUserInfoEntity: QyUserInfoBean.QyUserInfoEntity? = null,

    var extraParam: Any? = null//额外参数
) : Serializable {

    /**
     * sdk使用的gameAccInfo
     */
    private var gameAccInfo: QyGameInfoBean.Game? = null

    /**
     * sdk使用的gameZoneInfo
     */
    private var gameAccZone: QyGameInfoBean.Game.ZoneInfo? = null


    /**
     * Read-only view that stays null until setSdkUseGameAccInfoAndZone is called with the matching
     * flag.
     */
    val sdkUseGameAccInfo: QyGameInfoBean.Game?
        get() = gameAccInfo

    val sdkUseGameAccZone: QyGameInfoBean.Game.ZoneInfo?
        get() = gameAccZone


    /**
     * 只能由sdk设置
     */
    fun setSdkUseGameAccInfoAndZone(
        authFlag: String?,
        gameAccInfo: QyGameInfoBean.Game?,
        gameAccZone: QyGameInfoBean.Game.ZoneInfo?,
    ) {
        // Any other flag, including null, returns silently and leaves both fields unchanged, so
        // the caller gets no signal that the write was rejected.
        if (authFlag != "QY_SDK_SET") return
        // Both values are always replaced together, so passing null for one clears it even when
        // the other is set.
        this.gameAccInfo = gameAccInfo
        this.gameAccZone = gameAccZone
    }


    override fun toString(): String {
        // Falls back to a hand-built string only when JsonUtils.toJson returns null; that
        // fallback omits gameAccInfo and gameAccZone.
        return JsonUtils.toJson(this) ?: "QyAcctGameInfo{" +
                "accGamePkgName=" + accGamePkgName +
                ", accGameZoneFlag=" + accGameZoneFlag +
                ", accSelectNode=" + accSelectNode +
                ",accNotifyConfig=" + accNotifyConfig +
                ", dualChannel=" + dualChannel +
                ", accPreFrontFailBean=" + accPreFrontFailBean +
                ", accUserInfoEntity=" + accUserInfoEntity +
                ", extraParam=" + extraParam +
                '}'
    }


}
