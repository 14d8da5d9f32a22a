/*
 * Shows loading dialogs and a set of business popups from one singleton. Loading dialogs are keyed
 * by tag. The public show methods pick an activity: the argument, else the tracked current
 * activity, else the top one. They drop the request if that activity is finishing or destroyed,
 * and otherwise build the dialog on the UI thread, where any dialog under the same tag is
 * dismissed and replaced in dialogMap. dismissLoadingDialog hops to the main thread and removes
 * the entry. Most popups go through CommonDialog.show, some through XPopup directly, and a few
 * first read MMKV flags to decide whether to show at all.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AdvType
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.PhoneAreaCodeBean
import com.melbezo.mobile.acclerater.popup.AccModeTypeHelpBottomPopup
import com.melbezo.mobile.acclerater.popup.CanNotAccelerateTipsPopup
import com.melbezo.mobile.acclerater.popup.CdkRewardPopup
import com.melbezo.mobile.acclerater.popup.GuestLoginPopup
import com.melbezo.mobile.acclerater.popup.NewUserTrialDurationPopup
import com.melbezo.mobile.acclerater.popup.PaywallPopup
import com.melbezo.mobile.acclerater.popup.PhoneAreaCodeBottomPopup
import com.melbezo.mobile.acclerater.popup.SelectServerZoneBottomPopup
import com.melbezo.mobile.acclerater.popup.SpaceGuidePopup
import com.melbezo.mobile.acclerater.popup.VpnAuthHintBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.gameInstall.GameInstaller
import com.melbezo.mobile.acclerater.tool.gameInstall.HarmonyOpenDialog
import com.melbezo.mobile.acclerater.tool.gameInstall.MiuiOpenDialog
import com.melbezo.mobile.acclerater.widget.DeleteTipsPopup
import com.melbezo.mobile.acclerater.widget.FirstGrantedInstallAppRestartDialog
import com.melbezo.mobile.acclerater.widget.LoginUserOfflinePopup
import com.melbezo.mobile.acclerater.widget.PermissionHintRes
import com.melbezo.mobile.acclerater.widget.TablePlaqueAdPopup
import com.melbezo.mobile.acclerater.widget.ThirdDownloadTipsPopup
import com.melbezo.mobile.acclerater.widget.ToolVipGuidePopup
import com.melbezo.mobile.acclerater.widget.UpdateDownloadTipsPopup
import com.melbezo.mobile.acclerater.widget.UpgradeBenefitsPopup
import com.melbezo.mobile.acclerater.widget.VipUpgradePopup
import com.melbezo.mobile.acclerater.widget.VpnValueCommunicationPopup
import com.lxj.xpopup.core.BasePopupView
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.OnQyCheckVpnListener
import com.tencent.mmkv.MMKV
import app.ui.binding.LayoutStateLoadingBinding
import app.ui.binding.LoadingStateBinding
import logging.AppLogger
import com.blankj.utilcode.util.TimeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.SimpleCallback
import com.blankj.utilcode.util.ColorUtils

/**
 * 弹窗工具：加载框及各类业务弹窗的展示。
 */
object AdNavigator {
    /**
     * Loading dialogs keyed by tag. Each show replaces the entry for its tag and
     * dismissLoadingDialog removes it. In the shown code it is only touched on the main thread,
     * because the builders run inside runOnUiThread and dismiss reposts itself to the main looper,
     * so the plain HashMap needs no locking here. The lazy delegate creates it on first access.
     */
    private val dialogMap by lazy { HashMap<String, Dialog>() }

    /**
     * Set by the offline-login popup's onShow and cleared in its onDismiss. While it is non-null,
     * showLoginOfflinePopup shows nothing. No other popup in this object sets it.
     */
    var currentPopup: BasePopupView? = null

