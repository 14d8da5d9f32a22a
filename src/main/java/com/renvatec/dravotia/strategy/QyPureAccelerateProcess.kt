/*
 * Runs one game-acceleration session in QyPure mode. It validates the request, fetches the account
 * detail and a node list over HTTP, picks a node, can build a split-flow config file, and hands a
 * QyAccTransferBean to startGameAccForStartVpn. After that it follows the VPN side's events
 * through notifyOnVpnPureEventCallBack until the session succeeds or stops. Outcomes go through
 * notifyPureAccEvent, which maps numeric event codes to status changes, service shutdown and
 * statistics reports, and passes them on to accListeners. Success details are saved in
 * VpnEventStore under fixed keys, and the getters read them back from there. Calls on
 * accController only take effect after pureServiceConnection has connected.
 */
package com.renvatec.dravotia.strategy

import com.melbezo.mobile.acclerater.tool.JsonUtils

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.QyAccTransferBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.qy.library.common.QyAccModel
import java.util.ArrayList
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.GameAccController
import unnamed.QyAccSdkHelper
import android.content.Intent
import com.renvatec.teldarex.core.TeldaRexService
import com.renvatec.dravotia.R
import com.qy.library.common.DravoTiaProfile
import unnamed.AesDecryptor
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import unnamed.VpnEventStore
import android.os.Handler
import android.os.Looper
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.AdditionalSessionInfo
import com.renvatec.dravotia.bean.DualChannelAcctResult
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.qy.library.common.QyConnectionStatus
import java.util.TimerTask
import unnamed.AppPackageUtil
import unnamed.NetworkUtils
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.bean.QyAccDomesticNodeSuccessRecord
import com.qy.req.requester.QyReqRequester
import com.qy.req.requester.listener.QyReqRequesterAllCallback
import com.renvatec.dravotia.bean.DomainSplitFlowConfig
import com.renvatec.dravotia.utils.QyMultiLinkHop
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import android.content.Context
import com.renvatec.dravotia.QyAccelerator.QyStatus
import com.renvatec.dravotia.bean.QyAccDomesticNodeResultRecord
import java.util.Random
import kotlin.math.min

/**
 * 纯IP加速流程
 */
