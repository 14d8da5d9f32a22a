/*
 * Builds a debug screen that lists named test actions in a searchable RecyclerView. initViews
 * registers each action through addTestButton into an insertion-ordered map from label to click
 * listener. setupRecycler hands the map's keys to CodeTestAdapter, which looks each listener back
 * up by its label when it binds a row. The search field's watcher filters those keys on every edit
 * and replaces the adapter's list, but the map itself never shrinks. Actions call into popups,
 * payments, analytics, overlay tools or MMKV-stored flags, and several overlay actions toggle by
 * checking whether the tool with a fixed id is already showing.
 */
package com.melbezo.mobile.acclerater.v

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.qy.rustore.pay.RuStorePayManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.DPSInfoModel
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.popup.AccessFloatPermissionPopup
import com.melbezo.mobile.acclerater.popup.NpsScoreBottomPopup
import com.melbezo.mobile.acclerater.popup.PlayerAssistantUpdatingPopup
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker.AfEvent
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AppStarTools
import com.melbezo.mobile.acclerater.tool.ThirdPartyLoginUtils
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.AssistLineActions
import com.melbezo.mobile.acclerater.tool.FloatTranslateManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.gameTimerTool.GameTimerTool
import com.melbezo.mobile.acclerater.viewmodel.CodeTestViewModel
import com.melbezo.mobile.acclerater.vs.dialog.QySpaceAppListPopup
import com.melbezo.mobile.acclerater.playerassistant.tools.UpdateTranslationDictionaryTool
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.widget.PermissionHintRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lzf.easyfloat.permission.PermissionUtils
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.target.FrontSightHelper
import com.tencent.mmkv.MMKV
import com.elderix.apps.android.qyfpszoomlib.MagnifierManager
import cyvilin.CyviLinFloatHelper
import base.BaseActivity
import filepicker.FilePickerDialog
import app.ui.binding.CodeListBinding
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import dalrelin.DalreLinToolHelper
import logging.AppLogger
import tool.ToolConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * The binding and the view model are both lazy, so each is created once on first access, and the
 * overridden properties always return that same instance.
 */
class CodeTestActivity : BaseActivity<CodeListBinding, CodeTestViewModel>() {

    private val viewBinding by lazy { CodeListBinding.inflate(getLayoutInflater()) }

    override val binding: CodeListBinding
        get() = viewBinding

    override val viewModel: CodeTestViewModel
        get() = testViewModel
    /**
     * ViewModelProvider(this) scopes the view model to this activity, so it is kept across
     * configuration changes instead of being recreated.
     */
    private val testViewModel by lazy { ViewModelProvider(this).get(CodeTestViewModel::class.java) }
    /**
     * Created on the first tap of the install button and then reused. Its pick listener is
     * attached only when it is created, so later taps just show it again.
     */
    private var filePickerDialog: FilePickerDialog? = null

    /**
     * Maps each label to its listener. LinkedHashMap keeps registration order, which is the order
     * the rows appear in. Putting an existing label again replaces its listener but keeps its
     * original position.
     */
    private val clickActionMap: LinkedHashMap<String, View.OnClickListener> by lazy {
        LinkedHashMap()
    }


    /**
     * Built with this activity so the adapter can reach the label map through clickActionMapOf.
     */
    private val testAdapter:CodeTestAdapter by lazy {
        CodeTestAdapter(this)
    }