    /**
     * 在UI线程创建并显示带提示文字的加载框，显示后回调 showSuccessCallback
     */
    private fun showLoadingDialogUi(
        tag: String,
        activity: Activity,
        loadingMsg: String?,
        showSuccessCallback: (() -> Unit)?
    ) {
        /**
         * 显示前 需要更新弹窗 先dismiss 当前
         */
        dismissLoadingDialog(tag)

        // Inflates the layout that has a message view. That view is made visible and filled only
        // when loadingMsg is non-null; otherwise it keeps the visibility the layout gives it.
        val dialogBinding = LayoutStateLoadingBinding.inflate(LayoutInflater.from(activity))
        loadingMsg?.let {
            dialogBinding.loadingMsgT.setVisibleOrGone(true)
            dialogBinding.loadingMsgT.text = loadingMsg
        }
        // A plain AlertDialog with no title or buttons; its content is replaced by the binding
        // root after show.
        val dialog = AlertDialog.Builder(activity).create()
        // Recorded under the tag before it is shown, taking the slot that the dismiss call above
        // has just cleared.
        dialogMap[tag] = dialog
        // A default ColorDrawable is transparent, so only the inflated layout is visible and not
        // the standard dialog background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable())
        dialog?.setCancelable(false)
        // Returning true for the search and back keys consumes them. Together with
        // setCancelable(false), the user cannot close the dialog from the keys, so it is closed
        // through dismissLoadingDialog.
        dialog?.setOnKeyListener { di, i, _ ->
            i == KeyEvent.KEYCODE_SEARCH || i == KeyEvent.KEYCODE_BACK
        }
        AppServiceManager.logLongMessage("DialogTools-->showLoadingDialog really")
        dialog?.show()
        // setContentView comes after show because AlertDialog installs its own layout when it is
        // first created, which would replace content set earlier.
        dialog?.setContentView(dialogBinding.root)
        dialog?.setCanceledOnTouchOutside(false) // 点击 Dialog 外部不消失

        // The callback runs synchronously on the UI thread right after the dialog has been shown
        // and its content set.
        dialog?.let {
            showSuccessCallback?.invoke()
        }
    }

    /**
     * Same flow as showLoadingDialogUi, but it uses the layout without a message view and writes
     * no log line.
     */
    private fun showNoMsgLoadingDialogUi(
        tag: String,
        activity: Activity,
        showSuccessCallback: (() -> Unit)?
    ) {
        /**
         * 显示前 需要更新弹窗 先dismiss 当前
         */
        dismissLoadingDialog(tag)

        val dialogBinding = LoadingStateBinding.inflate(LayoutInflater.from(activity))
        val dialog = AlertDialog.Builder(activity).create()
        // Both builders write to the same map, so a no-message dialog and a message dialog shown
        // under the same tag replace each other.
        dialogMap[tag] = dialog
        dialog?.window?.setBackgroundDrawable(ColorDrawable())
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener { di, i, _ ->
            i == KeyEvent.KEYCODE_SEARCH || i == KeyEvent.KEYCODE_BACK
        }
        dialog?.show()
        dialog?.setContentView(dialogBinding.root)
        dialog?.setCanceledOnTouchOutside(false) // 点击 Dialog 外部不消失

        dialog?.let {
            showSuccessCallback?.invoke()
        }
    }

    /**
     * Verwende das Singleton zur Verwaltung von Dialogfeldinstanzen
     */
    fun showLoadingNoMsgDialog(
        activity: Activity? = null,
        tag: String = "common_loading",
        showSuccessCallback: (() -> Unit)? = null
    ) {
        // Shares the default tag "common_loading" with showLoadingDialog and dismissLoadingDialog,
        // so a bare dismissLoadingDialog() closes whichever of the two was shown last with the
        // default tag.
        AppServiceManager.logLongMessage("DialogTools-->showLoadingNoMsgDialog: $tag")
        try {
            var showActivity = activity
            if (showActivity == null) {
                // Falls back to the activity tracked by the app's lifecycle callbacks, then to the
                // utility library's top activity; both may be null, in which case nothing is
                // shown.
                showActivity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
            }
            // A finishing or destroyed activity cannot host a new window, so the request is
            // silently dropped. When already on the UI thread, runOnUiThread runs the block at
            // once; otherwise it is posted.
            showActivity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { acc ->
                acc.runOnUiThread {
                    showNoMsgLoadingDialogUi(tag, acc, showSuccessCallback)
                }
            }
        } catch (e: Exception) {
            e.logException()
        }
    }

    fun showGuestLoginPopup(activity: Activity) {
        // Back press and outside touch are both disabled, so the popup has to close itself; width
        // is capped at 300 and dragging is off.
        CommonDialog.show(
            popup = GuestLoginPopup(activity),
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false,
            maskColor = Color.parseColor("#FF1F1F1F"),
            animation = PopupAnimation.TranslateAlphaFromBottom,
            maxWidth = 300,
            enableDrag = false,
        )
    }

