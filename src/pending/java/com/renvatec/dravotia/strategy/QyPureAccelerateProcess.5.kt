package com.renvatec.dravotia.strategy

import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.R
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.qy.library.common.QyAccModel
import unnamed.AccController
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore

/**
 * Holds the state of one pure-mode acceleration: the node, address, port, game and zone that the
 * SDK set, plus the parse of the game's extra fields. A non-null curAccGameInfo marks a session as
 * already running.
 */
class QyPureAccelerateProcess {

    var startTimeMillis:Long=0L
    var curAccNode:QyAcctNodeBean.Node?=null
    var curPureAccOkIpStr:String?=null
    var curPureAccOkPort:Int?=null
    var purePingPort:Int?=null
    var curPureAccOkGameName:String?=null
    var curPureAccOkGamePkgName:String?=null
    var curPureAccOkGameId:Int?=null
    var curGameZoneFlag:String?=null
    var curPureAccOkZoneId:Int?=null
    var curPureAccOkZoneFlag:String?=null
    var debugTestAccIpStr:String?=null
    var exclusiveNode:Boolean=false
    var loginPkgNames:ArrayList<String>?=null
    var accController:AccController?=null
    val processStrategy:QyAccProcessStrategy.AccStrategy?
    var stopCause:QyAccReportStatistics.StopAccForCause=QyAccReportStatistics.StopAccForCause.Default



