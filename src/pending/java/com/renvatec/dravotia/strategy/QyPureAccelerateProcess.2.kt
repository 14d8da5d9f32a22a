package com.renvatec.dravotia.strategy

import android.content.Intent
import com.renvatec.teldarex.core.TeldaRexService
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.UnifiedAcctDetailBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.qy.library.common.QyAccModel
import com.qy.library.common.DravoTiaProfile
import unnamed.AesDecryptor
import unnamed.ExtraInfoFormatter
import unnamed.GameAccController
import unnamed.PrefsStore
import unnamed.QyAccSdkHelper

/**
 * 纯加速模式(QyPure)的加速流程处理，配合 QyAccProcessStrategy 使用
 */

class QyPureAccelerateProcess {
    var accController: GameAccController? = null     //加速控制，用于暂停/恢复加速
    var accListeners: MutableList<OnQyAccelerateListener>? = null   //外部绑定的加速监听

    val processStrategy: QyAccProcessStrategy.ConstantVariableBean?   //主外可能用到的常量变量列表
    var acctDetail: UnifiedAcctDetailBean? = null    // 账号详情信息
    val reportStatistics: QyAccReportStatistics?
    val eventCallback: (code: Int, msg: String) -> Boolean

    fun processGameAcct(gameInfoInAcct: QyAcctGameInfo) {
        val acctDetail: UnifiedAcctDetailBean? = acctDetail
        val strategyCommon: QyAccProcessStrategy.ConstantVariableBean? = processStrategy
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
        if (qyUserInfoBean == null) {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_expire_user_empty)
            notifyPureAccEvent(226, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
            return
        }
        // 记录游戏zoneId
        acctDetail.curAccZoneId = getAccGameId(gameInfoInAcct)
        qyUserInfoBean?.login_credential = QyAccelerator.getInstanceOrNull()?.qyUserToken
        //刷新账号信息到上报
        reportStatistics?.setUserInfo(qyUserInfoBean)
        //回调账号运营商信息
        notifyOnPureAccExtraInfoEvent("QyAccProcessStrategyCallExtraTag", QyAccelerator.QyExtra.NetOperator, ExtraInfoFormatter.toExtraInfo(acctDetail.location), strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag)
        // 校验服密码
        acctDetail.auth?.let { user ->
            val accountPwd = user.account_pwd
            if (accountPwd.isNullOrBlank()) {
                val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_empty)
                notifyPureAccEvent(230, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag, ExtraInfoFormatter.toExtraInfo(acctDetail))
                return
            }
            val memberId = qyUserInfoBean?.uid ?: user.member_id
            //更新用户信息中的密码
            qyUserInfoBean?.also {
                val aesKey = memberId
                it.member_pwd = AesDecryptor.getInstance().encrypt(aesKey, accountPwd)
            }
        } ?: let {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_null)
            notifyPureAccEvent(231, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag, ExtraInfoFormatter.toExtraInfo(acctDetail))
            return
        }
        if (qyUserInfoBean?.member_pwd.isNullOrBlank()) {
            val msg = QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_user_err)
            notifyPureAccEvent(233, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag, ExtraInfoFormatter.toExtraInfo(acctDetail))
            return
        }
        //如果账号名存在则刷新用户信息中的名称
        if (!acctDetail.auth?.account_name.isNullOrBlank()) {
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
                reportStatistics?.getParamBoolean(group[0]?.accelerate_object_name, QyAccReportStatistics.ParamKey.UpdateGameName)

                //更新上报的服区名字
                reportStatistics?.getParamBoolean(group[0]?.accelerate_object_name, QyAccReportStatistics.ParamKey.UpdateZoneName)
            }
        }
        requestAccNode(gameInfoInAcct) { node: QyAcctNodeBean.Node?, code: Int?, msg: String? ->
            val ip = node?.public_ip
            val port = node?.udpIngPort
            val mode = node?.support_protocol

            if (ip.isNullOrBlank() || port == null || mode.isNullOrBlank()) {
                code?.let { notifyPureAccEvent(it, msg, strategyCommon?.curFocusAccGamePkgName, strategyCommon?.curFocusAccGameZoneFlag) }
            } else {
                //更新分流包
                loadSplitFlow(gameInfoInAcct, ip, port, mode)
            }
        }
    }

    fun getAccGameId(qyAccGameInfo: QyAcctGameInfo): Int? {
        return qyAccGameInfo.sdkUseGameAccZone?.id ?: qyAccGameInfo.sdkUseGameAccInfo?.id
    }

    fun bindPureAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
        onQyAccRelatedListener?.apply {
            if (accListeners == null || true != accListeners?.contains(onQyAccRelatedListener)) {
                accListeners?.add(this)
            }
        }
    }

    fun checkStartVpnPureService(mProfile: DravoTiaProfile?) {
        QyAccelerator.getInstanceOrNull()?.qyApplication?.run {
            notifyAccProgress(50, processStrategy?.curFocusAccGamePkgName, processStrategy?.curFocusAccGameZoneFlag)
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
            accController?.pauseAcc(QyAccModel.QyPure.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 恢复vpn  */
    fun execQyGameAcceleratePureResume() {
        QyAccSdkHelper.getInstance().delayExecute(500L) {
            try {
                accController?.resumeAcc(QyAccModel.QyPure.name, "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取当前已经加速成功的游戏 id
     */
    fun getCurPureAccOkGameId(): Int? {
        return when {
            QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit() != true -> null
            !isCurPureAccSuccess() -> null
            else -> PrefsStore.getInt(QyAccelerator.getInstanceOrNull()?.qyApplication, "PureAccOkGameId")
        }
    }

}