    /**
     * 离线登录提示
     */
    fun showLoginOfflinePopup(activity: Activity? = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()) {
        try {
            // Skips when an offline popup is already tracked or no activity was found. The default
            // argument is evaluated on each call, so the activity is looked up at call time.
            if (currentPopup == null && activity != null) {
                // Back press and outside touch are disabled and the popup is not destroyed on
                // dismiss. The callback below keeps currentPopup in step with what is on screen.
                XPopup.Builder(activity)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(false)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .hasBlurBg(false)
                    .isViewMode(true)
                    .navigationBarColor(ColorUtils.getColor(R.color.theme_color))
                    .shadowBgColor(Color.parseColor("#B2000000"))
                    .hasShadowBg(true)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .setPopupCallback(object : SimpleCallback() {
                        // Marks the popup as present, so later calls return early.
                        override fun onShow(popupView: BasePopupView?) {
                            currentPopup = popupView
                        }

                        // Cleared on dismiss so the next call can show the popup again.
                        override fun onDismiss(popupView: BasePopupView?) {
                            currentPopup = null
                        }
                    })
                    .asCustom(LoginUserOfflinePopup(activity))
                    .show()
            }
        } catch (e: Exception) {
            e.logException()
        }
    }

    fun showMiuiOpenDialog(onCloseListener: GameInstaller.OnCloseListener) {
        // Hosted on the utility library's top activity; the class name is passed as the tag, and
        // back and outside touch are disabled.
        CommonDialog.show(popup = MiuiOpenDialog(ActivityUtils.getTopActivity(), onCloseListener), tag = MiuiOpenDialog::class.java.name, dismissOnBackPressed = false, dismissOnTouchOutside = false, maskColor = ColorUtils.getColor(R.color.color_black_60))
    }

    /**
     * 新用户加速时长提示
     */
    fun showNewUserTrialDurationPopup(activity: Activity, hoursNum: Int) {
        // hoursNum is forwarded unchanged to the popup, which cannot be closed by back or outside
        // touch.
        CommonDialog.show(popup = NewUserTrialDurationPopup(activity, hoursNum), dismissOnBackPressed = false, dismissOnTouchOutside = false, maskColor = Color.parseColor("#99000000"))
    }

    /**
     * 剩余空间不足
     */
    fun showNoEnoughSpaceDialog(isUpdate: Boolean, size: String?) {
        // The message depends on isUpdate: updates use a fixed string, and installs format size
        // into the install text, with a null size formatted as an empty string. Example:
        // isUpdate=false and size "1.2 GB" gives the install text with "1.2 GB" inserted.
        CommonDialog.show(
            popup = CommonDialog(
                content = SpannableString(if (isUpdate) AppServiceManager.getStringRes(R.string.no_enough_space_update) else AppServiceManager.getFormattedString(R.string.no_enough_space_install, size ?: "")),
                iconRes = R.drawable.no_enough_external_space_ic, // icon ,
                iconWidthDp = 70f,  // icon 宽度
                iconHeightDp = 70f,  // icon 高度
                leftText = AppServiceManager.getStringRes(R.string.cancel),
                rightText = AppServiceManager.getStringRes(R.string.clean_space),
                onRightClick = { view ->
                    ActivityUtils.getTopActivity()?.let {
                        // Opens the system internal storage settings from whichever activity is on
                        // top when the button is tapped. That need not be the one the dialog was
                        // shown from, and nothing happens if there is none.
                        it.startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                    }
                }
            ),
        )
    }

    fun showNotificationDialog(activity: Activity, title: String? = null, subTitle: String? = null, content: String? = null) {
        // A null content falls back to the default notification text; an empty but non-null
        // content is used as is.
        val noti = content ?: AppServiceManager.getStringRes(R.string.text_notification_info_three)
        CommonDialog.show(
            popup = CommonDialog(
                content = SpannableString(noti),
                title = title?.let {
                    // Null and empty titles both reach the dialog as null, and the subtitle below
                    // follows the same rule.
                    it.ifEmpty { null }
                } ?: null,
                subTitle = if (subTitle.isNullOrEmpty()) null else SpannableString(subTitle).toString(),
                leftText = "取消",
                rightText = "确定",
                onRightClick = { view ->
                    (activity)?.let {
                        // The right button opens the app's notification settings through
                        // JumpTools, using the activity passed in.
                        JumpTools.openNotificationSettings(it)
                    };
                },
                activity = activity
            ),
        )
    }

