/*
 * Runs the game acceleration start flow. Public entry points check login, zone selection, hook
 * packages, device and permission state, then show a booting popup whose callback is a
 * NodeSelectTask. postStartAccDelayed builds a QyAcctGameInfo and opens the VPN authorization
 * hint, and startQyAccelerate sends that info to the QyAccelerator SDK. The singleton holds shared
 * state: accGameInfo, selectedZoneInfo, bootTimeConsuming and the pending tag and flag. Later
 * steps read it, such as the retry button of the failure dialog and ping reporting. Ping and
 * node-delay data are turned into display strings by pushPingResult and posted on EventBus.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.view.View
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameNodeListBean
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.popup.VipExpiredPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.melbezo.mobile.acclerater.playerassistant.tools.PlayerAssistantTool
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.AdditionalNodeUploadInfo
import com.renvatec.dravotia.bean.QyAccBootTimeConsuming
import com.renvatec.dravotia.bean.QyAcctDualChannel
import com.renvatec.dravotia.bean.QyAcctGameInfo
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.bean.QyUserInfoBean
import com.qy.library.common.QyAccModel
import com.tencent.mmkv.MMKV
import logging.AppLogger
import app.event.AccPingResultEvent
import org.json.JSONObject
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.xpopup.enums.PopupAnimation
import java.util.ArrayList
import java.util.LinkedHashMap
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ActivityUtils

/**
 * 类描述：加速流程入口，处理点击启动、权限校验、节点选择、加速执行
 */
class AccAccelerateManager private constructor() {

    //region ---- 字段 ----

    private val speedPingListenerLazy = lazy { SpeedPingCallback(this) }
    /**
     * Each listener is created once on first use and then reused. This lets stopAccTasks unbind
     * exactly the instances that bindAccListeners registered.
     */
    private val timingListenerLazy = lazy { AccTimingCallback(this) }
    private val relatedListenerLazy = lazy { AccelerateListener(this) }

    // 当前加速的游戏信息
    internal var accGameInfo: QyAcctGameInfo? = null

    // 双通道模式标识
    internal var dualChannelMode: Boolean = false

    //所选的zone
    var selectedZoneInfo: GameListBean.Game.ZoneInfo? = null

    // 来源标识
    var sourceFlag: String? = null

    //是否正在加速
    var isAccRunning = false

    // 延迟结果
    var pingResult: AccPingResultEvent? = null
        /**
         * Only pushPingResult writes this, just before posting the same event, so it always holds
         * the last posted ping event.
         */
        private set

    //弹框配置
    internal var popupConfigJson: JSONObject? = null

    //耗时
    internal var bootTimeConsuming: QyAccBootTimeConsuming? = null

    /**
     * startAccWithSource overwrites both fields on every call, with null when an argument is
     * omitted. The failure dialog's retry reads them, and consumePendingJump clears them.
     */
    private var pendingAccTag: String? = null
    private var pendingFromFlag: String? = null

    //endregion

    //region ---- 公共方法 ----

    /**
     * 绑定加速相关监听器到SDK
     */
    private fun bindAccListeners() {
        // Only startQyAccelerate calls this, right after stopAccTasks has unbound the same three
        // instances, so each listener is registered once per attempt.
        QyAccelerator.instance.bindQyAccSpeedPingTaskListener(getSpeedPingListener())
        QyAccelerator.instance.bindQyAccTimingTaskListener(getTimingListener())
        QyAccelerator.instance.bindQyAccRelatedListener(getRelatedListener())
    }

    /**
     * 获取当前加速游戏ID
     * @return 游戏ID，未加速成功时返回null
     */
    fun getCurAccGameId(): Int? {
        // A game id counts only while the SDK reports success. A missing id becomes -1, and takeIf
        // turns any id of 0 or below into null; for example, success with id 0 returns null.
        val accGameId =
            if (QyAccelerator.instance.isCurAccSuccess()) QyAccelerator.instance.getCurAccOkGameId() ?: -1
            else -1
        return accGameId.takeIf { it > 0 }
    }