    fun setPureConfigProcessing(config:String?){
        // Config is only forwarded once acceleration has succeeded and is no longer starting.
        // Otherwise the call is logged and dropped.
        if (isCurPureAccStartIng()||!isCurPureAccSuccess()){
            QyAccSdkHelper.getInstance().logMessage("======setPureConfigProcessing==Err==>${QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.log_game_not_acc_ok)}")
            return
        }
        try {
            QyAccSdkHelper.getInstance().logMessage("==setPureConfigProcessing==>config: $config")

            // A null or blank config is ignored, so the controller never receives an empty
            // payload. Any exception from sending is printed and swallowed.
            if (null!=config&&config.isNotBlank()){
                accController?.sendAccConfig(QyAccModel.QyPure.name,config)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    fun setPureSelectAccNode(authFlag:String?, selectAccNode: QyAcctNodeBean.Node?){
        // Only callers passing the exact flag "QY_SDK_SET" may set the node. Any other flag,
        // including null, leaves curAccNode unchanged.
        if (authFlag!="QY_SDK_SET"){
            return
        }
        curAccNode=selectAccNode
    }
    fun setPureVpnAccData(authFlag:String?, vpnQyAccIpStr: String?, vpnQyAccPort: Int?, vpnQyPingPort:Int?, vpnQyAccGameName: String?, vpnQyAccGamePkgName: String?, vpnQyAccGameId: Int?, vpnQyAccZoneName: String?, vpnQyAccZoneId: Int?, vpnQyAccZoneFlag: String?){
        // The same flag gate applies here. Every field is overwritten on each accepted call, so a
        // null argument clears the stored value.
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
        // The zone name argument is stored in curGameZoneFlag, which is separate from
        // curPureAccOkZoneFlag.
        curGameZoneFlag=vpnQyAccZoneName
        purePingPort=vpnQyPingPort
    }



    var curAccGameInfo:QyAcctGameInfo?=null

    fun startQyPureAccelerate(qyAccGameInfo: QyAcctGameInfo?){
        startTimeMillis=System.currentTimeMillis()
        stopCause=QyAccReportStatistics.StopAccForCause.Default
        QyAccSdkHelper.getInstance().logMessage("=====startQyPureAccelerate(20260129_185228)====$qyAccGameInfo")
        // The previous "curNewPureAccGameInfo" is copied to "lastPureAccGameInfo" before it is
        // overwritten, so the store keeps one prior request. This runs before any validation, so
        // even rejected requests rotate the record.
        VpnEventStore.save(QyAccelerator.getInstanceOrNull()?.qyApplication,"lastPureAccGameInfo",
            VpnEventStore.load(QyAccelerator.getInstanceOrNull()?.qyApplication,"curNewPureAccGameInfo"))
        VpnEventStore.save(QyAccelerator.getInstanceOrNull()?.qyApplication,"curNewPureAccGameInfo",
            QyAccSdkHelper.getInstance().serializeObject(qyAccGameInfo))

        // Progress 5 is reported before the checks, so a caller sees progress even when an error
        // code follows.
        notifyAccProgress(5,qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)


        //若SDK未初始化 则返回该错误
        if (null==QyAccelerator.getInstanceOrNull()||false==QyAccelerator.getInstanceOrNull()?.checkApplicationContextIsInit()){
            // Error codes 100 to 103 are checked in order: SDK init, appId, token, then game
            // package and zone. The first failure returns.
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
            notifyPureAccEvent(103,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_data_empty),
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag)
            return
        }

        //1 验证是否正在加速
        if (null!=curAccGameInfo){
            // A session is already running, so progress and event 152 are reported and the new
            // request is dropped. The progress uses the focused game, while the event uses the
            // requested one.
            notifyAccProgress(20,processStrategy?.curFocusAccGamePkgName,processStrategy?.curFocusAccGameZoneFlag)
            notifyPureAccEvent(152,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_wait_switching),
                qyAccGameInfo?.accGamePkgName,qyAccGameInfo?.accGameZoneFlag,)
            return
        }
        //2 验证是加速的游戏信息结构基本信息
        val gameAccInfo = qyAccGameInfo?.extraParam as QyGameInfoBean.Game?
        if (null==gameAccInfo){
            // Codes 212 and 211 report against the focused game, not the requested one.
            notifyPureAccEvent(212,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_fail),
                processStrategy?.curFocusAccGamePkgName,processStrategy?.curFocusAccGameZoneFlag?: null)
            return
        }
        if (null==gameAccInfo.zone){
            notifyPureAccEvent(211,QyAccelerator.getInstanceOrNull()?.qyApplication?.getString(R.string.msg_game_info_null),
                processStrategy?.curFocusAccGamePkgName,processStrategy?.curFocusAccGameZoneFlag?: null)
            return
        }

        //扩展字段的解析
        this.debugTestAccIpStr=gameAccInfo.tag as? String
        this.exclusiveNode=gameAccInfo.param as? Boolean? ?:false
        // The cast to ArrayList<String> is unchecked for its element type.
        this.loginPkgNames= gameAccInfo.extend as? ArrayList<String>

        //使用游戏信息里的用户信息，保留已有的密码
        if (null!=qyAccGameInfo.accUserInfoEntity){
            val apiAccInfoGame=qyAccGameInfo.accUserInfoEntity
            //若这里有密码获取的话 那么就保存
            if (null!=processStrategy&&null!=processStrategy?.qyUserInfoBean&&
                null!=processStrategy?.qyUserInfoBean?.member_pwd&&
                processStrategy!!.qyUserInfoBean!!.member_pwd!!.isNotEmpty()){
                apiAccInfoGame?.member_pwd=processStrategy?.qyUserInfoBean?.member_pwd
            }
            processStrategy?.qyUserInfoBean=apiAccInfoGame
        }
        // The user info is guaranteed non-null from here on, as long as processStrategy is
        // present.
        if (null==processStrategy?.qyUserInfoBean){
            processStrategy?.qyUserInfoBean= QyUserInfoBean.QyUserInfoEntity()
        }

        //没有 login_credential 时用当前token补齐，否则把它设为用户token
        if (null==processStrategy?.qyUserInfoBean?.login_credential||processStrategy?.qyUserInfoBean?.login_credential!!.isBlank()){
            (processStrategy?.qyUserInfoBean)?.login_credential=QyAccelerator.getInstanceOrNull()?.qyUserToken
        }else{
            // A non-blank credential becomes the SDK token. Otherwise the credential is filled
            // from the current token, so the two end up matching in both branches.
            QyAccelerator.getInstanceOrNull()?.setQyUserToken(processStrategy?.qyUserInfoBean?.login_credential) { }
        }

        // The credential and token are logged only as "***" when present.
        QyAccSdkHelper.getInstance().logMessage("======execPureAcceleratePreStep==>debugTestAccIpStr:${debugTestAccIpStr}" +
                "==>isUseExclusiveNode:${exclusiveNode}" +
                "==>tlsSniList:${loginPkgNames}" +
                "==>loginCredential:${processStrategy?.qyUserInfoBean?.login_credential?.let { "***" }}" +
                "==>qyUserToken:${QyAccelerator.getInstanceOrNull()?.qyUserToken?.let { "***" }}")

        startPureAccPreStep(qyAccGameInfo,gameAccInfo)
    }





    // 停止加速 流程
    /**
     * @param appLayerCallStopMsg 用于APP层调用停止服务时候传入的主动停止内容
     */
    fun stopQyPureAccelerate(appLayerCallStopMsg:String?):Boolean{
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





        // A non-blank message from the app layer marks the stop as AppLayerCallStop and becomes
        // the reason. Otherwise the stop counts as a normal user stop and the reason is the
        // localized user-stop text.
        var stopForCause:QyAccReportStatistics.StopAccForCause?=null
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
        // The method returns true only when the core stop was invoked. It returns false when the
        // SDK is uninitialized or acceleration has not succeeded yet.
        return true
    }
}