    /**
     * 会员购买弹窗
     */
    fun showPaywallPopup(activity: Activity) {
        // Cannot be closed by back, outside touch or dragging, so leaving it depends on the
        // popup's own controls.
        CommonDialog.show(popup = PaywallPopup(activity), dismissOnBackPressed = false, dismissOnTouchOutside = false, maskColor = Color.parseColor("#FF1F1F1F"), animation = PopupAnimation.TranslateAlphaFromBottom, enableDrag = false)
    }

    /**
     * 选择手机号码区号弹窗
     */
    fun showPhoneAreaCodeBottomPopup(
        context: Context,
        selectedCallback: (PhoneAreaCodeBean) -> Unit
    ) {
        // Reads the last selected area code from MMKV as JSON and passes only its initials on as
        // the starting letter. A null result leaves that letter unset through the safe call.
        val kvPhoneAreaBean = JsonUtils.fromJson(MMKV.defaultMMKV().decodeString("KeySelectedPhoneAreaBean"), PhoneAreaCodeBean::class.java)
        val popup = PhoneAreaCodeBottomPopup(
            context = context,
            initAreaWord = kvPhoneAreaBean?.initials,
            selectedCallback = selectedCallback
        )
        // Shown through XPopup directly rather than CommonDialog. Back press is ignored and
        // dragging is off, while outside touch keeps the library default.
        XPopup.Builder(context)
            .dismissOnBackPressed(false)
            .enableDrag(false)
            .navigationBarColor(Color.parseColor("#FF1B1B1C"))
            .asCustom(popup)
            .show()
    }

    /**
     * Shows nothing and calls nothing when the activity, the ad object or its resource content is
     * null.
     */
    fun showTablePlaqueAd(showActivity: Activity?, advertObj: ClientAdDataBean.Data.AdData?, advType: AdvType) {
        if (showActivity == null) {
            return
        }
        if (advertObj == null) {
            return
        }
        // The ad's resource content is the picture source passed to the loader; a null value
        // returns before any loading.
        val resourceContent = advertObj.resource_content ?: return
        // The popup is shown only from the loader callback, and a null drawable ends it without a
        // popup.
        DeviceUtils.loadPicture(resourceContent) { data: Drawable? ->
            if (data == null)
                return@loadPicture
            CommonDialog.show(
                popup = TablePlaqueAdPopup(showActivity, advertObj, data, advType),
                tag = TablePlaqueAdPopup::class.java.name,
                maskColor = ColorUtils.getColor(R.color.color_black_60),
                popupCallback = object : SimpleCallback() {
                    override fun onShow(popupView: BasePopupView?) {
                        // While the plaque ad is on screen, the banner helper is flagged for a
                        // pending refresh.
                        AdBannerHelper.setPendingRefresh(true)
                    }

                    override fun onDismiss(popupView: BasePopupView?) {
                        // Closing the ad resets the pending-refresh flag set in onShow.
                        AdBannerHelper.setPendingRefresh(false)
                    }
                }
            )
        }
    }

    /**
     * 第3方下载提示
     */
    fun showThirdDownloadTips(
        activity: Activity,
        gameName: String,
        gamePackageName: String,
        gameVersion: String,
        gameFileSize: String,
        gameIconUrl: String,
        download: () -> Unit,
    ) {
        // The fixed tag identifies this popup to CommonDialog; download is handed to the popup,
        // which decides when to call it.
        CommonDialog.show(
            popup = ThirdDownloadTipsPopup(
                context = activity,
                mGameName = gameName,
                mGamePackageName = gamePackageName,
                mGameVersion = gameVersion,
                mGameFileSize = gameFileSize,
                mGameIconUrl = gameIconUrl,
                download = download
            ),
            tag = "showThirdDownloadTips",
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false
        )
    }