    /**
     * 切换游戏前检查（若正在加速需确认）
     */
    fun switchGameConfirm(game: GameListBean.Game?, next: () -> Unit) {
        val curAccGameId = getCurAccGameId()
        // The confirmation appears only when some other game is accelerating. A null game also
        // triggers it, because the null id differs from the current one. Cancel just closes the
        // dialog and next is never run.
        if (curAccGameId != null && curAccGameId != game?.game_id) {
            CommonDialog.show(
                CommonDialog(
                    content = SpannableString(AppServiceManager.getStringRes(R.string.switch_acc_game_hint)),
                    iconRes = R.drawable.icon_dialog_failure,
                    leftText = AppServiceManager.getStringRes(R.string.cancel),
                    rightText = AppServiceManager.getStringRes(R.string.confirm),
                    onRightClick = { next() },
                )
            )
        } else {
            // Nothing accelerating, or the same game id, continues right away.
            next()
        }
    }

    /**
     * 加速成功后清空本次启动耗时记录
     */
    fun resetQyTrace() {
        // checkAndStartAcc creates a fresh record for every start, and buildAccGameInfo copies it
        // into the game info's extend field. After this reset, later builds carry no timing until
        // the next start.
        bootTimeConsuming = null
    }

    /**
     * 处理暂存的加速来源信息，处理后清空
     */
    fun consumePendingJump() {
        // The redirect runs only when both values are present. If only the tag is set, nothing is
        // redirected and neither field is cleared.
        val accTag = pendingAccTag
        if (accTag != null) {
            val fromFlag = pendingFromFlag
            if (fromFlag != null) {
                JumpTools.handleRedirect(fromFlag, accTag)
                pendingAccTag = null
                pendingFromFlag = null
            }
        }
    }

    /**
     * 加载游戏所选区服的节点列表（供选择线路弹窗使用）
     * 加载失败时回调 ERROR 状态且不回调节点；多线路区服直接回调 CONTENT，其余区服由调用方测速后切换状态
     */
    fun loadGameNodes(
        game: GameListBean.Game?,
        stateCallback: (com.kennyc.view.MultiStateView.ViewState) -> Unit,
        nodesCallback: (List<GameNodeListBean.GameNode?>?) -> Unit
    ) {
        // This is nullable, and only an explicit true counts as multi-link below; a null zone is
        // treated like a single-link zone.
        val isMultiLink = game?.selectedZoneInfo?.isMultiLinkZone()
        QyAccelerator.instance.loadQyNodeLibraryData(
            QyGameInfoBean.Game(
                id = game?.getRealGameId(),
                zone = QyGameInfoBean.Game.ZoneInfo(id = game?.selectedZoneInfo?.zone_id, isMultiLinkZone = isMultiLink)
            ),
            onLoadQyNodeLibraryDataCallBack = object : com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy.OnLoadQyNodeLibraryDataCallBack {
                override fun loadQyNodeLibraryData(
                    isSuccess: Boolean,
                    errCode: Int?,
                    errMsg: String?,
                    nodeInfoList: List<QyAcctNodeBean.Node>?,
                    extraInfo: Any?
                ) {
                    // On failure only the ERROR state is reported, and nodesCallback is not
                    // invoked at all.
                    if (!isSuccess) {
                        AppLogger.d("loadGameNodes---->fail:$errCode,$errMsg")
                        stateCallback(com.kennyc.view.MultiStateView.ViewState.ERROR)
                        return
                    }
                    // Non-multi-link zones get their nodes without a state change. The caller is
                    // expected to switch state after measuring speed, and a null node list is
                    // passed on as null.
                    if (isMultiLink == true) stateCallback(com.kennyc.view.MultiStateView.ViewState.CONTENT)
                    nodesCallback(nodeInfoList?.map { GameNodeListBean.GameNode().qyAcctNodeToGameNodeBean(it) })
                }
            })
    }

    //endregion

    //region ---- 静态接口 ----

    companion object {
        /**
         * The synchronized lazy plus the private constructor give one shared manager, created on
         * the first getInstance call.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccAccelerateManager() }

        /**
         * Not successful, delay -1, loss 0. Through pushPingResult this shows as delay "--" and
         * loss "0".
         */
        private val defaultPingResult = AccPingResultEvent.AccPingResultBean(
            false, -1f, 0F
        )

        /**
         * 获取加速管理器实例
         * @return AccAccelerateManager单例
         */
        fun getInstance() = lazyInstance.value

        /**
         * 获取默认的延迟结果
         */
        fun getDefaultPingResult() = defaultPingResult
    }

    // endregion 静态接口
    //region ---- 内部辅助 ----

