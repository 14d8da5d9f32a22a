package com.renvatec.dravotia

import android.annotation.SuppressLint
import android.app.Application
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.QyAccConfig
import com.renvatec.dravotia.utils.QyMultiLinkHop
import unnamed.QyAccSdkHelper

/**
 * The application context is held in a field of a process-wide singleton, so the lint warning
 * about a static field leak is suppressed.
 */
@SuppressLint("StaticFieldLeak")
class QyAccelerator private constructor() {

    private var application: Application? = null//应用程序上下文

    private var accConfig: QyAccConfig? = null//加速UC初始化配置

    private var processStrategy: QyAccProcessStrategy? = null//加速不同游戏模式下的加速策略

    /**
     * The default of 104 is overwritten by every event passed to handleAccEvent.
     */
    private var lastEventCode = 104

    private var normalStatusFlag: QyToNormalStatusFlag = QyToNormalStatusFlag.FlagForWaitAcc

    fun handleAccEvent(isAutoCallFinal: Boolean, eventCode: Int, eventMsg: String?, statusTag: String?, statusExtra: String?) {
        lastEventCode = eventCode
        // Codes 310..350 leave the stop flag untouched, and every other code marks an error stop.
        // Even so, every code still reports the failure and error-stopping statuses below.
        if (eventCode !in 310..350) {
            //310~350以外的事件设置错误停止标记
            normalStatusFlag = QyToNormalStatusFlag.FlagForErrStopped
        }
        //处理UI状态,通知给外部
        notifyOnAccCurrentStatus(
            status = QyStatus.AccFailure,
            tag = statusTag,
            extra = statusExtra,
            code = eventCode,
            msg = eventMsg
        )
        //通知事件给外部
        notifyOnAccCurrentStatus(
            status = QyStatus.AccErrStopping,
            tag = statusTag,
            extra = statusExtra,
            code = eventCode,
            msg = eventMsg
        )
        // Codes 290..350 close the VPN service at once. Codes 290..309 are in this branch but
        // still set the error flag above, because they fall outside 310..350.
        if (eventCode in 290..350) {
            //设置加速连接失败时的公用参数
            (processStrategy as? QyUnifiedProcessStrategy)?.setAccCommonlyParam(
                null,
                QyAccReportStatistics.ParamKey.VpnConnectFail
            )
            //加速失败后的处理
            closeVpnService(isAutoCallFinal)
            // With an automatic final call, the tip and the final 500 event are skipped here, so
            // the caller of closeVpnService is expected to report the end itself.
            if (!isAutoCallFinal) {
                //提示用户加速已结束
                application?.let { QyAccSdkHelper.getInstance().showFinalTip(it) }
                //通知外部最终停止事件
                notifyAccEvent(500, application?.getString(R.string.msg_api_fail_exit), statusTag, statusExtra)
            }
        } else {
            //其他事件延迟回调最终停止事件给外部
            QyAccSdkHelper.getInstance()
                .delayExecute(accConfig?.accFinalEventDelayCallTime) {
                // Code 500 is the final stop event. It is sent after accFinalEventDelayCallTime,
                // which may be null when accConfig is unset.
                notifyAccEvent(
                    500,
                    application?.getString(R.string.msg_api_fail_exit),
                    statusTag,
                    statusExtra
                )
            }
        }
    }

    /**
     * curMsg is a var, so changing it on one constant changes it for every later user of that
     * constant.
     */
    enum class QyLogUploadStatus(var curMsg: String) {
        UploadContextNull("上下文异常,无法上传"),
        UploadSwitchOff("日志上传开关未打开,无需上传"),
        UploadOnGoing("正在上传日志中,请等待完成再上传"),
        UploadLogDataEmpty("暂无日志,无需上传"),
        UploadExcLoading("上传日志中..."),
        UploadLogNotExist("单次日志不存在,无法上传"),
        UploadLogSuccess("上传单次日志成功"),
        UploadLogFailure("上传单次日志失败"),
        UploadLogException("上传单次日志异常"),
        UploadAllCompleted("上传全部日志完成")
    }

    interface OnQyAccSpeedPingTaskCallBack {
        fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean)

