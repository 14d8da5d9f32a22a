/*
 * Assistant hooks report when the init and SDK-request phases are entered or left, and report the
 * init result. A null error message means the assistant started. They also map low-level event
 * codes to special-scene text and let the host kill VPN processes itself.
 */
package com.renvatec.dravotia.utils

import com.qy.library.common.QyAccModel

interface OnQyAccAssistantListener {
    /**
     * 进入qyAcc自助查工具的相关生命周期事件
     * [isEnter]进入或者退出
     */
    fun onExecLifecycleInitFun(isEnter: Boolean)

    /**
     * 开启qyAcc自助查工具
     * [errMsg]结果（错误信息 null表示开启成功）
     */
    fun onExecLifecycleInitResult(errMsg: String?)

    /**
     * 进入qyAcc请求服务器的相关生命周期事件
     * [isEnter]进入或者退出
     */
    fun onExecLifecycleInitReqSdk(isEnter: Boolean)

    /**
     * 判断传递过来的数据属于特殊场景的内容信息
     * [eventCode] 底层扔过来的错误码
     */
    fun checkSpecialSceneEventCode(eventCode: Int): String?

    /**
     * 自定义结束VPN相关进程
     * [directlyKillPidMap]需要直接强杀的进程id
     */
    fun customKillVpnProcesses(directlyKillPidMap: MutableMap<QyAccModel, Int>): Boolean
}