    internal fun showAccFailDialog(errCode: Int, game: GameListBean.Game, act: Activity? = null) {
        // Any booting popup is closed first. When the VIP-expired popup is showing, no failure UI
        // is added on top of it.
        CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
        if (CommonDialog.findByTag(VipExpiredPopup::class.java.name) != null) {
            return
        }
        // If no activity is passed and no top activity exists, nothing is shown.
        val activity = act ?: ActivityUtils.getTopActivity()

        activity?.let { activity ->
            if (popupConfigJson?.optString("popup_reason") == "LIMIT_CONFIG") {
                AdNavigator.showUpgradeBenefitsPopup()
            } else {
                // Code 220 selects the not-authorized title and any other code the generic retry
                // title. Code 290 selects the VPN-authorization text, and every other code shows
                // the formatted error code.
                val title =
                    AppServiceManager.getStringRes(if (220 == errCode) R.string.acc_failed_for_not_auth else R.string.acc_failed_try_again_hint)
                val msg =
                    if (290 == errCode) AppServiceManager.getStringRes(R.string.vpn_auth_not_desc)
                    else AppServiceManager.getFormattedString(R.string.error_code, errCode)
                showBoostFailDialog(activity, "$title\n$msg", {
                    // If no game info has been built yet, retry restarts the whole flow through
                    // startAccWithSource with the stored tag and flag and source "reBoostAcc".
                    // Otherwise it reopens the booting popup and resends the existing accGameInfo
                    // directly.
                    if (accGameInfo == null) {
                        startAccWithSource(
                            game,
                            pendingAccTag,
                            pendingFromFlag,
                            sourceFlag = "reBoostAcc",
                            act = activity
                        )
                    } else {
                        showBootingPopup(activity, game.is_virtual_game, { accGameInfo?.let { startQyAccelerate(it) } })
                    }
                }, AccRelatedReport(game))
            }
        }
    }

    /**
     * 记录加速游戏并显示VPN授权提示弹窗
     */
    private fun openVipOrStart(activity: Activity, accGameBean: GameListBean.Game?) {
        // The game is recorded in GameStore before the VPN authorization hint is shown.
        // VpnAuthCallback receives the game, this manager and the activity to continue from there.
        accGameBean?.let { GameStore.instance.updateHasAccGame(it) }
        AdNavigator.showVpnAuthHintPopup(activity, VpnAuthCallback(accGameBean, this, activity))
    }

    /**
     * 构建并启动加速
     */
    internal fun startQyAccelerate(startQyAcctGameInfo: QyAcctGameInfo) {
        // 先停止所有现有任务
        stopAccTasks()

        // 绑定监听器到SDK
        bindAccListeners()

        // 设置初始ping结果
        pushPingResult(defaultPingResult)
        // Order matters. Old timing and ping tasks stop and the listeners are unbound before they
        // are bound again, so callbacks are not doubled. The default ping event replaces the
        // previously shown latency. isAccRunning is reset to false for the new attempt, and the
        // user token is set before the start request.
        isAccRunning = false

        // SDK的请求带上当前登录凭证
        QyAccelerator.instance.setQyUserToken(UserManager.token, null, null) { _, _ -> }
        // 发起加速请求
        QyAccelerator.instance.startQyGameAccelerate(startQyAcctGameInfo)
    }

    /**
     * 获取当前选中线路
     */
    private fun getCurSelectedNode(): QyAcctNodeBean.Node? {
        // buildAccGameInfo stores a QyGameInfoBean.Game as extraParam, so the selected node is
        // read from its zone. A null accGameInfo yields null.
        val game = accGameInfo?.extraParam as QyGameInfoBean.Game?
        return game?.zone?.selectNode
    }

    /**
     * 根据游戏ID查找游戏Bean
     */
    internal fun findGameById(gid: Int?): GameListBean.Game? {
        // The cached accelerated-game list is searched first. GameStore is asked only when no
        // cached game has that id.
        return CacheGameAccListTool.getInstance().cacheList
            .firstOrNull { it.game_id == gid } ?: GameStore.instance.getGameById(gid)
    }

    /**
     * These getters always return the same lazily created instances. Both binding and unbinding
     * depend on that.
     */
    private fun getSpeedPingListener(): SpeedPingCallback = speedPingListenerLazy.value

    private fun getTimingListener(): AccTimingCallback = timingListenerLazy.value