class QyPureAccelerateProcess(
    val constantVariableBean: QyAccProcessStrategy.ConstantVariableBean?,
    val qyAccStatistics: QyAccReportStatistics?,
    val checkHttpErrorCodeHint: (code: Int, msg: String) -> Boolean,
    val startGameAccForStartVpn: (transferBean: QyAccTransferBean) -> Unit
) {
    /**
     * Marks a pending game switch. startPureAccPreStep sets it to the new game before stopping the
     * current one, and startPureAccelerateCore clears it. While it is non-null,
     * startQyPureAccelerate answers with 152 and notifyAccProgress drops progress 0, so the old
     * game's stop does not show a normal state mid-switch.
     */
    var curAccGameInfo: QyAcctGameInfo? = null
    var lastAccGameInfo: QyAcctGameInfo? = null
    /**
     * Holds the result of Context.bindService. unbindVpnService calls unbindService only while
     * this is true and clears it first, so a second unbind does nothing.
     */
    var isBindVpnService: Boolean = false
    /**
     * Binder proxy set in onServiceConnected. Every call on it goes through ?., so pause, resume,
     * config and stop do nothing until the service has connected. closePureService clears it
     * unless it waits for an idle stop, and LEVEL_VPN_LOGOUT clears it after asking the service to
     * stop itself.
     */
    var accController: GameAccController? = null
    /**
     * Node sent along with the AccStarting and AccSuccess statuses. startPureAccelerateCore resets
     * it to null, and only setPureSelectAccNode with the QY_SDK_SET flag fills it.
     */
    var curAccNode: QyAcctNodeBean.Node? = null

    // 纯IP运营商服加速，ok的nodeIp
    private var curPureAccOkIpStr: String? = null

    /**
     * Set by setPureVpnAccData. When LEVEL_VPN_CONNECTED arrives it is saved under PureAccOkPort,
     * or as -1 when it is null.
     */
    private var curPureAccOkPort: Int? = null // 加速成功的端口
    /**
     * Set by setPureVpnAccData and saved under PurePingPort on connect, as -1 when it is null.
     * getCurPurePingPort reads it back from the store, not from this field.
     */
    var purePingPort: Int? = null //ping纯IP 应该使用的端口

    /**
     * These come from setPureVpnAccData and are copied into the PureAccOk and PureAccLastOk store
     * keys when the VPN connects.
     */
    private var curPureAccOkGameName: String? = null
    private var curPureAccOkGamePkgName: String? = null
    private var curPureAccOkGameId: Int? = null

    /**
     * setPureVpnAccData fills this from its vpnQyAccZoneName argument, and the connect handler
     * saves it under PureAccOkZoneName.
     */
    var curGameZoneFlag: String? = null
    private var curPureAccOkZoneId: Int? = null
    var curPureAccOkZoneFlag: String? = null

    /**
     * Connection timeout timer created on LEVEL_VPN_START. stopAccTimeOutTimer cancels it on
     * connect and at the start of each attempt, and the timer task clears the field itself after
     * firing.
     */
    var accTimeOutTimer: Timer? = null
    /**
     * Parsed account-detail response from requestAcctDetail. processGameAcct validates it,
     * requestAccNode takes acct_mode from it, and emitAccTransfer reads package names, flags and
     * custom_config from it, so it must be set before the node step runs.
     */
    var acctDetail: UnifiedAcctDetailBean? = null
    /**
     * Filled from the game's tag when that is a String. When non-blank, loadSplitFlow uses it as
     * the node IP instead of the IP the node step returned.
     */
    var debugTestAccIpStr: String? = null
    /**
     * At the start it records whether the caller asked for an exclusive node (game param true).
     * requestAccNode then overwrites it with whether an exclusive node was actually picked, and
     * loadSplitFlow writes that value as isExclusiveNode.
     */
    var exclusiveNode = false
    /**
     * Taken from the game's extend field and passed on unchanged as tlsSniList in the transfer
     * bean.
     */
    var loginPkgNames: ArrayList<String>? = null //登录的游戏包名
    /**
     * isPingDone, isAccRunning and connectTimeoutStarted let the VPN event handler log and report
     * a status only the first time it arrives in an attempt. prepareAccParams and event 400 clear
     * the first two, and startPureAccelerateCore clears the third.
     */
    var isPingDone = false
    /**
     * Set by the first SessionInfoUpload extra event so later ones are not logged again. It is
     * cleared together with the other once-per-attempt flags.
     */
    var isReported = false
    var isAccRunning = false
    var isTimeoutHandled = false
    /**
     * True while an attempt is starting. updateAccStartState(true) and LEVEL_VPN_START set it, and
     * updateAccStartState(false) clears it on success or reset. The connect timer raises 304 only
     * if it is still true after 20 seconds, and stop and config calls are refused while it is
     * true.
     */
    var accStartIng = false
    /**
     * Only written by updateAccSuccessState. Success checks in this class use isCurPureAccSuccess,
     * which asks the VPN process and the store instead.
     */
    var pureAccSuccess = false
    /**
     * Wall-clock start of the attempt. Event 400 logs the seconds since then, e.g. a start at 1000
     * ms and a success at 4500 ms logs 3.5s.
     */
    var startTimeMillis: Long = 0
    var connectTimeoutStarted = false
    var isAccFinished = false

    /**
     * Connection used to bind TeldaRexService. bindVpnService passes it to bindService and
     * unbindVpnService passes it to unbindService, so both must use this same instance.
     */
    val pureServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            try {
                QyAccSdkHelper.getInstance()
                    .logMessage("mPureConnection onServiceConnected")
                // asInterface turns the raw binder into a GameAccController proxy. The
                // registration and death link below run only when that proxy is non-null.
                accController = GameAccController.ProxyStub.asInterface(service)
                //注册game service的回调
                accController?.apply {
                    // The listener is registered under the QyPure mode name, so the service's
                    // callbacks for this mode reach this object. The death recipient is linked to
                    // the same binder, and any exception from either step is printed.
                    registerCallback(QyAccModel.QyPure.name, PureAccEventListener(this@QyPureAccelerateProcess))
                    service.linkToDeath(PureConnectionDeathRecipient(this@QyPureAccelerateProcess), 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // A disconnect is only logged. accController keeps the old proxy until
            // closePureService or LEVEL_VPN_LOGOUT clears it.
            QyAccSdkHelper.getInstance()
                .logMessage("mPureConnection onServiceDisconnected")
        }
    }
    /**
     * Last status sent by notifyAccStatusChanged. After progress 100, a delayed check turns it
     * into AccSuccess only if it is still AccStarting, so any status change during the delay
     * cancels the success notice.
     */
    var lastQyAccStatus = QyAccelerator.QyStatus.AccNormal
    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so a listener can bind or unbind from
     * inside a callback without breaking the loops over this list.
     */
    var accListeners: MutableList<OnQyAccelerateListener>? = CopyOnWriteArrayList()
    /**
     * Cleared just before binding the service and set again on progress 0. A bind with a non-zero
     * flag raises 295 only while this is false.
     */
    var isStatusNormal: Boolean = true
    /**
     * Event code sent with the AccNormal status on progress 0. It starts at 104 and
     * startPureAccelerateCore puts it back to 104. Events 100–103, 200–350 and 400 overwrite it,
     * e.g. after a 252 failure the next AccNormal carries 252.
     */
    var currentStep: Int = 104

    /**
     * Its name is sent as the message with AccNormal. It is FlagForWaitAcc before an attempt ends,
     * FlagForErrStopped after a failure code and FlagForOkStopped after success.
     */
    var normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForWaitAcc
    /**
     * Cause passed with stop reports and to the service on stop. Each failure or stop path sets it
     * before raising its event, and startQyPureAccelerate resets it to Default.
     */
    var stopCause = QyAccReportStatistics.StopAccForCause.Default

    /**
     * Calls only onAccEventCallBack on each listener, without the status, shutdown and report
     * handling of notifyPureAccEvent. notifyAccStatusChanged uses it to repeat a failure event 1.5
     * seconds later.
     */
    fun notifyPureGameEvent(
        curGamePkgName: String?,
        curGameZoneFlag: String?,
        eventCode: Int,
        eventMsg: String?,
        extraParam: Any?
    ) {
        accListeners?.forEach {
            it?.onAccEventCallBack(eventCode, eventMsg, extraParam, curGamePkgName, curGameZoneFlag)
        }
    }

    /**
     * Checks the account detail and the credentials in a fixed order and stops at the first
     * failure with its own code: 225 no detail, 220 or 224 permission, 226 no user, 231 no auth
     * block, 230 blank password, 233 empty decryption result. If all pass, it requests a node and,
     * with a valid one, loads the split-flow config.
     */
    fun processGameAcct(gameInfoInAcct: QyAcctGameInfo) {
        // Local copies of the fields give stable values for the null checks and smart casts below,
        // even if the fields change in the meantime.
        val acctDetail: UnifiedAcctDetailBean? = acctDetail
        val strategyCommon: QyAccProcessStrategy.ConstantVariableBean? = constantVariableBean
        if (acctDetail == null) {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_detail_empty)
            notifyPureAccEvent(225, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
            return
        }

        /**
         * game_acct_permission 判断，为1时才有加速权限
         */
        acctDetail.game_acct_permission?.let { per ->
            if (per != 1) {
                // Only a permission of exactly 1 passes. Any other value ends with 220, and a
                // missing value goes to the run block below and ends with 224.
                val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_acc_per_expire)
                notifyPureAccEvent(220, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
                return
            }
        } ?: run {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_power_null)
            notifyPureAccEvent(224, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
            return
        }
        /**
         * 校验用户账号信息
         */
        val qyUserInfoBean = strategyCommon?.qyUserInfoBean
        // Without user info there is nowhere to store the decrypted password or login credential,
        // so the flow stops with 226 before credentials are touched.
        if (qyUserInfoBean == null) {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_user_empty)
            notifyPureAccEvent(226, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
            return
        }
        // 记录游戏zoneId
        acctDetail.curAccZoneId = getAccGameId(gameInfoInAcct)
        // The SDK's current token becomes the login credential before the user info is handed to
        // statistics and listeners.
        qyUserInfoBean?.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
        //刷新账号信息到上报
        qyAccStatistics?.setUserInfo(qyUserInfoBean)
        //回调账号运营商信息
        notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.NetOperator, JsonUtils.toJson(acctDetail.location), strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
        // 校验服密码
        acctDetail.auth?.let { user ->
            val accountPwd = user.account_pwd
            // A missing or blank encrypted password stops the flow with 230. The whole detail is
            // sent as JSON in the extra parameter so listeners can inspect it.
            if (accountPwd.isNullOrBlank()) {
                val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_empty)
                notifyPureAccEvent(230, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag, JsonUtils.toJson(acctDetail))
                return
            }
            // The decryption key is the user's uid, or the auth member_id when the uid is null.
            val memberId = qyUserInfoBean?.uid ?: user.member_id
            //更新用户信息中的密码
            qyUserInfoBean?.also {
                val aesKey = memberId
                // The decrypted password goes into member_pwd. From there it is sent in the
                // transfer bean and written into the cn2 part of the split-flow file.
                it.member_pwd = AesDecryptor.getInstance().decrypt(aesKey, accountPwd)
            }
        } ?: let {
            // The auth block itself is missing, so there is nothing to decrypt. 231 also carries
            // the detail JSON.
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_null)
            notifyPureAccEvent(231, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag, JsonUtils.toJson(acctDetail))
            return
        }
        // Catches a decryption that produced a null or blank result, ending with 233.
        if (qyUserInfoBean?.member_pwd.isNullOrBlank()) {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_err)
            notifyPureAccEvent(233, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag, JsonUtils.toJson(acctDetail))
            return
        }
        //如果账号名存在则刷新用户信息中的名称
        if (!acctDetail.auth?.account_name.isNullOrBlank()) {
            // A non-blank account name from the detail replaces member_name. A blank or missing
            // one leaves the existing name as it is.
            qyUserInfoBean?.member_name = acctDetail.auth?.account_name
        }
        //回调用户信息
        notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.UserInfoBean, qyUserInfoBean, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
        // 刷新游戏给到分流功能的分流标识
        gameInfoInAcct.sdkUseGameAccZone?.apply {
            //修改分流值为接口返回
            split_flag = acctDetail.split_flow_flag
        }
        /**
         * 尝试调用更新节点前修改上报相关信息
         */
        acctDetail.accelerate_object_group?.let { group ->
            if (group.isNotEmpty()) {
                //更新游戏名字
                qyAccStatistics?.getParamBoolean(group[0]?.accelerate_object_name, QyAccReportStatistics.ParamKey.UpdateGameName)

                //更新上报的服区名字
                qyAccStatistics?.getParamBoolean(group[0]?.accelerate_object_name, QyAccReportStatistics.ParamKey.UpdateZoneName)
            }
        }
        // The node step answers through this callback. loadSplitFlow later reads the zone's
        // split_flag, which was just overwritten with the detail's split_flow_flag.
        requestAccNode(gameInfoInAcct) { node: QyAcctNodeBean.Node?, code: Int?, msg: String? ->
            val ip = node?.public_ip
            val port = node?.udpIngPort
            val mode = node?.support_protocol

            // IP, UDP port and protocol must all be present. A node with an IP and a port but a
            // blank support_protocol is treated like no node.
            if (ip.isNullOrBlank() || port == null || mode.isNullOrBlank()) {
                // The error code is forwarded when given. With a null code nothing is reported and
                // the attempt goes no further from here.
                code?.let { notifyPureAccEvent(it, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag) }
            } else {
                //更新分流包
                loadSplitFlow(gameInfoInAcct, ip, port, mode)
            }
        }
    }

    /**
     * Prefers the zone id and falls back to the game id. For example, zone 7 of game 3 gives 7,
     * and game 3 with no zone gives 3.
     */
    fun getAccGameId(qyAccGameInfo: QyAcctGameInfo): Int? {
        return qyAccGameInfo.sdkUseGameAccZone?.id ?: qyAccGameInfo.sdkUseGameAccInfo?.id
    }

    fun bindPureAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
        onQyAccRelatedListener?.apply {
            // Adds the listener only if it is not already in the list, so binding the same
            // listener twice still gives one callback per event.
            if (accListeners == null || true != accListeners?.contains(onQyAccRelatedListener)) {
                accListeners?.add(this)
            }
        }
    }

    /**
     * Reports progress 50, starts TeldaRexService with the profile as an extra, then binds to it
     * with flag 0 so that accController becomes available.
     */
    fun checkStartVpnPureService(mProfile: DravoTiaProfile?) {
        QyAccelerator.getInstanceOrNull()?.qyApplication?.run {
            notifyAccProgress(50, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
            Intent(this, TeldaRexService::class.java).apply {
                putExtra("profile", mProfile)
                startService(this)
            }
            bindVpnService(this, 0)
        }
    }

    /** 暂停vpn  */
    fun execQyGameAcceleratePurePause() {
        try {
            // Pause is sent under the QyPure mode name. Any exception, including a remote one, is
            // printed and ignored.
            accController?.pause(QyAccModel.QyPure.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 恢复vpn  */
    fun execQyGameAcceleratePureResume() {
        // Resume runs 500 ms later through delayExecute. It reads accController at that time, not
        // at the time of this call.
        QyAccSdkHelper.getInstance().delayExecute(500L) {
            try {
                accController?.resume(QyAccModel.QyPure.name, "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取当前已经加速成功的游戏 id
     */
    fun getCurPureAccOkGameId(): Int? {
        // Like the getters below, it first needs the SDK context, then a running VPN process
        // without a failure mark (isCurPureAccSuccess), and only then reads the saved value.
        // Otherwise it returns null.
        return when {
            QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true -> null
            !isCurPureAccSuccess() -> null
            else -> VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameId")
        }
    }

    // 用于 标记 AdditionalNodeUpload 事件是否已记录日志，只需记录一次(一旦记录了就置为true)。
    private var additionalNodeUploadLogged = false

    /**
     * 获取 "当前加速成功的游戏信息"
     */
    fun getCurPureAccOkGameInfo(): QyAcctGameInfo? {
        // There is no success check here. The game info serialized at event 400 is returned until
        // resetPureAccState removes its key.
        val objectStr =
            VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "curPureAccOkGameInfo")
        return QyAccSdkHelper.getInstance().deserializeObject(objectStr) as QyAcctGameInfo?
    }

    /**
     * 获取 "当前加速成功的游戏名称"
     */
    fun getCurPureAccOkGameName(): String? {
        // Same gate as getCurPureAccOkGameId. The value comes from the store written on
        // LEVEL_VPN_CONNECTED, not from this object's fields.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameName")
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
                QyAccelerator.getInstanceOrNull()?.qyApplication,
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
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneFlag")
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
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkIpStr")
        }
        return null
    }

    /**
     * 获取 当前加速成功的游戏"端口信息"
     *  Obtains the port information of the game that is accelerated successfully.
     */
    fun getCurPureAccOkPort(): Int? {
        // The port is saved as -1 when it was null, so -1 here means no port was set when the VPN
        // connected.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return null
            }
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkPort")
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
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneId")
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
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneName")
        }
        return null
    }

    /**
     * 获取 "当前加速的新版游戏信息"
     */
    fun getCurPureNewQyAccGameInfo(): QyAcctGameInfo? {
        // startQyPureAccelerate writes this key for every request, before any validation, so it
        // can name a game whose start was rejected.
        val objectStr =
            VpnEventStore.getString(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                "curNewPureAccGameInfo"
            )
        return QyAccSdkHelper.getInstance().deserializeObject(objectStr) as QyAcctGameInfo?
    }

    /**
     * 获取 上次"加速的游戏信息"
     */
    fun getLastPureAccGameInfo(): QyAcctGameInfo? {
        // Holds whatever curNewPureAccGameInfo held when the previous start request came in.
        val objectStr = VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "lastPureAccGameInfo")
        return QyAccSdkHelper.getInstance().deserializeObject(objectStr) as QyAcctGameInfo?
    }

    /**
     * 获取 上次"加速的游戏ID"
     */
    fun getPureLastAccGameId(): Int? {
        // These "last" getters need only the SDK context, not a running acceleration.
        // startPureAccPreStep writes their game and zone keys when a start request passes
        // validation.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGameId")
        }
        return null
    }

    /**
     * 获取 上次"加速的游戏名称"
     */
    fun getPureLastAccGameName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGameName")
        }
        return null
    }

    /**
     * 获取 上次"加速的游戏包名称"
     */
    fun getPureLastAccGamePkgName(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGamePkgName")
        }
        return null
    }

    /**
     * 获取 上次加速的ip
     */
    fun getPureLastAccIpStr(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastAccIpStr")
        }
        return null
    }

    /**
     * 获取 上次加速专区id(zone_id)
     * @return zoneId
     */
    fun getPureLastAccZoneId(): Int? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastZoneId")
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
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                "PureAccLastZoneName"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速成功的游戏ID"
     */
    fun getPureLastAccOkGameId(): Int? {
        // Written on LEVEL_VPN_CONNECTED together with the current-success keys. resetPureAccState
        // does not remove it, so it outlives the end of acceleration.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getInt(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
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
                QyAccelerator.getInstanceOrNull()?.qyApplication,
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
                QyAccelerator.getInstanceOrNull()?.qyApplication,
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
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkZoneId")
        }
        return null
    }

    /**
     * 获取 上次加速成功的ip
     */
    fun getPureLastAccOkIpStr(): String? {
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkIpStr")
        }
        return null
    }

    /**
     * 获取 上次"加速启动时的时间戳"
     */
    fun getLastPureAccStartTimestamp(): Long? {
        // startPureAccelerateCore writes this from the SDK's synced clock, or -1 when no SDK
        // instance exists.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getLong(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                "PureAccStartTimestamp"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速成功时的时间戳"
     */
    fun getLastPureAccSuccessTimestamp(): Long? {
        // notifyAccStatusChanged writes this when AccSuccess is sent, which happens only after the
        // delayed progress-100 check passes.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getLong(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                "PureAccSuccessTimestamp"
            )
        }
        return null
    }

    /**
     * 获取 上次"加速失败时的时间戳"
     */
    fun getLastPureAccFailureTimestamp(): Long? {
        // notifyAccStatusChanged writes this on every AccFailure, i.e. for event codes 100–103 and
        // 200–350.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            return VpnEventStore.getLong(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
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
            return VpnEventStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PurePingPort")
        }
        return null
    }

    /**
     * 外部获取 当前加速信息
     * VPN进程存在 && 没有记录加速失败标记
     */
    fun isCurPureAccSuccess(): Boolean {
        // Success means the QyPure VPN process is found (the helper returns a pid of 0 or more)
        // and no failure mark is in the store. Every call repeats the process lookup, and so does
        // every getter that calls this.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            val findAndSaveVpnPid = QyAccSdkHelper.getInstance().findAndSaveVpnPid(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                QyAccModel.QyPure,
                2
            )
            return if (findAndSaveVpnPid >= 0) {
                return !VpnEventStore.hasKey(
                    QyAccelerator.getInstanceOrNull()?.qyApplication,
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
        // Returns null only when the SDK context is missing. It returns false when nothing is
        // accelerated or any argument is null or blank, and otherwise whether all three values
        // match the saved ones.
        if (QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() == true) {
            if (!isCurPureAccSuccess()) {
                return false
            }
            if (gameId == null || gamePkgName == null || "" == gamePkgName.trim() || gameZoneFlag == null || "" == gameZoneFlag.trim()) {
                return false
            }
            // Each getter here repeats the success check. A saved game id of -1 never matches a
            // real id.
            return gameId == getCurPureAccOkGameId() &&
                    gamePkgName == getCurPureAccOkGamePkgName() &&
                    gameZoneFlag == getCurPureAccOkGameZoneFlag()
        }
        return null
    }

    /**
     * 外部获取 当前加速信息
     * "标识当前是否处于加速进行中"
     */
    fun isCurPureAccStartIng(): Boolean {
        // Reflects the accStartIng field only, with no store or process lookup.
        return accStartIng
    }

    /**
     * 用于 加速流程特征事件 回调通知
     */
    fun notifyOnPureAccExtraInfoEvent(
        tag: String,
        eventFlag: QyAccelerator.QyExtra,
        extraInfo: Any?,
        curGamePkgName: String? = null,
        curGameZoneFlag: String? = null,
        asyncCallback: ((obj: AccPreFrontFailureBean) -> Unit)? = null
    ): AccPreFrontFailureBean? {
        // Only this fixed tag is handled. Any other tag returns null without logging or calling
        // listeners.
        if ("QyAccProcessStrategyCallExtraTag" != tag) {
            return null
        }
        var mAccPreFrontFailureBean: AccPreFrontFailureBean? = null
        var finalRetStr = ""
        val logStr =
            "==notifyOnPureAccExtraInfoEvent==>eventFlag:${eventFlag}====curGamePkgName:${curGamePkgName}====curGameZoneFlag:${curGameZoneFlag}====extraInfo:${extraInfo}"
        // AdditionalNodeUpload and SessionInfoUpload can arrive many times in an attempt, so each
        // is logged only the first time. Other flags are logged on every call.
        when (eventFlag) {
            QyAccelerator.QyExtra.AdditionalNodeUpload -> {
                if (!additionalNodeUploadLogged) {
                    QyAccSdkHelper.getInstance().logMessage(logStr)
                }
                additionalNodeUploadLogged = true
            }
            QyAccelerator.QyExtra.SessionInfoUpload -> {
                if (!isReported) {
                    QyAccSdkHelper.getInstance().logMessage(logStr)
                }
                isReported = true
            }
            else -> {
                QyAccSdkHelper.getInstance().logMessage(logStr)
            }
        }
        // Blank package or zone names fall back to the focused game, and the async callback is
        // wrapped so a null bean is never passed to it. The first non-null return value becomes
        // the result, and all returned values are joined into one log line.
        val copyOnWriteArrayList = accListeners
        if (copyOnWriteArrayList != null) {
            for (listener in copyOnWriteArrayList) {
                // 传入的包名、专区标识为空时，回落到当前关注的加速游戏信息
                val asyncCallbackRet = listener?.onAccExtraInfoEvent(
                    eventFlag,
                    extraInfo,
                    if (curGamePkgName == null || "" == curGamePkgName.trim()) constantVariableBean?.curFocusAccGamePkgName else curGamePkgName,
                    if (curGameZoneFlag == null || "" == curGameZoneFlag.trim()) constantVariableBean?.curFocusAccGameZoneFlag else curGameZoneFlag,
                    asyncCallback?.let { callback -> { bean: AccPreFrontFailureBean? -> bean?.let(callback) } }
                )
                // For example, listeners returning (5,"a"), null and (7,"b") give the bean with
                // code 5 and the log "5(a),7(b)" once the trailing comma is cut.
                asyncCallbackRet?.let {
                    // 只取第一个非空值
                    if (null == mAccPreFrontFailureBean) {
                        mAccPreFrontFailureBean = it
                    }
                    finalRetStr =
                        finalRetStr + it.eventCode + "(" + it.eventMsg + ")" + ","
                }
            }
        }
        if (finalRetStr.endsWith(",")) {
            finalRetStr = finalRetStr.substring(0, finalRetStr.length - 1)
        }
        if (finalRetStr.isNotBlank()) {
            QyAccSdkHelper.getInstance()
                .logMessage("==notifyOnPureAccExtraInfoEvent==>finalRetStr:${finalRetStr}")
        }
        return mAccPreFrontFailureBean
    }

    /**
     * These three are set by emitAccTransfer for the node and game being started. The connect and
     * failure handlers use them to save and record results.
     */
    private var curAccNodeIpStr: String? = null

    private var curAccGameId: Int? = null

    private var curAccZoneId: Int? = null

    /**
     * Entry point for events from the VPN side, dispatched by tag. The tags carry acceleration
     * broadcasts, VPN connection statuses, and two internal tags that forward an event code or a
     * progress value. Any exception in the handling is printed, logged and swallowed.
     */
    fun notifyOnVpnPureEventCallBack(
        tag: String,
        vpnEnumIndex: Int,
        vpnEnumNameKey: String?,
        gamePkgName: String? = null,
        gameZoneFlag: String? = null,
        extraInfoCode: Long? = null,
        extraInfoMsg: String? = null,
        extraInfo: Any? = null
    ) {
        try {
            when (tag) {
                "com.qy.acc.event.broadcast" -> {
                    QyAccSdkHelper.getInstance().logMessage("=====pureAcc=======notifyOnVpnPureEventCallBack==BroadCastAccAction==vpnEnumIndex:$vpnEnumIndex====>vpnEnumNameKey:$vpnEnumNameKey")
                    when (vpnEnumIndex) {
                        // Only 290 is handled under this tag. The cause is set first so the stop
                        // report names the refused VPN authorization.
                        290 -> {
                            stopCause = QyAccReportStatistics.StopAccForCause.UserVpnAuthRefused
                            val gameName = if (gamePkgName.isNullOrBlank()) {
                                constantVariableBean?.curFocusAccGamePkgName
                            } else {
                                gamePkgName
                            }
                            val zoneFlag = if (gameZoneFlag.isNullOrBlank()) {
                                constantVariableBean?.curFocusAccGameZoneFlag
                            } else {
                                gameZoneFlag
                            }
                            notifyPureAccEvent(
                                vpnEnumIndex, vpnEnumNameKey, gameName, zoneFlag, extraInfo
                            )
                        }
                    }
                }
                "com.qy.vpn.event.broadcast" -> {
                    // An unknown status value returns without any report.
                    val connectionStatus = QyConnectionStatus.valueOf(vpnEnumIndex) ?: return
                    var serverIpStr: String? = null
                    var extraInfoStr: String? = extraInfoMsg

                    // A new VPN start closes any open statistics session before this attempt
                    // reports its events.
                    if (connectionStatus == QyConnectionStatus.LEVEL_VPN_START) {
                        qyAccStatistics?.reportAccEnd(QyAccelerator.getInstanceOrNull()?.qyApplication)
                    }
                    try {
                        // 格式：服务器IP$$附加信息
                        val vpnServerNode = extraInfoMsg
                        // The message has the form ip$$info. "a$$b" gives server IP "a" and info
                        // "b", and "a$$b$$c" keeps only "a" and "b". A message without $$ stays
                        // whole as the info, and the server IP stays null.
                        if (!vpnServerNode.isNullOrBlank() && vpnServerNode.contains("\$\$")) {
                            val serverNodeArr = vpnServerNode.split("\$\$")
                            if (serverNodeArr.isNotEmpty() && serverNodeArr.size > 1) {
                                serverIpStr = serverNodeArr[0]
                                extraInfoStr = serverNodeArr[1]
                            }
                        }
                    } catch (e: Exception) {
                        QyAccSdkHelper.getInstance().logMessage("=====pureAcc==extraInfoStr split err: ${e.message}")
                    }

                    val enumLoopLog =
                        "=====notifyOnVpnPureEventCallBack==BroadCastVpnAction==vpnEnumIndex:${vpnEnumIndex}==>connectionStatus:$connectionStatus" +
                        "==>vpnEnumNameKey:${vpnEnumNameKey}==>serverIpStr:$serverIpStr"

                    // This block logs and reports. The three repeating statuses are reported once
                    // per attempt, and every other status is reported each time it arrives.
                    when (connectionStatus) {
                        QyConnectionStatus.LEVEL_VPN_ADDITIONAL_NODE_UPLOAD -> {
                            if (!isPingDone) {
                                QyAccSdkHelper.getInstance().logMessage("=====pureAcc==$enumLoopLog==>extraInfoStr:$extraInfoStr")
                                if (!vpnEnumNameKey.isNullOrBlank()) {
                                    qyAccStatistics?.reportVpnEvent(
                                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                                        vpnEnumNameKey
                                    )
                                }
                            }
                            isPingDone = true
                        }
                        QyConnectionStatus.LEVEL_VPN_SESSION_INFO_UPLOAD -> {
                            // For session info the message is ignored, and the data is read from
                            // the session-info cache file instead.
                            val curExtraInfo =
                                NetworkUtils.getInstance().getSessionInfoCacheConfigPath(
                                    QyAccelerator.getInstanceOrNull()?.qyApplication
                                )
                            extraInfoStr = NetworkUtils.getInstance().readFile(curExtraInfo)
                            if (!isAccRunning) {
                                QyAccSdkHelper.getInstance().logMessage(
                                    "=====pureAcc==$enumLoopLog==>extraInfoStr is empty:${extraInfoStr.isNullOrBlank()}"
                                )
                                if (!vpnEnumNameKey.isNullOrBlank()) {
                                    qyAccStatistics?.reportVpnEvent(
                                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                                        vpnEnumNameKey
                                    )
                                }
                            }
                            isAccRunning = true
                        }
                        QyConnectionStatus.LEVEL_VPN_SESSION_SPEED_UPLOAD -> {
                            if (!connectTimeoutStarted) {
                                QyAccSdkHelper.getInstance().logMessage("=====pureAcc==$enumLoopLog==>extraInfoStr:$extraInfoStr")
                                if (!vpnEnumNameKey.isNullOrBlank()) {
                                    qyAccStatistics?.reportVpnEvent(
                                        QyAccelerator.getInstanceOrNull()?.qyApplication,
                                        vpnEnumNameKey
                                    )
                                }
                            }
                            connectTimeoutStarted = true
                        }
                        else -> {
                            QyAccSdkHelper.getInstance().logMessage("=====pureAcc==$enumLoopLog==>extraInfoStr:$extraInfoStr")
                            if (!vpnEnumNameKey.isNullOrBlank()) {
                                qyAccStatistics?.reportVpnEvent(
                                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                                    vpnEnumNameKey
                                )
                            }
                        }
                    }

                    // Every status, including those with no handler below, sends its code and info
                    // to the error-result report, with -1 when there is no code.
                    qyAccStatistics?.reportErrorResult(extraInfoCode?.toInt() ?: -1, extraInfoStr)

                    when (connectionStatus) {
                        QyConnectionStatus.LEVEL_VPN_ADDITIONAL_NODE_UPLOAD ->{
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.AdditionalNodeUpload, extraInfoStr, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                            // The info is parsed as AdditionalNodeUploadInfo. Cn2, Cn2Download and
                            // Hap types update the Cn2 node-change parameter, and the Network type
                            // is reported as a node upload. Other types, or a failed parse, do
                            // nothing further.
                            val node = AppPackageUtil.parseObject(extraInfoStr, AdditionalNodeUploadInfo::class.java, null)
                            if (node?.type == AdditionalNodeUploadInfo.Type.Cn2.typeName ||
                                node?.type == AdditionalNodeUploadInfo.Type.Cn2Download.typeName ||
                                node?.type == AdditionalNodeUploadInfo.Type.Hap.typeName
                            ) {
                                qyAccStatistics?.getParamBoolean(node, QyAccReportStatistics.ParamKey.Cn2NodeChange)
                            } else if (node?.type == AdditionalNodeUploadInfo.Type.Network.typeName) {
                                qyAccStatistics?.reportNodeUpload(node)
                            }
                        }
                        QyConnectionStatus.LEVEL_VPN_SESSION_INFO_UPLOAD -> {
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.SessionInfoUpload, extraInfoStr, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                            qyAccStatistics?.let {
                                // The parsed session list is passed to the statistics' additional
                                // sessions. A failed parse passes null.
                                var info = AppPackageUtil.parseObject(extraInfoStr, AdditionalSessionInfo::class.java, null)
                                it.setAdditionalSessions(info?.sessionInfo)
                            }
                        }
                        QyConnectionStatus.LEVEL_VPN_SESSION_SPEED_UPLOAD -> {
                            // The speed text is stored in AccSpeedEvent.curMsg before listeners
                            // receive it.
                            QyAccelerator.QyAccNotifyStatus.AccSpeedEvent.curMsg = extraInfoStr
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.AccSpeedInfo, extraInfoStr, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                        }
                        QyConnectionStatus.LEVEL_VPN_START -> { //开始连接，启动连接超时定时器
                            // The attempt is now connecting. Progress 60 uses the event's package
                            // and zone, or the focused game's when they are blank.
                            accStartIng = true

                            notifyAccProgress(60,
                                if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag)

                            // Each start event creates a new 20-second timer. If the VPN has not
                            // connected by then, 304 is raised.
                            val timer = Timer()
                            accTimeOutTimer = timer
                            timer.schedule(object : TimerTask() {
                                override fun run() {
                                    //connectTimeout
                                    val mHandler = Handler(Looper.getMainLooper())
                                    mHandler.post {
                                        // Checked when the post runs, so a success or reset in
                                        // between cancels the timeout event.
                                        if (accStartIng) {
                                            QyAccSdkHelper.getInstance().logMessage("===The current connect timeout, Stop Connect!")
                                            val eventMsg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_vpn_connect_time_out)
                                            notifyPureAccEvent(304,
                                                eventMsg,
                                                 if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                                 if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                                extraInfo)
                                        }
                                    }
                                    // This runs on the timer thread right after posting, possibly
                                    // before the posted block has run.
                                    accTimeOutTimer = null
                                }
                            }, 20000L)
                        }
                        QyConnectionStatus.LEVEL_VPN_CONNECTED -> { //VPN连接成功
                            // Connecting cancels the timeout first, so a late 304 cannot follow a
                            // success.
                            stopAccTimeOutTimer("LEVEL_VPN_CONNECTED")
                            // A connect that arrives after the user token was cleared is treated
                            // as a stop with ConnectedAfterClose. It sends 370 instead of success.
                            if (QyAccelerator.getInstanceOrNull()?.qyUserToken.isNullOrBlank()) {
                                val eventMsg =
                                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                        R.string.msg_connected_after_close
                                    )
                                stopQyPureAccelerateCore(QyAccReportStatistics.StopAccForCause.ConnectedAfterClose, eventMsg)
                                return
                            }
                            // A non-blank success IP set through setPureVpnAccData marks this
                            // connect as handled, so a repeated event neither saves nor reports
                            // again.
                            if (!curPureAccOkIpStr.isNullOrBlank()) {
                                QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnPureEventCallBack==The current accelerate success. Ignore!")
                                return
                            }
                            // The node IP is sent as the service's divert config through a local
                            // route JSON before the results are saved.
                            QyAccelerator.getInstanceOrNull()?.setConfigProcessingByDirectly(
                                "divert",
                                QyAccSdkHelper.getInstance().buildLocalRouteJson(curAccNodeIpStr)
                            )
                            // The current-success keys feed the getCurPureAccOk getters. Null
                            // integers are saved as -1.
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkIpStr", curAccNodeIpStr)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkPort", curPureAccOkPort ?: -1)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PurePingPort", purePingPort ?: -1)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameId", curAccGameId ?: -1)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameName", curPureAccOkGameName)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGamePkgName", curPureAccOkGamePkgName)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneFlag", curPureAccOkZoneFlag)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneId", curAccZoneId ?: -1)
                            // The zone-name key takes curGameZoneFlag, which holds the zone name
                            // given to setPureVpnAccData.
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkZoneName", curGameZoneFlag)
                            // The PureAccLastOk keys get the same values, but resetPureAccState
                            // does not remove them.
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkIpStr", curAccNodeIpStr)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkGameName", curPureAccOkGameName)
                            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkGamePkgName", curPureAccOkGamePkgName)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkGameId", curAccGameId ?: -1)
                            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastOkZoneId", curAccZoneId ?: -1)
                            // The success is recorded per node IP and passed to
                            // appendAccSuccessInfo. requestAccNode later sends whatever
                            // checkGetAccSuccessInfo returns for this game and zone as node_ip.
                            recordNodeResult(curAccGameId, curAccZoneId, curAccNodeIpStr, true)
                            val eventMsg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_success)

                            // 400 moves the state to success, saves the game info and starts the
                            // delayed AccSuccess check.
                            notifyPureAccEvent(400,
                             eventMsg, if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                            if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag
                            ,extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_DUAL_CHANNEL_SWITCH ->{
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.DualChannel, extraInfoStr, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                            val switchMsg = AppPackageUtil.parseObject(extraInfoStr, DualChannelAcctResult.NetLinkDetectionResult::class.java, null)
                            // Mobile ping is turned on for any target other than "wifi", including
                            // when the message fails to parse and the target is null.
                            QyAccSpeedTest.getInstance().setPingMobileNetwork(switchMsg?.networkSwtichTo  != "wifi")
                            qyAccStatistics?.reportSwitchMsg(switchMsg)
                        }
                        QyConnectionStatus.LEVEL_TCP_ACC_ATTO_SWITCH_PROT ->{
                            // Protocol switch events go to the extended sub-IP report and parse
                            // errors to the plain one. A successful line switch goes to both, with
                            // the last argument true.
                            qyAccStatistics?.reportSubIpErrorEx(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,false)
                        }
                        QyConnectionStatus.LEVEL_PARSE_DATE_ERROR ->{
                            qyAccStatistics?.reportSubIpError(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,false)
                        }
                        QyConnectionStatus.LEVEL_SUBIP_CONTROL_SWITCH_LINE_SUCCEED ->{
                            qyAccStatistics?.reportSubIpErrorEx(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,true)
                            qyAccStatistics?.reportSubIpError(QyAccelerator.getInstanceOrNull()?.qyApplication,
                                serverIpStr, extraInfoCode?.toInt(),extraInfoStr,true)
                        }
                        QyConnectionStatus.LEVEL_VPN_NS_SWITCH_UPLOAD -> {
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.NsUpload,  extraInfoStr, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                        }
                        QyConnectionStatus.LEVEL_VPN_NOT_CONNECTED -> {//所有加速节点不可用
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnNotConnectNode
                            // The failure is recorded against the node IP from emitAccTransfer and
                            // the last requested game and zone ids from the store. 300, 303 and
                            // 301 record failures this way, and the other failure statuses do not
                            // touch node records.
                            recordNodeResult(getPureLastAccGameId(), getPureLastAccZoneId(), curAccNodeIpStr, false)
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_notconn_node
                                )
                            notifyPureAccEvent(
                                300,
                                eventMsg,
                                if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo
                            )
                        }
                        QyConnectionStatus.LEVEL_VPN_CONFIG_VPN_TIMEOUT -> {//链路配置失败
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnConfigLinkFail
                            recordNodeResult(getPureLastAccGameId(), getPureLastAccZoneId(), curAccNodeIpStr, false)
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_link_config_fail
                                )
                            notifyPureAccEvent(303,
                                eventMsg,
                                if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_AUTH_FAILED -> {//用户认证失败
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnAuthUserFail
                            recordNodeResult(getPureLastAccGameId(), getPureLastAccZoneId(), curAccNodeIpStr, false)
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_auth_error
                                )
                            notifyPureAccEvent(301,
                            eventMsg, if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                            if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag
                            ,extraInfo)
                        }
                        // 302 is one of the codes that stop the service without waiting for idle
                        // and send 500 at once, as done in notifyPureAccEvent.
                        QyConnectionStatus.LEVEL_VPN_CONFIG_VPN_FAILED, QyConnectionStatus.LEVEL_VPN_CONFIG_FAIL -> {//加速配置初始化失败
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnConfigFailure
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_init_config_fail
                                )
                            notifyPureAccEvent(302,
                            eventMsg, if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                            if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                            extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_SYS_REVOKE -> {//系统撤销VPN授权
                            // 310, 340 and 350 each set their own cause and go through
                            // notifyPureAccEvent. That stop waits for idle and reports the stop
                            // cause to statistics.
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnSystemRevoke
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_sys_revoke
                                )
                            notifyPureAccEvent(310,
                                eventMsg,
                                if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_FORCE_OFFLINE -> {//精灵强制下线
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnForceOffline
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_force_offline
                                )
                            notifyPureAccEvent(350,
                                eventMsg,
                                 if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_CONNECTED_TIMEOUT,
                        QyConnectionStatus.LEVEL_VPN_DISCONNECTED -> {//VPN自动停止
                            stopCause = QyAccReportStatistics.StopAccForCause.VpnAutoStopped
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_auto_stop
                                )
                            notifyPureAccEvent(340,
                                eventMsg,
                                 if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                        }
                        QyConnectionStatus.LEVEL_VPN_LOGOUT -> {//通知父进程加速已停止
                            try {
                                // The service is asked to stop itself only while its binder is
                                // still alive, and then the proxy is dropped. The reason text is
                                // the cause name plus its message in brackets, e.g.
                                // "UserNormalStop(message)".
                                if (accController != null && accController?.asBinder() != null && accController?.asBinder()?.isBinderAlive == true) {
                                    accController?.stopServiceSelf(
                                        QyAccModel.QyPure.name, true, "${stopCause.name}${if (stopCause.causeMsg.isNullOrBlank()) "" else "(${stopCause.causeMsg})"}", false
                                    )
                                }
                                accController = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        QyConnectionStatus.LEVEL_VPN_FINAL_IDLE -> {//进程停止了, 回调最后结束的事件
                            val eventMsg =
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                                    R.string.msg_vpn_final_exit
                                )
                            // Final exit of the VPN process. Event 500 clears the split-flow file
                            // and the success state, then the logs are flushed.
                            notifyPureAccEvent(500,
                                eventMsg,
                                 if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName,
                                if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,
                                extraInfo)
                            // The flush runs only when the application context is available.
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.let {
                                QyAccSdkHelper.getInstance().flushLogsToStorage()
                            }
                            QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnPureEventCallBack==exiting==check====>${curAccGameInfo != null}")
                        }
                        QyConnectionStatus.LEVEL_VPN_GAME_START_EVENT -> {//开始加速游戏
                            // Game start and game feature events reach listeners with no extra
                            // data.
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.GameStartEvent,  null, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                        }
                        QyConnectionStatus.LEVEL_VPN_DELAY_DETECTION_RES ->{
                            qyAccStatistics?.reportDelayDetect(
                                extraInfoStr
                            )
                        }
                        QyConnectionStatus.LEVEL_VPN_COVERAGE_FLUSH ->{
                            // The coverage JSON's productLine, commitID and description are passed
                            // to the registered listener. When parseJson gives null or no listener
                            // is set, nothing happens.
                            QyAccSdkHelper.getInstance().parseJson(extraInfoStr)?.let {
                                QyAccelerator.getInstanceOrNull()?.qySoCoverageFlushListener?.invoke(it.optString("productLine"), it.optString("commitID"), it.optString("description"))
                            }
                        }
                        QyConnectionStatus.LEVEL_VPN_REPORT_USE_TLS ->{
                            // The TLS outcome text is passed to statistics as the success or
                            // failure parameter.
                            qyAccStatistics?.getParamBoolean(extraInfoStr, QyAccReportStatistics.ParamKey.UseTlsSuccess)
                        }
                        QyConnectionStatus.LEVEL_VPN_REPORT_USE_TLS_FAILED ->{
                            qyAccStatistics?.getParamBoolean(extraInfoStr, QyAccReportStatistics.ParamKey.UseTlsFailure)
                        }
                        QyConnectionStatus.LEVEL_VPN_GAME_FEATURE_INFO ->{
                            notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.GameFeatureInfo, null, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
                        }
                        else -> {
                        }
                    }
                }
                "QyAccProcessStrategyCallBackTag" ->{
                    // This tag forwards an event code straight into notifyPureAccEvent, with the
                    // same fallback to the focused game.
                    notifyPureAccEvent(vpnEnumIndex, vpnEnumNameKey, if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName, if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag,extraInfo)
                }
                "QyAccProgressStrategyCallBackTag" ->{
                    // Under this tag the index is a progress value, not an event code.
                    notifyAccProgress(vpnEnumIndex, if (gamePkgName.isNullOrBlank()) constantVariableBean?.curFocusAccGamePkgName else gamePkgName, if (gameZoneFlag.isNullOrBlank()) constantVariableBean?.curFocusAccGameZoneFlag else gameZoneFlag)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            QyAccSdkHelper.getInstance().logMessage("==notifyOnVpnPureEventCallBack======exception==>${e.message}==>$e")
        }
    }

    /**
     * Config can only be changed while an acceleration is running and past its start. Otherwise
     * the call is logged and ignored, and a null or blank config is skipped.
     */
    fun setPureConfigProcessing(config:String?){
        if (isCurPureAccStartIng()||!isCurPureAccSuccess()){
            QyAccSdkHelper.getInstance().logMessage("======setPureConfigProcessing==Err==>${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.log_game_not_acc_ok)}")
            return
        }
        try {
            QyAccSdkHelper.getInstance().logMessage("==setPureConfigProcessing==>config: $config")

            if (null!=config&&config.isNotBlank()){
                accController?.setConfigProcessing(QyAccModel.QyPure.name,config)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun setPureSelectAccNode(authFlag:String?, selectAccNode: QyAcctNodeBean.Node?){
        // Only callers passing the QY_SDK_SET flag may set the node. Any other flag is ignored
        // without a log.
        if (authFlag!="QY_SDK_SET"){
            return
        }
        curAccNode=selectAccNode
    }

    fun setPureVpnAccData(authFlag:String?, vpnQyAccIpStr: String?, vpnQyAccPort: Int?, vpnQyPingPort:Int?, vpnQyAccGameName: String?, vpnQyAccGamePkgName: String?, vpnQyAccGameId: Int?, vpnQyAccZoneName: String?, vpnQyAccZoneId: Int?, vpnQyAccZoneFlag: String?){
        // Same flag guard as setPureSelectAccNode. The connect handler saves these values, but the
        // game id and zone id it saves come from emitAccTransfer, not from the ids given here.
        if (authFlag!="QY_SDK_SET"){
            return
        }
        curPureAccOkIpStr=vpnQyAccIpStr
        curPureAccOkPort=vpnQyAccPort
        curPureAccOkGameId=vpnQyAccGameId
        curPureAccOkGameName=vpnQyAccGameName
        curPureAccOkGamePkgName=vpnQyAccGamePkgName
        curPureAccOkZoneFlag=vpnQyAccZoneFlag
        curPureAccOkZoneId=vpnQyAccZoneId
        curGameZoneFlag=vpnQyAccZoneName
        purePingPort=vpnQyPingPort
    }

    /**
     * Public start entry. It checks SDK, app id, token and game data (100–103), refuses while a
     * switch is pending (152) and checks the game structure (212, 211). Then it merges user info
     * and continues in startPureAccPreStep.
     */
    fun startQyPureAccelerate(qyAccGameInfo: QyAcctGameInfo?){
        startTimeMillis=System.currentTimeMillis()
        stopCause=QyAccReportStatistics.StopAccForCause.Default
        QyAccSdkHelper.getInstance().logMessage("=====startQyPureAccelerate(20260129_185228)====$qyAccGameInfo")
        // The previous request's game info moves to lastPureAccGameInfo before this one is saved.
        // Both keys shift on every call, including calls rejected below.
        VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication,"lastPureAccGameInfo",
            VpnEventStore.getString(QyAccelerator.getInstanceOrNull()?.qyApplication,"curNewPureAccGameInfo"))
        VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication,"curNewPureAccGameInfo",
            QyAccSdkHelper.getInstance().serializeObject(qyAccGameInfo))

        // Progress 5 goes out before validation, so a rejected request still shows progress 5 and
        // then a failure.
        notifyAccProgress(5,qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)

        //若SDK未初始化 则返回该错误
        if (null==QyAccelerator.getInstanceOrNull()||false==QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit()){
            // Codes 100–103 send AccFailure and AccErrStopping, then 500 one second later, with no
            // statistics report.
            notifyPureAccEvent(100,"The SDK is not initialized, please call init in Application to initialize the SDK",
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)
            return
        }
        //若 appId 为空 则返回该错误
        if (null==QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appId||QyAccelerator.getInstanceOrNull()!!.qyAccConfig!!.appId!!.isBlank()){
            notifyPureAccEvent(101,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_acc_app_null),
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)
            return
        }
        //若 token 为空 则返回该错误
        if (null==QyAccelerator.getInstanceOrNull()?.qyUserToken|| QyAccelerator.getInstanceOrNull()!!.qyUserToken!!.isBlank()){
            notifyPureAccEvent(102,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_user_token_empty),
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)
            return
        }
        //若 加速的游戏相关为空 则返回该错误
        if (null==qyAccGameInfo||null==qyAccGameInfo.accGamePkgName||qyAccGameInfo.accGamePkgName!!.isBlank()||null==qyAccGameInfo.accGameZoneFlag){
            // The package name must be non-blank, but the zone flag only needs to be non-null, so
            // an empty zone flag passes here.
            notifyPureAccEvent(103,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_data_empty),
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)
            return
        }

        //1 验证是否正在加速
        if (null!=curAccGameInfo){
            // A switch is already waiting. Progress 20 goes to the focused game, 152 goes to the
            // requesting game, and the new request is dropped.
            notifyAccProgress(20,constantVariableBean?.curFocusAccGamePkgName,constantVariableBean?.curFocusAccGameZoneFlag)
            notifyPureAccEvent(152,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_wait_switching),
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag,)
            return
        }
        //2 验证是加速的游戏信息结构基本信息
        val gameAccInfo = qyAccGameInfo?.extraParam as QyGameInfoBean.Game?
        if (null==gameAccInfo){
            // A null extraParam gives 212, and a game without a zone gives 211 below. Both are
            // reported under the focused game's names.
            notifyPureAccEvent(212,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_fail),
                constantVariableBean?.curFocusAccGamePkgName,constantVariableBean?.curFocusAccGameZoneFlag?: null)
            return
        }
        if (null==gameAccInfo.zone){
            notifyPureAccEvent(211,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_null),
                constantVariableBean?.curFocusAccGamePkgName,constantVariableBean?.curFocusAccGameZoneFlag?: null)
            return
        }

        //扩展字段的解析
        this.debugTestAccIpStr=gameAccInfo.tag as? String
        // Anything other than a Boolean true in param, including null, leaves exclusive-node use
        // off.
        this.exclusiveNode=gameAccInfo.param as? Boolean? ?:false
        this.loginPkgNames= gameAccInfo.extend as? ArrayList<String>

        //使用游戏信息里的用户信息，保留已有的密码
        if (null!=qyAccGameInfo.accUserInfoEntity){
            // Game info that carries its own user entity replaces the shared user info. A
            // non-empty password already held is copied into it first so it is not lost.
            val apiAccInfoGame=qyAccGameInfo.accUserInfoEntity
            //若这里有密码获取的话 那么就保存
            if (null!=constantVariableBean&&null!=constantVariableBean?.qyUserInfoBean&&
                null!=constantVariableBean?.qyUserInfoBean?.member_pwd&&
                constantVariableBean!!.qyUserInfoBean!!.member_pwd!!.isNotEmpty()){
                apiAccInfoGame?.member_pwd=constantVariableBean?.qyUserInfoBean?.member_pwd
            }
            constantVariableBean?.qyUserInfoBean=apiAccInfoGame
        }
        // The user info is guaranteed non-null from here on, as long as constantVariableBean is
        // present.
        if (null==constantVariableBean?.qyUserInfoBean){
            // A new, empty entity is created when nothing else supplied one.
            constantVariableBean?.qyUserInfoBean= QyUserInfoBean.QyUserInfoEntity()
        }

        //没有 login_credential 时用当前token补齐，否则把它设为用户token
        if (null==constantVariableBean?.qyUserInfoBean?.login_credential||constantVariableBean?.qyUserInfoBean?.login_credential!!.isBlank()){
            (constantVariableBean?.qyUserInfoBean)?.login_credential=QyAccelerator.getInstanceOrNull()?.qyUserToken
        }else{
            // The credential from the user info becomes the SDK token, keeping the current guid
            // and salt. The result callback is ignored.
            QyAccelerator.getInstanceOrNull()?.setQyUserToken(constantVariableBean?.qyUserInfoBean?.login_credential, QyAccelerator.getInstanceOrNull()?.qyExtraGuid, QyAccelerator.getInstanceOrNull()?.qyExtraSalt) { _, _ -> }
        }

        // Credential and token appear in the log only as *** or null, never as their values.
        QyAccSdkHelper.getInstance().logMessage("======execPureAcceleratePreStep==>debugTestAccIpStr:${debugTestAccIpStr}" +
                "==>isUseExclusiveNode:${exclusiveNode}" +
                "==>tlsSniList:${loginPkgNames}" +
                "==>loginCredential:${constantVariableBean?.qyUserInfoBean?.login_credential?.let { "***" }}" +
                "==>qyUserToken:${QyAccelerator.getInstanceOrNull()?.qyUserToken?.let { "***" }}")

        // Here gameAccInfo is non-null with a zone, so startPureAccPreStep takes its main branch
        // for calls from this point.
        startPureAccPreStep(qyAccGameInfo,gameAccInfo)
    }

    // 停止加速 流程
    /**
     * @param appLayerCallStopMsg 用于APP层调用停止服务时候传入的主动停止内容
     */
    fun stopQyPureAccelerate(appLayerCallStopMsg:String?):Boolean{
        // Stop returns false when the SDK is not initialized, while a start is in progress, or
        // when nothing is accelerated. Otherwise it raises 370 and returns true.
        QyAccSdkHelper.getInstance().logMessage("=====stopQyPureAccelerate(20260129_185228)====>enter:$appLayerCallStopMsg")
        //1 验证sdk的初始化
        if (null==QyAccelerator.getInstanceOrNull()|| false==QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit()){
            QyAccSdkHelper.getInstance().logMessage("======stopQyPureAccelerate==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
            return false
        }

        //2 加速成功且不在启动中 才可以停止
        if (isCurPureAccStartIng()||!isCurPureAccSuccess()){
            QyAccSdkHelper.getInstance().logMessage("======stopQyPureAccelerate==Err==>${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.log_game_not_acc_ok)}")
            return false
        }

        var stopForCause:QyAccReportStatistics.StopAccForCause?=null
        // A non-blank message from the app marks an app-layer stop, otherwise a user stop. Without
        // a message, the user-stop string is used as the reason.
        if (!appLayerCallStopMsg.isNullOrBlank()){
            stopForCause=QyAccReportStatistics.StopAccForCause.AppLayerCallStop
        }else{
            stopForCause=QyAccReportStatistics.StopAccForCause.UserNormalStop
        }
        var failedReason=appLayerCallStopMsg
        if (failedReason.isNullOrBlank()){
            failedReason=QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_stop_user)
        }
        stopQyPureAccelerateCore(stopForCause, failedReason)
        return true
    }

    //数据存储相关对象
    private var accGameInfo: QyAcctGameInfo? = null

    /**
     * 移除加速相关监听回调
     * @see [OnQyAccelerateListener]
     */
    fun unbindPureAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
        // Removing a listener that is not in the list does nothing.
        if (onQyAccRelatedListener != null) {
            accListeners?.remove(onQyAccRelatedListener)
        }
    }

    /**
     * Fills the SDK game and zone and saves the "last" keys, then chooses one of four paths. A
     * start already running reports 150 or 151, and the same game already accelerated reports 160.
     * Another game triggers a switch, and otherwise a fresh start begins.
     */
    fun startPureAccPreStep(qyAccGameInfo: QyAcctGameInfo, gameAccInfo: QyGameInfoBean.Game?) {
        if (gameAccInfo != null && gameAccInfo.zone != null) {
            // The game and zone are passed with the QY_SDK_SET flag, the same flag the setters in
            // this class require.
            qyAccGameInfo.setSdkUseGameAccInfoAndZone(
                "QY_SDK_SET",
                gameAccInfo,
                gameAccInfo.zone,
            )
            // A game entry without a package name takes the caller's package name. emitAccTransfer
            // later puts that name first in the extra package list.
            if (qyAccGameInfo.sdkUseGameAccInfo?.package_name.isNullOrBlank()) {
                qyAccGameInfo.sdkUseGameAccInfo?.package_name = qyAccGameInfo.accGamePkgName
            }
            // Missing ids are saved as -1. These keys feed the getPureLast getters and the failure
            // records for events 300, 301 and 303.
            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGameId", qyAccGameInfo.sdkUseGameAccInfo?.id ?: -1)
            VpnEventStore.putInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastZoneId", qyAccGameInfo.sdkUseGameAccZone?.id ?: -1)
            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGamePkgName", qyAccGameInfo.accGamePkgName)
            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastGameName", qyAccGameInfo.sdkUseGameAccInfo?.cn_name)
            VpnEventStore.putString(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastZoneName", qyAccGameInfo.sdkUseGameAccZone?.cn_name)
            // A second request during a start does not restart anything. Progress repeats as 60 if
            // the VPN start event was seen, and 30 otherwise.
            if (isCurPureAccStartIng() == true) {
                notifyAccProgress(
                    if (connectTimeoutStarted) 60 else 30,
                    qyAccGameInfo.accGamePkgName,
                    qyAccGameInfo.accGameZoneFlag,
                )
                // 151 when the request is for the game already starting (same package and zone),
                // 150 when it is for another game, which is not started.
                val focusGameSwitch = (constantVariableBean?.curFocusAccGamePkgName == qyAccGameInfo.accGamePkgName) &&
                    (constantVariableBean?.curFocusAccGameZoneFlag == qyAccGameInfo.accGameZoneFlag)
                notifyPureAccEvent(
                    if (focusGameSwitch) 151 else 150,
                    QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(
                        if (focusGameSwitch) R.string.msg_game_now_starting else R.string.msg_game_wait_starting,
                    ),
                    qyAccGameInfo.accGamePkgName,
                    qyAccGameInfo.accGameZoneFlag,
                )
                return
            }
            // A saved game id of -1 does not count as an accelerated game, so such a request goes
            // to a fresh start.
            if (isCurPureAccSuccess() == true && (getCurPureAccOkGameId()?.let { it > 0 } == true)) {
                // Same game, package and zone: nothing is restarted, and progress 100 with 160 is
                // reported.
                if (isCurPureAccOkForGameInfo(qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag) == true) {
                    notifyAccProgress(
                        100,
                        getCurPureAccOkGamePkgName(),
                        getCurPureAccOkGameZoneFlag(),
                    )
                    notifyPureAccEvent(
                        160,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_now_acc_ok),
                        getCurPureAccOkGamePkgName(),
                        getCurPureAccOkGameZoneFlag(),
                    )
                } else {
                    // Switch path. The cause is set first so the stop report says UserSwitchGame,
                    // then curAccGameInfo marks the pending game and progress 15 is sent.
                    stopCause = QyAccReportStatistics.StopAccForCause.UserSwitchGame
                    curAccGameInfo = qyAccGameInfo
                    updateAccStartState(true, true, 15)
                    // 380 closes the running service while keeping the controller. It is reported
                    // as a stop under the old game's names.
                    notifyPureAccEvent(
                        380,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_stop_switch),
                        getCurPureAccOkGamePkgName(),
                        getCurPureAccOkGameZoneFlag(),
                    )
                    QyAccSdkHelper.getInstance().logMessage("==startQyPureAcceleratePreStep======>waiting switch acc game")
                    //延时后继续切换加速游戏
                    QyAccSdkHelper.getInstance().delayExecute(2800L) {
                        // After 2.8 seconds the switch continues with progress 25, unless
                        // something cleared curAccGameInfo in the meantime. In that case the
                        // switch is dropped.
                        QyAccSdkHelper.getInstance().logMessage("==startQyPureAcceleratePreStep======>continue switch acc game==>${curAccGameInfo != null}")
                        if (curAccGameInfo != null) {
                            startPureAccelerateCore(curAccGameInfo!!, 25)
                        }
                    }
                }
                return
            }
            // No acceleration is running, so the start goes ahead with the default progress 10.
            startPureAccelerateCore(qyAccGameInfo)
        } else {
            // Without game data or a zone, 210 ends the attempt.
            notifyPureAccEvent(
                210,
                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_empty),
                qyAccGameInfo.accGamePkgName,
                qyAccGameInfo.accGameZoneFlag,
            )
        }
    }

    /** 重置单次加速的事件记录标识 */
    private fun prepareAccParams() {
        // Clears the once-per-attempt logging flags. connectTimeoutStarted is reset separately in
        // startPureAccelerateCore.
        isPingDone = false
        additionalNodeUploadLogged = false
        isAccRunning = false
        isReported = false
        isTimeoutHandled = false
    }

    /**
     * Sets the stop cause and its message and points the focused game at the game currently
     * accelerated. It then raises 370, which sends AccOkStopping and closes the service while
     * waiting for an idle stop.
     */
    fun stopQyPureAccelerateCore(
        stopAccForCause: QyAccReportStatistics.StopAccForCause,
        stopAccForMsg: String?,
    ) {
        QyAccSdkHelper.getInstance().logMessage("=====stopQyPureAccelerate(20260129_185228)====>execute:${stopAccForCause.name}==stopCauseMsg:${stopAccForMsg ?: ""}")
        stopCause = stopAccForCause
        stopAccForCause.causeMsg = stopAccForMsg
        constantVariableBean?.curFocusAccGamePkgName = getCurPureAccOkGamePkgName()
        constantVariableBean?.curFocusAccGameZoneFlag = getCurPureAccOkGameZoneFlag()
        notifyPureAccEvent(370, stopAccForMsg, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag)
    }

    /**
     * Resets the per-attempt state, reports the start and requests the account detail. progressVal
     * is 10 for a fresh start and 25 after a switch.
     */
    fun startPureAccelerateCore(qyAccGameInfo: QyAcctGameInfo, progressVal: Int? = 10) {
        stopAccTimeOutTimer("startQyPureAccelerateCore")
        // Clearing the pending-switch marker lets progress 0 and new start requests through again.
        curAccGameInfo = null
        qyAccStatistics?.reportAccEnd(QyAccelerator.getInstanceOrNull()?.qyApplication)
        // The last accelerated IP key is removed at the start of every new attempt.
        VpnEventStore.removeKeys(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccLastAccIpStr")
        VpnEventStore.putLong(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccStartTimestamp", QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: -1L)

        currentStep = 104
        normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForWaitAcc
        curAccNode = null
        connectTimeoutStarted = false
        constantVariableBean?.curFocusAccGamePkgName = qyAccGameInfo.accGamePkgName//焦点游戏相关信息更新
        constantVariableBean?.curFocusAccGameZoneFlag = qyAccGameInfo.accGameZoneFlag
        this.accGameInfo = qyAccGameInfo//新加速游戏相关信息更新
        notifyOnPureAccExtraInfoEvent(
            "QyAccProcessStrategyCallExtraTag",
            QyAccelerator.QyExtra.AccNode, curAccNode, constantVariableBean?.curFocusAccGamePkgName, constantVariableBean?.curFocusAccGameZoneFlag,
        )

        // resetPureAccState clears the success keys without sending progress. updateAccStartState
        // then sends progressVal twice, once through updateAccSuccessState and once directly.
        resetPureAccState(progressVal = progressVal)
        updateAccStartState(true, true, progressVal)
        prepareAccParams()

        qyAccStatistics?.reportAccelerateStart(true, true)
        // Game info goes to the attempt and quality reports only when their config flags are true.
        // The zone name falls back from cn_name to en_name.
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitAttempt == true) {
            qyAccStatistics?.setGameInfo(QyAccelerator.getInstanceOrNull()?.qyApplication, qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.sdkUseGameAccInfo?.cn_name,
                qyAccGameInfo.sdkUseGameAccZone?.id, qyAccGameInfo.sdkUseGameAccZone?.cn_name ?: qyAccGameInfo.sdkUseGameAccZone?.en_name)
        }
        if (QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitQuality == true) {
            qyAccStatistics?.setGameInfoEx(QyAccelerator.getInstanceOrNull()?.qyApplication, qyAccGameInfo.sdkUseGameAccInfo?.id, qyAccGameInfo.sdkUseGameAccInfo?.cn_name,
                qyAccGameInfo.sdkUseGameAccZone?.id, qyAccGameInfo.sdkUseGameAccZone?.cn_name ?: qyAccGameInfo.sdkUseGameAccZone?.en_name)
        }
        qyAccStatistics?.getParamBoolean(QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType3, QyAccReportStatistics.ParamKey.UpdateClientType)
        // A pre-front failure already attached to the game info ends the attempt with its own
        // event code before any request is made.
        if (qyAccGameInfo.accPreFrontFailBean != null) {
            notifyPureAccEvent(qyAccGameInfo.accPreFrontFailBean!!.eventCode, qyAccGameInfo.accPreFrontFailBean!!.eventMsg, qyAccGameInfo.accGamePkgName, qyAccGameInfo.accGameZoneFlag)
            return
        }

        requestAcctDetail(qyAccGameInfo)
    }

    /**
     * 支持定向Id的打印,-1为基本信息打印,其他返回null
     */
    fun getLoggerForFlag(flag: Int?): Any? {
        // Only -1 returns device info. Every other flag, including null, returns null.
        return when (flag) {
            -1 -> QyAccSdkHelper.getInstance().getDeviceInfo(QyAccelerator.getInstanceOrNull()?.qyApplication)
            else -> null
        }
    }

    /**
     * When no timer exists this only logs. cancel and purge drop any pending timeout task.
     */
    fun stopAccTimeOutTimer(reason: String? = null) {
        QyAccSdkHelper.getInstance().logMessage("=====stopAccTimeOutTimer:$reason")
        try {
            accTimeOutTimer?.cancel()
            accTimeOutTimer?.purge()
            accTimeOutTimer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests the account detail for the game and zone. The result either ends the attempt with
     * 221 or 222, defers to the listeners, or continues in processGameAcct.
     */
    fun requestAcctDetail(acctGameInfo: QyAcctGameInfo) {
        qyAccStatistics?.reportApiCode(211)
        // Null parameters are dropped before the cast. For example, a game without a zone sends
        // accelerate_object_no equal to the game id, and a missing client type leaves out
        // client_type.
        QyReqRequester.instance.execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase +
                    "/api/accelerate_bff/v1/mobile/acct_object/acct_detail_all",
            QyReqRequester.ReqNetType.GetByGateWay,
            hashMapOf(
                "app_no" to acctGameInfo.sdkUseGameAccInfo?.id?.toString(),
                "accelerate_object_no" to getAccGameId(acctGameInfo)?.toString(),
                "client_type" to QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString(),
                "crypto_method" to "AES-ECB"
            ).filterValues { it != null } as Map<String, Any>,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("===pureAcc==load====expire====err=>($httpCode)$errMsg")
                    // If checkHttpErrorCodeHint returns true, the caller has taken over the failure, so
                    // event 222 is not sent. Either way, false is returned to the requester.
                    if (checkHttpErrorCodeHint(httpCode, errMsg ?: "")) {
                        return false
                    }
                    // Otherwise 222 ends the attempt under the focused game's names.
                    notifyPureAccEvent(
                        222,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_fail),
                        constantVariableBean?.curFocusAccGamePkgName,
                        constantVariableBean?.curFocusAccGameZoneFlag
                    )
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A body that JsonUtils cannot turn into the bean leaves acctDetail null and
                    // gives 221.
                    acctDetail = JsonUtils.fromJson(data, UnifiedAcctDetailBean::class.java)
                    if (acctDetail != null) {
                        // Listeners see the detail first and can stop or defer the attempt. A
                        // returned bean with a code above 0 ends it with that code. A code of 0 or
                        // below means they will answer through FrontFailureCallback, and no bean
                        // lets processGameAcct continue.
                        val eventResult = notifyOnPureAccExtraInfoEvent(
                            "QyAccProcessStrategyCallExtraTag",
                            QyAccelerator.QyExtra.AccDetailInfo,
                            JsonUtils.toJson(acctDetail),
                            constantVariableBean?.curFocusAccGamePkgName,
                            constantVariableBean?.curFocusAccGameZoneFlag,
                            FrontFailureCallback(this@QyPureAccelerateProcess, acctGameInfo)
                        )
                        if (eventResult != null) {
                            if (eventResult.eventCode > 0) {
                                notifyPureAccEvent(
                                    eventResult.eventCode,
                                    eventResult.eventMsg.takeIf { !it.isNullOrBlank() } ?: {
                                        // A blank listener message is replaced by the not-passed
                                        // string. The lambda is called on the spot.
                                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_not_passed)
                                    }(),
                                    constantVariableBean?.curFocusAccGamePkgName,
                                    constantVariableBean?.curFocusAccGameZoneFlag
                                )
                            } else {
                                // Nothing proceeds here, and the attempt waits for the async
                                // callback.
                                QyAccSdkHelper.getInstance().logMessage("=========>QyAccelerator.QyExtra.AccDetailInfo返回Code为${eventResult.eventCode}，请在异步回调asyncCallback处理，否则加速卡住")
                            }
                        } else {
                            processGameAcct(acctGameInfo)
                        }
                    } else {
                        notifyPureAccEvent(
                            221,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_null),
                            constantVariableBean?.curFocusAccGamePkgName,
                            constantVariableBean?.curFocusAccGameZoneFlag
                        )
                    }
                }
            }
        )
    }

    /**
     * Requests the node list. It picks an exclusive node when one was requested and is available,
     * and otherwise runs execNodeListChooseNode over the first area's nodes. Results and error
     * codes 250–252 go to callback.
     */
    fun requestAccNode(
        acctGameInfo: QyAcctGameInfo,
        callback: ((node: QyAcctNodeBean.Node?, eventCode: Int?, eventMsg: String?) -> Unit)
    ) {
        qyAccStatistics?.reportApiCode(221)
        val nodeParams = hashMapOf(
            "app_no" to acctGameInfo.sdkUseGameAccInfo?.id.toString(),
            "accelerate_object_no" to getAccGameId(acctGameInfo).toString(),
            "acct_mode" to acctDetail?.getAcctModeStr(),
            "client_type" to QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString()
        )
        // A node IP recorded as successful for this game and zone is sent as node_ip.
        QyAccDomesticNodeSuccessRecord.checkGetAccSuccessInfo(
            acctGameInfo.sdkUseGameAccInfo?.id,
            getAccGameId(acctGameInfo)
        )?.let {
            nodeParams.put("node_ip", it)
        }
        QyReqRequester.instance.execReqApiRequest(
            QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase + "/api/accelerate_bff/v2/acct_object/node",
            QyReqRequester.ReqNetType.GetByGateWay,
            nodeParams.filterValues { it != null } as Map<String, Any>,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onFailure(
                    errCode: Int,
                    errMsg: String?,
                    httpCode: Int,
                    reqFlagParam: Any?
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("===pureAcc==load====node==err=>($httpCode)$errMsg")
                    // As with the detail request, a true result from checkHttpErrorCodeHint stops the 252
                    // callback. In that case callback is not invoked at all for this request.
                    if (checkHttpErrorCodeHint(httpCode, errMsg ?: "")) {
                        return false
                    }
                    callback(
                        null,
                        252,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_fail)
                    )
                    return false
                }

                override fun onSuccess(data: String?, reqFlagParam: Any?, resExtendData: Any?) {
                    // A body that does not parse, or an absent or empty node map, gives 251.
                    val nodeBean = JsonUtils.fromJson(data, QyAcctNodeBean::class.java)
                    if (nodeBean?.node_map.isNullOrEmpty()) {
                        callback(
                            null,
                            251,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_null)
                        )
                    } else {
                        // Only the first area in the map's key order is used. A blank key or an
                        // empty list gives 250.
                        val firstKey = nodeBean?.node_map?.keys?.toList()?.get(0)
                        val nodeList = if (!firstKey.isNullOrBlank())
                            nodeBean?.node_map?.get(firstKey)
                        else
                            null
                        if (nodeList.isNullOrEmpty()) {
                            callback(
                                null,
                                250,
                                QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_node_empty)
                            )
                        } else {
                            // The first node in the list flagged as exclusive, if there is one.
                            val exclusiveNode = nodeList.firstOrNull() {
                                it?.isExclusiveNode == true
                            }
                            // Exclusive use needs the request flag plus a public IP and a port on
                            // that node. Otherwise the field is set to false and normal selection
                            // runs.
                            if (
                                (this@QyPureAccelerateProcess.exclusiveNode) &&
                                (!exclusiveNode?.public_ip.isNullOrBlank()) &&
                                (exclusiveNode?.udping_port != null)
                            ) {
                                QyAccSdkHelper.getInstance().logMessage(
                                    "===pureAcc===使用独享节点==>nodeIp:${exclusiveNode?.public_ip}," +
                                            "nodePort:${exclusiveNode?.udping_port},nodeMode:${exclusiveNode?.support_protocol}"
                                )
                                this@QyPureAccelerateProcess.exclusiveNode = true
                                // 上报统计信息
                                qyAccStatistics?.setAccMode(exclusiveNode?.support_protocol)
                                // An exclusive node skips the speed test, so its ping is reported
                                // with the fixed value 9999.
                                qyAccStatistics?.reportNodePing(
                                    nodeIp = exclusiveNode?.public_ip,
                                    nodePort = exclusiveNode?.udping_port,
                                    nodeName = exclusiveNode?.node_name,
                                    pingSpeedVal = 9999.0f
                                )
                                // Listeners learn which exclusive node was chosen, or receive null
                                // on the normal path below.
                                notifyOnPureAccExtraInfoEvent(
                                    "QyAccProcessStrategyCallExtraTag",
                                    QyAccelerator.QyExtra.UsedExclusiveNode,
                                    exclusiveNode,
                                    constantVariableBean?.curFocusAccGamePkgName,
                                    constantVariableBean?.curFocusAccGameZoneFlag
                                )
                                // 使用独享节点
                                callback(
                                    exclusiveNode?.apply { belongAreaName = firstKey }, null, null
                                )
                            } else {
                                this@QyPureAccelerateProcess.exclusiveNode = false
                                notifyOnPureAccExtraInfoEvent(
                                    "QyAccProcessStrategyCallExtraTag",
                                    QyAccelerator.QyExtra.UsedExclusiveNode,
                                    null,
                                    constantVariableBean?.curFocusAccGamePkgName,
                                    constantVariableBean?.curFocusAccGameZoneFlag
                                )
                                // The area name serves as the ping zone name, random fallback is
                                // on, and NodeSelectCallback carries callback and the area name to
                                // the result.
                                execNodeListChooseNode(nodeList, firstKey, true, NodeSelectCallback(this@QyPureAccelerateProcess,callback,firstKey))
                            }
                        }
                    }
                }
            }
        )
    }

    //拉取默认端口分流配置
    fun loadSplitFlow(
        qyAccGameInfo: QyAcctGameInfo, nodeIp: String, nodePort: Int, nodeMode: String,
    ) {
        // The node passed on holds only IP, port and protocol, and a debug IP replaces the chosen
        // IP.
        val accNode = QyAcctNodeBean.Node(
            public_ip = if (!debugTestAccIpStr.isNullOrBlank()) debugTestAccIpStr!! else nodeIp,
            udping_port = nodePort,
            support_protocol = nodeMode
        )

        //是否拉取分流
        var needLoad = false
        // Split flow is loaded only when the config's isNeedSplitFlow is true. With false, or with
        // no SDK instance, the flow goes straight to emitAccTransfer without writing a file.
        QyAccelerator.getInstanceOrNull()?.also {
            needLoad = true == it.qyAccConfig?.isNeedSplitFlow
        }

        if (false == needLoad) { //外部不支持分流统一处理所有分流相关
            QyAccSdkHelper.getInstance()
                .logMessage("===pureAcc==load====flow====off=>")

            emitAccTransfer(qyAccGameInfo, accNode)
            return
        }

        //请求分流配置
        val apiUrl = "${QyAccelerator.getInstanceOrNull()?.qyAccConfig?.serverAddressBase}/api/accelerate_bff/v1/acct_object/split_flow"

        // conf_version is sent empty and null parameters are dropped. split_flow_flag comes from
        // the zone value that processGameAcct set.
        QyReqRequester.getInstance().execReqApiRequest(
            urlStr = apiUrl,
            reqNetType = QyReqRequester.ReqNetType.GetByGateWay,
            curParamMap = mapOf(
                Pair("app_no", qyAccGameInfo.sdkUseGameAccInfo?.id.toString()),
                Pair("app_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.appType),
                Pair("client_type", QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType?.toString()),
                Pair("split_flow_flag", qyAccGameInfo.sdkUseGameAccZone?.split_flag),
                Pair("conf_version", ""),
            ).filterValues { it != null } as Map<String, Any>,
            reqFlagParam = false,
            curReqRequesterResultCallback = object : QyReqRequesterAllCallback {
                override fun onSuccess(
                    response: String?, reqFlagParam: Any?, resExtendData: Any?
                ) {
                    // The codes here are 270 for an unparseable response, 272 for a missing or
                    // blank split_flow, 273 for decrypted text that is not a JSON object, and 271
                    // for a failed request.
                    val jsonRoot = JsonUtils.parseJsonObject(response)
                    if(null == jsonRoot){
                        //响应为null
                        notifyPureAccEvent(
                            270,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_null),
                            constantVariableBean?.curFocusAccGamePkgName,
                            constantVariableBean?.curFocusAccGameZoneFlag
                        )
                        return
                    }

                    val curSplitFlowEn = if(jsonRoot.has("split_flow")) {
                        jsonRoot.getString("split_flow")
                    }else{
                        null
                    }
                    if(curSplitFlowEn.isNullOrBlank()){
                        //配置为空
                        notifyPureAccEvent(
                            272,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_empty),
                            constantVariableBean?.curFocusAccGamePkgName,
                            constantVariableBean?.curFocusAccGameZoneFlag
                        )
                        return
                    }

                    // The encrypted split_flow string is decrypted with the configured key and IV.
                    val curSplitFlowStr = AesDecryptor.getInstance().decrypt(
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptPwd,
                        QyAccelerator.getInstanceOrNull()?.qyAccConfig?.aesDecryptIvS,
                        jsonRoot.getString("split_flow")
                    )
                    val curSplitFlowJsonObj = try {
                        // Control characters are trimmed first. A null decryption result becomes
                        // "", which JSONObject rejects, leading to 273.
                        JSONObject(QyAccSdkHelper.getInstance().trimAsciiControl(curSplitFlowStr)?:"")
                    }catch (e: Exception){
                        QyAccSdkHelper.getInstance().logMessage("===pureAcc==分流Json转换异常====>:${e.message}")
                        null
                    }

                    if(null == curSplitFlowJsonObj) {
                        //配置解析异常
                        notifyPureAccEvent(
                            273,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_err),
                            constantVariableBean?.curFocusAccGamePkgName,
                            constantVariableBean?.curFocusAccGameZoneFlag
                        )
                        return
                    }

                    //拼装本该有的配置（是否独立IP）
                    val newJSONObject = JSONObject()
                    // The file combines isExclusiveNode, the server's divert object and cn2 with
                    // the user name and decrypted password. It also holds local with the device IP
                    // and DNS servers (the first one as primary), plus clientDivert when there are
                    // hop IPs.
                    val localIpList = QyAccSdkHelper.getInstance().getDnsServers(QyAccelerator.getInstanceOrNull()?.qyApplication)
                    newJSONObject.put("isExclusiveNode", exclusiveNode)
                    newJSONObject.put("divert", curSplitFlowJsonObj)

                    JsonUtils.toJson(
                        DomainSplitFlowConfig.Cn2Info(
                            DomainSplitFlowConfig.Cn2Info.Server(username = constantVariableBean?.qyUserInfoBean?.member_name, password = constantVariableBean?.qyUserInfoBean?.member_pwd)
                        )
                    )?.run {
                        newJSONObject.put("cn2", org.json.JSONObject(this))
                    }

                    JsonUtils.toJson(
                        DomainSplitFlowConfig.LocalInfo(
                            DomainSplitFlowConfig.LocalInfo.Server(
                                localaddress = QyAccSdkHelper.getInstance().getIpAddress(true),
                                localdnsserver = localIpList[0],
                                localdnsservers = localIpList,
                                mark = 24
                            )
                        )
                    )?.run {
                        newJSONObject.put("local", org.json.JSONObject(this))
                    }

                    //============<>======================<noNeedExtraProcess>===================<>============
                    val clientDivertJsonArr = JSONArray().apply {
                        // Collects the ip value of each entry in QyMultiLinkHop.nodeIpArray. With
                        // no array or no entries, the clientDivert section is left out.
                        QyMultiLinkHop.nodeIpArray?.also {
                            for(i in 0 until  it.length()){
                                (it[i] as JSONObject?)?.run {
                                    optString("ip")?.also {
                                        put(it)
                                    }
                                }
                            }
                        }
                    }
                    // With two hop IPs the section becomes
                    // {"ip":[{"ip":[first,second],"outTag":"local"}]}, tagging those IPs with the
                    // local out tag.
                    if(clientDivertJsonArr.length() > 0){
                        val clientDivertChildRootJsonArr = JSONArray().apply {
                            put(JSONObject().apply {
                                put("ip", clientDivertJsonArr)
                                put("outTag", "local")
                            })
                        }
                        val clientDivertRootJsonObj = JSONObject().apply {
                            put("ip", clientDivertChildRootJsonArr)
                        }
                        newJSONObject.put("clientDivert", clientDivertRootJsonObj)
                    }
                    //============<>======================<noNeedExtraProcess>===================<>============
                    val jsonString = newJSONObject.toString()
                    QyAccSdkHelper.getInstance()
                        .logMessage("=======savePureAccSplitFlowConfigJson====>:${jsonString.length}")

                    // The combined JSON is written to the pure split-flow cache path.
                    // clearAccStateFile deletes this file when 500 arrives.
                    NetworkUtils.getInstance().writeFile(
                        file = File(NetworkUtils.getInstance().getPureSplitFlowCacheConfigPath(QyAccelerator.getInstanceOrNull()?.qyApplication)),
                        data = jsonString
                    )

                    // The decrypted config is parsed again as DomainSplitFlowConfig for the
                    // transfer, and its ns_server becomes hotSpotFlowRoute.
                    emitAccTransfer(
                        qyAccGameInfo = qyAccGameInfo,
                        accUsedNodeBean = accNode,
                        domainSplitFlowConfig = JsonUtils.fromJson(
                            QyAccSdkHelper.getInstance().trimAsciiControl(curSplitFlowStr),
                            DomainSplitFlowConfig::class.java
                        ) as DomainSplitFlowConfig?
                    )
                }

                override fun onFailure(
                    errCode: Int, errMsg: String?, httpCode: Int, reqFlagParam: Any?,
                ): Boolean {
                    QyAccSdkHelper.getInstance().logMessage("===pureAcc==load====flow====err=>(${httpCode})${errMsg}")

                    // When the caller handles the HTTP error through the hint, 271 is not sent.
                    if(checkHttpErrorCodeHint.invoke(httpCode, errMsg ?: "")) return false

                    notifyPureAccEvent(
                        271,
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_flow_fail),
                        constantVariableBean?.curFocusAccGamePkgName,
                        constantVariableBean?.curFocusAccGameZoneFlag
                    )
                    return false
                }
            }
        )

    }

    /**
     * Builds the QyPure transfer bean and hands it to startGameAccForStartVpn; called once per
     * loadSplitFlow, either straight away or from the request callback.
     */
    fun emitAccTransfer(
        qyAccGameInfo: QyAcctGameInfo,
        accUsedNodeBean: QyAcctNodeBean.Node,
        domainSplitFlowConfig: DomainSplitFlowConfig? = null
    ){
        //========================<重要>=========================
        //兼容QyPure新的分流配置
        val extraAccPKgNames = mutableListOf<String>()

        // The game's own package comes first, then each non-null login package from the detail. An
        // empty list leaves extraAccPkgNameList unchanged.
        qyAccGameInfo.sdkUseGameAccInfo?.package_name?.also(extraAccPKgNames::add)

        acctDetail?.login_app_package_name_list?.forEach {
            it?:return@forEach
            extraAccPKgNames.add(it)
        }

        if(extraAccPKgNames.isNotEmpty()){
            qyAccGameInfo.sdkUseGameAccInfo?.extraAccPkgNameList = extraAccPKgNames
        }
        //========================</重要>=========================
        val cusStrLoginInfo = try {
            // Only the "teldarex_game_config" entry of custom_config is passed on, as a string
            // either way; a parse error is logged and gives null, so a bad custom config does not
            // stop acceleration.
            JsonUtils.toJson(acctDetail?.custom_config)?.let { JSONObject(it) }?.run {
                // A string value is passed as it is, any other value through toString(), and a
                // missing key gives null.
                return@run if (has("teldarex_game_config")) opt("teldarex_game_config")?.run {
                    return@run if (this is String?) this else toString()
                } else null
            }
        } catch (e: Exception) {
            QyAccSdkHelper.getInstance().logMessage("=====splitFlow==parseCustomConfig==err=>${e.message}")
            null
        }

        // Bundles the game, node, mode, route, flags, custom config, SNI list and user info.
        // isForceLocalFlag is false when the detail does not have it.
        val accTransferBean = QyAccTransferBean(
            qyAccGameInfo = qyAccGameInfo,
            selectNode = accUsedNodeBean,
            accMode = QyAccModel.QyPure,
            hotSpotFlowRoute = domainSplitFlowConfig?.ns_server,
            isForceLocalFlag = acctDetail?.is_force_local_flag?:false,
            selectZoneFlag = acctDetail?.acct_flag,
            teldaRexGameConfigJson = cusStrLoginInfo,
            qyGameAreaChannel = acctDetail?.select_acct_flag,
            tlsSniList = loginPkgNames,
            accUserInfoBean = constantVariableBean?.qyUserInfoBean,
        )

        // Recorded before the VPN starts, so the connect and failure handling know which node and
        // ids this attempt used.
        curAccNodeIpStr = accUsedNodeBean.public_ip
        curAccGameId = qyAccGameInfo.sdkUseGameAccInfo?.id
        curAccZoneId = qyAccGameInfo.sdkUseGameAccZone?.id

        // Hands off to the caller to start the VPN. Later progress arrives through
        // notifyOnVpnPureEventCallBack.
        startGameAccForStartVpn.invoke(accTransferBean)
    }

    /**
     * 更新加速启动状态
     */
    fun updateAccStartState(curAccStartIng: Boolean, isCallBack : Boolean? = true, progressVal: Int? = null) {
        // When starting, success is cleared without a reset and progress is sent (progressVal, or
        // 30). When not starting, only the flag changes, which keeps the calls back and forth with
        // updateAccSuccessState from looping.
        this.accStartIng = curAccStartIng

        //正在启动加速
        if (curAccStartIng) {
            updateAccSuccessState(false, isCallBack, true, progressVal)
            notifyAccProgress(progressVal ?: 30, constantVariableBean?.curFocusAccGamePkgName,
                constantVariableBean?.curFocusAccGameZoneFlag
            )
        }
    }

    /**
     * 更新加速成功状态
     */
    fun updateAccSuccessState(curAccSuccess : Boolean, isCallBack : Boolean? = true, isAccStartIngCall: Boolean? = false, progressVal: Int? = 0) {
        // Success clears the starting flag and reports 100. Failure outside a start resets the
        // saved success keys and reports progressVal, 0 by default, which leads to the AccNormal
        // status.
        this.pureAccSuccess = curAccSuccess

        if (curAccSuccess) {
            updateAccStartState(false)

        } else if (false == isAccStartIngCall) {
            //假如不是加速启动状态的进度回调, 则重置
            resetPureAccState(false)
        }

        // 回调通知加速进度
        if (isCallBack == true) {
            // progressVal must be non-null when a failure is reported. Callers in this class pass
            // 0, a start progress or the default.
            val progress = if (curAccSuccess) 100 else progressVal!!
            notifyAccProgress(progress, constantVariableBean?.curFocusAccGamePkgName,
                               constantVariableBean?.curFocusAccGameZoneFlag)
        }
    }

    /**
     * 重置加速状态
     */
    fun resetPureAccState(isHandCall: Boolean? = true, progressVal: Int? = 10) {
        // Removes the current-success keys. With isHandCall true it also clears the success flag
        // through updateAccSuccessState without sending progress.
        VpnEventStore.removeKeys(QyAccelerator.getInstanceOrNull()?.qyApplication,
            "curPureAccOkGameInfo", "PureAccOkIpStr", "PureAccOkPort", "PurePingPort",
            "PureAccOkGameId", "PureAccOkGamePkgName",
            "PureAccOkZoneFlag", "PureAccOkGameName",
            "PureAccOkZoneId", "PureAccOkZoneName")
        updateAccStartState(false)

        if (isHandCall == true) {
            updateAccSuccessState(false, false, progressVal = progressVal)
        }
    }

    /**
     * 关闭纯净加速服务
     * @param isWaitIdleStop 为true时停止后保留加速控制器
     */
    fun closePureService(isWaitIdleStop : Boolean) {
        // Clears the success mark, unbinds and tells the service to stop with the cause text. With
        // isWaitIdleStop true the controller is kept for later events such as LEVEL_VPN_LOGOUT,
        // and otherwise it is dropped.
        QyAccSdkHelper.getInstance().logMessage("=======>closeVpnPureService mPureService：$accController")

        // Without an application context nothing happens, not even clearing the success mark.
        val context = QyAccelerator.getInstanceOrNull()?.qyApplication ?: return

        //重置加速成功标识
        VpnEventStore.removeKeys(QyAccelerator.getInstanceOrNull()?.qyApplication, VpnEventStore.pureAccOkKey)

        try {

            //先解绑Vpn服务
            if (null != accController) {

                try {
                    unbindVpnService(context)
                    // The reason is the cause name, followed by its message in brackets when there
                    // is one, e.g. "UserSwitchGame(message)".
                    accController?.stopVpn(QyAccModel.QyPure.name, isWaitIdleStop,
                        stopCause.name + (if (!stopCause.causeMsg.isNullOrBlank()) "(${stopCause.causeMsg})" else ""))

                    //等待空闲停止时直接返回, 保留控制器
                    isWaitIdleStop && return

                } catch (e: Exception) {
                    e.printStackTrace()

                } finally {
                    //停止加速后置空
                    if (!isWaitIdleStop) accController = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 绑定vpnService服务
     *
     * @param tmpQyPureExistId 优先使用此pid, 为空时查找vpn进程pid
     */
    fun  ensureVpnServiceBound(tmpQyPureExistId: Int? = null) {
        // Binds to an existing VPN process using the given pid, or one found by a lookup in mode
        // 1. A negative pid leads to flag -1, which bindVpnService rejects and may answer with
        // 295.
        QyAccelerator.getInstanceOrNull()?.qyApplication ?: return

        // pid有效(>=0)时以flag 0绑定, 否则传-1
        var qyPureExistPid = tmpQyPureExistId ?: QyAccSdkHelper.getInstance().findAndSaveVpnPid(QyAccelerator.getInstanceOrNull()?.qyApplication, QyAccModel.QyPure, 1)
        QyAccSdkHelper.getInstance().logMessage("checkBindVpnService qyPureExistPid：$qyPureExistPid")

        bindVpnService(QyAccelerator.getInstanceOrNull()?.qyApplication, if (qyPureExistPid >= 0) 0 else -1)
    }

    /**
     * 绑定到vpnService
     * <p>
     * @param vpnServiceFlag 0: 默认vpn服务；其它值不支持
     */
    fun bindVpnService(context: Context?, vpnServiceFlag: Int) {
        // Only flag 0 binds. isStatusNormal is cleared first, and bindService's result goes into
        // isBindVpnService.
        QyAccSdkHelper.getInstance().logMessage("bindVpnService context：$context, vpnServiceFlag: $vpnServiceFlag")
        context ?: return
        //目前只实现了默认vpn服务(flag为0)
        if (vpnServiceFlag == 0) {

            //在绑定到vpn服务前重置标识
            isStatusNormal = false

            //bind to teldaRex's vpn service
            val intent = Intent(context, TeldaRexService::class.java)
            intent.action = "com.renvatec.libsdk.teldarex.START_SERVICE"
            isBindVpnService = context.bindService(intent, pureServiceConnection, Context.BIND_AUTO_CREATE)

        }else{
            QyAccSdkHelper.getInstance().logMessage("bindVpnPureService failure：the vpnServiceFlag does not match")
            // Any other flag is logged. 295 follows only while the state is not normal, and 295
            // shuts down without waiting and sends 500.
            if(!isStatusNormal) notifyPureAccEvent(295,
                                                  QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_vpn_service_crash), constantVariableBean?.curFocusAccGamePkgName,
                                                       constantVariableBean?.curFocusAccGameZoneFlag)

        }
    }

    /**
     * 解绑vpnService服务
     */
    fun unbindVpnService(context: Context?) {
        try {
            QyAccSdkHelper.getInstance().logMessage("unBindVpnPureService isBindVpnService：$isBindVpnService")

            // The flag is cleared before unbinding, so an unbind that throws is not tried again.
            if (isBindVpnService) {
                isBindVpnService = false
                context?.unbindService(pureServiceConnection)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 统一通知加速状态变更事件
     */
    fun notifyAccStatusChanged(status: QyStatus,
                                       curGamePkgName: String?, curGameZoneFlag : String?,
                                       eventCode: Int, eventMsg: String?, extraParam: Any? = null) {

        // Records the status, stamps success or failure times, schedules the failure repeat, then
        // calls every listener synchronously.
        lastQyAccStatus = status

        QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccCurrentStatus==>status:$status====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag====extraParam:$extraParam")

        when (status) {
            QyStatus.AccSuccess -> VpnEventStore.putLong(QyAccelerator.getInstanceOrNull()?.qyApplication,
                "PureAccSuccessTimestamp",
                QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: -1)

            QyStatus.AccFailure -> {
                VpnEventStore.putLong(QyAccelerator.getInstanceOrNull()?.qyApplication,
                    "PureAccFailureTimestamp",
                    QyAccelerator.getInstanceOrNull()?.curSyncDateTimeMill() ?: -1)

                // 加速失败时, 延迟1500ms再通知一次当前事件
                QyAccSdkHelper.getInstance().delayExecute(1500){
                    // 1.5 seconds after a failure, the same event code and message reach
                    // onAccEventCallBack a second time.
                    notifyPureGameEvent(curGamePkgName, curGameZoneFlag, eventCode, eventMsg, extraParam
                    )
                }
            }

            else -> {}
        }

        //同步通知回调
        accListeners?.forEach {
            it?.onAccCurrentStatus(status, curGamePkgName, curGameZoneFlag, eventCode, eventMsg, extraParam)
        }
    }

    /**
     * 通知加速进度(0为未加速或已停止, 100为成功)
     */
    fun notifyAccProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag : String?) {

        // 当前有加速中的游戏时, 忽略进度0
        if (null != curAccGameInfo && progress == 0) {
            // During a switch, the 500 from the stopping game sends progress 0, which is dropped
            // here so the status does not go to AccNormal between the two games.
            QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccCurrentProgress==The current switch is accelerating. Ignore!")
            return
        }

        // Each progress value goes to the listeners first. Values other than 0 and 100 also send
        // AccStarting with code 104 and the current node.
        QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccCurrentProgress==progress:$progress====curGamePkgName:$curGamePkgName====curGameZoneFlag:$curGameZoneFlag")

        //同步通知回调
        accListeners?.forEach {
            it?.onAccCurrentProgress(progress, curGamePkgName, curGameZoneFlag)
        }

        //按进度通知状态
        when (progress) {
            0 -> {
                // Progress 0 sets the normal flag again and sends AccNormal with currentStep and
                // the flag name, e.g. 252 and FlagForErrStopped after a node failure.
                isStatusNormal = true
                //仅当非加速状态时, 才重置通知
                notifyAccStatusChanged(QyStatus.AccNormal, curGamePkgName, curGameZoneFlag, currentStep, normalStatusFlag.name)
            }

            100 -> {

                // The success status waits for the configured delay, then checks again that the
                // VPN still runs and that nothing changed the status meanwhile. AccSuccess carries
                // code 400, the success string and curAccNode.
                val delayCallTime = QyAccelerator.getInstanceOrNull()?.qyAccConfig?.accOkEventDelayCallTime
                QyAccSdkHelper.getInstance().delayExecute(delayCallTime) {
                    // 当前加速成功且上次状态为AccStarting时, 回调AccSuccess
                    if (isCurPureAccSuccess() && lastQyAccStatus == QyStatus.AccStarting) {
                        notifyAccStatusChanged(
                            QyStatus.AccSuccess,
                            curGamePkgName,
                            curGameZoneFlag,
                            400,
                            QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_acc_success),
                            curAccNode
                        )

                    }else{
                        QyAccSdkHelper.getInstance().logMessage("==notifyOnPureAccEventCallBack==skip change to AccSuccess status, isCurPureAccSuccess:${isCurPureAccSuccess()}==>lastQyAccStatus:${lastQyAccStatus.toString()}")
                    }
                }
            }

            else -> notifyAccStatusChanged(QyStatus.AccStarting, curGamePkgName, curGameZoneFlag,
                104,  QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_boot_acc_waiting), curAccNode)
        }
    }

    companion object {
        //节点结果记录的存储key
        private const val KEY_LOCAL_FILE_CACHE = "PureNodeResultRecordKey"
        /**
         * One day in milliseconds, the age after which recordNodeResult drops the whole record.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }

    var curAccExtraInfo: String? = null

    //=================================================================
    // 加速逻辑的回调处理
    fun notifyPureAccEvent(eventCode: Int, eventMsg: String?, curGamePkgName: String?, curGameZoneFlag: String?, extra: Any? = null) {
        // Central event router. Failure codes send AccFailure and AccErrStopping, and 290–350 also
        // stop the service. 370 and 380 stop it, 400 marks success and 500 clears state. Listeners
        // then get the event, and selected codes are reported to statistics.
        QyAccSdkHelper.getInstance()
            .logMessage("==notifyOnPureAccEventCallBack==eventCode:${eventCode}====eventMsg:${eventMsg}====curGamePkgName:${curGamePkgName}====curGameZoneFlag:${curGameZoneFlag}")
        //事件处理
        when {
            // Also covers the VPN failures 300–350, the refused authorization 290 and the bind
            // failure 295. Each one sets currentStep and the stop flag before the status changes.
            eventCode in 200..350 -> {
                currentStep = eventCode
                normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForErrStopped
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccFailure,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccErrStopping,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                //加速失败停止服务
                if (eventCode in 290..350) {
                    // 290, 295 and 302 stop without waiting for idle, drop the controller and send
                    // 500 at once. The other codes wait for the VPN's final idle event, which
                    // sends 500 then.
                    val disconnectVpn = when (eventCode) {
                        290, 295, 302 -> false
                        else -> true
                    }
                    closePureService(disconnectVpn)
                    //直接弹出离线提示框
                    if (!disconnectVpn) {
                        val errMsg= QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_api_fail_exit)
                        // This nested 500 reaches the listeners before the original failure code,
                        // which is delivered after this block.
                        notifyPureAccEvent(500, errMsg, curGamePkgName, curGameZoneFlag)
                        //开启用户提示的消息
                        QyAccelerator.getInstanceOrNull()?.qyApplication?.let { QyAccSdkHelper.getInstance().refreshNotification(accGameInfo, QyAccelerator.QyAccNotifyStatus.AccNotConnected, accController, curPureAccOkGameName, curPureAccOkIpStr) }
                    }
                } else {
                    // Codes 200–289 leave the service alone and send 500 one second later.
                    QyAccSdkHelper.getInstance().delayExecute(1_000L){
                        val msg= QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_api_fail_exit)
                        notifyPureAccEvent(500, msg, curGamePkgName, curGameZoneFlag)
                    }
                }
            }
            // 380 stops the old game's service while keeping the controller. No status change is
            // sent.
            eventCode == 380 -> {
                closePureService(true)
            }
            eventCode == 370 -> {
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccOkStopping,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                closePureService(true)
            }
            // Success resets the once-per-attempt flags and saves the game info. It then calls
            // registerMobileNetwork on the speed tester and sets the success state, which sends
            // progress 100.
            eventCode == 400 -> {
                currentStep = eventCode
                normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForOkStopped
                isPingDone = false
                additionalNodeUploadLogged = false
                isAccRunning = false
                isReported = false
                isTimeoutHandled = false
                //保存当前加速成功的游戏信息
                VpnEventStore.putString(
                    QyAccelerator.getInstanceOrNull()?.qyApplication,
                    "curPureAccOkGameInfo",
                    QyAccSdkHelper.getInstance().serializeObject(accGameInfo)
                )
                QyAccSpeedTest.getInstance().registerMobileNetwork()
                updateAccSuccessState(true)
                //统计加速消耗总时长
                val accUseTimeSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000F
                QyAccSdkHelper.getInstance().logMessage("==PureAcc启动加速总耗时==>$accUseTimeSeconds" + "s")
            }
            // Validation failures send the same two statuses as 200–289 and a delayed 500, but
            // they are not reported to statistics.
            eventCode in 100..103 -> {
                currentStep = eventCode
                normalStatusFlag = QyAccelerator.QyToNormalStatusFlag.FlagForErrStopped
                //加速失败提示
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccFailure,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                notifyAccStatusChanged(
                    QyAccelerator.QyStatus.AccErrStopping,
                    curGamePkgName,
                    curGameZoneFlag,
                    eventCode,
                    eventMsg
                )
                //延迟1s后弹出离线提示
                QyAccSdkHelper.getInstance().delayExecute(1_000L){
                    val msg= QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_api_fail_exit)
                    notifyPureAccEvent(500, msg, curGamePkgName, curGameZoneFlag)
                }
            }
            // Stopped: the speed tester's mobile network registration is removed, the split-flow
            // file is deleted and the success state is cleared, which sends progress 0.
            eventCode == 500 -> {//加速已停止
                QyAccSpeedTest.getInstance().unregisterMobileNetwork()
                clearAccStateFile()
                //加速已停止，更新标志
                updateAccSuccessState(false)
            }
        }

        //提示信息回调
        accListeners?.forEach { listener ->
            listener?.onAccEventCallBack(eventCode, eventMsg, extra, curGamePkgName, curGameZoneFlag)
        }

        //加速过程统计上报
        if (eventCode in 200 until 300
            ||
            eventCode == 400
        ) {
            // 200–299 and 400 are reported as results, and 300–304 add a user-login report with
            // device info. 310, 340, 350, 370 and 380 also report the stop cause. Other codes,
            // such as 100–103 and 500, are not reported.
            qyAccStatistics?.reportFailure(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                eventCode, eventMsg, false, false,
                getLoggerForFlag(null)
            )
        } else if (eventCode in 300 until 305) {
            qyAccStatistics?.reportFailure(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                eventCode, eventMsg, false, false,
                getLoggerForFlag(null)
            )
            qyAccStatistics?.reportUserLogin(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitVpnLog == true,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType ?: 0,
                QyAccelerator.getInstanceOrNull()?.qyUserToken,
                constantVariableBean?.qyUserInfoBean?.uid,
                getLoggerForFlag(-1)
            )
        } else if (eventCode == 310
            || eventCode == 350
            || eventCode == 370
            || eventCode == 380
            || eventCode == 340
        ) {
            qyAccStatistics?.reportFailure(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                eventCode, eventMsg, true, false,
                getLoggerForFlag(null)
            )
            qyAccStatistics?.reportStopAcc(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                stopCause,
                getLoggerForFlag(null)
            )
            qyAccStatistics?.reportUserLogin(
                QyAccelerator.getInstanceOrNull()?.qyApplication,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.isSubmitVpnLog == true,
                QyAccelerator.getInstanceOrNull()?.qyAccConfig?.clientType ?: 0,
                QyAccelerator.getInstanceOrNull()?.qyUserToken,
                constantVariableBean?.qyUserInfoBean?.uid,
                getLoggerForFlag(-1)
            )
        }
    }

    /**
     * Removes the split-flow file written by loadSplitFlow. A missing file is skipped, and errors
     * are printed.
     */
    fun clearAccStateFile(){
        try {
            val accStateFile = File(NetworkUtils.getInstance().getPureSplitFlowCacheConfigPath(QyAccelerator.getInstanceOrNull()?.qyApplication))
            if (accStateFile.exists()){
                accStateFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 记录节点结果
     * 按节点ip保存每次加速的时间戳和结果，记录超过1天则重新开始记录
     */
    fun recordNodeResult(gameId: Int?, areaId: Int?, accNodeIp: String?, isAccSuccess: Boolean) {
        // Nothing happens for a blank IP. Records are kept per node IP in one file, and the whole
        // file is reset once its recordTimestamp is more than a day old.
        try {
            if (!accNodeIp.isNullOrBlank()) {
                //先记录节点结果
                //从文件中获取记录
                var accNodeResultRecord =
                    QyAccDomesticNodeResultRecord.readAccNodeResultRecord(KEY_LOCAL_FILE_CACHE)
                if (accNodeResultRecord == null) {
                    accNodeResultRecord = QyAccDomesticNodeResultRecord()
                }
                //清理掉1天之前的数据
                if (System.currentTimeMillis() - accNodeResultRecord.recordTimestamp > DAY_MILLIS) {
                    // For example, a record stamped 25 hours ago is deleted, and this result
                    // starts a new one.
                    QyAccDomesticNodeResultRecord.deleteAccNodeResultRecord(KEY_LOCAL_FILE_CACHE)
                    accNodeResultRecord = QyAccDomesticNodeResultRecord()
                }
                // A missing or empty list for this IP is replaced by a new one before the result
                // is added.
                var nodeResultBeans = accNodeResultRecord.recordHashMap[accNodeIp] as? MutableList<QyAccDomesticNodeResultRecord.AccNodeResultBean>
                if (nodeResultBeans.isNullOrEmpty()) {
                    nodeResultBeans = mutableListOf()
                }
                nodeResultBeans.add(
                    QyAccDomesticNodeResultRecord.AccNodeResultBean(
                        System.currentTimeMillis(),
                        isAccSuccess
                    )
                )
                accNodeResultRecord.recordHashMap[accNodeIp] = nodeResultBeans

                //保存使用记录
                QyAccDomesticNodeResultRecord.saveAccNodeResultRecord(
                    accNodeResultRecord,
                    KEY_LOCAL_FILE_CACHE
                )

                // A success adds the node to the success record for the game and zone. A failure
                // lets checkDelAccSuccessInfo decide whether to remove that pair's record.
                if (isAccSuccess) {
                    //成功的，则加到成功记录中
                    QyAccDomesticNodeSuccessRecord.appendAccSuccessInfo(gameId, areaId, accNodeIp)
                } else {
                    //本次加速失败了，判断是否需要删除关联的成功记录
                    QyAccDomesticNodeSuccessRecord.checkDelAccSuccessInfo(gameId, areaId)
                }
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    // Chooses an accelerator node from the candidate list, dropping nodes with repeated recorded
    // failures, and either calls back with one node or starts a speed test across the remaining ones.
    fun execNodeListChooseNode(
        gameNodes: List<QyAcctNodeBean.Node?>?,
        udPingZoneName: String?,
        isEmptyRandom: Boolean?,
        callBack: ((Boolean, Boolean, String?, String?, Int?, String?, Float?, QyAcctNodeBean.Node?) -> Unit)?
    ) {
        // Every result path calls back with false as the second flag. Empty input calls back with
        // failure values (blank strings, port -1, delay -1) and a null node.
        if (gameNodes.isNullOrEmpty()) {
            callBack?.invoke(
                false,
                false,
                "",
                "",
                -1,
                "",
                -1f,
                null
            )
            return
        }

        // Uses the same key and the same one-day reset as recordNodeResult.
        var nodeResultRecord = QyAccDomesticNodeResultRecord.readAccNodeResultRecord(
            "PureNodeResultRecordKey")
        if (nodeResultRecord == null) {
            nodeResultRecord = QyAccDomesticNodeResultRecord()
        }
        if (System.currentTimeMillis() - nodeResultRecord.recordTimestamp > 24 * 60 * 60 * 1000L) {
            QyAccDomesticNodeResultRecord.deleteAccNodeResultRecord(
                "PureNodeResultRecordKey")
            nodeResultRecord = QyAccDomesticNodeResultRecord()
        }
        val recordHashMap = nodeResultRecord.recordHashMap

        val tempConnectNodes = mutableListOf<QyAcctNodeBean.Node?>()
        // With no records at all, every node in the input, null entries included, is a candidate.
        if (!recordHashMap.isNullOrEmpty()) {
            for (node in gameNodes) {
                if (node == null) {
                    continue
                }
                var lastTimestamp = 0L
                var failCount = 0
                // Records are reversed so the newest come first, since recordNodeResult appends
                // each new result.
                val nodeRecords = recordHashMap[node.public_ip]?.reversed()
                if (nodeRecords != null) {
                    // Looks at up to the 8 newest results, counts the failures and keeps the
                    // latest failure time.
                    for (i in 0 until min(nodeRecords.size, 8)) {
                        if (!nodeRecords[i].isAccSuccess) {
                            failCount++
                            lastTimestamp = nodeRecords[i].accResultTimestamp.coerceAtLeast(
                                lastTimestamp
                            )
                        }
                    }
                }
                // A node is skipped when 3 or more of those results failed and its latest failure
                // is under 30 minutes old. For example, 3 failures with the last one 10 minutes
                // ago skips the node, and the same failures 40 minutes ago keep it.
                if (failCount >= 3 && lastTimestamp > 0 && System.currentTimeMillis() - lastTimestamp < 30 * 60 * 1000) {
                    QyAccSdkHelper.getInstance()
                        .logMessage("===pureAcc======execNodeListChooseNode=======>节点${node.public_ip}被Ban掉")
                    continue
                }
                tempConnectNodes.add(node)
            }
        } else {
            tempConnectNodes.addAll(gameNodes)
        }

        if (tempConnectNodes.isEmpty()) {
            // All nodes are banned: with isEmptyRandom a random node from the full list is used
            // without a speed test. A null pick, or isEmptyRandom false, gives the failure
            // callback.
            val nodeIndex = if (isEmptyRandom == true) {
                Random().nextInt(gameNodes.size)
            } else {
                -1
            }
            if (nodeIndex in gameNodes.indices && gameNodes[nodeIndex] != null) {
                callBack?.invoke(
                    true,
                    false,
                    gameNodes[nodeIndex]?.node_name,
                    gameNodes[nodeIndex]?.public_ip,
                    gameNodes[nodeIndex]?.udpIngPort,
                    gameNodes[nodeIndex]?.support_protocol,
                    -1f,
                    gameNodes[nodeIndex]
                )
            } else {
                callBack?.invoke(
                    false,
                    false,
                    "",
                    "",
                    -1,
                    "",
                    -1f,
                    null
                )
            }
            return
        }

        // A single candidate is used directly, with delay -1 and no speed test.
        if (1 == tempConnectNodes.size) {
            if (tempConnectNodes[0] != null) {
                callBack?.invoke(
                    true,
                    false,
                    tempConnectNodes[0]?.node_name,
                    tempConnectNodes[0]?.public_ip,
                    tempConnectNodes[0]?.udpIngPort,
                    tempConnectNodes[0]?.support_protocol,
                    -1f,
                    tempConnectNodes[0])
            } else {
                callBack?.invoke(
                    false,
                    false,
                    "",
                    "",
                    -1,
                    "",
                    -1f,
                    null
                )
            }
            return
        }

        // Several candidates go through a UDP speed test in this zone. The returned index points
        // into the filtered list, not the input list.
        QyAccSpeedTest.getInstance().testAllNodesSpeed(
            tempConnectNodes,
            QyAccSpeedTest.SpeedPingType.UdpNeedAddNodeDelay,
            udPingZoneName
        ) { success, nodeIndex ->
            if (success) {
                if (nodeIndex in tempConnectNodes.indices && tempConnectNodes[nodeIndex] != null) {
                    // The reported delay is the first path delay, or -1 when it is absent or not
                    // positive.
                    var accTime = tempConnectNodes[nodeIndex]?.pathDelays?.firstOrNull()
                    if (accTime == null || accTime <= 0) {
                        accTime = -1f
                    } else {
                        accTime = accTime.toFloat()
                    }
                    callBack?.invoke(
                        true,
                        false,
                        tempConnectNodes[nodeIndex]?.node_name,
                        tempConnectNodes[nodeIndex]?.public_ip,
                        tempConnectNodes[nodeIndex]?.udpIngPort,
                        tempConnectNodes[nodeIndex]?.support_protocol,
                        accTime,
                        tempConnectNodes[nodeIndex])
                } else {
                    callBack?.invoke(
                        false,
                        false,
                        "",
                        "",
                        -1,
                        "",
                        -1f,
                        null
                    )
                }
            } else {
                // A failed test falls back to a random node from the full list, banned nodes
                // included, when isEmptyRandom is true.
                val fallbackNodeIndex = if (isEmptyRandom == true) {
                    Random().nextInt(gameNodes.size)
                } else {
                    -1
                }
                if (fallbackNodeIndex in gameNodes.indices && gameNodes[fallbackNodeIndex] != null) {
                    callBack?.invoke(
                        true,
                        false,
                        gameNodes[fallbackNodeIndex]?.node_name,
                        gameNodes[fallbackNodeIndex]?.public_ip,
                        gameNodes[fallbackNodeIndex]?.udpIngPort,
                        gameNodes[fallbackNodeIndex]?.support_protocol,
                        -1f,
                        gameNodes[fallbackNodeIndex])
                } else {
                    callBack?.invoke(
                        false,
                        false,
                        "",
                        "",
                        -1,
                        "",
                        -1f,
                        null
                    )
                }
            }
        }
    }
}
