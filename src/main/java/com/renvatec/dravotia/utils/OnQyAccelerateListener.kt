package com.renvatec.dravotia.utils

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean

/**
 * 加速相关事件的监听接口
*/
interface OnQyAccelerateListener {
    /**
    * 所有的额外相关事件通知：
    * [eventFlag] 事件标识
    * [extraInfo] 具体的结果对象
    * [curGamePkgName]当前游戏包名
    * [curGameZoneFlag]当前游戏区服标识
    * [asyncCallback] 回调后需要处理的结果
     */
    fun onAccExtraInfoEvent(
        eventFlag: QyAccelerator.QyExtra,
        extraInfo: Any?,
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        asyncCallback: ((AccPreFrontFailureBean?) -> Unit)?
    ): AccPreFrontFailureBean?

    /**
    * 加速状态改变返回：
    * [status]状态
    * [curGamePkgName]当前游戏包名
    * [eventCode]错误状态码
    * [eventMsg]错误提示
    * [extraParam]额外参数(需要具体根据对应调用的接口进行解析)
    * [curGameZoneFlag]当前游戏区服标识
     */
    fun onAccCurrentStatus(status: QyAccelerator.QyStatus, curGamePkgName: String?, curGameZoneFlag: String?, eventCode: Int, eventMsg: String?, extraParam: Any?)

    /**
    * 加速进度改变返回：
    * [progress]当前进度
    * [curGamePkgName]当前游戏包名
    * [curGameZoneFlag]当前游戏区服标识
     */
    fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?, )

    /**
    * 最底层的的所有事件返回(统一中转的通知作用 具体的需要使用者进行转换)：
    * [eventCode]错误状态码
    * [eventMsg]错误提示
    * [extraInfo]额外参数(需要具体根据对应调用的接口进行解析)
    * [curGamePkgName]当前游戏包名
    * [curGameZoneFlag]当前游戏区服标识
     */
    fun onAccEventCallBack(eventCode: Int, eventMsg: String?, extraInfo: Any?, curGamePkgName: String?, curGameZoneFlag: String?)
}