    private fun getRelatedListener(): AccelerateListener = relatedListenerLazy.value
    /**
     * 推送ping结果事件
     */
    internal fun pushPingResult(accPingResultBean: AccPingResultEvent.AccPingResultBean) {
        // 构建延迟结果（处理超限和错误值）
        val delay = when {
            // Delay is shown as a truncated integer. For example, 1234.5 becomes "999", -1 becomes
            // "--" and 45.7 becomes "45".
            accPingResultBean.accDelayAvg > 999.9f -> "999"
            accPingResultBean.accDelayAvg < 0 -> "--"
            else -> accPingResultBean.accDelayAvg.toInt().toString()
        }
        // 构建丢包率（处理超限和错误值）
        val lossRate = when {
            // Loss of 100 or more and negative loss both show as "99". For example, 3.9 becomes
            // "3".
            accPingResultBean.accLostRate >= 100 -> "99"
            accPingResultBean.accLostRate < 0 -> "99"
            else -> accPingResultBean.accLostRate.toInt().toString()
        }
        // 创建并发送事件
        val event = AccPingResultEvent(
            accPingResultBean.isSuccess && !isFixedNodeSource(),
            delay, lossRate
        )
        // The field is stored before posting, so a subscriber that reads pingResult during
        // delivery sees this same event. Success is forced to false whenever the current node is a
        // fixed-source node.
        pingResult = event
        EventBus.getDefault().post(event)
    }

    /**
     * 检查游戏是否支持隧道选择选项
     */
    internal fun hasTunnelSelectorOption(): Boolean {
        // options is set by buildAccGameInfo. It contains "tunnel_selector" unless the game's
        // isFixedZoneAccMode() returns false.
        val options = (accGameInfo?.extraParam as QyGameInfoBean.Game?)?.options
        @Suppress("UNCHECKED_CAST")
        val optionSet = if (options != null && options is Array<*>) options as Array<String> else null
        optionSet?.forEach {
            if (it == "tunnel_selector") return true
        }
        return false
    }

    /**
     * 构建加速所需的游戏信息对象
     */
    internal fun buildAccGameInfo(accGameBean: GameListBean.Game): QyAcctGameInfo {
        // 处理包名
        val pkgName: String? = if (accGameBean.app_name.isNullOrBlank())
            "${AppUtils.getAppPackageName()}.placeholder${accGameBean.game_id}"
        else
            accGameBean.app_name

        // pkgName above falls back to the app package name plus ".placeholder" plus the game id
        // when app_name is blank; for example, game 42 gets "<app package>.placeholder42". The
        // other package names and the local package name are collected here, then joined with
        // commas.
        val allPkgs = (accGameBean.other_package_name_list as MutableList<String>?) ?: ArrayList()

        // 添加本地包名
        if (!accGameBean.local_pkg_name.isNullOrBlank())
            allPkgs.add(accGameBean.local_pkg_name!!)

        // 构建区域信息
        val zoneInfo = QyGameInfoBean.Game.ZoneInfo(
            id = accGameBean.selectedZoneInfo?.zone_id,
            en_name = accGameBean.selectedZoneInfo?.en_name,
            cn_name = accGameBean.selectedZoneInfo?.name,
            isMultiLinkZone = accGameBean.selectedZoneInfo?.isMultiLinkZone(),
            selectNode = accGameBean.selectedZoneInfo?.selectedNode?.convertToAccQyAcctNodeBean()
        )
        // 创建游戏信息对象
        val gameInfo = QyGameInfoBean.Game(
            cn_name = accGameBean.cn_name,
            package_name = pkgName,
            en_name = accGameBean.en_name,
            zone = zoneInfo,
            id = accGameBean.game_id,
            game_icon_url = accGameBean.game_icon,
            login_package_name_list = accGameBean.login_package_name_list?.joinToString(","),
            other_package_name_list = allPkgs.joinToString(","),
            options = if (accGameBean.isFixedZoneAccMode() == false) {
                // Only an explicit false from isFixedZoneAccMode() leaves options empty; true or
                // null both enable the tunnel selector.
                null
            } else {
                arrayOf("tunnel_selector")
            },
            extension = if (accGameBean.is_virtual_game) {
                // For virtual games the real game id is passed as extension, alongside the listed
                // game_id.
                accGameBean.getRealGameId()
            } else {
                null
            },
            extend = bootTimeConsuming
        )

        // The zone flag joins zone id, game area and node host name with underscores. For example,
        // 3, "asia" and "n1" give "3_asia_n1", and a missing part appears as "null".
        val areaId =
            "${accGameBean.selectedZoneInfo?.id}_${accGameBean.selectedZoneInfo?.game_area}_${accGameBean.selectedZoneInfo?.selectedNode?.host_name}"

        // 创建通道信息
        val channelInfo = QyAcctDualChannel(
            isAutoDualChannel = if (accGameBean.selectedZoneInfo?.isMultiLinkZone() == true) false else {
                // Multi-link zones never use automatic dual channel. Other zones follow the
                // app-wide dual-channel setting.
                AppServiceManager.isDualChannelEnabled()
            }
        )

        // 返回构建好的游戏加速信息
        return QyAcctGameInfo(
            accGamePkgName = pkgName,
            accGameZoneFlag = areaId,
            dualChannel = channelInfo,
            accUserInfoEntity = QyUserInfoBean.QyUserInfoEntity(
                uid = UserManager.id,
                member_name = UserManager.name,
                mobile = UserManager.phone,
                login_credential = UserManager.token
            ),
            extraParam = gameInfo,
        )
    }

