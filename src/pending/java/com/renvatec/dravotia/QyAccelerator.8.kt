package com.renvatec.dravotia

import android.app.Application
import android.os.Handler
import com.renvatec.dravotia.bean.AccNotifyConfigBean
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.report.QyAccReportStatistics
import com.renvatec.dravotia.utils.OnQyAccelerateListener
import com.renvatec.dravotia.utils.QyAccConfig
import com.renvatec.dravotia.utils.QyAccSpeedTest
import unnamed.QyAccSdkHelper
import unnamed.VpnEventStore
import java.util.Timer

class QyAccelerator {

	private var application: Application? = null

	private var accState: Int = 0

	private var accConfig: QyAccConfig? = null

	private var languageCode: String? = null

	private var processStrategy: QyAccProcessStrategy? = null

	private var curGameInfo: QyAcctGameInfo? = null

	private var startTime: Long = 0L

	private var backgroundDurationSec: Long = 0L

	private var timer: Timer? = null

	private var handler: Handler? = null

	private var nodePingTimer: Timer? = null

	private var stopAccForCause: QyAccReportStatistics.StopAccForCause = QyAccReportStatistics.StopAccForCause.Default

	private var timingTaskCallBacks: MutableList<OnQyAccTimingTaskCallBack>? = null

	private var speedPingCallBacks: MutableList<OnQyAccSpeedPingTaskCallBack>? = null

	private var accelerateListeners: MutableList<OnQyAccelerateListener>? = null


	interface OnQyAccTimingTaskCallBack {
		/**
		 * 加速计时定时任务开始或结束
		 *
		 * @param isStart true:定时任务开始 false:定时任务结束
		 */
		fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean)

