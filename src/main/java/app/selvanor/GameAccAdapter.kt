/*
 * Shows one row per game with the game's name, icon, download and acceleration state, chosen
 * server zone, ad slots and a nested list of tool cards. Each tool card is routed by its
 * tool_model_type to a binder. The binder reads the card's on/off state from that tool's helper. A
 * click turns the tool off, or turns it on once the login_limit and pay_limit checks pass. Turning
 * a tool off removes it from GameToolCache. A blocked request shows a membership popup and is
 * reported with tool_error_code "1"; an allowed one is reported with "0". Partial refreshes send a
 * tool type name as the payload, so only the matching nested cards are rebound. That works only
 * after a full bind has attached the nested adapter.
 */
package app.selvanor

import android.view.View
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.event.EmptyEventD
import app.event.TabSwitchEvent
import app.ui.binding.GameDetailBinding
import app.ui.binding.ToolItemBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.ClientAdDataBean
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.model.GameToolsType
import com.melbezo.mobile.acclerater.popup.AccessFloatPermissionPopup
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.AssistLineActions
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.FloatTranslateManager
import com.melbezo.mobile.acclerater.tool.GameToolCache
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.gameTimerTool.GameTimeBean
import com.melbezo.mobile.acclerater.tool.gameTimerTool.GameTimerTool
import com.melbezo.mobile.acclerater.playerassistant.tools.CacheGameAccListTool
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceGameManager
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import com.melbezo.mobile.acclerater.widget.LoopLayoutManager
import com.melbezo.mobile.acclerater.widget.PermissionHintRes
import com.lzf.easyfloat.permission.PermissionUtils
import com.renvatec.dravotia.QyAccelerator
import com.elderix.apps.android.qyfpszoomlib.MagnifierManager
import com.qy.android.components.translator.QYFloatTranslator
import com.qy.target.FrontSightHelper
import com.tencent.mmkv.MMKV
import cyvilin.CyviLinFloatHelper
import dalrelin.DalreLinToolHelper
import logging.AppLogger
import tool.ToolConfig
import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * Items are nullable, so every binding step reads the game through safe calls or skips it. Row
 * positions passed to notify calls are offset by headerLayoutCount (see notifyToolChanged).
 */
class GameAccAdapter : BaseQuickAdapter<GameListBean.Game?, BaseViewHolder>(R.layout.item_game_acc) {

    /**
     * Keeps the translation ball and the magnifier from running together. For
     * "quick_translate_ball_new" the magnifier is dismissed, and for any other non-null type the
     * translator is dismissed. Null does nothing. For example, the magnifier card passes
     * "magnifier" at its click, so a running translator is closed first.
     */
    private fun handleToolModelType(toolModelType: String?) {
        toolModelType ?: return
        if (toolModelType == "quick_translate_ball_new") {
            MagnifierManager.getInstance().dismiss()
        } else {
            FloatTranslateManager.dismissTranslator()
        }
    }