    /**
     * 处理额外节点上传信息（延迟检测结果）
     */
    internal fun onAdditionalNodeUpload(additionalNodeUploadInfo: AdditionalNodeUploadInfo?) {
        // 仅处理代理模式为QyProxy的情况
        if (QyAccelerator.instance.getCurAccOkMode() != QyAccModel.TeldaRex || additionalNodeUploadInfo == null) return
        // 仅处理延迟检测事件
        if (additionalNodeUploadInfo.eventName != AdditionalNodeUploadInfo.EventName.DELAY_DETECTION_CURRENT.name) return

        // Only current-delay detection events reach this point, and only while the SDK reports the
        // TeldaRex mode.
        val nodeData = additionalNodeUploadInfo.data
        // 获取本地线路延迟
        val localDelay = nodeData?.local?.delay?.value?.toFloat()
        // 获取隧道线路延迟
        val remoteDelay = nodeData?.tunnel?.delay?.value?.toFloat()
        // 获取本地线路丢包率
        val localLossRate = nodeData?.local?.pack_loss?.value?.toFloat()
        // 获取隧道线路丢包率
        val remoteLossRate = nodeData?.tunnel?.pack_loss?.value?.toFloat()

        // 双通道模式处理
        if (dualChannelMode) {
            // In dual-channel mode all four values must be present and non-negative. Delay and
            // loss then each take the lower channel independently: local 40/2 with tunnel 60/1
            // gives 40 ms and 1%.
            if (localDelay == null || remoteDelay == null || localLossRate == null || remoteLossRate == null ||
                localDelay < 0 || remoteDelay < 0 || localLossRate < 0 || remoteLossRate < 0
            ) {
                // 数据异常时使用默认结果
                val obj = defaultPingResult
                // Incomplete data is still reported as success, so the UI shows "--" delay and "0"
                // loss instead of a failure.
                obj.isSuccess = true
                pushPingResult(obj)
            } else {
                // 取双通道中较优的值
                pushPingResult(
                    AccPingResultEvent.AccPingResultBean(
                        true,
                        minOf(localDelay, remoteDelay),
                        minOf(localLossRate, remoteLossRate)
                    )
                )
            }
        } else {
            // 普通模式处理
            if (remoteDelay == null || remoteLossRate == null ||
                remoteDelay < 0 || remoteLossRate < 0
            ) {
                // 数据异常时使用默认结果
                val obj = defaultPingResult
                // In single-channel mode the local values are ignored, and only the tunnel delay
                // and loss are checked and shown.
                obj.isSuccess = true
                pushPingResult(obj)
            } else {
                // 使用隧道线路数据
                pushPingResult(
                    AccPingResultEvent.AccPingResultBean(
                        true,
                        remoteDelay,
                        remoteLossRate
                    )
                )
            }
        }
    }

    /**
     * 显示加速启动中弹窗（动画等待阶段）
     */
    private fun showBootingPopup(
        activity: Activity,
        isVsGame: Boolean,
        stayCallback: () -> Unit
    ) {
        // The popup is looked up by its class-name tag, so closing any old one first keeps a
        // single booting popup on screen.
        CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
        val popView = AccBootingBottomPopup(activity, isVsGame)

        // Back press and outside touches cannot close it. MaskPopupCallback receives stayCallback,
        // which is how the start flow continues after the popup.
        CommonDialog.show(
            popView,
            AccBootingBottomPopup::class.java.name,
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false,
            maskColor = Color.parseColor("#FF17171B"),
            animation = PopupAnimation.TranslateAlphaFromBottom,
            popupCallback = MaskPopupCallback(activity, stayCallback),
        )


    }

