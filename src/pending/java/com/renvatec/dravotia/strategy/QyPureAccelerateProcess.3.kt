package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.qy.library.common.QyAccModel
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

/**
 * 纯模式加速流程：读取已保存的加速结果，并分发加速过程中的特征事件。
 */
class QyPureAccelerateProcess {

    /**
     * This is null here, so the fallback values for package name and zone flag below also come out
     * as null.
     */
    private val processStrategy: QyAccProcessStrategy.ConstantVariableBean? = null

    /**
     * 标记 是否 已经正在加速
     */
    private var accStartIng = false

    // 用于 标记 SessionInfoUpload 事件是否已记录日志，只需记录一次(一旦记录了就置为true)。
    private var isReported = false

    // 用于 标记 AdditionalNodeUpload 事件是否已记录日志，只需记录一次(一旦记录了就置为true)。
    private var additionalNodeUploadLogged = false

    /**
     * 用于回调 加速过程中特征事件通知。
     */
    private var accListeners: List<OnQyAccelerateListener>? = null

    private val reportStatistics: QyAccReportStatistics? = null

    /**
     * 获取 "当前加速成功的游戏信息"
     */
    fun getCurPureAccOkGameInfo(): QyAcctGameInfo? {
        // This read has no context-initialised check. The application passed in may be null, and
        // the result is cast to a nullable QyAcctGameInfo.
        val objectStr =
            VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "curPureAccOkGameInfo")
        // The cast is to a nullable type, so a null result from deserializeObject comes back as
        // null rather than throwing. A non-null object of another type would throw
        // ClassCastException.
        return QyAccSdkHelper.getInstance().deserializeObject(objectStr) as QyAcctGameInfo?
    }

    /**
     * 获取 "当前加速成功的游戏名称"
     */
    fun getCurPureAccOkGameName(): String? {
        // The current-success getters return null when the context is not initialised, and also
        // when isCurPureAccSuccess is false. Stored values stay hidden until a success is
        // confirmed.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccOkGameName")
        }
        return null
    }

    /**
     * 获取 "当前加速成功的游戏包名"
     */
    fun getCurPureAccOkGamePkgName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccOkGamePkgName"
            )
        }
        return null
    }

    /**
     * 获取 当前加速成功的"专区标识"
     */
    fun getCurPureAccOkGameZoneFlag(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccOkZoneFlag")
        }
        return null
    }

    /**
     * 获取 当前加速成功的ip
     */
    fun getCurPureAccOkIpStr(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccOkIpStr")
        }
        return null
    }

    /**
     * 获取 当前加速成功的游戏"端口信息"
     *  Obtains the port information of the game that is accelerated successfully.
     */
    fun getCurPureAccOkPort(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccOkPort")
        }
        return null
    }

    /**
     * 获取 当前加速成功的游戏区id(zone_id)
     * @return zone_id
     */
    fun getCurPureAccOkZoneId(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccOkZoneId")
        }
        return null
    }

    /**
     * 获取 当前加速成功的游戏区名称(zone_name)
     * @return zoneName
     */
    fun getCurPureAccOkZoneName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccOkZoneName")
        }
        return null
    }

    /**
     * 获取 "当前加速的新版游戏信息"
     */
    fun getCurPureNewQyAccGameInfo(): QyAcctGameInfo? {
        // This is read from "curNewPureAccGameInfo", a separate key from "curPureAccOkGameInfo",
        // and it is not gated on isCurPureAccSuccess.
        val objectStr =
            VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "curNewPureAccGameInfo"
            )
        return QyAccSdkHelper.getInstance().deserializeObject(objectStr) as QyAcctGameInfo?
    }

    /**
     * 获取 上次"加速的游戏信息"
     */
    fun getLastPureAccGameInfo(): QyAcctGameInfo? {
        // This is read whether or not the context is initialised or the current acceleration
        // succeeded.
        val objectStr = VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "lastPureAccGameInfo")
        return QyAccSdkHelper.getInstance().deserializeObject(objectStr) as QyAcctGameInfo?
    }

    /**
     * 获取 上次"加速的游戏ID"
     */
    fun getPureLastAccGameId(): Int? {
        // The "last" getters skip the success check. They return whatever was stored, even after a
        // failure or after the VPN process has ended.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastGameId")
        }
        return null
    }

    /**
     * 获取 上次"加速的游戏名称"
     */
    fun getPureLastAccGameName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastGameName")
        }
        return null
    }

    /**
     * 获取 上次"加速的游戏包名称"
     */
    fun getPureLastAccGamePkgName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastGamePkgName")
        }
        return null
    }

    /**
     * 获取 上次加速的ip
     */
    fun getPureLastAccIpStr(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastAccIpStr")
        }
        return null
    }

    /**
     * 获取 上次加速专区id(zone_id)
     * @return zoneId
     */
    fun getPureLastAccZoneId(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastZoneId")
        }
        return null
    }

    /**
     * 获取 上次加速专区名称(zone_name)
     * @return zoneName
     */
    fun getPureLastAccZoneName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccLastZoneName"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速成功的游戏ID"
     */
    fun getPureLastAccOkGameId(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccLastOkGameId"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速成功的游戏名称"
     */
    fun getPureLastAccOkGameName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccLastOkGameName"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速成功的游戏包名"
     */
    fun getPureLastAccOkGamePkgName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccLastOkGamePkgName"
            )
        }
        return null
    }

    /**
     * 获取 上次加速成功的专区id(zone_id)
     * @return zoneId
     */
    fun getPureLastAccOkZoneId(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastOkZoneId")
        }
        return null
    }

    /**
     * 获取 上次加速成功的ip
     */
    fun getPureLastAccOkIpStr(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PureAccLastOkIpStr")
        }
        return null
    }

    /**
     * 获取 上次"加速启动时的时间戳"
     */
    fun getLastPureAccStartTimestamp(): Long? {
        // The timestamps are returned exactly as stored. This class does not check the order of
        // start, success and failure times.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getLong(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccStartTimestamp"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速成功时的时间戳"
     */
    fun getLastPureAccSuccessTimestamp(): Long? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getLong(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccSuccessTimestamp"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速失败时的时间戳"
     */
    fun getLastPureAccFailureTimestamp(): Long? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getLong(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                "PureAccFailureTimestamp"
            )
        }
        return null
    }

    /**
     * 获取 当前加速成功时使用的"ping端口"
     */
    fun getCurPurePingPort(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            // This is gated on isCurPureAccSuccess, so a stale ping port is not returned once the
            // VPN process is gone or a failure is recorded.
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.getQyApplication(), "PurePingPort")
        }
        return null
    }

    /**
     * 获取 加速统计上报对象
     */
    fun getQyAccStatistics(): QyAccReportStatistics? {
        // This may return null. Callers must handle the case with no statistics object.
        return reportStatistics
    }

    /**
     * 外部获取 当前加速信息
     * VPN进程存在 && 没有记录加速失败标记
     */
    fun isCurPureAccSuccess(): Boolean {
        // If the application context is not initialised, this returns false rather than null,
        // unlike the getters that return nullable values.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            val findAndSaveVpnPid = QyAccSdkHelper.getInstance().findAndSaveVpnPid(
                QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                QyAccModel.QyPure,
                2
            )
            // A negative result from findAndSaveVpnPid counts as no running VPN process. In that
            // case, success is false whatever is stored.
            return if (findAndSaveVpnPid >= 0) {
                // The result counts as successful only while ACC_FAILURE_KEY is absent from the
                // store. Any stored failure mark overrides a live process.
                return !VpnEventStore.hasKey(
                    QyAccelerator.getInstanceOrNull()?.getQyApplication(),
                    VpnEventStore.ACC_FAILURE_KEY
                )
            } else
                false
        }
        return false
    }

    /**
     * 外部获取 当前加速信息
     * 加速成功 && 当前传入的游戏信息与加速成功的游戏信息一致
     */
    fun isCurPureAccOkForGameInfo(
        gameId: Int?,
        gamePkgName: String?,
        gameZoneFlag: String?
    ): Boolean? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return false
            }
            // A null or blank package name or zone flag never matches, even if the stored values
            // are also blank.
            if (gameId == null || gamePkgName == null || "" == gamePkgName.trim() || gameZoneFlag == null || "" == gameZoneFlag.trim()) {
                return false
            }
            // Each getter checks isCurPureAccSuccess again and reads the store separately. The
            // three values are not read as one atomic snapshot.
            return gameId == getCurPureAccOkGameId() &&
                    gamePkgName == getCurPureAccOkGamePkgName() &&
                    gameZoneFlag == getCurPureAccOkGameZoneFlag()
        }
        // Null here means the context is not initialised. It is different from false, which means
        // the game does not match or there is no current success.
        return null
    }

    /**
     * 外部获取 当前加速信息
     * "标识当前是否处于加速进行中"
     */
    fun isCurPureAccStartIng(): Boolean {
        // Nothing in this class sets accStartIng to true, so this returns whatever value the field
        // currently holds.
        return accStartIng
    }

    /**
     * 用于 加速流程特征事件 回调通知
     */
    fun notifyOnPureAccExtraInfoEvent(
        tag: String,
        eventFlag: QyAccelerator.QyExtra,
        extraInfo: Any?,
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        asyncCallback: ((obj: AccPreFrontFailureBean) -> Unit)?
    ): AccPreFrontFailureBean? {
        // Only calls carrying the tag "QyAccProcessStrategyCallExtraTag" are handled; any other
        // tag returns null at once, without logging or notifying listeners.
        if ("QyAccProcessStrategyCallExtraTag" != tag) {
            return null
        }
        var mAccPreFrontFailureBean: AccPreFrontFailureBean? = null
        var finalRetStr = ""
        val logStr =
            "==notifyOnPureAccExtraInfoEvent==>eventFlag:${eventFlag}====curGamePkgName:${curGamePkgName}====curGameZoneFlag:${curGameZoneFlag}====extraInfo:${extraInfo}"
        when (eventFlag) {
            QyAccelerator.QyExtra.AdditionalNodeUpload -> {
                // The flag is set after the check on every call, so only the first
                // AdditionalNodeUpload event of this instance is logged. Later ones still reach
                // the listeners.
                if (!additionalNodeUploadLogged) {
                    QyAccSdkHelper.getInstance().logMessage(logStr)
                }
                additionalNodeUploadLogged = true
            }
            QyAccelerator.QyExtra.SessionInfoUpload -> {
                // This works like the AdditionalNodeUpload case: only the first SessionInfoUpload
                // event of this instance is logged, but every one is still sent to the listeners.
                if (!isReported) {
                    QyAccSdkHelper.getInstance().logMessage(logStr)
                }
                isReported = true
            }
            else -> {
                // Every other event flag is logged on every call.
                QyAccSdkHelper.getInstance().logMessage(logStr)
            }
        }
        // The field is read once into a local, so the loop goes over one list even if accListeners
        // is reassigned during the calls.
        val copyOnWriteArrayList = accListeners
        if (copyOnWriteArrayList != null) {
            for (listener in copyOnWriteArrayList) {
                // 传入的包名、专区标识为空时，回落到当前关注的加速游戏信息
                val asyncCallbackRet = listener?.onAccExtraInfoEvent(
                    eventFlag,
                    extraInfo,
                    if (curGamePkgName == null || "" == curGamePkgName.trim()) processStrategy?.curFocusAccGamePkgName else curGamePkgName,
                    if (curGameZoneFlag == null || "" == curGameZoneFlag.trim()) processStrategy?.curFocusAccGameZoneFlag else curGameZoneFlag,
                    asyncCallback
                )
                // A listener that returns null adds nothing. Non-null results are joined as
                // "code(msg)," so the log shows every listener's answer, not just the one
                // returned.
                asyncCallbackRet?.let {
                    // 只取第一个非空值
                    if (null == mAccPreFrontFailureBean) {
                        mAccPreFrontFailureBean = it
                    }
                    finalRetStr =
                        finalRetStr + it.getEventCode() + "(" + it.getEventMsg() + ")" + ","
                }
            }
        }
        // This drops the trailing comma left by the join loop. For example, "101(a),102(b),"
        // becomes "101(a),102(b)".
        if (finalRetStr.endsWith(",")) {
            finalRetStr = finalRetStr.substring(0, finalRetStr.length - 1)
        }
        // When no listener returns a result, finalRetStr stays empty and nothing extra is logged.
        if (finalRetStr.isNotBlank()) {
            QyAccSdkHelper.getInstance()
                .logMessage("==notifyOnPureAccExtraInfoEvent==>finalRetStr:${finalRetStr}")
        }
        return mAccPreFrontFailureBean
    }
}