		/**
		 * 加速计时定时任务单次结果回调
		 *
		 * @param curSecond   当前计时具体秒数(Unit:s)
		 * @param formatTiming 当前加速计时的格式化时间
		 */
		fun qyAccTimingTaskOnceResult(curSecond: Long, formatTiming: String)
	}


	interface OnQyAccSpeedPingTaskCallBack {
		/**
		 * 节点测速定时任务开始或结束
		 *
		 * @param isStart true:定时任务开始 false:定时任务结束(停止测速任务时回调)
		 */
		fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean)

		/**
		 * 节点测速单次结果回调
		 *
		 * @param isSuccess     是否操作成功(即:当前加速节点测速是否成功)
		 * @param errMsg        错误时:失败的错误描述
		 * @param pingCount     ping 发送包的数目
		 * @param delayCount    ping 的延时数据
		 * @param lostCount     ping 丢包次数
		 * @param delayAvg      平均延时
		 * @param lostRate      丢包率
		 * @param complexPromotion: 综合性能提升指数
		 */
		fun qyAccSpeedPingTaskOnceResult(isSuccess: Boolean,
										 errMsg: String?, pingCount: Long, delayCount: Float, lostCount: Long,
										 delayAvg: Float, lostRate: Float, complexPromotion: Int)
	}


	fun startQyGameAccelerate(qyAccGameInfo: QyAcctGameInfo?) {
		// startTime is stamped before any validation, so a rejected start still overwrites the
		// previous start time.
		startTime = System.currentTimeMillis()

		this.stopAccForCause = QyAccReportStatistics.StopAccForCause.Default

		QyAccSdkHelper.getInstance().logMessage("=====startQyGameAccelerate(20260129_185228)====>" + processStrategy?.javaClass?.simpleName
				+ "====" + qyAccGameInfo)

		// resetState runs first on every start; with no strategy the start fails with code 100
		// before anything is stored or any progress is reported.
		processStrategy?.resetState() ?: run {
			notifyAccEvent(
				100,
				application?.getString(R.string.msg_acc_strategy_empty),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// 存储上次及当前用于加速的游戏信息
		VpnEventStore.save(
			application,
			"lastQyAccGameInfo",
			VpnEventStore.load(application, "curNewQyAccGameInfo")
		)
		VpnEventStore.save(
			application,
			"curNewQyAccGameInfo",
			QyAccSdkHelper.getInstance().serializeObject(qyAccGameInfo)
		)
		// Progress 5 is reported before validation, so listeners can see progress followed by a
		// failure event.
		notifyOnAccCurrentProgress(
			5, qyAccGameInfo?.accGamePkgName, qyAccGameInfo?.accGameZoneFlag
		)

		// 校验调用入参是否有效
		val isSdkValid = checkApplicationContextIsInit()
		if (!isSdkValid) {
			notifyAccEvent(
				100 /*加速失败*/,
				"The SDK is not initialized, please call init in Application to initialize the SDK",
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// let on a nullable value keeps the null, so a missing config or appId counts as blank and
		// fails with 101.
		val isAppValid = qyAccConfig?.appId.let {
			!it.isNullOrBlank()
		}
		if (!isAppValid) {
			notifyAccEvent(
				101 /*appId 为空*/,
				application?.getString(R.string.msg_game_acc_app_null),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		val isTokenValid = qyUserToken.let {
			!it.isNullOrBlank()
		}
		if (!isTokenValid) {
			notifyAccEvent(
				102 /*游戏账户 token 为空*/,
				application?.getString(R.string.msg_user_token_empty),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// A zone flag is required alongside a non-blank package name; any of these missing reports
		// 103.
		if (qyAccGameInfo == null || qyAccGameInfo.accGamePkgName.isNullOrBlank() || qyAccGameInfo.accGameZoneFlag == null) {
			notifyAccEvent(
				103 /*游戏数据为空*/,
				application?.getString(R.string.msg_game_data_empty),
				qyAccGameInfo?.accGamePkgName,
				qyAccGameInfo?.accGameZoneFlag
			)
			return
		}

		// 已有游戏处于加速中时,不再重复启动加速
		when {
			// While curGameInfo is set, a new start is refused with 152, and progress 20 is
			// reported for the game currently in focus rather than the requested one.
			curGameInfo != null -> {
				notifyOnAccCurrentProgress(
					20,
					qyStrategyBean?.curFocusAccGamePkgName,
					qyStrategyBean?.curFocusAccGameZoneFlag
				)
				notifyAccEvent(
					152,
					application?.getString(R.string.msg_game_wait_switching),
					qyAccGameInfo.accGamePkgName,
					qyAccGameInfo.accGameZoneFlag
				)
				return
			}
		}

		// 为通知栏默认配置
		if (qyAccGameInfo.accNotifyConfig == null)
			qyAccGameInfo.accNotifyConfig = AccNotifyConfigBean()
		if (qyAccGameInfo.accNotifyConfig?.notifyGameTxtTitle.isNullOrEmpty())
			qyAccGameInfo.accNotifyConfig?.notifyGameTxtTitle = qyAccConfig?.notifyGlobalTxtTitle
		if (qyAccGameInfo.accNotifyConfig?.notifyClickParam.isNullOrEmpty())
			qyAccGameInfo.accNotifyConfig?.notifyClickParam = qyAccConfig?.notifyGlobalClickParam
		val smallLogo = qyAccGameInfo.accNotifyConfig?.notifyGameSmallLogo
		// A negative logo value is treated as unset, the same as null.
		if (smallLogo == null || smallLogo < 0)
			qyAccGameInfo.accNotifyConfig?.notifyGameSmallLogo = qyAccConfig?.notifyGlobalSmallLogo
		val largeLogo = qyAccGameInfo.accNotifyConfig?.notifyGameLargeLogo
		if (largeLogo == null || largeLogo < 0)
			qyAccGameInfo.accNotifyConfig?.notifyGameLargeLogo = qyAccConfig?.notifyGlobalLargeLogo

		// The actual start is deferred to the strategy's pre-step, which hands a game value to
		// startGameAccelerate alongside the original info.
		processStrategy?.startAccelerateWithPreStep(qyAccGameInfo) { game -> startGameAccelerate(qyAccGameInfo, game) }
	}


	fun stopAccNodePingTask() {
		QyAccSdkHelper.getInstance().logMessage("======stopAccNodePingTask====>exec")

		// Cancel and purge failures are swallowed so that ping cleanup and the stop notification
		// always run.
		try {
			nodePingTimer?.cancel()
			nodePingTimer?.purge()
			nodePingTimer = null
		} catch (e: Exception) {
		}

		QyAccSpeedTest.SpeedTestCompanion.getInstance().cleanupAccPing()
		notifySpeedPingStartOrStop(false)
	}


	fun stopAccTimingTask() {
		QyAccSdkHelper.getInstance().logMessage("======stopAccTimingTask====>exec")

		try {
			timer?.cancel()
			timer?.purge()
			timer = null
			// The background duration resets with the timer, so the next timing session starts
			// counting from zero.
			backgroundDurationSec = 0L

			// Message 888 is sent before the handler reference is dropped; after this the handler
			// can no longer be reached from here.
			handler?.sendEmptyMessage(888)
			handler = null
		} catch (e: Exception) {
		}

		// Timing listeners get the stop callback even if stopping the timer threw.
		notifyTimingTaskStartOrStop(false)
	}


	fun stopQyGameAccelerate(appLayerCallStopMsg: String?): Boolean {
		QyAccSdkHelper.getInstance().logMessage("=====stopQyGameAccelerate(20260129_185228)====>enter:$appLayerCallStopMsg")

		// 重置策略状态
		processStrategy?.resetState()

		// SDK是否已经正常初始化
		val isSdkValid = checkApplicationContextIsInit()
		if (!isSdkValid) {
			QyAccSdkHelper.getInstance().logMessage("======stopQyGameAccelerate==Err==>The SDK is not initialized, please call init in Application to initialize the SDK")
			return false
		}

		// Stopping is refused while a start is still in progress or when acceleration has not
		// succeeded; the caller gets false.
		if (isCurAccStartIng || !isCurAccSuccess()) {
			QyAccSdkHelper.getInstance().logMessage("======stopQyGameAccelerate==Err==>" + application?.getString(R.string.log_game_not_acc_ok))
			return false
		}

		// 停止加速的原因
		val stopCause = if (appLayerCallStopMsg.isNullOrBlank())
			QyAccReportStatistics.StopAccForCause.UserNormalStop
		else
			QyAccReportStatistics.StopAccForCause.AppLayerCallStop

		val stopMsg = if (appLayerCallStopMsg.isNullOrBlank())
			application?.getString(R.string.msg_acc_stop_user)
		else
			appLayerCallStopMsg

		stopGameAccelerate(stopCause, stopMsg)

		return true
	}


	fun switchAccLogCanUpload(isLogCanUpload: Boolean) {
		qyAccConfig?.logCanUpload = isLogCanUpload
	}


	fun switchEnableSpeedCounter(enableSpeedCounter: Boolean?) {
		// Null leaves the current setting unchanged.
		if (enableSpeedCounter != null) {
			qyAccConfig?.enableSpeedCounter = enableSpeedCounter
		}
	}

	fun unbindQyAccRelatedListener(onQyAccRelatedListener: OnQyAccelerateListener?) {
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccRelatedListener===before==>onQyAccelerateListenerList:$accelerateListeners" +
				"====onQyAccRelatedListener:$onQyAccRelatedListener")
		// Removing a listener that was never added is a no-op; the list before and after is logged
		// for comparison.
		if (onQyAccRelatedListener != null) {
			this.accelerateListeners?.remove(onQyAccRelatedListener)
		}
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccRelatedListener===after==>onQyAccelerateListenerList:$accelerateListeners" +
				"====onQyAccRelatedListener:$onQyAccRelatedListener")
	}

	fun unbindQyAccSpeedPingTaskListener(onQyAccSpeedPingTaskCallBack: OnQyAccSpeedPingTaskCallBack?) {
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccSpeedPingTaskListener===before==>onQyAccSpeedPingTaskList:$speedPingCallBacks" +
				"====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
		if (onQyAccSpeedPingTaskCallBack != null) {
			this.speedPingCallBacks?.remove(onQyAccSpeedPingTaskCallBack)
		}
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccSpeedPingTaskListener===after==>onQyAccSpeedPingTaskList:$speedPingCallBacks" +
				"====onQyAccSpeedPingTaskCallBack:$onQyAccSpeedPingTaskCallBack")
	}

	fun unbindQyAccTimingTaskListener(onQyAccTimingTaskCallBack: OnQyAccTimingTaskCallBack?) {
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccTimingTaskListener===before==>onQyAccTimingTaskList:$timingTaskCallBacks" +
				"====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
		if (onQyAccTimingTaskCallBack != null) {
			this.timingTaskCallBacks?.remove(onQyAccTimingTaskCallBack)
		}
		QyAccSdkHelper.getInstance().logMessage("==unbindQyAccTimingTaskListener===after==>onQyAccTimingTaskList:$timingTaskCallBacks" +
				"====onQyAccTimingTaskCallBack:$onQyAccTimingTaskCallBack")
	}

}