    /**
     * 加速失败弹窗（显示错误信息和操作按钮）
     * @param atyContext 弹窗所在Activity
     * @param errMsg 错误信息
     * @param afterDismiss 点击重新加速后的回调
     * @param dismiss 弹窗关闭时的回调
     */
    private fun showBoostFailDialog(
        atyContext: Activity,
        errMsg: String,
        afterDismiss: () -> Unit,
        dismiss: (() -> Unit)? = null
    ) {
        // The show event is tracked for every failure dialog, including the device-mismatch one
        // from checkAndStartAcc.
        AnalyticsTracker.trackAppsFlyerEvent("boost_failed_pop_show")
        // The checkbox starts from the stored preference under KeyAccFailSameTimeUploadLogRadio,
        // which defaults to true. onContactUsClick reads the same key to decide on log upload.
        CommonDialog.show(
            CommonDialog(
                content = SpannableString(errMsg),
                iconRes = R.drawable.icon_dialog_failure,
                title = AppServiceManager.getStringRes(R.string.acc_failed),
                contentGravity = 8388611,
                leftText = AppServiceManager.getStringRes(R.string.re_boost),
                rightText = AppServiceManager.getStringRes(R.string.tell_us),
                showClose = true,
                onLeftClick = { runReBoostClick(afterDismiss, it) },
                onRightClick = { onContactUsClick(it) },
                checkText = AppServiceManager.getStringRes(R.string.upload_log_contact_us_12000),
                checked = MMKV.defaultMMKV().decodeBool(
                    "KeyAccFailSameTimeUploadLogRadio", true
                ),
                onCheckListener = LogCheckCallback(),
                activity = atyContext
            ),
            "KeyAccFailTagDialog",
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            popupCallback = DismissCallback(dismiss),
            activity = atyContext
        )
    }

    /**
     * 停止所有加速相关任务和监听器
     */
    internal fun stopAccTasks() {
        // 停止定时任务
        QyAccelerator.instance.stopAccTimingTask()
        // 停止节点ping任务
        QyAccelerator.instance.stopAccNodePingTask()
        // 解绑监听器
        QyAccelerator.instance.unbindQyAccSpeedPingTaskListener(getSpeedPingListener())
        // Unbinding uses the same lazy instances, so it removes exactly what bindAccListeners
        // added.
        QyAccelerator.instance.unbindQyAccTimingTaskListener(getTimingListener())
        QyAccelerator.instance.unbindQyAccRelatedListener(getRelatedListener())
    }

    private fun runReBoostClick(afterDismiss: () -> Unit, textView: View) {
        // The re-boost button only runs the caller's callback; for showAccFailDialog that is its
        // retry path.
        afterDismiss()
    }

    /**
     * 检查加速过程中是否为固定线路
     */
    fun isFixedNodeSource(): Boolean {
        // This returns true only when the current game info has a selected node whose node_source
        // is "fix". A missing game info or node gives false.
        return getCurSelectedNode()?.node_source == "fix"
    }

    private fun onContactUsClick(textView: View) {
        // The contact page address is filled with the user's name, email and language code and
        // opened in the in-app browser.
        val accCountLog = String.format(
            "https://support.example/contact?name=%s&email=%s&lang=%s",
            UserManager.name, UserManager.email, LanguageHelper.getLanguageCode()
        )
        JumpTools.openInternalBrowser(accCountLog)
        val showLog = MMKV.defaultMMKV().decodeBool("KeyAccFailSameTimeUploadLogRadio", true)
        // The log is uploaded only if the checkbox preference is set, which is the default. The
        // analytics event records that choice as isLog.
        if (showLog) {
            AppServiceManager.uploadLog(false)
        }
        AnalyticsTracker.trackAppsFlyerEvent(
            "boost_failed_pop_click_contact_us",
            paramMap = mapOf("isLog" to showLog)
        )
    }