    /**
     * Tool Vip引导
     */
    fun showToolVipGuidePopup(guideInfo: PermissionHintRes, gameId: Int? = null, toolName: String? = null, context: Context? = null) {
        // A given context is used as is, even if it is not an Activity; otherwise the current or
        // top activity is used.
        var showActivity = context
        if (showActivity == null) {
            showActivity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
        }
        // With no context and no activity to fall back on, the guide is skipped.
        if (showActivity == null) {
            return
        }
        // The go action opens the member VIP page with a source label naming this popup; gameId
        // and toolName are only forwarded.
        val toolVipGuidePopup = ToolVipGuidePopup(
            context = showActivity,
            guideInfo = guideInfo,
            gameId = gameId,
            toolName = toolName,
            onGo = {
                JumpTools.jumpToMemberVipPage("ToolVipGuidePopup")
            }
        )

        // The mask color is resolved through the chosen context; unlike most popups here, this one
        // closes on back or outside touch.
        CommonDialog.show(
            popup = toolVipGuidePopup,
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            animation = PopupAnimation.TranslateAlphaFromBottom,
            maxWidth = 500,
            maskColor = ContextCompat.getColor(showActivity, R.color.color_black_60),
            enableDrag = false
        )
    }

    /**
     * 更新游戏资源下载提示
     */
    fun showUpdateDownloadTips(
        activity: Activity,
        gameName: String,
        gamePackageName: String,
        gameVersion: String,
        gameFileSize: String,
        gameIconUrl: String,
        download: () -> Unit,
        acc: () -> Unit
    ) {
        // The popup receives two actions, download for the resource update and acc. It cannot be
        // dismissed by back or outside touch, so the user leaves through one of its own controls.
        CommonDialog.show(
            popup = UpdateDownloadTipsPopup(
                context = activity,
                mGameName = gameName,
                mGamePackageName = gamePackageName,
                mGameVersion = gameVersion,
                mGameFileSize = gameFileSize,
                mGameIconUrl = gameIconUrl,
                download = download,
                acc = acc
            ),
            tag = "showUpdateDownloadTips",
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false
        )
    }

    /**
     * 升级权益弹窗
     */
    fun showUpgradeBenefitsPopup() {
        // Hosted on the utility library's top activity and not closable by back or outside touch.
        CommonDialog.show(popup = UpgradeBenefitsPopup(ActivityUtils.getTopActivity()), tag = UpgradeBenefitsPopup::class.java.name, dismissOnBackPressed = false, dismissOnTouchOutside = false, maskColor = ColorUtils.getColor(R.color.color_black_60))
    }

    /**
     * VIP到期时跳转会员页
     */
    fun showVipExpiredPopup(activity: Activity) {
        // No popup is shown here. When this MMKV flag is true the member VIP page opens; when it
        // is false or absent, the call does nothing.
        val hasUpdateEndGame = MMKV.defaultMMKV().decodeBool("KeyScanEndGamesList", false)
        if (!hasUpdateEndGame) {
            return
        }

        // The source label lets the VIP page tell this entry point apart from the guide popup's.
        JumpTools.jumpToMemberVipPage("showVipExpiredPopup")
    }

    /**
     * 开通VIP引导用户升级VIP弹窗
     */
    fun showVipUpgradePopup() {
        // Hosted on the top activity; it closes on back or outside touch and slides in from the
        // bottom.
        CommonDialog.show(
            popup = VipUpgradePopup(ActivityUtils.getTopActivity()),
            tag = VipUpgradePopup::class.java.name,
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            animation = PopupAnimation.TranslateAlphaFromBottom,
            maskColor = Color.parseColor("#B2000000"),
            enableDrag = false
        )
    }