    /**
     * The list is set up before the search behaviour. It shows only the labels registered by the
     * time setupRecycler runs, and any later registrations appear only after the search text
     * changes.
     */
    override fun initListeners() {
        setupRecycler()

        viewBinding.searchFuncEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Recomputes from the full map on every edit, so deleting characters widens the result
            // again. Empty text shows every label; otherwise the match is a case-insensitive
            // substring test, so typing TOAST keeps toast测试.
            override fun afterTextChanged(s: Editable?) {
                val query = s.toString()

                val filteredList = if (query.isEmpty()) {
                    clickActionMap.keys.toList()
                } else {
                    clickActionMap.keys.filter { it.contains(query, ignoreCase = true) }
                }
                testAdapter.setList(filteredList) // Update the RecyclerView
            }
        })

        // The keyboard shows a search key. Pressing it only hides the keyboard, because filtering
        // has already happened as the text changed. Returning true consumes the search action,
        // while returning false lets other actions take their default handling.
        viewBinding.searchFuncEt.imeOptions = EditorInfo.IME_ACTION_SEARCH
        viewBinding.searchFuncEt.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                KeyboardUtils.hideSoftInput(this@CodeTestActivity)

                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * Uses a vertical list whose initial data is the map's keys at the moment of the call.
     */
    private fun setupRecycler(){
        viewBinding.listView.layoutManager = LinearLayoutManager(this)
        viewBinding.listView.adapter = testAdapter
        testAdapter.setList(clickActionMap.keys)
    }

    /**
     * Registers every test action in display order. Each trailing lambda becomes a
     * View.OnClickListener, so inside it this is the activity, which is why this is passed
     * wherever a Context or Activity is needed.
     */
    override fun initViews() {
        initTitleBar(
            viewBinding.titleBar.titleBarLayout,
            viewBinding.titleBar.titleBackImage,
            true,
            viewBinding.titleBar.titleText,
            "测试界面"
        )
        // Requests three subscription products and logs each one only when the call reports
        // success with a non-null list; a failure produces no output.
        addTestButton("rustore查询商品") {
            RuStorePayManager.getInstance().getProducts(
                listOf(
                    "quarterly_subscription_250310",
                    "monthly_subscription_250310",
                    "yearly_subscription_250310"
                )
            ){ isSuccess, products ->
                if (isSuccess && products != null) {
                    for (product in products) {
                        AppLogger.log("RuStorePayManager product: $product")
                    }
                }
            }
        }
        // Asks the payment manager to process products already purchased and logs whatever result
        // it reports.
        addTestButton("rustore 处理已购商品") {
            RuStorePayManager.getInstance().updateProducts{
                AppLogger.log("RuStorePayManager updateProducts $it")
            }
        }
        // A purchase starts only when the store app is reported as installed; otherwise a toast
        // says so. Success, error (with code and message) and cancel each go to their own log
        // callback.
        addTestButton("rustore 支付") {
            if (RuStorePayManager.getInstance().isRuStoreInstalled(this)) {
                RuStorePayManager.getInstance().purchaseProduct(
                    "100_test",
                    onPayResult = {
                        AppLogger.log("RuStorePayManager purchaseProduct success $it")

                    },
                    onPayError = {errorCode, msg ->
                        AppLogger.log("RuStorePayManager purchaseProduct fail errorCode：$errorCode  msg：$msg")
                    },
                    onPayCancel = {
                        AppLogger.log("RuStorePayManager purchaseProduct cancel")
                    },
                )
            } else {
                ToastHelper.showTextToast("RuStore未安装")
            }
        }
        // Deletes the purchase for the yearly subscription product id and logs the success flag
        // along with any error message.
        addTestButton("rustore 删除购买商品") {
            RuStorePayManager.getInstance().deletePurchase(
                productId = "yearly_subscription_250310"
            ){ success, errorMessage ->
                AppLogger.log("RuStorePayManager deletePurchase success $success errorMsg$errorMessage")
            }
        }

        // This entry and the following ones delegate to the view model; changeDefaultChannel and
        // showUpgradeDialog also receive the activity.
        addTestButton("打开miui网页") {
            testViewModel.openMiuiWebPage()
        }
        addTestButton("虚拟空间游戏库"){
            testViewModel.openVirtualSpaceGameLibrary()
        }
        addTestButton("升级权益弹窗"){
            AdNavigator.showUpgradeBenefitsPopup()
        }
        addTestButton("弹框测试"){
            testViewModel.showDialogTest()
        }
        addTestButton("去注册"){
            testViewModel.goToRegister()
        }
        addTestButton("网络测速页"){
            testViewModel.openNetworkSpeedTest()
        }
        addTestButton("修改密码"){
            testViewModel.changePassword()
        }
        addTestButton("去登录"){
            testViewModel.goToLogin()
        }
        addTestButton("修改默认渠道"){
            testViewModel.changeDefaultChannel(this)
        }
        addTestButton("toast测试"){
            testViewModel.showToast("test 123")
        }
        addTestButton("格式化手机区号json"){
            testViewModel.formatPhoneAreaCodeJson()
        }
        addTestButton("账号下线弹窗"){
            AdNavigator.showLoginOfflinePopup()
        }
        addTestButton("升级弹窗"){
            testViewModel.showUpgradeDialog(this@CodeTestActivity)
        }
        addTestButton("领取试用时长弹窗"){
            AdNavigator.showNewUserTrialDurationPopup(this,21)
        }
        addTestButton("会员到期弹窗"){
            AdNavigator.showVipExpiredPopup(this)
        }
        addTestButton("付费墙弹窗"){
            AdNavigator.showPaywallPopup(this)
        }
        addTestButton("游客登录弹窗"){
            AdNavigator.showGuestLoginPopup(this)
        }
        // Shows the NPS popup through CommonDialog with an opaque dark mask and a fade-in slide
        // from the bottom.
        addTestButton("Nps评分弹窗"){
            CommonDialog.show(
                NpsScoreBottomPopup(
                    this
                ),
                maskColor = Color.parseColor("#FF1F1F1F"),
                animation = PopupAnimation.TranslateAlphaFromBottom
            )
        }
        // Removes a stored flag key from the default MMKV instance, so any code that reads it
        // finds no value. The other clearing entries below work the same way and differ only in
        // the key name.
        addTestButton("删除Nps评分标识"){
            MMKV.defaultMMKV().remove("KeyShowNpsScoreDialog")
            testViewModel.showToast("删除完成")
        }
        addTestButton("Vpn价值传达弹窗"){
            AdNavigator.showVpnValueGuide(this)
        }
        addTestButton("清除Vpn价值传达标识"){
            MMKV.defaultMMKV().remove("KeyLastShowVpnValueGuideNew")
            ToastHelper.showTextToast("清除Vpn价值传达标识完成")
        }
        addTestButton("Vpn授权提示弹窗"){
            // ContinueAccLogAction::invoke is passed as the Boolean callback, so whatever value
            // the popup delivers is shown as a toast.
            AdNavigator.showVpnAuthHintPopup(this, ContinueAccLogAction::invoke)
        }
        addTestButton("清除Vpn授权提示标识"){
            MMKV.defaultMMKV().remove("KeyVpnAuthHintStatus")
            ToastHelper.showTextToast("清除Vpn授权提示标识完成")
        }
        addTestButton("删除启动页标识"){
            MMKV.defaultMMKV().remove("KeyFirstViewGuideFlag")
            testViewModel.showToast("删除完成")
        }
        addTestButton("删除扫包标识"){
            MMKV.defaultMMKV().remove("KeyAutoScanClick")
            testViewModel.showToast("删除完成")
        }
        // Shows the loading dialog, then schedules its dismissal through DeviceUtils.delay with
        // 5000, so the dialog closes without any user action.
        addTestButton("显示加载Loading"){
            AdNavigator.showLoadingDialog(AppServiceManager.getStringRes(R.string.page_loading))
            DeviceUtils.delay(5000) {
                AdNavigator.dismissLoadingDialog()
            }
        }
        addTestButton("去会员页"){
            JumpTools.jumpToMemberVipPage("CodeTestActivity")
        }
        // Sends the trial activation event by its eventName, with no parameters.
        addTestButton("FireBase测试"){
            AnalyticsTracker.trackFirebaseEvent(
                AfEvent.TRIAL_ACTIVATION_SUCCESS.eventName
            )
        }
        // Sends a payment event whose revenue and currency are both given as string values in the
        // parameter map.
        addTestButton("AppsFlayer测试"){
            val values = HashMap<String, String>().apply {
                put("af_revenue", "100.23")
                put("af_currency", "USD")
            }
            AnalyticsTracker.trackAppsFlyerEvent(
                AfEvent.PAYMENT_SUCCESS.eventName,
                values
            )
        }
        // Opens the server zone dialog with the game that buildTestGame parses from fixed JSON.
        addTestButton("打开区服选择弹窗"){

            val game = buildTestGame()

            AdNavigator.showSelectServerZoneDialog(game)
        }
        addTestButton("加速启动弹窗"){
            testViewModel.showAccStartDialog()
        }
        addTestButton("空间不足弹窗"){
            AdNavigator.showNoEnoughSpaceDialog(false, "22mb")
        }
        // Opens the crosshair settings page for id 100, the same id the toggle below uses.
        addTestButton("准星瞄准器设置页"){
            FrontSightHelper.getInstance().openSetPage(this, 100)
        }
        // Needs the overlay permission. With it, crosshair 100 is toggled by checking whether it
        // is showing; without it, a permission popup opens and gets CrosshairToggleAction, which
        // runs the same toggle when invoked.
        addTestButton("准星瞄准器"){
            if (PermissionUtils.checkPermission(this)) {
                if (FrontSightHelper.getInstance().isShowing(100)) {
                    FrontSightHelper.getInstance().close(100)
                } else {
                    FrontSightHelper.getInstance().show(this, 100)
                }
            } else {
                AccessFloatPermissionPopup.show(
                    this,
                    getString(R.string.grant_permission_title),
                    getString(R.string.grant_permission_msg),
                    CrosshairToggleAction(this)::invoke
                )
            }
        }
        // Toggles the game assist lines under id 100 based on whether they are currently showing.
        addTestButton("游戏辅助线"){
            if (AssistLineActions.getInstance().isAssistLinesShowing(100)) {
                AssistLineActions.getInstance().disableAssistLines(100)
            } else {
                AssistLineActions.getInstance().showAssistLines(this, 100)
            }
        }
        // A new GameTimerTool is created on each tap. Its isHomeShowing(100) answer decides
        // whether to hide or show the tool, always with id 100 and a null last argument.
        addTestButton("技能冷却计时器"){
            val gameTimerTool = GameTimerTool()
            if (gameTimerTool.isHomeShowing(100)) {
                gameTimerTool.setToolVisible(this, false, 100, null)
            } else {
                gameTimerTool.setToolVisible(this,true,100, null)
            }
        }
        // Removes the stored key first, then shows the keep-alive hint dialog.
        addTestButton("APP防杀提醒"){
            MMKV.defaultMMKV().remove("shownKeepAliveDialogUserId")
            AdNavigator.showKeepAliveHintDialog(this)
        }
        // Initializes third-party login with the application instance rather than with this
        // activity.
        addTestButton("VK初始化"){
            ThirdPartyLoginUtils.getInstance().initialize(App.getInstance())
        }
        addTestButton("打开telegram"){
            JumpTools.openExternalBrowser("https://t.me/+exampleinvite")
        }
        // NoOpAction2 fills one callback slot, and the trailing lambda fills another by showing a
        // Got it toast.
        addTestButton("cdk奖励弹窗"){
            AdNavigator.showCdkRewardPopup(this, AppServiceManager.getStringRes(R.string.redeem_now), AppServiceManager.getStringRes(R.string.redeem_now_msg), "xxxxxxxxxxxxxxxxxxxxxxxxxxxx", AppServiceManager.getStringRes(
                R.string.got_it),R.drawable.icon_cdk_reward_unlocked_bg, NoOpAction2::invoke) {
                ToastHelper.showTextToast("Got it")
            }
        }
        // All three callbacks are no-op objects, so the popup's buttons trigger nothing beyond
        // what the popup itself does.
        addTestButton("无法加速提示弹窗"){
            AdNavigator.showCanNotAccelerateTips(this, getString(R.string.can_not_acc), getString(R.string.can_not_acc_msg), NoOpAction::invoke, NoOpAction3::invoke, NoOpAction4::invoke)
        }
        // The input-confirm popup passes the typed text to openWebUrl, which skips null or empty
        // input.
        addTestButton("网页测试入口") {
            XPopup.Builder(this)
                .asInputConfirm(
                    "加载网页",
                    "请输入网址",
                    ::openWebUrl
                )
                .show()
        }
        addTestButton("快速打开虚拟空间应用") {
            QySpaceAppListPopup.show(this)
        }
        // Accepts .apk, .apks and .xapk files. After a pick, the loading dialog shows and an async
        // install starts; ApkInstallResultAction later dismisses the dialog and toasts the Boolean
        // result.
        addTestButton("测试空间安装应用") {
            if(filePickerDialog==null){
                filePickerDialog =
                    FilePickerDialog.newInstance(
                        "请选择Apk",
                        arrayOf(".apk",".apks",".xapk"),
                        true)

                filePickerDialog?.setOnFilePickedListener { item ->
                    AdNavigator.showLoadingDialog("安装中...")
                    VirtualSpaceTool.getInstance().installPackageAsync(null,File(item.filePath).path, false, ApkInstallResultAction::invoke)
                }
            }
            filePickerDialog?.show(supportFragmentManager)
        }
        // Flips the stored flag, reading it with a default of true. When the key is absent it
        // reads as true, so the first tap stores false. The toast reads the value back after
        // writing it.
        addTestButton("游戏hook校验md5开关") {
            MMKV.defaultMMKV().encode("game_hook_verify_md5", !MMKV.defaultMMKV().decodeBool("game_hook_verify_md5", true))
            ToastHelper.showTextToast("加速hook和游戏hook校验md5开关：" + MMKV.defaultMMKV().decodeBool("game_hook_verify_md5", true))
        }
        addTestButton("通用临时测试按钮") {
            AdNavigator.showTempTestDialog()
        }
        // Opens the floating web tool at a size taken from the screen's short and long sides, so
        // the result does not depend on the current rotation.
        addTestButton("测试悬浮web工具") {
            // Fixed at false, so both branches below take the portrait path.
            val isLandscape = false
            // Example: on a 1080 by 2400 screen in either orientation, screenWidth is 1080 and
            // screenHeight is 2400. Portrait width is then 1080/6*5 = 900 and height is 2400/3*2 =
            // 1600, with integer division done before the multiplication.
            val screenWidth = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            val screenHeight = max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            XPopup.Builder(this)
                .asInputConfirm(
                    "悬浮Web工具",
                    "请输入网页链接"
                ) {
                    // A null input from the popup becomes an empty string before it is passed on.
                    DalreLinToolHelper.instance.showFloat(
                        this,
                        1,
                        "http://gips3.baidu.com/it/u=1327179017,961530922&fm=3028&app=3028&f=JPEG&fmt=auto?w=2560&h=1920",
                        it ?: "",
                        if(isLandscape){
                            screenHeight /6*5
                        }else{
                            screenWidth / 6 * 5
                        },
                        if(isLandscape){
                            screenWidth/3*2
                        }else{
                            screenHeight/3*2
                        },
                        isLandscape,
                        false
                    )
                }
                .show()
        }
        addTestButton("facebook事件测试") {
            AnalyticsTracker.trackFacebookEvent("TEST24194")
        }
        // Calls dismissTranslator without checking first whether the translator is running.
        addTestButton("关闭悬浮球") {
            FloatTranslateManager.dismissTranslator()
        }
        addTestButton("开启悬浮球") {
            // Runs in lifecycleScope, so the wait is cancelled if the activity is destroyed.
            lifecycleScope.launch {
                // 翻译器已在运行时先关闭，稍等后再打开
                if (FloatTranslateManager.isTranslatorRunning()) {
                    FloatTranslateManager.dismissTranslator()
                    delay(500)
                }

                // Starts at 0 to match the preselected item. Choice 0 maps to the Bitmap
                // full-screen type and 1 maps to Text, and the value is read only when the
                // positive button is pressed.
                var select = 0
                AlertDialog.Builder(this@CodeTestActivity)
                    .setTitle("选择全屏翻译服务提供商")
                    .setSingleChoiceItems(arrayOf("百度", "Google"), 0) { _, i ->
                        select = i
                    }
                    .setPositiveButton("确定") { _, _ ->
                        FloatTranslateManager.showTranslator(
                            this@CodeTestActivity,
                            if (select == 0) {
                                QYFloatTranslator.FullscreenTransType.Bitmap
                            } else {
                                QYFloatTranslator.FullscreenTransType.Text
                            },null,
                            0
                        )
                    }
                    .show()
            }
        }

        // Inverts the quick-test setting, then reads it back so the toast reflects the stored
        // state.
        addTestButton("启用/关闭快速验证翻译词库") {
            val updateTranslationDictionaryTool =
                UpdateTranslationDictionaryTool.getInstance()
            updateTranslationDictionaryTool.setQuicklyTestEnabled(
                !updateTranslationDictionaryTool.isQuicklyTestEnabled())
            ToastHelper.showTextToast(if (updateTranslationDictionaryTool.isQuicklyTestEnabled()) "已启用" else "已关闭")
        }

        // Takes the activity from the global model and falls back to the top activity; the !!
        // below throws if both are null. The game passed in is a freshly constructed Game.
        addTestButton("玩家助手更新弹窗") {
            val activity = App.getInstance().globalModel.mCurrentActivity
                ?: ActivityUtils.getTopActivity()
            val game = GameListBean.Game()
            CommonDialog.show(
                PlayerAssistantUpdatingPopup(
                    activity!!,
                    game
                ),
                tag = "player_assistant_updating_popup"
            )
        }

        // Toggles the magnifier. When showing it, the call passes the given ToolConfig values and
        // a no-op callback.
        addTestButton("超级倍镜") {
            if (MagnifierManager.getInstance().isMagnifierShowing()) {
                MagnifierManager.getInstance().dismiss()
            } else {
                MagnifierManager.getInstance().show(this, ToolConfig(3F, 1F, 6F), NoOpAction5::invoke)
            }
        }

        addTestButton("清除加速模式帮助标识") {
            MMKV.defaultMMKV().remove("KeyAccModeTypeNotFirstSet")
            ToastHelper.showTextToast("清除标识完成")
        }
        // This entry and the next two start activities by class through ActivityUtils, with no
        // extras.
        addTestButton("3天试用价值页") {
            ActivityUtils.startActivity(PayThreeDaysValueActivity::class.java)
        }
        addTestButton("3天试用规则页") {
            ActivityUtils.startActivity(PayThreeDaysRuleActivity::class.java)
        }
        addTestButton("原生支付页V2") {
            ActivityUtils.startActivity(PayV2Activity::class.java)
        }
        // The title string, description string and preview image are bundled into
        // PermissionHintRes for the guide popup.
        addTestButton("新工具付费引导弹窗") {
            AdNavigator.showToolVipGuidePopup(
                PermissionHintRes(
                    R.string.subscribe_translation_tool_12000,
                    R.string.translation_tool_desc_12000,
                    R.drawable.preview_tool_vip_guide_translator
                ),
                context = this
            )
        }
        // Passes a no-op callback, so the rating dialog's result is not acted on here.
        addTestButton("APP评分弹窗") {
            AppStarTools.showAppStarDialog(this, 1, NoOpAction6::invoke)
        }

        // Toggles the DPS float with key 1; opening it goes through resetAndShow rather than a
        // plain show.
        addTestButton("DPS工具") {
            CyviLinFloatHelper.getInstance().let {
                if (it.isShowing(1)) {
                    it.dismiss(1)
                } else {
                    it.resetAndShow(1)
                }
            }
        }

        // trimIndent strips the raw string's shared leading whitespace before parsing. The parsed
        // total battle time and six per-player damage entries are then set on float 1.
        addTestButton("DPS工具测试数据"){
            CyviLinFloatHelper.getInstance().setData(1, JsonUtils.fromJson<DPSInfoModel>(
                """
                                        {"totalBattleTime":312,"dmgInfo":[{"playerName":"昵称1","totalDamage":42018472648,"dps":8492759,"battleTime":2,"damagePercent":100},{"playerName":"昵称2","totalDamage":7461848501,"dps":348756493,"battleTime":2,"damagePercent":90},{"playerName":"昵称3","totalDamage":21848274,"dps":2648906,"battleTime":2,"damagePercent":60},{"playerName":"昵称4","totalDamage":957294582,"dps":29843875,"battleTime":2,"damagePercent":50},{"playerName":"昵称5","totalDamage":894753494434,"dps":93849249273,"battleTime":2,"damagePercent":25},{"playerName":"昵称6","totalDamage":312938912812,"dps":1293812,"battleTime":2,"damagePercent":10}]}
                                    """.trimIndent(), DPSInfoModel::class.java)
            )
        }

    }

    /**
     * Parses a fixed JSON game whose zone_info holds several zones, some with nested child zones
     * or child_zone_flag entries. If fromJson returns null, the !! throws.
     */
    private fun buildTestGame(): GameListBean.Game {
        val gameJson = """
                            {"game_type": 23, "split_flow_flag": "default", "login_package_name_list": [], "cn_name": "XHR-BING-1-ch", "en_name": "XHR-BING-1-en", "game_image": "", "special_node_gids": "30686|30739|30433|30808|30812", "game_icon": "https://testenv-assets.example/icon/game_30686_1689853349.png", "game_tags": [{"tag_id": 36, "tag_name": "FPS"}], "game_acct_protocol": [{"protocol": "qy-vpn", "intercept_methods": "route", "value": 1}, {"protocol": "teldarex", "intercept_methods": "route", "value": 1}], "game_status": 2, "zone_info": [{"child_zone_flag": [], "is_hot": 0, "en_name": "Global", "zone_id": "30812", "child": [], "ping_ip_list": [], "id": 3065, "name": "\u5168\u7403\u670d", "game_area": "default", "multilink": 1, "split_flow_flag": "default"}, {"child_zone_flag": [], "is_hot": 0, "en_name": "black4-02", "zone_id": "30686", "child": [{"id": 3084, "name": "\u5168\u7403\u670d", "en_name": "Global", "zone_id": 30686, "is_hot": 0, "multilink": 0, "game_area": "default", "split_flow_flag": "default", "ping_ip_list": [], "child_zone_flag": []}], "ping_ip_list": [], "id": 3069, "name": "\u6697\u9ed14\u6e2f\u670d", "game_area": null, "multilink": 0, "split_flow_flag": null}, {"child_zone_flag": [], "is_hot": 0, "en_name": "LIMING", "zone_id": "30739", "child": [{"id": 3079, "name": "\u6697\u9ed14\u6e2f\u670d", "en_name": "black4-02", "zone_id": 30433, "is_hot": 1, "multilink": 0, "game_area": "as", "split_flow_flag": "default", "ping_ip_list": ["203.0.113.10"], "child_zone_flag": []}], "ping_ip_list": [], "id": 3067, "name": "\u674e\u660e\u6240\u6709\u6a21\u5f0f", "game_area": "liming", "multilink": 1, "split_flow_flag": "limingall"}, {"child_zone_flag": [], "is_hot": 0, "en_name": "xhr-duotiao-android", "zone_id": "30808", "child": [], "ping_ip_list": [], "id": 3366, "name": "xhr-duotiao-android", "game_area": "jp", "multilink": 1, "split_flow_flag": "default"}, {"child_zone_flag": [{"zone_id": 30811, "game_area": "yl-sh", "ping_ip_list": ["203.0.113.11"]}, {"zone_id": 30814, "game_area": "yl-hk", "ping_ip_list": []}, {"zone_id": 30818, "game_area": "yl-cd", "ping_ip_list": []}], "is_hot": 0, "en_name": "yl-\u5b89\u5353\u591a\u8df3duo", "zone_id": "30812", "child": [], "ping_ip_list": [], "id": 3368, "name": "yl-\u5b89\u5353\u591a\u8df3duo", "game_area": "gl", "multilink": 1, "split_flow_flag": "gl"}], "other_package_name_list": [], "child_zones": "", "app_name": "jp.co.cygames.umamusume", "app_type": "android", "game_area": "default", "game_id": 30756, "client_type": 20}
                            """.trimIndent()

        val game = JsonUtils.fromJson(gameJson, GameListBean.Game::class.java)!!

        return game
    }

    /**
     * Null or empty input is ignored; any other text is passed to the internal browser unchanged.
     */
    private fun openWebUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            JumpTools.openInternalBrowser(url)
        }
    }

    /**
     * Only records the label and its listener; display happens through the adapter. A repeated
     * label overwrites the earlier listener.
     */
    private fun addTestButton(btnString: String, onClickListener: View.OnClickListener) {
        clickActionMap[btnString] = onClickListener
    }

    /**
     * Returns a color resource id, not a resolved color int.
     */
    override fun getStatusBarColor(): Int {
        return R.color.theme_color
    }

    companion object {
        /**
         * Gives CodeTestAdapter access to the private map. It returns the same map instance, not a
         * copy, so later registrations are visible to lookups.
         */
        fun clickActionMapOf(activity: CodeTestActivity): LinkedHashMap<String, View.OnClickListener> =
            activity.clickActionMap
    }
}