    fun checkHookAndStart(
        act: Activity?,
        game: GameListBean.Game?,
        node: GameNodeListBean.GameNode? = null,
        gameNodeList: List<GameNodeListBean.GameNode>? = null,
        accTag: String? = null,
        fromFlag: String? = null,
        sourceFlag: String? = null
    ) {
        // 手机模拟器并且需要hook
        if (game != null && game.is_virtual_game) {
            // Only virtual games are checked. A hook config counts when isChecked accepts the real
            // game id, and the first match wins.
            val hookConf = game.selvaNorConfigBean?.game_hook_conf_data?.firstOrNull { it.isChecked(game.getRealGameId()) }
            // When a hook config matches, start continues only in the download callback, after the
            // hook package has been checked or downloaded.
            if (hookConf != null) {
                // 加载hook包之后再启动
                PlayerAssistantTool.checkToDownloadSelvaNorZipFile(
                    true,
                    game,
                    { checkAndStartAcc(act, game, node, gameNodeList, accTag, fromFlag, sourceFlag) },
                    null
                )
                return
            }
        }
        // Non-virtual games and virtual games without a matching hook config go straight to the
        // checks.
        checkAndStartAcc(act, game, node, gameNodeList, accTag, fromFlag, sourceFlag)
    }

    /**
     * 检查游戏信息并执行启动加速
     * @param act 触发的Activity
     * @param game 游戏Bean对象
     * @param node 固定加速线路（可选）
     * @param gameNodeList 节点列表（可选）
     * @param sourceFlag 来源标识
     */
    private fun checkAndStartAcc(
        act: Activity?,
        game: GameListBean.Game?,
        node: GameNodeListBean.GameNode? = null,
        gameNodeList: List<GameNodeListBean.GameNode>? = null,
        accTag: String? = null,
        fromFlag: String? = null,
        sourceFlag: String? = null
    ) {
        // 参数检查
        if (act == null || game == null) {
            return
        } else if (!UserManager.checkLogin(false, true)) {
            // Without a login nothing happens here; the checkLogin arguments decide any prompt.
            return
        } else if (QyAccelerator.instance.isCurAccStartIng()) {
            // 已有加速任务在执行，提示等待
            ToastHelper.showResToast(R.string.waiting_acc_completed_next)
            // A start already in progress in the SDK blocks a second one and only shows a waiting
            // toast.
            return
        }
        // Ids of 1000000 or more are forced to virtual on the bean itself. For example, game
        // 1000005 becomes virtual even if the bean said otherwise.
        if ((game.game_id ?: 0) >= 1000000 && !game.is_virtual_game) {
            game.is_virtual_game = true
        }
        // 手机试玩VIP用户设备不匹配时提示
        if (UserManager.userType == UserManager.VipType.MOBILE_TRAIL_VIP
            && UserManager.deviceId != DeviceIdProvider.getInstance().getDeviceId(App.appContext)
        ) {
            // A mobile-trial VIP on a different device gets the failure dialog. Retry goes through
            // startAccWithSource again, so every check here runs once more.
            showBoostFailDialog(
                act,
                AppServiceManager.getStringRes(R.string.not_match_device),
                { startAccWithSource(game = game, accTag, fromFlag, sourceFlag, act) }
            )
            return
        } else if (!UserManager.isAccelerationAllowed()) {
            // 无加速权限时提示，并带前置失败信息启动加速
            if (DeviceUtils.isGooglePlayChannel()) {
                // The Google Play channel gets the VIP-expired popup, other channels the upgrade
                // popup.
                AdNavigator.showVipExpiredPopup(act)
            } else {
                AdNavigator.showVipUpgradePopup()
            }
            // Without acceleration rights the selected node is cleared and the SDK is still
            // started. The request carries a pre-front failure with code 220, the code that makes
            // showAccFailDialog pick the not-authorized title.
            game.selectedZoneInfo?.selectedNode = null
            val expiredGameInfo = buildAccGameInfo(game)
            expiredGameInfo.accPreFrontFailBean = AccPreFrontFailureBean(
                220, AppServiceManager.getStringRes(R.string.msg_game_acc_per_expire)
            )
            startQyAccelerate(expiredGameInfo)
            return
        }

        // 处理节点
        AppLogger.d("checkGameInfoExecStartAccCore---->Start:${sourceFlag}")
        // A new timing record starts here with the current time. The field sourceFlag is cleared,
        // while the sourceFlag parameter is only logged.
        bootTimeConsuming = QyAccBootTimeConsuming(LinkedHashMap(), System.currentTimeMillis())
        this.sourceFlag = null
        // The node-selection task becomes the booting popup's callback, with an empty list when no
        // node list was given.
        val accFun = NodeSelectTask(
            node,
            game,
            this,
            act,
            gameNodeList ?: emptyList()
        )
        showBootingPopup(act, game.is_virtual_game, accFun)
    }