        fun qyAccSpeedPingTaskOnceResult(
            isSuccess: Boolean,
            errMsg: String?,
            pingCount: Long,
            delayCount: Float,
            lostCount: Long,
            delayAvg: Float,
            lostRate: Float,
            complexPromotion:Int
        )
    }

    /**
     * flag is a var defaulting to null. Writing it mutates the shared enum constant for every
     * reader.
     */
    enum class QyExtra(var flag: String? = null) {
        Http401,
        Http403,
        AccNode,
        DualChannel,
        AdditionalNodeUpload,
        SessionInfoUpload,
        NsUpload,
        ChangeToAutoMode,
        AccDetailInfo,
        NetOperator,
        UsedExclusiveNode,
        UserInfoBean,
        AccMode,
        BusinessMode,
        AccBusyLine,
        GameStartEvent,
        AccSpeedInfo,
        HotSpotListenInfo,
        GameFeatureInfo,
        TrackPointInfo,
        AccMultiLinkHopAreaInfos,
        HotSpotP2pDelayInfo,
        AionDpsInfo
    }

    /**
     * When isUseExternal is true, the strategy named by value is used from outside, and the false
     * entries are not. The value string is the strategy class name.
     */
    enum class QyAccStrategy(val value: String, val isUseExternal: Boolean) {
        Mobile("QyAccMobileStrategy", false),
        OnlineTreasure("QyAccOnlineTreasureStrategy", false),
        Dolphin("QyAccDolphinStrategy", false),
        SixFast("QyAccSixFastStrategy", false),
        SixFastTv("QyAccSixFastTvStrategy", false),
        LagoConsole("QyAccLagoConsoleStrategy", false),
        LagoMobile("QyAccLagoMobileStrategy", false),
        GiApp("QyAccGiAppStrategy", false),
        IpDodo("QyAccIpDodoStrategy", false),
        ApkPure("QyAccApkPureStrategy", true),
        HangYan("QyAccHangYanStrategy", true),
        HaloRing("QyAccHaloRingStrategy", true),
    }

    interface OnQyAccTimingTaskCallBack {
        fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean)

        fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String)
    }

    /**
     * When curMsg is null, no message is attached to the status. sysIconResId picks the status bar
     * icon, and it is a var shared across all uses.
     */
    enum class QyAccNotifyStatus(var sysIconResId: Int, var curMsg: String? = null) {
        AccStartBoot(R.drawable.ic_stat_vpn_empty_halo),//启动加速时使用
        AccAuthIng(R.drawable.ic_stat_vpn_empty_halo),//授权加速
        AccConfigIng(R.drawable.ic_stat_vpn_empty_halo),//配置加速
        AccConnected(R.drawable.ic_stat_vpn),//加速连接后使用
        AccNotConnected(R.drawable.ic_stat_vpn_offline),//加速断开后使用
        AccConnectTimeOut(R.drawable.ic_stat_vpn_offline),//加速超时后使用
        AccAuthError(R.drawable.ic_stat_vpn_outline),//加速授权失败后使用
        AccForceOffline(R.drawable.ic_stat_vpn_offline),//账号在其他设备已连接时使用
        AccDisConnected(R.drawable.ic_stat_vpn_offline),//断开连接启动时使用
        AccExitIng(R.drawable.ic_stat_vpn_offline),//退出加速时使用
        AccSpeedEvent(R.drawable.ic_stat_vpn)//加速速度回调
    }

    interface MultiLinkHopCallback {
        fun onMultiLinkHopCallback(
            multiLinkHopLoadStatus: QyMultiLinkHop.MultiLinkHopLoadStatus,
            curStatusReturnStr: String?,
            lastIcmpExecOkMills: Long,
            isFromCheck: Boolean,
            isPingOkFinished: Boolean
        )
    }

    enum class QyToNormalStatusFlag {
        FlagForWaitAcc,//等待加速
        FlagForOkStopped,//正常停止
        FlagForErrStopped//错误停止
    }

    enum class QyStatus {
        AccNormal,//加速还未开始的普通状态
        AccStarting,//加速开启中
        AccSuccess,//加速已开启
        AccFailure,//加速开启失败
        AccOkStopping,//加速正常停止中
        AccErrStopping//加速失败停止中
    }

    companion object {

        private var instance: QyAccelerator? = null

        /**
         * This returns null until getInstance has been called once, so it can be used to check for
         * the singleton without creating it.
         */
        @Synchronized
        fun getInstanceOrNull(): QyAccelerator? {
            return instance
        }

        /**
         * The lock on the companion makes lazy creation produce a single instance even when called
         * from several threads.
         */
        @Synchronized
        fun getInstance(): QyAccelerator {
            if (null == instance) {
                instance = QyAccelerator()
            }
            return instance!!
        }
    }
}