    /**
     * 显示vpn授权提示弹窗
     */
    fun showVpnAuthHintPopup(activity: Activity?, continueCallback: (Boolean) -> Unit) {
        // Only the key's presence matters, not its value. It is written after a successful check,
        // so from then on the callback gets true at once and neither the popup nor the check runs.
        val has = MMKV.defaultMMKV().contains("KeyVpnAuthHintStatus")
        if (has) {
            continueCallback.invoke(true)
            return
        }
        // Without an activity, a toast is shown and continueCallback is never invoked.
        if (activity == null) {
            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.context_is_null))
            return
        }
        // Reported each time the hint is about to be displayed.
        AnalyticsTracker.reportClickEvent("other_vpn_pop_show")
        val popup = VpnAuthHintBottomPopup(context = activity)
        CommonDialog.show(
            popup = popup,
            animation = PopupAnimation.TranslateAlphaFromBottom,
            maskColor = Color.parseColor("#FF1F1F1F"),
            popupCallback = object : SimpleCallback() {
                // The permission check starts on every dismissal, however the popup was closed,
                // and this event is sent on any dismiss as well.
                override fun onDismiss(popupView: BasePopupView?) {
                    AnalyticsTracker.reportClickEvent("other_vpn_pop_sure_click")
                    // The outcome arrives in onCheckAccVpnPermissionEnd; the start callback is
                    // left empty.
                    QyAccelerator.getInstance().checkAccVpnPermission(object : OnQyCheckVpnListener {
                        override fun onCheckAccVpnPermissionStart() {
                        }

                        override fun onCheckAccVpnPermissionEnd(
                            isHasVpnPermission: Boolean,
                            isRejectPermission: Boolean?,
                            extraMsg: String?
                        ) {
                            AppLogger.log("onCheckAccVpnPermissionEnd isHasVpnPermission = $isHasVpnPermission, isRejectPermission = $isRejectPermission, extraMsg = $extraMsg")
                            // isRejectPermission is nullable. Null counts as not rejected, so "has
                            // permission" together with "reject null or false" is treated as
                            // success. A refusal gives false; no permission without a refusal
                            // only shows a toast.
                            if (isHasVpnPermission && true != isRejectPermission) {
                                // Persisting the key makes later calls skip both the popup and the
                                // check through the contains test at the top.
                                MMKV.defaultMMKV().encode("KeyVpnAuthHintStatus", true)
                                continueCallback.invoke(true)
                            } else if (true == isRejectPermission) {
                                continueCallback.invoke(false)
                            } else {
                                ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.vpn_auth_not_support))
                            }
                        }

                    })
                }
            },
            enableDrag = false
        )
    }

    /**
     * VPN价值引导
     */
    fun showVpnValueGuide(activity: Activity) {
        // Returns at once on devices that DeviceUtils reports as unsupported.
        if (!DeviceUtils.isSupported()) {
            return
        }
        // Today as a yyyy-MM-dd string, compared against stored strings of the same format.
        val curDateStr = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy-MM-dd"))
        var lastShowTimesList: List<String>? = null
        // The stored value is a JSON list of date strings. This method only reads it and adds no
        // entry itself; the date is handed to the popup.
        if (MMKV.defaultMMKV().contains("KeyLastShowVpnValueGuideNew")) {
            lastShowTimesList = JsonUtils.fromJson(MMKV.defaultMMKV().decodeString("KeyLastShowVpnValueGuideNew"), object : TypeToken<List<String>>() {})
        }
        if (!lastShowTimesList.isNullOrEmpty()) {
            // More than three stored dates stop the guide. Example: four dates stored means
            // return; three dates without today means the guide is shown.
            if (lastShowTimesList.size > 3) {
                return
            }
            // At most once per day: a stored entry equal to today returns. An absent or empty list
            // skips both checks, so the popup shows.
            if (lastShowTimesList.contains(curDateStr)) {
                return
            }
        }
        // curDateStr goes to the popup along with the activity.
        CommonDialog.show(VpnValueCommunicationPopup(activity, curDateStr))
    }

    /**
     * 隐藏弹窗
     */
    fun dismissLoadingDialog(tag: String = "common_loading") {
        // Off the main thread, the call reposts itself and returns; on it, the work runs directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Queue behind any pending show on the UI thread so the entry exists when closed.
            Handler(Looper.getMainLooper()).post { dismissLoadingDialog(tag) }
            return
        }
        AppServiceManager.logLongMessage("DialogTools-->dismissLoadingDialog: $tag")
        try {
            // An unknown tag is a no-op. remove follows dismiss so the map does not keep a closed
            // dialog, and the next show for this tag starts fresh.
            dialogMap[tag]?.dismiss()
            dialogMap.remove(tag)
        } catch (e: Exception) {
            e.logException()
        }
    }

    /**
     * 帮助弹窗
     */
    fun showAccModeTypeHelpPopup() {
        // Current tracked activity first, then the top activity; the !! below throws
        // NullPointerException when both are null.
        val showActivity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
        val popup = AccModeTypeHelpBottomPopup(context = showActivity!!)
        CommonDialog.show(
            popup = popup,
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            animation = PopupAnimation.TranslateAlphaFromBottom,
            maskColor = Color.parseColor("#FF17171B"),
            enableDrag = false
        )
    }

    /**
     * 无法加速提示
     */
    fun showCanNotAccelerateTips(
        activity: Activity,
        title: String,
        msg: String,
        onShowCallback: () -> Unit,
        onClickTelegramCallback: () -> Unit,
        onClickVkCallback: () -> Unit
    ) {
        // All inputs go straight to the popup, which decides when onShowCallback and the two click
        // callbacks run; it closes on back or outside touch.
        CommonDialog.show(
            popup = CanNotAccelerateTipsPopup(
                activity = activity,
                title = title,
                msg = msg,
                onShowCallback = onShowCallback,
                onClickTelegramCallback = onClickTelegramCallback,
                onClickVkCallback = onClickVkCallback
            ),
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            maskColor = Color.parseColor("#B2000000")
        )
    }

    /**
     * CDK提示
     */
    fun showCdkRewardPopup(
        activity: Activity,
        title: String,
        msg: String,
        rewardStr: String,
        btnTextStr: String,
        @DrawableRes bgResId: Int,
        onClickCloseCallback: () -> Unit,
        onClickBtnCallback: (CdkRewardPopup) -> Unit
    ) {
        // bgResId must be a drawable resource id. The button callback receives the popup instance
        // itself, and the close callback takes no arguments.
        CommonDialog.show(
            popup = CdkRewardPopup(
                activity = activity,
                title = title,
                msg = msg,
                rewardStr = rewardStr,
                btnTextStr = btnTextStr,
                bgResId = bgResId,
                onClickCloseCallback = onClickCloseCallback,
                onClickBtnCallback = onClickBtnCallback
            ),
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            maskColor = Color.parseColor("#B2000000"),
        )
    }

    /**
     * Game deletion reminder
     */
    fun showDeleteTips(activity: Activity, next: () -> Unit) {
        // next is handed to the popup, which decides when to run it. The fixed tag identifies the
        // popup, and back and outside touch are disabled.
        CommonDialog.show(
            popup = DeleteTipsPopup(activity, next),
            tag = "showDeleteTips",
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false
        )
    }

    fun showFirstGrantedRestartDialog(activity: Activity) {
        // Not closable by back, outside touch or dragging; width is capped at 300.
        CommonDialog.show(
            popup = FirstGrantedInstallAppRestartDialog(activity),
            tag = "showFirstGrantedInstallAppRestartDialog",
            dismissOnBackPressed = false,
            dismissOnTouchOutside = false,
            maskColor = Color.parseColor("#1F2128"),
            maxWidth = 300,
            animation = PopupAnimation.TranslateAlphaFromBottom,
            enableDrag = false
        )
    }

    /**
     * 选择游戏区服弹窗
     */
    fun showSelectServerZoneDialog(
        showGameBean: GameListBean.Game?,
        showActivity: Activity? = null,
        onSelectZoneCallBack: ((GameListBean.Game.ZoneInfo) -> Unit)? = null
    ) {
        // Same activity fallback as elsewhere; the !! below throws NullPointerException when no
        // activity is available. A null game bean is passed through unchanged.
        var showActivityWindow = showActivity
        if (showActivityWindow == null) {
            showActivityWindow = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
        }
        // onSelectZoneCallBack may be null and is forwarded as is, so a selection may reach no
        // caller.
        val popup = SelectServerZoneBottomPopup(
            context = showActivityWindow!!,
            showGameBean = showGameBean,
            onSelectZoneCallBack = onSelectZoneCallBack
        )
        CommonDialog.show(
            popup = popup,
            dismissOnBackPressed = true,
            dismissOnTouchOutside = true,
            animation = PopupAnimation.TranslateAlphaFromBottom,
            maskColor = Color.parseColor("#FF17171B"),
            enableDrag = false
        )
    }

    /**
     * Harmony打开弹窗
     */
    fun showHarmonyOpenDialog(showRadio: Boolean, onCloseListener: GameInstaller.OnCloseListener, onButtonListener: GameInstaller.OnNextListener) {
        // showRadio and both listeners are forwarded to the dialog, which is hosted on the top
        // activity and not closable by back or outside touch.
        CommonDialog.show(popup = HarmonyOpenDialog(ActivityUtils.getTopActivity(), showRadio, onCloseListener, onButtonListener), tag = HarmonyOpenDialog::class.java.name, dismissOnBackPressed = false, dismissOnTouchOutside = false, maskColor = ColorUtils.getColor(R.color.color_black_60))
    }

    /**
     * 存储空间引导弹窗
     */
    fun showSpaceGuidePopup() {
        // Current tracked activity first, then the top activity.
        val showActivity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
        // With no activity at all, nothing is shown and nothing is reported.
        if (showActivity != null) {
            CommonDialog.show(
                popup = SpaceGuidePopup(activity = showActivity),
                tag = "SpaceGuide",
                dismissOnBackPressed = true,
                dismissOnTouchOutside = true,
                maskColor = Color.parseColor("#B2000000"),
                animation = PopupAnimation.TranslateAlphaFromBottom,
                enableDrag = false
            )
        }
    }

    /**
     * 确认提示，确认后执行 onConfirm
     */
    fun showAlertDialog(message: String = AppServiceManager.getStringRes(R.string.vip_upgrade_required), onConfirm: () -> Unit) {
        // The default message is resolved each time the argument is evaluated. onConfirm runs from
        // the right button, and no handler is passed for the left one.
        CommonDialog.show(
            popup = CommonDialog(
                content = SpannableString(message),
                iconRes = R.drawable.icon_dialog_warn,
                leftText = AppServiceManager.getStringRes(R.string.cancel),
                rightText = AppServiceManager.getStringRes(R.string.confirm),
                onRightClick = { onConfirm() }
            ),
            tag = "AlertDialog"
        )
    }

    /**
     * 安装失败提示
     */
    fun showInstallFailedDialog() {
        // One button with no click handler passed, under the default dialog style.
        CommonDialog.show(
            popup = CommonDialog(
                content = SpannableString(AppServiceManager.getStringRes(R.string.install_failed_desc)),
                iconRes = R.drawable.icon_dialog_warn, // icon ,
                title = AppServiceManager.getStringRes(R.string.install_failed_title),
                singleText = AppServiceManager.getStringRes(R.string.cancel),
                dialogStyle = CommonDialog.DialogStyle.Default
            )
        )
    }

    /**
     * 保活设置提示
     */
    fun showKeepAliveHintDialog(activity: Activity?) {
        // activity may be null and is passed to CommonDialog unchanged. The content uses a muted
        // color and the button the theme color.
        CommonDialog.show(
            popup = CommonDialog(
                content = SpannableString(AppServiceManager.getStringRes(R.string.keep_alive_msg)),
                iconRes = R.drawable.icon_keep_alive, // icon ,
                iconWidthDp = 70f, // icon 宽度
                singleText = AppServiceManager.getStringRes(R.string.got_it),
                contentColor = Color.parseColor("#ff8a8ba1"),
                rightTextColor = ColorUtils.getColor(R.color.theme_color),
                activity = activity
            ),
            tag = "KeepAliveHintDialog",
            maskColor = ColorUtils.getColor(R.color.color_black_60)
        )
    }

    /**
     * 开发者页的临时测试弹窗
     */
    fun showTempTestDialog() {
        // Fixed text with a single got-it button under its own tag.
        CommonDialog.show(
            popup = CommonDialog(
                content = SpannableString("Temp test"),
                singleText = AppServiceManager.getStringRes(R.string.got_it)
            ),
            tag = "TempTestDialog"
        )
    }

    /**
     * 显示一个加载中的对话框，可选提示信息。
     * 同一 [tag] 的旧对话框会先被关闭再重新显示。
     */
    fun showLoadingDialog(loadingMsg: String? = null, activity: Activity? = null, tag: String = "common_loading", showSuccessCallback: (() -> Unit)? = null) {
        // Public entry for the message variant; it follows the same path as
        // showLoadingNoMsgDialog.
        AppServiceManager.logLongMessage("DialogTools-->showLoadingDialog: $tag")
        try {
            var showActivity = activity
            if (activity == null) {
                showActivity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
            }
            // Dropped when the activity is finishing or destroyed. Otherwise the dialog is built
            // on the UI thread, where an older dialog under the same tag is dismissed first.
            showActivity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let { acc ->
                acc.runOnUiThread {
                    // A null loadingMsg leaves the message view as the layout defines it.
                    showLoadingDialogUi(tag, acc, loadingMsg, showSuccessCallback)
                }
            }
        } catch (e: Exception) {
            e.logException()
        }
    }
}