    fun tryStartAccDefault(
        gameBean: GameListBean.Game?,
        activity: Activity?,
        isNeedCheckUpdate: Boolean = true,
        accFun: (() -> Unit)? = null,
        source: String? = null
    ) {
        // A missing game or activity silently does nothing.
        if (gameBean == null || activity == null) return
        // Only when checking is requested, the bean is marked for update and game_update_status
        // equals 1, the download detail is fetched. GameDownloadAction handles a non-null result.
        if (isNeedCheckUpdate && gameBean.update && gameBean.game_update_status == 1) {
            // Otherwise a given accFun runs. The default startAccWithSource call runs only when
            // accFun is null, because invoke returns a non-null Unit.
            AppServiceManager.fetchGameDownloadDetail(gameBean, { it?.let(GameDownloadAction(activity, gameBean, accFun, this, source ?: "")) })
        } else accFun?.invoke() ?: startAccWithSource(gameBean, sourceFlag = source, act = activity)
    }

    /**
     * 带来源标志的启动加速
     * @param game 游戏Bean对象
     * @param sourceFlag 来源标识
     */
    fun startAccWithSource(
        game: GameListBean.Game?,
        accTag: String? = null,
        fromFlag: String? = null,
        sourceFlag: String? = null,
        act: Activity? = ActivityUtils.getTopActivity() ?: App.instance.globalModel.mMainActivity
    ) {
        // act defaults to the top activity, or to the main activity when there is none. A null
        // result still stops here.
        if (act == null || game == null) {
            return
        } else if (!UserManager.checkLogin(false, true)) {
            return
        }
        // 检查是否已选择区服
        when (game.selectedZoneInfo) {
            // Without a zone the zone dialog opens first, and checkHookAndStart runs only from its
            // callback.
            null -> {
                // 未选择区服，显示区服选择弹窗
                AdNavigator.showSelectServerZoneDialog(game, act) {
                    checkHookAndStart(act,
                        game,
                        null,
                        null,
                        accTag,
                        fromFlag,
                        sourceFlag)
                }
            }
            else -> {
                // 已选择区服，直接启动加速
                checkHookAndStart(act, game, null, null, accTag, fromFlag, sourceFlag)
            }
        }
        // These are stored after dispatching, on every call, replacing earlier values even with
        // null. They are in place before the zone dialog's callback or a later failure retry needs
        // them.
        this.pendingAccTag = accTag
        this.pendingFromFlag = fromFlag
    }

    /**
     * 延迟500ms后启动加速流程
     * @param act 触发的Activity
     * @param game 游戏Bean对象
     * @param multiNodeList 所有节点列表
     */
    internal fun postStartAccDelayed(
        act: Activity,
        game: GameListBean.Game,
        multiNodeList: List<GameNodeListBean.GameNode>? = null
    ) {
        // The body runs on the UI thread 500 ms later. It restarts nothing when the same game is
        // already accelerating successfully with an equal zone and an equal selected node.
        ThreadUtils.runOnUiThreadDelayed(m@{
            // 检查是否已加速成功，且要加速的是同一游戏
            if (QyAccelerator.instance.isCurAccSuccess() && QyAccelerator.instance.getCurAccOkGameId() == game.game_id) {
                // 区服是否改变
                var zoneIsNotChange = selectedZoneInfo?.infoEqual(game.selectedZoneInfo) == true
                // Zone and node are compared in turn. A difference in either, or no stored zone,
                // falls through to rebuilding.
                if (zoneIsNotChange) {
                    // 线路是否发生变化
                    zoneIsNotChange = selectedZoneInfo?.selectedNode?.infoEqual(game.selectedZoneInfo?.selectedNode) == true
                    if (zoneIsNotChange) {
                        // No change means only the booting popup is closed; the running
                        // acceleration is left as is.
                        CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
                        return@m
                    }
                }
            }

            // 更新区服信息
            selectedZoneInfo = game.selectedZoneInfo
            // 构建加速信息
            accGameInfo = buildAccGameInfo(game)
            // 显示授权提示并继续加速流程
            openVipOrStart(act, game)
        }, 500L)
    }

    // endregion 内部辅助
}
