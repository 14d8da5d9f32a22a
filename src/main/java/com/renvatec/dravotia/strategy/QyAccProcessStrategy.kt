package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics

/**
 * @describe: 加速处理 + 相关扩展功能
 */
interface QyAccProcessStrategy {
    /**
     * 开启加速
     * @param qyAccGameInfo 启动加速时需要的加速目标信息
     */
    fun startAccelerate(qyAccGameInfo: QyAcctGameInfo)

    /**
     * 开启加速, 支持外部进行加速预处理
     * @param qyAccGameInfo 启动加速时需要的加速目标信息
     * @param startQyGameAcceleratePreStep 按需加入的预处理步骤
     */
    fun startAccelerateWithPreStep(qyAccGameInfo: QyAcctGameInfo, startQyGameAcceleratePreStep: (gameInfo: QyGameInfoBean.Game?) -> Unit)

    /**
     * 暂停加速
     * @param qyAccGameInfo 暂停加速时需要的加速目标信息
     */
    fun stopAccelerate(qyAccGameInfo: QyAcctGameInfo)

    /**
     * 获取加速状态
     */
    fun isAccelerating(): Boolean?

    /**
     * 获取加速时长
     */
    fun getAccTime(): QyAccReportStatistics?

    /**
     * The return type is nullable, so callers must handle having no report statistics.
     */
    fun getReportStatistics(): QyAccReportStatistics? = getAccTime()

    /**
     * 与服务器NTP时间的差值(毫秒)
     */
    fun getServerDiffMills(): Long = 0L

    interface OnExecOnceNodeDelayAndLostCallBack {
        // Part of the same callback as execOnceNodeDelayAndLost, so an implementer must provide
        // both.
        fun execStart()
        // Only delayMin, delayMax and delayMdev are nullable, so a receiver must accept a result
        // without them, while the counts, delayAvg and lostRate are always passed. pingIpStr may
        // also be null.
        fun execOnceNodeDelayAndLost(
                isSuccess: Boolean,
                pingIpStr: String?,
                pingCount: Long,
                lostCount: Long,
                delayAvg: Float,
                lostRate: Float,
                delayMin: Float?,
                delayMax: Float?,
                delayMdev: Float?
        )
    }

    /**
     * 上报加速结果
     * @param gameId : 游戏 id
     * @param areaId : 地区 id
     * @param accNodeIp : 加速节点的 ip
     * @param isAccSuccess : 加速是否成功
     */
    fun reportAccResult(gameId: Int?, areaId: Int?, accNodeIp: String?, isAccSuccess: Boolean)

    /**
     * 游戏相关事件上报
     * @param curGamePkgName : 游戏包名
     * @param curGameZoneFlag : 游戏区服标记
     * @param eventCode : 事件码
     * @param eventMsg : 事件消息
     * @param extraParam : 额外携带的信息
     */
    fun reportGameEvent(
        curGamePkgName: String?, curGameZoneFlag: String?, eventCode: Int, eventMsg: String?,
        extraParam: Any?
    )

    /**
     * renvatec 用户 token 相关操作
     * @param setOrDelTokenStr : 操作 token
     * @param extraGuidStr : 拓展 guid
     * @param extraSaltStr : 拓展 salt
     * @param finishCallback : success, msg, secureId
     */
    fun updateQyUserToken(
        setOrDelTokenStr: String?, extraGuidStr: String? = null, extraSaltStr: String? = null,
        finishCallback: ((success: Boolean?, msg: String?, secureId: String?) -> Unit)? = null
    )

    /**
     * 验证有效性
     * @param validateTokenStr : 待验证 token
     * @param checkCallback : success, msg
     */
    fun validateQyUserToken(validateTokenStr: String?, checkCallback: ((success: Boolean?, msg: String?) -> Unit)?)

    /**
     * 踢下线
     * @param needKickDeviceIds : 踢下线 id
     * @param extraParam : 额外参数
     * @param callback : success, msg
     */
    fun kickDevices(
        needKickDeviceIds: String?, extraParam: Any?,
        callback: ((success: Boolean?, msg: String?) -> Unit)?
    )

    /**
     * 执行一些业务逻辑操作
     * @param callTag : 操作标记
     * @param callParam : 操作相关数据
     * @param callback : 操作结果: success, msg
     */
    fun execBusinessOperation(
        callTag: String? = null,
        callParam: Any? = null,
        callback: ((success: Boolean?, msg: String?) -> Any?)? = null
    )

    /**
     * 按标记查询
     */
    fun queryFlag(flag: Int?): Any?

    data class ConstantVariableBean(
        var qyUserInfoBean: QyUserInfoBean.QyUserInfoEntity? = null,
        var curFocusAccGamePkgName: String? = null,
        var curFocusAccGameZoneFlag: String? = null
    ) {
        // The companion object is empty on purpose: it lets extension functions be declared as
        // ConstantVariableBean.Companion members and called on the class name.
        companion object
    }

    /**
     * The result is never null, but every field of the bean is a nullable var, so each may be null
     * and may be reassigned by anyone holding the reference.
     */
    fun getConstantVariableBean(): ConstantVariableBean

    fun resetState()
}