    /**
     * Reached only from the hook-translation card's text button. When virtual space is disabled it
     * just shows a toast. Otherwise it looks the game up in CacheGameAccListTool. On a hit it
     * switches to the ACC tab, posts EmptyEventD and stops an acceleration that has not succeeded.
     * On a miss it loads the top games list instead.
     */
    private fun startGameAccelerate(localGame: GameListBean.Game) {
        if (VirtualSpaceTool.getInstance().isVirtualSpaceDisabled()) {
            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.only_support_in_space_use))
            return
        }
        // Both sides are compared through getRealGameId rather than game_id, and the first match
        // in the cached list wins.
        val gameInfo = CacheGameAccListTool.getInstance().getGameListCopy().find {
            it.getRealGameId() == localGame.getRealGameId()
        }
        if (gameInfo != null) {
            // The download is skipped either when the package is installed or when downloadStatus
            // is neither 0 nor 1. For example, downloadStatus 2 takes this branch even when
            // isPackageInstalledIfEnabled returns false.
            if (VirtualSpaceTool.getInstance().isPackageInstalledIfEnabled(gameInfo.app_name) ||
                (gameInfo.downloadStatus != 0 && gameInfo.downloadStatus != 1)) {

                EventBus.getDefault().post(TabSwitchEvent(BottomNavigation.TabFlag.ACC))
                EventBus.getDefault().post(EmptyEventD())
                // An acceleration that has already succeeded keeps running; any other state is
                // stopped, with "GameAccAdapter" passed as the caller tag.
                if (!QyAccelerator.instance.isCurAccSuccess()) {
                    QyAccelerator.instance.stopQyGameAccelerate("GameAccAdapter")
                }

            } else {
                // Starts the download first, then posts the same tab switch and event as the
                // installed branch.
                VirtualSpaceGameManager.startDownload(gameInfo)
                EventBus.getDefault().post(TabSwitchEvent(BottomNavigation.TabFlag.ACC))
                EventBus.getDefault().post(EmptyEventD())
                if (!QyAccelerator.instance.isCurAccSuccess()) {
                    QyAccelerator.instance.stopQyGameAccelerate("GameAccAdapter")
                }


            }
            ToastHelper.showTextToast(AppServiceManager.getStringRes(R.string.only_support_in_space_use))
            return
        }
        // Cache miss: a loading dialog is shown before the request. The success callback gets the
        // loaded list together with the original game. The failure path receives code and type
        // with null replaced by 0.
        AdNavigator.showLoadingDialog()
        AppServiceManager.fetchTopGames({ SpaceGameListCallback(localGame).onGameListLoaded(it) },
            { code, msg, type, data -> DismissLoadingHandler().dismissLoading(code ?: 0, msg, type ?: 0, data) })
    }

    /**
     * 绑定 DPS 工具
     */
    private fun bindCyviLin(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        // Every switch-style binder sets these three views itself. The card views are recycled by
        // the nested list, and bindToolItem does not reset them. Without this, a card bound
        // earlier as the aim tool would keep its settings button.
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        // The initial switch state comes from CyviLinFloatHelper for this game, and a null game_id
        // is treated as 0 here and in the click handler.
        binding.switchButton.setCheckedImmediately(
                CyviLinFloatHelper.getInstance().isShowing(gameId = item.game_id ?: 0)
        )
        binding.toolSwitchBtnLyt.setOnClickListener { _ ->
            val gameId = item.game_id ?: 0
            // The click toggles against the helper's current state, not the switch's drawn state,
            // so a switch that is out of date still does the right thing.
            if (CyviLinFloatHelper.getInstance().isShowing(gameId)) {
                CyviLinFloatHelper.getInstance().dismiss(gameId)
                // After closing, every game row that lists this tool type is refreshed, so other
                // rows showing the same card redraw their switches.
                refreshToolsOfType(toolModel.tool_model_type)
                GameToolCache.removeUsedTool(
                        item.getRealGameId(), toolModel.tool_model_type
                )
            } else {
                // With no current activity the click does nothing but re-read the helper state at
                // the end of the handler.
                App.getInstance().globalModel.mCurrentActivity?.let {
                    // 是否需要登录
                    if (toolModel.login_limit == "1") {
                        if (!UserManager.checkLogin(false, true)) {
                            return@setOnClickListener
                        }
                    }

                    // 是否需要付费会员
                    if (toolModel.pay_limit == "1") {
                        // pay_limit "1" requires isAccelerationAllowed. When that fails, the
                        // membership guide popup is shown with the toolset strings, the click is
                        // reported with tool_error_code "1", and nothing is opened.
                        if (!UserManager.isAccelerationAllowed()) {
                            AdNavigator.showToolVipGuidePopup(
                                    PermissionHintRes(
                                            R.string.subscribe_toolset_12000,
                                            R.string.toolset_desc_12000,
                                            R.drawable.preview_tool_vip_guide_toolset
                                    ),
                                    item.game_id, toolModel.tool_model_type, it
                            )
                            AnalyticsTracker.reportClickEvent(
                                    eventName = "game_DPS_icon_click",
                                    paramMap = mutableMapOf(
                                            "tool_error_code" to "1",
                                            "game_id" to item.game_id.toString(),
                                            "game_type" to "app"
                                    )
                            )
                            return@setOnClickListener
                        }
                    }
                    // The allowed path is reported with "0" before the overlay is requested
                    // through show2, whose callback runs ToolEnableTask with this adapter.
                    AnalyticsTracker.reportClickEvent(
                            eventName = "game_DPS_icon_click",
                            paramMap = mutableMapOf(
                                    "tool_error_code" to "0",
                                    "game_id" to item.game_id.toString(),
                                    "game_type" to "app"
                            )
                    )
                    CyviLinFloatHelper.getInstance()
                            .show2(gameId) { ToolEnableTask(this, toolModel, item).run() }
                }
            }
            // Runs on every click path, including early returns from the nested let. The switch
            // shows the helper's state right after the click, not after a later callback.
            binding.switchButton.setCheckedImmediately(
                    CyviLinFloatHelper.getInstance().isShowing(item.game_id ?: 0)
            )
        }
    }

    /**
     * 绑定翻译工具
     */
    private fun bindTranslateTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        // This state is global, not per game, so every row's translate card shows on whenever the
        // translator runs for any game.
        binding.switchButton.setCheckedImmediately(FloatTranslateManager.isTranslatorRunning())
        binding.toolSwitchBtnLyt.singleClick {
            // A running translator is simply dismissed. The switch is not redrawn in this handler.
            if (FloatTranslateManager.isTranslatorRunning()) {
                FloatTranslateManager.dismissTranslator()
                return@singleClick
            }
            // Needs a current activity to attach the translator. Without one the click does
            // nothing.
            val curActivity =
                    App.getInstance().globalModel.mCurrentActivity ?: return@singleClick

            // 是否需要登录
            if (toolModel.login_limit == "1") {
                if (!UserManager.checkLogin(false, true)) {
                    return@singleClick
                }
            }

            // 是否需要付费会员
            if (toolModel.pay_limit == "1") {
                if (!UserManager.isAccelerationAllowed()) {
                    AdNavigator.showToolVipGuidePopup(
                            PermissionHintRes(
                                    R.string.subscribe_translation_tool_12000,
                                    R.string.translation_tool_desc_12000,
                                    R.drawable.preview_tool_vip_guide_translator
                            ),
                            item.game_id, toolModel.tool_model_type, curActivity
                    )
                    AnalyticsTracker.reportClickEvent(
                            eventName = "game_new_translatet_ball_icon_click",
                            paramMap = mutableMapOf(
                                    "tool_error_code" to "1",
                                    "game_id" to item.game_id.toString()
                            )
                    )
                    return@singleClick
                }
            }
            val gameId = item.game_id ?: 0
            // ocrSort is read as a JSON array of objects with "gameId" and "sort". The first
            // object whose gameId equals this game's id gives a comma list, which is trimmed with
            // blanks dropped. For example, {"gameId":12,"sort":"jp, en,"} gives ["jp","en"] for
            // game 12. With no array, no matching object or a thrown exception, the default en,
            // kr, jp, zh is used. A matching object with a blank or missing sort gives an empty
            // list, and that list is kept.
            val sortArray = JsonUtils.parseJsonArray(toolModel.ocrSort)
            val ocrList = if (sortArray != null) {
                runCatching {
                    (0 until sortArray.length()).map { sortArray.optJSONObject(it) }
                            .firstOrNull { it?.optInt("gameId") == gameId }
                            ?.optString("sort")
                            ?.split(',')
                            ?.map { it.trim() }
                            ?.filter { it.isNotEmpty() }
                }.onFailure { exception ->
                    AppLogger.logError("get sort for game $gameId failed", exception)
                }.getOrNull() ?: listOf("en", "kr", "jp", "zh")
            } else {
                listOf("en", "kr", "jp", "zh")
            }

            // googleTranslateLan is a comma list. Null or blank gives an empty list, which selects
            // text mode below.
            val googleLangs = (toolModel.googleTranslateLan ?: "")
                    .split(',')
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }

            // Text mode is chosen when the list is empty or when the system language code contains
            // any listed entry as a substring. Otherwise Bitmap mode is chosen. For example, with
            // "en,ja", a system code "en-US" contains "en" and gets Text, while "ko" gets Bitmap.
            val type = if (googleLangs.isEmpty()) {
                QYFloatTranslator.FullscreenTransType.Text
            } else {
                val systemLanguage = LanguageHelper.getLanguageCode()
                if (googleLangs.any { language -> systemLanguage.contains(language) }) {
                    QYFloatTranslator.FullscreenTransType.Text
                } else {
                    QYFloatTranslator.FullscreenTransType.Bitmap
                }
            }


            // The type here is always "quick_translate_ball_new" given the dispatch, so this
            // closes a running magnifier before the translator opens.
            handleToolModelType(toolModel.tool_model_type)
            FloatTranslateManager.showTranslator(
                    activity = curActivity,
                    type = type,
                    transTargetLans = LinkedHashSet(ocrList),
                    gameId = gameId
            )
            AnalyticsTracker.reportClickEvent(
                    eventName = "game_new_translatet_ball_icon_click",
                    paramMap = mutableMapOf(
                            "tool_error_code" to "0",
                            "game_id" to item.game_id.toString()
                    )
            )
        }


    }

    /**
     * 绑定 Web 工具
     */
    private fun bindWebTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {


        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)

        //是否已经开启
        binding.switchButton.setCheckedImmediately(
                DalreLinToolHelper.instance.isFloatShowing(item.game_id ?: 0, toolModel.target_web_url)
        )

        binding.toolSwitchBtnLyt.setOnClickListener { _ ->
            val gameId = item.game_id ?: 0
            if (DalreLinToolHelper.instance.isFloatShowing(gameId, toolModel.target_web_url)) {
                DalreLinToolHelper.instance.closeFloatWindows(gameId, toolModel.target_web_url)
                // Closing refreshes every row carrying this tool type and drops the tool from the
                // game's used-tool record.
                refreshToolsOfType(toolModel.tool_model_type)
                GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
            } else {
                App.getInstance().globalModel.mCurrentActivity?.let {
                    // 是否需要登录
                    if (toolModel.login_limit == "1") {
                        if (!UserManager.checkLogin(false, true)) {
                            return@setOnClickListener
                        }
                    }
                    // 是否需要付费会员
                    if (toolModel.pay_limit == "1") {
                        if (!UserManager.isAccelerationAllowed()) {
                            AdNavigator.showToolVipGuidePopup(
                                    PermissionHintRes(
                                            R.string.subscribe_toolset_12000,
                                            R.string.toolset_desc_12000,
                                            R.drawable.preview_tool_vip_guide_toolset
                                    ),
                                    item.game_id, toolModel.tool_model_type, it
                            )
                            AnalyticsTracker.reportClickEvent("game_h5_icon_click", mutableMapOf("tool_error_code" to "1", "game_id" to item.game_id.toString()))
                            return@setOnClickListener
                        }
                    }
                    AnalyticsTracker.reportClickEvent("game_h5_icon_click", mutableMapOf("tool_error_code" to "0", "game_id" to item.game_id.toString()))
                    // Both the ball icon URL and the target URL must be present. If either is null
                    // the click ends here, after the "0" report on the line above.
                    val floatBallIconUrl = toolModel.float_ball_icon_url ?: return@setOnClickListener
                    val targetWebUrl = toolModel.target_web_url ?: return@setOnClickListener
                    // A positive web_width_ratio scales a screen dimension; otherwise web_width_dp
                    // is converted to pixels. For a landscape game the width uses screen height.
                    // For example, a 1080×2400 screen with ratio 0.5 gives 1200 px for a landscape
                    // game and 540 px otherwise. Without a ratio, 300 dp at density 3 gives 900
                    // px.
                    val scaledWidth = if ((toolModel.web_width_ratio?.toDouble() ?: 0.0) > 0) {
                        if (toolModel.is_landscape_game == "1") {
                            (ScreenUtils.getScreenHeight() * toolModel.web_width_ratio!!.toDouble()).toInt()
                        } else {
                            (ScreenUtils.getScreenWidth() * toolModel.web_width_ratio!!.toDouble()).toInt()
                        }
                    } else {
                        SizeUtils.dp2px(toolModel.web_width_dp?.toFloat() ?: 0f)
                    }
                    // Height mirrors width. A landscape game takes its height from the screen
                    // width, and a portrait game from the screen height. For example, ratio 0.4 on
                    // 1080×2400 gives 432 px for a landscape game.
                    val scaledHeight = if ((toolModel.web_height_ratio?.toDouble() ?: 0.0) > 0) {
                        if (toolModel.is_landscape_game == "1") {
                            (ScreenUtils.getScreenWidth() * toolModel.web_height_ratio!!.toDouble()).toInt()
                        } else {
                            (ScreenUtils.getScreenHeight() * toolModel.web_height_ratio!!.toDouble()).toInt()
                        }
                    } else {
                        SizeUtils.dp2px(toolModel.web_height_dp?.toFloat() ?: 0f)
                    }


                    // Unlike the sizing above, which treats only "1" as landscape, these two flags
                    // are true for any value other than "0", null included.
                    DalreLinToolHelper.instance.showFloat(
                            it,
                            item.game_id ?: 0,
                            floatBallIconUrl,
                            targetWebUrl,
                            scaledWidth,
                            scaledHeight,
                            toolModel.is_landscape_game != "0",
                            toolModel.is_limit_screen_orientation != "0",
                            { ToolEnableTask(this, toolModel, item).run() }
                    )
                }
            }
            // Re-reads the float state after the click so the switch reflects what
            // DalreLinToolHelper reports immediately.
            binding.switchButton.setCheckedImmediately(
                    DalreLinToolHelper.instance.isFloatShowing(item.game_id ?: 0, toolModel.target_web_url)
            )
        }
    }

    /**
     * 绑定辅助线工具
     */
    private fun bindAssistLineTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        binding.switchButton.setCheckedImmediately(
                AssistLineActions.getInstance()
                        .isAssistLinesShowing(gameId = item.game_id ?: 0)
        )
        binding.toolSwitchBtnLyt.setOnClickListener { _ ->
            val gameId = item.game_id ?: 0
            // Disabling sets the switch off directly and drops the tool from the cache. Other rows
            // are not refreshed here.
            if (AssistLineActions.getInstance().isAssistLinesShowing(gameId)) {
                AssistLineActions.getInstance().disableAssistLines(gameId)
                binding.switchButton.setCheckedImmediately(false)
                GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
            } else {
                App.getInstance().globalModel.mCurrentActivity?.let { activity ->
                    // 是否需要登录
                    if (toolModel.login_limit == "1") {
                        if (!UserManager.checkLogin(false, true)) {
                            return@setOnClickListener
                        }
                    }
                    // 是否需要付费会员
                    if (toolModel.pay_limit == "1") {
                        if (!UserManager.isAccelerationAllowed()) {
                            AdNavigator.showToolVipGuidePopup(
                                    PermissionHintRes(
                                            R.string.subscribe_skill_assist_line_12000,
                                            R.string.skill_assist_line_desc_12000,
                                            R.drawable.preview_tool_vip_guide_assistline
                                    ),
                                    item.game_id, toolModel.tool_model_type, activity
                            )
                            AnalyticsTracker.reportClickEvent("game_assline_icon_click", mutableMapOf("tool_error_code" to "1", "game_id" to item.game_id.toString()))
                            return@setOnClickListener
                        }
                    }
                    // The tool type is passed as gameName. This handler does not set the switch
                    // after enabling; only the authTask receives the binding.
                    AssistLineActions.getInstance().enableAssistLines(
                            context = activity,
                            gameId = gameId,
                            gameName = toolModel.tool_model_type,
                            authTask = { ToolCheckedEnableTask(binding, item, toolModel).run() }
                    )
                    AnalyticsTracker.reportClickEvent("game_assline_icon_click", mutableMapOf("tool_error_code" to "0", "game_id" to item.game_id.toString()))
                }
            }
        }
    }

    /**
     * 绑定钩子翻译工具
     */
    private fun bindHookTranslationTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        VirtualSpaceTool.getInstance().isVirtualSpaceDisabled()
        // The card is hidden entirely unless the MMKV flag "virtual_space_config" is true and
        // virtual space is not disabled. Hiding all four containers undoes the visibility the
        // dispatcher set just before.
        if (!MMKV.defaultMMKV().decodeBool("virtual_space_config", false) ||
                VirtualSpaceTool.getInstance().isVirtualSpaceDisabled()) {
            binding.innerRoot.setVisibleOrGone(false)
            binding.toolCommonLyt.setVisibleOrGone(false)
            binding.toolAwardedLyt.setVisibleOrGone(false)
            binding.toolDownloadLyt.setVisibleOrGone(false)
            return
        }
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(false)
        // This tool uses a text button in place of the switch, since it starts an action rather
        // than toggling an overlay.
        binding.toolSwitchTextBtn.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.singleClick {
            // 是否需要登录
            if (toolModel.login_limit == "1") {
                if (!UserManager.checkLogin(false, true)) {
                    return@singleClick
                }
            }
            // 是否需要付费会员
            if (toolModel.pay_limit == "1") {
                if (!UserManager.isAccelerationAllowed()) {
                    // This popup call passes no activity, unlike most other binders.
                    AdNavigator.showToolVipGuidePopup(
                            PermissionHintRes(
                                    R.string.subscribe_toolset_12000,
                                    R.string.toolset_desc_12000,
                                    R.drawable.preview_tool_vip_guide_toolset
                            ),
                            item.game_id, toolModel.tool_model_type
                    )
                    return@singleClick
                }
            }
            // Reached only after both checks pass. Starts the download or accelerate flow for this
            // game.
            startGameAccelerate(item)
        }
    }

    /**
     * 绑定定时器工具
     */
    private fun bindTimerTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        // A fresh GameTimerTool is made per bind. All timer state is read back by game id, so the
        // instance itself holds nothing between binds.
        val mGameTimerTool = GameTimerTool()
        val gameId = item.game_id ?: 0
        // A preset timer is seeded only while the game has no stored timers, so rebinding does not
        // add duplicates. preset_time is whole seconds: "150" becomes 2 minutes 30 seconds. A
        // non-numeric value throws, the exception is printed and no timer is added.
        if (mGameTimerTool.loadTimeList(gameId).isEmpty()) {
            // 如果是空，就添加默认的定时器
            val presetName = toolModel.preset_name
            if (!presetName.isNullOrEmpty()) {
                val presetTime = toolModel.preset_time
                if (!presetTime.isNullOrEmpty()) {
                    try {
                        val presetSeconds = presetTime.toInt()
                        val minutes = presetSeconds / 60
                        val seconds = presetSeconds % 60
                        // presetName was checked non-empty above, so the fallback timer string is
                        // not reached on this path.
                        val timeBean = GameTimeBean(toolModel.preset_name ?: AppServiceManager.getStringRes(R.string.timer_tool_timer), minutes, seconds)
                        mGameTimerTool.addTimeRecord(gameId, timeBean)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }

        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        binding.switchButton.setCheckedImmediately(mGameTimerTool.isHomeShowing(gameId))
        binding.toolSwitchBtnLyt.setOnClickListener { _ ->
            if (mGameTimerTool.isHomeShowing(gameId)) {
                // Hiding uses the main activity, not the current one. If it is null, the timer
                // stays visible and the switch unchanged, but the tool is still removed from the
                // cache.
                App.getInstance().globalModel.mMainActivity?.let { main ->
                    mGameTimerTool.setToolVisible(main, false, gameId)
                    binding.switchButton.setCheckedImmediately(false)
                }
                GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
            } else {
                App.getInstance().globalModel.mMainActivity?.let { main ->
                    // 是否需要登录
                    if (toolModel.login_limit == "1") {
                        if (!UserManager.checkLogin(false, true)) {
                            return@setOnClickListener
                        }
                    }
                    // 是否需要付费会员
                    if (toolModel.pay_limit == "1") {
                        if (!UserManager.isAccelerationAllowed()) {
                            AdNavigator.showToolVipGuidePopup(
                                    PermissionHintRes(
                                            R.string.subscribe_timer_tool_12000,
                                            R.string.timer_tool_desc_12000,
                                            R.drawable.preview_tool_vip_guide_timer
                                    ),
                                    item.game_id, toolModel.tool_model_type, main
                            )
                            AnalyticsTracker.reportClickEvent("game_timetools_icon_click", mutableMapOf("tool_error_code" to "1", "game_id" to item.game_id.toString()))
                            return@setOnClickListener
                        }
                    }
                    // The result passed to authTask is forwarded to ToolCheckedOnResult with this
                    // card's binding. The switch is not set here on enabling.
                    mGameTimerTool.setToolVisible(
                            context = main,
                            isVisible = true,
                            gameId = gameId,
                            gameName = toolModel.tool_model_type,
                            authTask = { ToolCheckedOnResult(binding, item, toolModel).onResult(it) }
                    )
                    AnalyticsTracker.reportClickEvent("game_timetools_icon_click", mutableMapOf("tool_error_code" to "0", "game_id" to item.game_id.toString()))
                }
            }
        }
    }


    /**
     * 绑定 Twitch 掉宝卡片
     */
    private fun bindTwitchDropCard(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        // Fills the drop card texts. Null right_down_texts leaves the marquee empty, and entries
        // are joined with two spaces.
        binding.awardedLeftUpText.text = toolModel.left_up_text
        binding.awardedLeftDownText.text = toolModel.left_down_text
        binding.awardedMarqueeText.text = toolModel.right_down_texts?.joinToString(separator = "  ")
        // The lower line shows when either its left text or the marquee has text.
        binding.toolAwardedDownLy.setVisibleOrGone(
                binding.awardedLeftDownText.text.toString().isNotEmpty() ||
                        binding.awardedMarqueeText.text.toString().isNotEmpty()
        )
        // The whole card redirects through redirect_way and redirect_content; there is no switch
        // on this card.
        binding.toolAwardedLyt.singleClick {
            // 跳转
            JumpTools.handleRedirect(toolModel.redirect_way, toolModel.redirect_content)
        }

        // 显示最右边的图标
        val list = toolModel.right_up_icons
        if (!list.isNullOrEmpty()) {
            // Four or more icons use the looping manager and auto-scroll; fewer use a plain
            // horizontal list without scrolling. For example, 3 icons stay static and 4 start
            // looping. An empty or null list leaves the recycler as it was.
            binding.awardedRecyclerView.layoutManager = if (list.size >= 4) {
                LoopLayoutManager(RecyclerView.HORIZONTAL)
            } else {
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
            val adapter = TwitchDropCardAdapter()
            adapter.setNewInstance(list.toMutableList())
            if (list.size >= 4) {
                binding.awardedRecyclerView.startAutoScroll()
            }
            binding.awardedRecyclerView.adapter = adapter
        }
    }

    /**
     * 绑定超级瞄准镜工具
     */
    private fun bindSuperScopeTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        // Magnifier state is global, so the switch shows on for every game whenever any magnifier
        // is showing.
        binding.switchButton.setCheckedImmediately(MagnifierManager.getInstance().isMagnifierShowing())
        binding.toolSwitchBtnLyt.setOnClickListener {
            // 是否需要登录
            if (toolModel.login_limit == "1") {
                if (!UserManager.checkLogin(false, true)) {
                    return@setOnClickListener
                }
            }

            // 是否需要付费会员
            if (toolModel.pay_limit == "1") {
                if (!UserManager.isAccelerationAllowed()) {
                    AdNavigator.showToolVipGuidePopup(
                            PermissionHintRes(
                                    R.string.subscribe_super_scope_12000,
                                    R.string.super_scope_desc_12000,
                                    R.drawable.preview_tool_vip_guide_superscope
                            ),
                            item.game_id, toolModel.tool_model_type,
                    )
                    AnalyticsTracker.reportClickEvent(
                            eventName = "game_super_scope_icon_click",
                            paramMap = mutableMapOf(
                                    "tool_error_code" to "1",
                                    "game_id" to item.game_id.toString(),
                                    "game_type" to "app"
                            )
                    )
                    return@setOnClickListener
                }
            }
            // Closes the translator before either branch; for this card the type is "magnifier",
            // so the else branch of handleToolModelType runs.
            handleToolModelType(toolModel.tool_model_type)


            // Reported with "0" whether the click turns the magnifier on or off.
            AnalyticsTracker.reportClickEvent(
                    eventName = "game_super_scope_icon_click",
                    paramMap = mutableMapOf(
                            "tool_error_code" to "0",
                            "game_id" to item.game_id.toString(),
                            "game_type" to "app"
                    )
            )
            // Turning off refreshes every row with this tool type and drops the tool from the
            // game's used-tool record.
            if (MagnifierManager.getInstance().isMagnifierShowing()) {
                MagnifierManager.getInstance().dismiss()
                refreshToolsOfType(toolModel.tool_model_type)
                GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
            } else {
                // The listener is set before the activity check, so it is replaced even when no
                // activity is available and nothing is shown.
                MagnifierManager.getInstance().setListener(ToolAuthListener(item, this, toolModel))
                // Missing or unparseable scale values fall back to current 2, min 1, max 5. For
                // example, "3.5" becomes 3.5 and "x" becomes 2.
                val scaleCur = toolModel.magnifier_cur_scale?.toFloatOrNull() ?: 2f
                val scaleMin = toolModel.magnifier_min_scale?.toFloatOrNull() ?: 1f
                val scaleMax = toolModel.magnifier_max_scale?.toFloatOrNull() ?: 5f
                val scaleConfig = ToolConfig(
                        scaleCur,
                        scaleMin,
                        scaleMax
                )

                val curActivity = App.getInstance()
                        .globalModel.mCurrentActivity
                if (curActivity != null) {
                    // The authorization popup event is reported on every show attempt that has an
                    // activity, before show runs.
                    AnalyticsTracker.reportClickEvent(
                            eventName = "tool_authorization_pop_show",
                            paramMap = mapOf(
                                    "tool_name" to (toolModel.tool_model_type.orEmpty())
                            )
                    )
                    MagnifierManager.getInstance()
                            .show(
                                    activity = curActivity,
                                    magnifierScale = scaleConfig,
                                    authTask = { ToolAuthSuccessTask(toolModel, this, binding, item).run() }
                            )
                }
            }
        }
    }

    /**
     * 绑定瞄准镜工具（准星）
     */
    private fun bindAimTool(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        // Anything other than enable "1" hides the whole card, including a null value.
        if (toolModel.enable != "1") {
            binding.innerRoot.setVisibleOrGone(false)
            binding.toolCommonLyt.setVisibleOrGone(false)
            binding.toolAwardedLyt.setVisibleOrGone(false)
            binding.toolDownloadLyt.setVisibleOrGone(false)
            return
        }
        // This is the only binder that shows the settings button, which is why the other binders
        // hide it explicitly.
        binding.toolSettingsBtn.setVisibleOrGone(true)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        binding.toolSettingsBtn.setOnClickListener {
            // Prefers the main activity and falls back to the top activity. The !! throws if both
            // are null.
            FrontSightHelper.getInstance()
                    .openSetPage(
                            activity = (App.getInstance().globalModel.mMainActivity
                                    ?: com.blankj.utilcode.util.ActivityUtils.getTopActivity())!!,
                            gameId = item.game_id ?: 0
                    )
        }
        binding.switchButton.setCheckedImmediately(
                FrontSightHelper.getInstance().isShowing(item.game_id ?: 0)
        )
        // Turning off hides the crosshair for this game and removes it from the used-tool record.
        // No rows are refreshed.
        binding.toolSwitchBtnLyt.setOnClickListener {
            if (FrontSightHelper.getInstance().isShowing(item.game_id ?: 0)) {
                FrontSightHelper.getInstance().hide(
                        gameId = item.game_id ?: 0
                )
                // 移除已选的工具
                GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
            } else {
                App.getInstance().globalModel.mCurrentActivity?.let { curActivity ->
                    // 是否需要登录
                    if (toolModel.login_limit == "1") {
                        if (!UserManager.checkLogin(false, true)) {
                            return@setOnClickListener
                        }
                    }

                    // 是否需要付费会员
                    if (toolModel.pay_limit == "1") {
                        if (!UserManager.isAccelerationAllowed()) {
                            AdNavigator.showToolVipGuidePopup(
                                    PermissionHintRes(
                                            R.string.subscribe_crosshair_tool_12000,
                                            R.string.crosshair_tool_desc_12000,
                                            R.drawable.preview_tool_vip_guide_crosshair
                                    ),
                                    item.game_id,
                                    toolModel.tool_model_type,
                                    curActivity
                            )
                            AnalyticsTracker.reportClickEvent(
                                    eventName = "game_frontsight_icon_click",
                                    paramMap = mutableMapOf(
                                            "tool_error_code" to "1",
                                            "game_id" to item.game_id.toString()
                                    )
                            )
                            return@setOnClickListener
                        }
                    }
                    // Without overlay permission, the permission popup is shown and the click
                    // ends. The tool is then neither recorded nor shown until the popup's authTask
                    // runs.
                    if (!PermissionUtils.checkPermission(curActivity)) {
                        AnalyticsTracker.reportClickEvent(
                                eventName = "tool_authorization_pop_show",
                                paramMap = mapOf(
                                        "tool_name" to (toolModel.tool_model_type.orEmpty())
                                )
                        )
                        AccessFloatPermissionPopup.show(
                                activity = curActivity,
                                title = AppServiceManager.getStringRes(R.string.aiming_aid_grant_permission_title),
                                msg = AppServiceManager.getStringRes(R.string.aiming_aid_grant_permission_msg),
                                authTask = { ToolAuthSuccessClick(toolModel, binding).run() }
                        )
                        return@setOnClickListener
                    }
                    // The tool is recorded as used before the crosshair is shown, so the record
                    // exists even if showing fails.
                    GameToolCache.saveUsedToolName(item.getRealGameId(), toolModel.tool_model_type)
                    GameToolCache.recordUsedTool(item.getRealGameId(), toolModel.tool_model_type)
                    FrontSightHelper.getInstance()
                            .show(
                                    activity = (App.getInstance().globalModel.mMainActivity
                                            ?: com.blankj.utilcode.util.ActivityUtils.getTopActivity())!!,
                                    gameId = item.game_id ?: 0
                            )
                    AnalyticsTracker.reportClickEvent(
                            eventName = "game_frontsight_icon_click",
                            paramMap = mutableMapOf(
                                    "tool_error_code" to "0",
                                    "game_id" to item.game_id.toString()
                            )
                    )
                }
            }
            // Re-reads the crosshair state after every path, so the switch matches
            // FrontSightHelper even after an early return.
            binding.switchButton.setCheckedImmediately(FrontSightHelper.getInstance().isShowing(item.game_id ?: 0))
        }
    }





    private fun bindToolItem(
            binding: ToolItemBinding,
            item: GameListBean.Game,
            toolModel: GameToolsBean.ItemTool.ToolModel?,
            toolListAdapter: BaseQuickAdapter<GameToolsBean.ItemTool.ToolModel, BaseViewHolder>
    ) {
        AppServiceManager.logLongMessage("GameAccAdapter-->showToolItem: ${item.game_id} ${item.cn_name} $toolModel")
        // All four containers start hidden, so a recycled card never keeps layout from a different
        // tool type. Null, unknown and deliberately skipped types stay fully hidden.
        binding.innerRoot.setVisibleOrGone(false)
        binding.toolCommonLyt.setVisibleOrGone(false)
        binding.toolAwardedLyt.setVisibleOrGone(false)
        binding.toolDownloadLyt.setVisibleOrGone(false)

        if (toolModel == null) return

        binding.nameText.text = toolModel.title // 名称
        // 描述
        binding.toolDescTv.text = toolModel.desc
        // 教程
        binding.toolTutorialTv.text = toolModel.tutorial_text
        // The tutorial text opens tutorial_url in the in-app browser whether or not the text is
        // visible.
        binding.toolTutorialTv.singleClick {
            JumpTools.openInternalBrowser(toolModel.tutorial_url)
        }
        binding.toolDescTv.setVisibleOrGone(!toolModel.desc.isNullOrEmpty())
        binding.toolTutorialTv.setVisibleOrGone(!toolModel.tutorial_text.isNullOrEmpty())
        // The divider is hidden when both description and tutorial are gone.
        if (binding.toolDescTv.isGone && binding.toolTutorialTv.isGone) {
            binding.toolCommonDivider.visibility = View.GONE
        }
        val displayMetrics = App.getContext().resources.displayMetrics
        if (binding.toolTutorialTv.isGone) {
            // Bottom padding is 10 dp without a tutorial line and 2 dp with one, converted with
            // density plus 0.5 before truncation. At density 2.75, 10 dp gives 28 px and 2 dp
            // gives 6 px.
            binding.toolCommonLyt.setPadding(binding.toolCommonLyt.paddingLeft, binding.toolCommonLyt.paddingTop, binding.toolCommonLyt.paddingRight, (10 * displayMetrics.density + 0.5).toInt())
        } else {
            binding.toolCommonLyt.setPadding(binding.toolCommonLyt.paddingLeft, binding.toolCommonLyt.paddingTop, binding.toolCommonLyt.paddingRight, (2 * displayMetrics.density + 0.5).toInt())
        }
        // Enlarges the switch's tap area by 10 dp in pixels, using the same rounding.
        binding.toolSwitchBtnLyt.expendTouchArea((10 * displayMetrics.density + 0.5).toInt())

        // Each branch shows the containers its card needs and then calls the type's binder. A
        // binder may hide them again, as the hook-translation and aim binders do.
        when (toolModel.tool_model_type) {
            "magnifier" -> {
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindSuperScopeTool(binding, item, toolModel)
            }
            "game_assist_lines_tool" -> {
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindAssistLineTool(binding, item, toolModel)
            }
            "aion_dps_tool" -> {
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindCyviLin(binding, item, toolModel)
            }
            "twitch_drop_card" -> {
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(false)
                binding.toolAwardedLyt.setVisibleOrGone(true)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindTwitchDropCard(binding, item, toolModel)
            }
            "game_hook_translation_tool" -> {//无限钩子
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindHookTranslationTool(binding, item, toolModel)
            }
            "quick_translate_ball_new" -> {//快捷翻译球
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindTranslateTool(binding, item, toolModel)
            }
            "float_web_tool" -> {//web浮窗
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindWebTool(binding, item, toolModel)
            }
            "game_count_down_timer_tool" -> {//定时器
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindTimerTool(binding, item, toolModel)
            }
            "assist_aim" -> {//瞄准镜工具
                binding.innerRoot.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindAimTool(binding, item, toolModel)
            }
            // 这些类型在此处不显示
            "happy_add_one_card", "pctg_deck", "steam_wish_list", "vision_enhancement",
            "company_wechat_window", "coiled_click_tool" -> {
            }
        }


    }

    private fun bindToolsList(binding: GameDetailBinding, game: GameListBean.Game) {
        AppServiceManager.logLongMessage("GameAccAdapter-->showToolsList: ${game.game_id} ${game.cn_name}")
        // A new anonymous adapter is built on each full row bind. It gives the first card no top
        // padding and every later card 12 dp.
        val adapter = object : BaseQuickAdapter<GameToolsBean.ItemTool.ToolModel, BaseViewHolder>(R.layout.item_game_tool) {
            override fun convert(holder: BaseViewHolder, toolModel: GameToolsBean.ItemTool.ToolModel) {
                val vb = ToolItemBinding.bind(holder.itemView)
                // The position comes from indexOf, so two equal models share the first one's index
                // and its padding.
                val position = data.indexOf(toolModel)
                if (position >= 0) {
                    val displayMetrics = App.getContext().resources.displayMetrics
                    val paddingTop = if (position == 0) {
                        0
                    } else {
                        (12 * displayMetrics.density + 0.5).toInt()
                    }
                    vb.innerRoot.setPadding(0, paddingTop, 0, 0)
                }
                // Every card is bound against the outer row's game, so all card clicks act on that
                // game.
                bindToolItem(vb, game, toolModel, this)
            }
        }
        // A null tool list is passed straight through, and the recycler is hidden below in that
        // case.
        adapter.setNewInstance(game.mGameToolsList?.toMutableList())
        binding.toolsListRv.adapter = adapter
        binding.toolsListRv.layoutManager = LinearLayoutManager(context)
        (binding.toolsListRv.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        binding.toolsListRv.setVisibleOrGone(!(game.mGameToolsList.isNullOrEmpty()))
    }


    override fun convert(holder: BaseViewHolder, item: GameListBean.Game?) {
        // Items not found in data by equality are not bound at all.
        if (data.indexOf(item) < 0) return
        val vb = GameDetailBinding.bind(holder.itemView)
        vb.gameActionBtn.bindGame(item, 4)

        // 游戏名称
        vb.gameName.text = item?.en_name
        // 游戏icon
        vb.gameIcon.loadImage(item?.game_icon, context, GameAccAdapter::class.java.name)
        // 下载按钮
        vb.gameDownloadBtn.bindGame(item, 4, vb.gameActionBtn)
        // 下载区域
        vb.gameDownloadProgressView.bindGame(
                item,
                vb.areaLayout,
                vb.cancelDownload,
                true
        )
        // 加速中标签
        vb.accFlag.setVisibleOrGone(
                !QyAccelerator.getInstance().isCurAccStartIng() &&
                        QyAccelerator.getInstance().isCurAccSuccess() &&
                        QyAccelerator.getInstance().getCurAccOkGameId() == item?.game_id
        )
        // 分区选服
        val zoneInfo = item?.selectedZoneInfo
        // A chosen zone shows its en_name in the accent colour with the focused icon. Otherwise
        // the choose-server prompt shows in the muted colour with the normal icon.
        vb.areaName.text = if (zoneInfo != null) {
            zoneInfo.en_name
        } else {
            AppServiceManager.getStringRes(R.string.btn_choose_server)
        }
        vb.areaName.setTextColor(
                ColorUtils.getColor(
                        if (zoneInfo != null) {
                            R.color.color_theme_main_a3
                        } else {
                            R.color.color_theme_bg_b6
                        }
                )
        )
        vb.areaIcon.setImageResource(
                if (zoneInfo != null) {
                    R.drawable.icon_select_zone_focus
                } else {
                    R.drawable.icon_select_zone_normal
                }
        )

        // 显示游戏的工具，有的游戏可能不支持工具，如果不支持就不显示
        val manager = FlexboxLayoutManager(context)
        manager.flexDirection = FlexDirection.ROW
        vb.gameToolsRv.layoutManager = manager
        val adapterTools = GameToolsAdapter()
        var adTools: List<ClientAdDataBean.Data.AdData>? =
                item?.adData?.get("mobile_game_tool_config")
        adapterTools.setList(adTools)
        adapterTools.setOnItemClickListener { adapter, view, position ->
            AppLogger.log("GameToolsAdapter item click position:$position")
            // The clicked entry is cast to AdData and redirected through its redirect_way and
            // redirect_content.
            val adData = adapter.data[position] as ClientAdDataBean.Data.AdData
            JumpTools.handleRedirect(adData.redirect_way, adData.redirect_content)
        }
        vb.gameToolsRv.setVisibleOrGone(!adTools.isNullOrEmpty())
        vb.gameToolsRv.adapter = adapterTools


        var adImg: List<ClientAdDataBean.Data.AdData>? =
                item?.adData?.get("mobile_acct_list_pic")

        // An empty list hides the image. A null list reaches the else branch, where the null first
        // entry also hides it. Only the first entry is used, and it shows only when resource_type
        // is 1 and resource_content is non-empty.
        if (adImg?.isEmpty() == true) {
            vb.adImage.setVisibleOrGone(false)
        } else {
            val ad = adImg?.get(0)
            if (ad == null || ad.resource_type != 1 ||
                    ad.resource_content.isNullOrEmpty()) {
                vb.adImage.setVisibleOrGone(false)
            } else {
                vb.adImage.setVisibleOrGone(true)
                vb.adImage.loadImage(ad.resource_content, context, GameAccAdapter::class.java.name + "adImage")
                vb.adImage.singleClick {
                    AppLogger.log("GameAccAdapter adImage click")
                    AnalyticsTracker.reportClickEvent(
                            eventName = "game_id_slot_click",
                            paramMap = mutableMapOf(
                                    "ad_id" to ad.id.toString(),
                            )
                    )
                    JumpTools.handleRedirect(ad.redirect_way, ad.redirect_content)
                }
            }
        }

        // 提示
        var adTips: List<ClientAdDataBean.Data.AdData>? =
                item?.adData?.get("mobile_game_notice")
        // The notice strip uses only the first entry. If that entry is null the strip is shown,
        // but its text and click are not set on this bind.
        if (adTips.isNullOrEmpty()) {
            vb.tips.setVisibleOrGone(false)
        } else {
            vb.tips.setVisibleOrGone(true)
            adTips[0]?.let { tip ->
                vb.tipsMsg.text = tip.adv_title
                vb.tips.singleClick {
                    AppLogger.log("GameToolsAdapter item click tips")
                    JumpTools.handleRedirect(tip.redirect_way, tip.redirect_content)
                }
            }
        }
        // 选区
        vb.areaLayout.singleClick {
            // Choosing a zone requires login. The chosen zone goes to ZoneClickHandler only when
            // the row's game is non-null.
            if (!UserManager.checkLogin(false, true)) {
                return@singleClick
            }
            AnalyticsTracker.reportClickEvent(
                    "exclusive_game_server_click",
                    paramMap = mutableMapOf(
                            "gameName" to (item?.cn_name ?: "")
                    )
            )
            AdNavigator.showSelectServerZoneDialog(item) { zone -> item?.let { ZoneClickHandler(it).onZoneSelected(zone) } }

        }

        // 整个区域
        vb.root.singleClick {
            // A tap anywhere else on the row jumps to the game's acceleration page.
            JumpTools.jumpToGameAcc(item, false)
        }
        // The nested tool list is attached only here. Payload refreshes need a full bind to have
        // run on this holder first.
        item?.let {
            bindToolsList(vb, it)
        }
    }

    override fun convert(
            holder: BaseViewHolder,
            item: GameListBean.Game?,
            payloads: List<Any>
    ) {
        AppLogger.log("AccGameListAdapterLog-->convert-->${item?.cn_name}-->payloads: $payloads")
        // Each payload is handled separately. A name of a GameToolsType entry rebinds only the
        // nested cards of that type; any other payload triggers a full bind. Two such payloads
        // cause two full binds.
        for (payload in payloads) {
            if (payload in GameToolsType.entries.map { it.name }) {
                // No nested adapter yet means nothing has been bound on this holder. The refresh
                // is then skipped, not turned into a full bind.
                val adapter = GameDetailBinding.bind(holder.itemView).toolsListRv.adapter
                if (adapter != null) {
                    adapter as BaseQuickAdapter<GameToolsBean.ItemTool.ToolModel, BaseViewHolder>
                    for ((index, toolModel) in adapter.data.withIndex()) {
                        // Every nested card of that type is notified, so a game with two cards of
                        // one type rebinds both.
                        if (toolModel.tool_model_type == payload) {
                            AppLogger.log("AccGameListAdapterLog-->convert-->${item?.cn_name}-->payloads: $payloads, RefreshGameTool, index: $index, toolModelType: ${toolModel.tool_model_type}")
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
                continue
            }
            convert(holder, item)
        }
    }


    /**
     * Returns the data index of the first game with this game_id, or -1 when the id is null or
     * absent. The index is not offset by headers; notifyToolChanged adds that offset.
     */
    fun findGamePosition(gameId: Int?): Int {
        gameId ?: return -1
        data.forEachIndexed { index, game ->
            if (game?.game_id == gameId) {
                return index
            }
        }
        return -1
    }

    fun refreshToolByType(toolType: GameToolsType) {
        // Uses the enum constant's name as the type string, which is the form the payload path
        // compares against.
        refreshToolsOfType(toolType.name)
    }

    /**
     * Collects every non-null game whose tool list has a card of this type and notifies each row
     * with the type as its payload. For example, matches at data 0 and 3 notify rows 0 and 3 plus
     * the header count. A null type matches only cards whose type is null.
     */
    fun refreshToolsOfType(toolType: String?) {
        data.withIndex().asSequence()
                .filterNot { it.value == null }
                .filter { (_, game) ->
                    game?.mGameToolsList?.any { it.tool_model_type == toolType } == true
                }
                .map { it.index }
                .toList()
                .forEach { gamePosition ->
                    notifyToolChanged(gamePosition, toolType)
                }
    }

    fun notifyToolChanged(position: Int, payload: Any?) {
        // Positions at or beyond the data size are ignored.
        if (position >= data.size) return
        // The row index is offset by headerLayoutCount before notifying, so the payload reaches the row that
        // shows data[position] even when rows sit in front of the data.
        notifyItemChanged(position + headerLayoutCount, payload)
    }


}
