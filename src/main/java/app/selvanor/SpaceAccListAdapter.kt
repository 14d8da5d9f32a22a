/*
 * Binds each game row of a list: name, icon, action and download widgets, chosen server zone, an
 * accelerated flag, a section of enabled hook configs and a nested list of per-game tools. The
 * full convert builds all of it, while the payload convert refreshes only the hook section or only
 * the tool rows whose tool_model_type equals the payload. notifyToolTypeChanged and refreshItem
 * send those payloads and add the header count to positions. Tool clicks run login and
 * subscription checks before opening a float window, a dictionary check or a language picker, then
 * call notifyToolTypeChanged so every row showing that tool type redraws.
 */
package app.selvanor

import android.text.SpannableString
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LanguageUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean
import com.melbezo.mobile.acclerater.model.GameToolsBean
import com.melbezo.mobile.acclerater.model.GameToolsType
import com.melbezo.mobile.acclerater.popup.ToolDisclaimerPopup
import com.melbezo.mobile.acclerater.popup.TranslateLanguageSelectPopup
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ApiLanguageMap
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameToolCache
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.playerassistant.tools.GoogleIntegrityCheckTool
import com.melbezo.mobile.acclerater.playerassistant.tools.PlayerAssistantTool
import com.melbezo.mobile.acclerater.playerassistant.tools.SelvaNorManager
import com.melbezo.mobile.acclerater.playerassistant.tools.UpdateTranslationDictionaryTool
import com.melbezo.mobile.acclerater.widget.PermissionHintRes
import com.renvatec.dravotia.QyAccelerator
import cyvilin.CyviLinFloatHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import app.ui.binding.ItemToolBinding
import app.ui.binding.GameItemBinding2
import com.lxj.xpopup.enums.PopupAnimation
import dalrelin.DalreLinToolHelper
import logging.AppLogger
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * onRemoveCallback receives the game whose remove action was tapped; the adapter only invokes it
 * and does not change data itself, so the caller decides how the list changes.
 */
class SpaceAccListAdapter(private val onRemoveCallback: (GameListBean.Game) -> Unit) :
    BaseQuickAdapter<GameListBean.Game, BaseViewHolder>(R.layout.item_space_acc_list) {


    /**
     * Full bind for one row. Views are recycled, so every part is set again here; name, icon and
     * swipe listener use a view tag as a cache key and are reset only when the tag differs from
     * the item's value, so rebinding the same game does not reload its icon.
     */
    override fun convert(holder: BaseViewHolder, item: GameListBean.Game) {
        AppServiceManager.logLongMessage("SpaceAccListLog-->SpaceAccListAdapter-->convert-->item: $item")
        // The binding is recreated from the item view on every call rather than kept in the
        // holder.
        val binding = GameItemBinding2.bind(holder.itemView)

        //更新右移开关状态
        updateSwipeState(binding, item)

        // Tapping the swipe layout does not close it; it stays open until swiped back.
        binding.swipeLayout.setClickToClose(false)
        // The tag stores the game id the listener was added for, so rebinding the same game does
        // not add a second SwipeListener.
        if (binding.swipeLayout.tag != item.game_id) {
            binding.swipeLayout.tag = item.game_id
            binding.swipeLayout.addSwipeListener(SwipeListener(binding))
        }
        // The listener is replaced on every bind, so it always passes the item currently shown in
        // this row.
        binding.removeLyt.setOnClickListener { //移除游戏
            onRemoveCallback.invoke(item)
        }
        // en_name is both the cache key and the shown text; when en_name is null and the tag is
        // still null, the test is false and the text is left as the view had it.
        if (binding.gameName.tag != item.en_name) {
            binding.gameName.tag = item.en_name
            binding.gameName.text = item.en_name
        }

        // The icon loads only when its URL differs from the one last loaded into this view.
        if (binding.gameIcon.tag != item.game_icon) {
            binding.gameIcon.tag = item.game_icon
            binding.gameIcon.loadImage(item.game_icon, context, SpaceAccListAdapter::class.java.name)
        }

        //游戏Buff信息
        binding.gameActionBtn.bindGame(item, 4)
        //游戏支持的工具
        binding.gameDownloadBtn.bind(item, 4, binding.gameActionBtn)

        //专属服、股市提示
        binding.gameDownloadProgressView.bindGame(item, binding.areaLayout, binding.cancelDownload, true)

        // The flag shows only when no acceleration is starting, the current one succeeded and its
        // game id equals this row's; e.g. after game 12 accelerates, only the row with game_id 12
        // shows it, and no row shows it while a new start is running.
        binding.accFlag.setVisibleOrGone(
            !QyAccelerator.getInstance().isCurAccStartIng() && QyAccelerator.getInstance()
                .isCurAccSuccess() && QyAccelerator.getInstance().getCurAccOkGameId() == item.game_id
        )

        //选择节点
        binding.areaName.text =
            if (item.selectedZoneInfo != null) item.selectedZoneInfo?.en_name else AppServiceManager.getStringRes(R.string.btn_choose_server)

        // Text, colour and icon all follow the same test on selectedZoneInfo: a chosen zone shows
        // its en_name in the highlight colour with the focus icon; no zone shows the choose-server
        // string in the plain colour.
        binding.areaName.setTextColor(if (item.selectedZoneInfo != null) ColorUtils.getColor(R.color.color_theme_main_a3) else ColorUtils
            .getColor(R.color.color_theme_bg_b6))

        binding.areaIcon.setImageResource(if (item.selectedZoneInfo != null) R.drawable.icon_select_zone_focus else R.drawable.icon_select_zone_normal)

        //专门服务器点击事件
        binding.areaLayout.singleClick {
            // A failed login check ends the click before the analytics event. The event sends an
            // empty gameName when cn_name is null, then the item and a GameStartAction go to
            // GoogleIntegrityCheckTool.checkAndNext.
            if (!UserManager.checkLogin(false, true)) return@singleClick
            AnalyticsTracker.trackEventOnlyOnce(
                "exclusive_game_server_click",
                mapOf("gameName" to (item.cn_name ?: "")),
            )
            GoogleIntegrityCheckTool.checkAndNext(item, GameStartAction(item))
        }

        // The action button hands the item to JumpTools.jumpToGameAcc; the login and integrity
        // checks belong to the area layout only.
        binding.gameActionBtn.singleClick {
            JumpTools.jumpToGameAcc(item, false)
        }

        // Both sections are rebuilt on each full bind; the disclaimer entry below is shown when
        // either of them has content.
        bindSelvaNor(binding, item)
        bindToolsList(binding, item)

        //显示或隐藏工具免责声明入口
        binding.toolDisclaimerLyt.setVisibleOrGone(item.selvaNorConfigBean != null || !item.mGameToolsList.isNullOrEmpty())

        //点击工具免责声明入口
        binding.toolDisclaimerLyt.singleClick {
            // The activity from the lifecycle callbacks is preferred, with the top activity as
            // fallback; with neither, the tap does nothing.
            val activity = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity()
            if (activity != null) {
                CommonDialog.show(ToolDisclaimerPopup(activity), dismissOnBackPressed = true, dismissOnTouchOutside = true)
            }
        }

        // The touch area grows by 10dp turned into pixels with rounding: at density 2.75, 10 *
        // 2.75 + 0.5 = 28.0, giving 28 px.
        binding.toolDisclaimerLyt.expendTouchArea((App.appContext.resources.displayMetrics.density * 10 + 0.5).toInt())
    }

    /**
     * Payload dispatch: "SelvaNor" rebinds only the hook section; a payload equal to a
     * GameToolsType name refreshes only the matching rows of the nested tool list; any other
     * payload, including null passed through refreshItem, falls back to the full convert. Each
     * payload in the list is handled in turn, so several refreshes can be coalesced into one bind.
     */
    override fun convert(holder: BaseViewHolder, item: GameListBean.Game, payloads: List<Any>) {
        AppLogger.log("SpaceAccListLog-->convert-->${item.cn_name}-->payloads: $payloads")
        for (payload in payloads) {
            if (payload == "SelvaNor") {
                val binding = GameItemBinding2.bind(holder.itemView)
                bindSelvaNor(binding, item)
            } else if (GameToolsType.entries.map { it.name }.contains(payload)) {
                // Only the nested adapter's rows are notified, so the outer row keeps its layout
                // and swipe state. If toolsListRv has no adapter yet, this payload does nothing.
                val adapter = GameItemBinding2.bind(holder.itemView).toolsListRv.adapter
                if (adapter != null) {
                    // The cast is unchecked; bindToolsList is what sets this adapter, and it holds
                    // ToolModel items.
                    @Suppress("UNCHECKED_CAST")
                    val toolListAdapter = adapter as BaseQuickAdapter<GameToolsBean.ItemTool.ToolModel, BaseViewHolder>
                    // Every row whose type equals the payload is refreshed, so two tools of the
                    // same type both redraw.
                    toolListAdapter.data.forEachIndexed { index, toolModel ->
                        if (toolModel.tool_model_type == payload) {
                            AppLogger.log("SpaceAccListLog-->convert-->${item.cn_name}-->payloads: $payloads, RefreshGameTool, index: $index, toolModelType: ${toolModel.tool_model_type}")
                            toolListAdapter.notifyItemChanged(index)
                        }
                    }
                }
            } else {
                // The fallback runs the whole convert, which also rebinds the hook section and
                // replaces the tool list adapter.
                convert(holder, item)
            }
        }
    }

    /**
     * Linear search by game_id that returns the index in data, without the header offset, or -1
     * when the id is null or not found; when ids repeat, the first match wins.
     */
    fun findPositionByGameId(gameId: Int?): Int {
        if (gameId == null) {
            return -1
        }
        for (index in data.indices) {
            val game: GameListBean.Game? = data[index]
            if (game?.game_id == gameId) {
                return index
            }
        }
        return -1
    }

    // 刷新所有包含该工具类型的游戏条目
    fun notifyToolTypeChanged(toolType: String?) {
        // Collects the indexes of games whose tool list holds an entry of this type; e.g. data [A
        // with no tools, B with float_web_tool, C with aion_dps_tool] and toolType float_web_tool
        // gives [1].
        val positions = data.withIndex().asSequence()
            .filter { !it.value.mGameToolsList.isNullOrEmpty() }
            .filter { indexed -> indexed.value.mGameToolsList?.any { it.tool_model_type == toolType } == true }
            .map { it.index }
            .toList()
        for (position in positions) {
            // The tool type itself is the payload, so the payload convert redraws only the
            // matching nested rows when it names a GameToolsType and runs a full convert
            // otherwise.
            refreshItem(position, toolType)
        }
    }

    // position 不含头部，刷新时需加上头部数量
    fun refreshItem(position: Int, payload: Any?) {
        // Only the upper bound is checked; the header count is added afterwards, e.g. position 2
        // with one header notifies adapter position 3.
        if (position >= data.size) {
            return
        }
        notifyItemChanged(position + headerLayoutCount, payload)
    }

    // 开启右移状态
    private fun updateSwipeState(binding: GameItemBinding2, item: GameListBean.Game) {
        // Right swipe is turned off while downloadStatus is 3, 7, 8 or 13 and on for any other
        // value.
        binding.swipeLayout.isRightSwipeEnabled =
            item.downloadStatus != 3 && item.downloadStatus != 7 && item.downloadStatus != 8 && item.downloadStatus != 13
        // 可导入的虚拟游戏不允许右移
        binding.swipeLayout.isSwipeEnabled = !AppServiceManager.isImportableVirtualGame(item)
    }

    /**
     * Shows the hook section only when selvaNorConfigBean exists and has at least one entry with
     * is_enable == 1; otherwise it hides the section and returns before any path or adapter work.
     * When shown, it stores the zip paths on the bean, fills a HookConfigItemAdapter with the
     * enabled entries, and sets progress, status text and the deploy button from downloadState and
     * from whether the hook zip exists.
     */
    private fun bindSelvaNor(binding: GameItemBinding2, item: GameListBean.Game) {
        AppLogger.log("QyVsAccListAdapterLog-->showSelvaNorLyt-->selvaNorConfigBean:" + item.selvaNorConfigBean)
        val selvaNorConfigBean = item.selvaNorConfigBean
        // A null game_hook_conf_data makes the filter result null, which isNullOrEmpty treats like
        // an empty list, so the section is hidden then as well.
        if (selvaNorConfigBean == null || selvaNorConfigBean.game_hook_conf_data?.filter { data -> data.is_enable == 1 }
                .isNullOrEmpty()) {
            binding.selvaNorLyt.setVisibleOrGone(false)
            return
        }

        binding.selvaNorLyt.setVisibleOrGone(true)

        // The paths are written onto the bean on each bind and are built from getRealGameId(), not
        // game_id; the checks below read hookZipPath from the bean.
        selvaNorConfigBean.hookZipPath = SelvaNorManager.getInstance().getHookZipFile(item.getRealGameId()).absolutePath
        selvaNorConfigBean.resourceZipPath = SelvaNorManager.getInstance().getResourceZipFile(item.getRealGameId()).absolutePath

        //游戏优化工具列表
        binding.selvaNorToolListRv.layoutManager = LinearLayoutManager(context)
        // A new adapter is created on each bind and gets the bean, this outer adapter, the item
        // and the row binding as constructor arguments.
        val hookConfigItemAdapter = HookConfigItemAdapter(selvaNorConfigBean, this, item, binding)
        // The same is_enable == 1 filter as above, so the list holds exactly the entries that made
        // the section visible.
        hookConfigItemAdapter.setList(selvaNorConfigBean.game_hook_conf_data?.filter { data -> data.is_enable == 1 })
        binding.selvaNorToolListRv.adapter = hookConfigItemAdapter

        // Swipe state is re-applied here because the "SelvaNor" payload path calls bindSelvaNor
        // without running convert.
        updateSwipeState(binding, item)

        // State 1 shows progress with speed, state 2 shows the retry text, any other value hides
        // both. E.g. downloadProgress 42.5 with a null speed shows 42.5%(0.00KB/s) and sets the
        // bar to 42.
        when (selvaNorConfigBean.downloadState) {
            1 -> {
                binding.selvaNorDownloadingLyt.setVisibleOrGone(true)
                binding.selvaNorProgressTv.text =
                    "" + selvaNorConfigBean.downloadProgress + "%(" + (selvaNorConfigBean.downloadSpeed ?: "0.00KB/s") + ")"
                binding.selvaNorProgressBar.progress = selvaNorConfigBean.downloadProgress.toInt()
                binding.selvaNorStatusTv.setVisibleOrGone(false)
            }
            2 -> {
                binding.selvaNorDownloadingLyt.setVisibleOrGone(false)
                binding.selvaNorStatusTv.setVisibleOrGone(true)
                binding.selvaNorStatusTv.text = AppServiceManager.getStringRes(R.string.game_assistant_failed_retry_11600)
                binding.selvaNorDeployBtn.setVisibleOrGone(true)
                binding.selvaNorDeployBtn.text = if (FileUtils.isFileExists(selvaNorConfigBean.hookZipPath)) {
                    AppServiceManager.getStringRes(R.string.space_update_11100)
                } else {
                    AppServiceManager.getStringRes(R.string.game_assistant_enable_11600)
                }
            }
            else -> {
                binding.selvaNorDownloadingLyt.setVisibleOrGone(false)
                binding.selvaNorStatusTv.setVisibleOrGone(false)
            }
        }

        // This runs after the when for every state and has the last word on the deploy button: it
        // is hidden while downloading or once the hook zip exists, which overrides the visible
        // button set in state 2 when the zip is there.
        if (FileUtils.isFileExists(selvaNorConfigBean.hookZipPath) || (selvaNorConfigBean.downloadState == 1)) {
            binding.selvaNorDeployBtn.setVisibleOrGone(false)
        } else {
            binding.selvaNorDeployBtn.text =
                if (FileUtils.isFileExists(selvaNorConfigBean.hookZipPath)) AppServiceManager.getStringRes(R.string.space_update_11100) else AppServiceManager.getStringRes(R.string.game_assistant_enable_11600)
            binding.selvaNorDeployBtn.setVisibleOrGone(true)
        }

        //开启工具
        binding.selvaNorDeployBtn.singleClick {
            // The deploy event is logged before the branch, so it also counts taps that end in the
            // import dialog. An importable virtual game gets a dialog that back and outside
            // touches cannot close, and its right button runs the download button's game click;
            // other games go straight to PlayerAssistantTool.checkToDownloadSelvaNorZipFile with
            // empty callbacks.
            AnalyticsTracker.trackEventOnlyOnce("other_assistant_import_guide_deploy_click")
            if (AppServiceManager.isImportableVirtualGame(item)) {
                //需要先导入游戏，弹出导入引导
                AnalyticsTracker.trackEventOnlyOnce("other_assistant_import_guide_show")
                CommonDialog.show(
                    CommonDialog(
                        SpannableString(AppServiceManager.getStringRes(R.string.game_assistant_import_needed_lago_11600)),
                        title = AppServiceManager.getStringRes(R.string.game_assistant_import_game_guide_11600),
                        rightText = AppServiceManager.getStringRes(R.string.game_assistant_go_to_import_11600),
                        showClose = true,
                        onRightClick = {
                            AnalyticsTracker.trackEventOnlyOnce("other_assistant_import_guide_click")
                            binding.gameDownloadBtn.onGameClick(item, false)
                        }
                    ),
                    dismissOnBackPressed = false,
                    dismissOnTouchOutside = false
                )
            } else {
                PlayerAssistantTool.checkToDownloadSelvaNorZipFile(false, item, {}, {})
            }
        }
    }

    /**
     * A new anonymous adapter is built on each full bind, and its convert closes over this game,
     * so every tool row it draws belongs to the game bound at that time.
     */
    private fun bindToolsList(binding: GameItemBinding2, game: GameListBean.Game) {
        AppServiceManager.logLongMessage("SpaceGameAccAdapter-->showToolsList: ${game.game_id} ${game.cn_name} ${game.mGameToolsList?.size ?: 0}")
        val toolListAdapter = object : BaseQuickAdapter<GameToolsBean.ItemTool.ToolModel, BaseViewHolder>(R.layout.item_game_tool) {
            override fun convert(holder: BaseViewHolder, toolModel: GameToolsBean.ItemTool.ToolModel) {
                val binding = ItemToolBinding.bind(holder.itemView)
                bindToolItem(binding, game, toolModel, this)
            }
        }
        // toMutableList hands the adapter a copy, so later changes to mGameToolsList show only
        // after the next full bind; a null list leaves the RecyclerView hidden below.
        toolListAdapter.setNewInstance(game.mGameToolsList?.toMutableList())
        binding.toolsListRv.adapter = toolListAdapter
        binding.toolsListRv.layoutManager = LinearLayoutManager(context)
        binding.toolsListRv.setVisibleOrGone(!game.mGameToolsList.isNullOrEmpty())
    }

    /**
     * All four containers are hidden first, so a recycled row does not keep another tool type's
     * layout, and a null model leaves them hidden. Only three tool_model_type values are handled;
     * for any other type toolLyt stays hidden, so the row shows nothing even though its texts were
     * set.
     */
    private fun bindToolItem(binding: ItemToolBinding, item: GameListBean.Game, toolModel: GameToolsBean.ItemTool.ToolModel?, toolListAdapter: BaseQuickAdapter<GameToolsBean.ItemTool.ToolModel, BaseViewHolder>) {
        AppServiceManager.logLongMessage("SpaceGameAccAdapter-->showToolItem: ${item.game_id} ${item.cn_name} $toolModel")

        //隐藏所有

        binding.toolLyt.setVisibleOrGone(false)
        binding.toolCommonLyt.setVisibleOrGone(false)
        binding.toolAwardedLyt.setVisibleOrGone(false)
        binding.toolDownloadLyt.setVisibleOrGone(false)


        if (toolModel == null) {
            return
        }
        binding.toolTitleTv.text = toolModel.title
        binding.toolDescTv.text = toolModel.desc

        binding.toolTutorialTv.text = toolModel.tutorial_text
        // The listener is set even when tutorial_text is empty; the next lines hide the view in
        // that case.
        binding.toolTutorialTv.singleClick { v ->
            JumpTools.openInternalBrowser(toolModel.tutorial_url)
        }

        binding.toolDescTv.setVisibleOrGone(!toolModel.desc.isNullOrEmpty())
        binding.toolTutorialTv.setVisibleOrGone(!toolModel.tutorial_text.isNullOrEmpty())

        // The divider is hidden only when both the description and the tutorial link are hidden.
        if (binding.toolDescTv.visibility == View.GONE) {
            if (binding.toolTutorialTv.visibility == View.GONE) {
                binding.toolCommonDivider.visibility = View.GONE
            }
        }

        //向上移动
        if (binding.toolTutorialTv.visibility == View.GONE) {
            // Bottom padding is 10dp without a tutorial line and 2dp with one, converted with
            // rounding: at density 3, 10dp gives 30 px and 2dp gives 6 px.
            val padding = 10
            val paddingPx = (padding * App.appContext.resources.displayMetrics.density + 0.5).toInt()
            //修改toolCommonLyt的底部padding
            binding.toolCommonLyt.setPadding(binding.toolCommonLyt.paddingLeft, binding.toolCommonLyt.paddingTop, binding.toolCommonLyt.paddingRight, paddingPx)
        } else {
            val padding = 2
            val paddingPx = (padding * App.appContext.resources.displayMetrics.density + 0.5).toInt()
            //修改toolCommonLyt的底部padding
            binding.toolCommonLyt.setPadding(binding.toolCommonLyt.paddingLeft, binding.toolCommonLyt.paddingTop, binding.toolCommonLyt.paddingRight, paddingPx)
        }

        // The switch's touch area grows by 10dp in pixels, rounded the same way as above.
        binding.toolSwitchBtnLyt.expendTouchArea((App.appContext.resources.displayMetrics.density * 10 + 0.5).toInt())
        // Each branch sets all four containers again, since the reset above hid them;
        // update_translation_dictionary uses the download layout, while float_web_tool and
        // aion_dps_tool use the common layout with a switch.
        when (toolModel.tool_model_type) {
            "update_translation_dictionary" -> {
                binding.toolLyt.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(false)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(true)
                bindUpdateTranslationTool(binding, item, toolModel)
            }

            "float_web_tool" -> {
                binding.toolLyt.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindDalreLinTool(binding, item, toolModel)
            }

            "aion_dps_tool" -> {
                binding.toolLyt.setVisibleOrGone(true)
                binding.toolCommonLyt.setVisibleOrGone(true)
                binding.toolAwardedLyt.setVisibleOrGone(false)
                binding.toolDownloadLyt.setVisibleOrGone(false)
                bindAionCyviLin(binding, item, toolModel)
            }
        }
    }

    /**
     * Applies the common layout's text and padding rules to the download layout, then maps
     * download_status to controls: 1 shows progress, 2 shows the ready label, other values show
     * the update label. The progress view's callback saves its light length on the model, and that
     * stored value is applied back, so it survives rebinding the row.
     */
    private fun bindUpdateTranslationTool(
        binding: ItemToolBinding, item: GameListBean.Game, toolModel: GameToolsBean.ItemTool.ToolModel
    ) {
        binding.toolDownloadTitleTv.text = toolModel.title
        binding.toolDownloadDescTv.text = toolModel.desc
        binding.toolDownloadTutorialTv.text = toolModel.tutorial_text
        binding.toolDownloadTutorialTv.singleClick { v ->
            JumpTools.openInternalBrowser(toolModel.tutorial_url)
        }
        binding.toolDownloadDescTv.setVisibleOrGone(!toolModel.desc.isNullOrEmpty())
        binding.toolDownloadTutorialTv.setVisibleOrGone(!toolModel.tutorial_text.isNullOrEmpty())
        if (binding.toolDownloadTutorialTv.visibility == View.GONE) {
            val padding = 10
            val paddingPx = (padding * App.appContext.resources.displayMetrics.density + 0.5).toInt()
            //修改toolDownloadLyt的底部padding
            binding.toolDownloadLyt.setPadding(binding.toolDownloadLyt.paddingLeft, binding.toolDownloadLyt.paddingTop, binding.toolDownloadLyt.paddingRight, paddingPx)
        } else {
            val padding = 2
            val paddingPx = (padding * App.appContext.resources.displayMetrics.density + 0.5).toInt()
            //修改toolDownloadLyt的底部padding
            binding.toolDownloadLyt.setPadding(binding.toolDownloadLyt.paddingLeft, binding.toolDownloadLyt.paddingTop, binding.toolDownloadLyt.paddingRight, paddingPx)
        }

        AppServiceManager.logLongMessage("SpaceAccListLog-->showUpdateTranslationDictionaryTool-->toolModel: $toolModel")
        when (toolModel.download_status) {
            1 -> {
                binding.toolDownloadProgressLyt.setVisibleOrGone(true)
                binding.toolDownloadStatusTv.setVisibleOrGone(true)
                binding.toolDownloadProgressBar.setVisibleOrGone(true)
                // Invisible rather than gone keeps the button's space, so the row keeps its width
                // layout while downloading.
                binding.toolBtnTv.setVisibleOrInvisible(false)
                binding.toolDownloadProgressView.progress = toolModel.download_progress
                binding.toolDownloadProgressBar.progress = toolModel.download_progress.toInt()
                // E.g. download_progress 37.6 with a null speed shows 37.6%(0.00KB/s); the same
                // value drives the progress view and, truncated, sets the bar to 37.
                binding.toolDownloadStatusTv.text = "" + toolModel.download_progress + "%(${toolModel.download_speed ?: "0.00KB/s"})"
            }

            2 -> {
                binding.toolDownloadProgressLyt.setVisibleOrGone(false)
                binding.toolDownloadStatusTv.setVisibleOrGone(false)
                binding.toolDownloadProgressBar.setVisibleOrGone(false)
                binding.toolBtnTv.setVisibleOrInvisible(true)
                binding.toolBtnTv.text = AppServiceManager.getStringRes(R.string.translate_ready_11600)
            }

            else -> {
                binding.toolDownloadProgressLyt.setVisibleOrGone(false)
                binding.toolDownloadStatusTv.setVisibleOrGone(false)
                binding.toolDownloadProgressBar.setVisibleOrGone(false)
                binding.toolBtnTv.setVisibleOrInvisible(true)
                binding.toolBtnTv.text = AppServiceManager.getStringRes(R.string.translate_update_btn_11600)
            }

        }
        // These lines run for every status, so the progress view's value and text always follow
        // download_progress even when its layout is hidden.
        binding.toolDownloadProgressView.progress = toolModel.download_progress
        binding.toolDownloadProgressView.setMyText("" + toolModel.download_progress + "%")
        binding.toolDownloadProgressView.setLightLengthCallback {
            toolModel.download_progress_light_length = it.toFloat()
        }
        binding.toolDownloadProgressView.setLightLength(toolModel.download_progress_light_length)
        binding.toolDownloadProgressView.startLightAnim()

        // The click passes this outer adapter so the handler can open the language picker from it.
        binding.toolBtnTv.singleClick {
            onDownloadToolClick(toolModel, item, this, it)
        }
    }

    /**
     * Checks run in order and each can end the click: a download in progress, an already
     * downloaded dictionary while quick testing is off, a login requirement, then a subscription
     * requirement. A blocked subscription shows the guide popup and logs error code 1; only a
     * click that passes every check logs code 0.
     */
    private fun onDownloadToolClick(
        toolModel: GameToolsBean.ItemTool.ToolModel, item: GameListBean.Game, adapter: SpaceAccListAdapter, view: View
    ) {
        //正在下载中
        if (toolModel.download_status == 1) {
            return
        }

        //已下载是否可以重复检测
        if (toolModel.download_status == 2 && !UpdateTranslationDictionaryTool.getInstance().isQuicklyTestEnabled()) {
            return
        }

        //是否需要登录
        if (toolModel.login_limit == "1" && !UserManager.checkLogin(true, true)) return

        //是否需要订阅
        if (toolModel.pay_limit == "1" && !UserManager.isAccelerationAllowed()) {
            AdNavigator.showToolVipGuidePopup(
                PermissionHintRes(R.string.subscribe_toolset_12000, R.string.toolset_desc_12000, R.drawable.preview_tool_vip_guide_toolset),
                item.getRealGameId()
            )
            AnalyticsTracker.trackEventOnlyOnce(
                "game_realtimeTransDict_icon_click", mapOf(
                    "tool_error_code" to "1", "game_id" to item.getRealGameId()
                )
            )
            return
        }
        AnalyticsTracker.trackEventOnlyOnce(
            "game_realtimeTransDict_icon_click", mapOf(
                "tool_error_code" to "0", "game_id" to item.getRealGameId()
            )
        )

        //需要语言选择
        item.selvaNorConfigBean?.let { selvaNorConfigBean ->
            val gameId = selvaNorConfigBean.game_id ?: 0
            // Only the first enabled entry whose tool_key is real_time_translation is used, and a
            // null game_id on the bean is read as 0.
            val toolConf = selvaNorConfigBean.game_hook_conf_data
                ?.firstOrNull { it.is_enable == 1 && it.tool_key == "real_time_translation" }
            val supportLans = toolConf?.custom_params?.support_lans ?: emptyList()
            // 首次选择（仅存在 support_lans 且存储值为空）：弹窗让用户选择一次
            if (toolConf != null && supportLans.isNotEmpty() &&
                toolConf.getToolTargetLan(gameId).isEmpty()) {
                // On first use the picker runs instead of the dictionary check; the check then
                // runs from the picker callback after the language is stored, and the return stops
                // it from also running right away. With a stored language or an empty list, the
                // check below runs directly.
                adapter.showTranslateLanguageSelect(gameId, toolConf) {
                    UpdateTranslationDictionaryTool.getInstance().checkDictionarySupport(item)
                }
                return
            }
        }
        UpdateTranslationDictionaryTool.getInstance().checkDictionarySupport(item)
    }

    /**
     * The switch shows whether a float window for this game id and target_web_url is open, with a
     * null game_id read as 0; clicks go to the whole switch layout, not the switch itself.
     */
    private fun bindDalreLinTool(binding: ItemToolBinding, item: GameListBean.Game, toolModel: GameToolsBean.ItemTool.ToolModel) {
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        binding.toolSwitchBtn.setCheckedImmediately(DalreLinToolHelper.instance.isFloatShowing(item.game_id ?: 0, toolModel.target_web_url))
        binding.toolSwitchBtnLyt.setOnClickListener {
            onDalreLinToolClick(item, toolModel, this, binding, it)
        }
    }

    /**
     * Toggles the float window. Closing refreshes all rows of this tool type and removes the tool
     * from GameToolCache under getRealGameId(). Opening needs a current activity and passes login
     * and subscription checks, and the row refresh then comes from the showFloat callback. The
     * switch is synced with the helper at the end, but early returns skip that sync, so a blocked
     * open leaves the switch as the last bind set it.
     */
    private fun onDalreLinToolClick(item: GameListBean.Game, toolModel: GameToolsBean.ItemTool.ToolModel, adapter: SpaceAccListAdapter, binding: ItemToolBinding, view: View) {
        if (DalreLinToolHelper.instance.isFloatShowing(item.game_id ?: 0, toolModel.target_web_url)) {
            DalreLinToolHelper.instance.closeFloatWindows(item.game_id ?: 0, toolModel.target_web_url)
            adapter.notifyToolTypeChanged(toolModel.tool_model_type)
            GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
        } else {
            val activity = App.instance.lifecycleCallbacks.mCurrentActivity
            if (activity != null) {
                //是否需要登录
                if (toolModel.login_limit == "1" && !UserManager.checkLogin(true, true)) return

                //是否需要订阅
                if (toolModel.pay_limit == "1" && !UserManager.isAccelerationAllowed()) {
                    AdNavigator.showToolVipGuidePopup(
                        PermissionHintRes(R.string.subscribe_toolset_12000, R.string.toolset_desc_12000, R.drawable.preview_tool_vip_guide_toolset),
                        item.game_id, toolModel.tool_model_type, activity
                    )
                    AnalyticsTracker.trackEventOnlyOnce("game_h5_icon_click", mapOf("tool_error_code" to "1", "game_id" to item.game_id.toString()))
                    return
                }

                AnalyticsTracker.trackEventOnlyOnce("game_h5_icon_click", mapOf("tool_error_code" to "0", "game_id" to item.game_id.toString()))

                // A positive ratio wins over dp sizes. Width is screen width times ratio unless
                // is_landscape_game is "1", then screen height; height swaps the same way. E.g. a
                // 1080x2340 screen with web_width_ratio 0.8 and web_height_ratio 0.5 gives 864 and
                // 1170 px; without a ratio, web_width_dp goes through dp2px. A null icon or URL
                // returns from the whole click after the code 0 event was sent.
                DalreLinToolHelper.instance.showFloat(
                    activity,
                    item.game_id ?: 0,
                    toolModel.float_ball_icon_url ?: return,
                    toolModel.target_web_url ?: return,
                    if ((toolModel.web_width_ratio?.toDouble() ?: 0.0) > 0.0) (if (toolModel.is_landscape_game != "1") ScreenUtils.getScreenWidth() * toolModel.web_width_ratio!!.toDouble() else ScreenUtils.getScreenHeight() * toolModel.web_width_ratio!!.toDouble()).toInt() else SizeUtils.dp2px(toolModel.web_width_dp?.toFloat() ?: 0f),
                    if ((toolModel.web_height_ratio?.toDouble() ?: 0.0) > 0.0) (if (toolModel.is_landscape_game != "1") ScreenUtils.getScreenHeight() * toolModel.web_height_ratio!!.toDouble() else ScreenUtils.getScreenWidth() * toolModel.web_height_ratio!!.toDouble()).toInt() else SizeUtils.dp2px(toolModel.web_height_dp?.toFloat() ?: 0f),
                    toolModel.is_landscape_game != "0",
                    toolModel.is_limit_screen_orientation != "0"
                ) {
                    adapter.notifyToolTypeChanged(toolModel.tool_model_type)
                }
            }
        }
        binding.toolSwitchBtn.setCheckedImmediately(DalreLinToolHelper.instance.isFloatShowing(item.game_id ?: 0, toolModel.target_web_url))
    }

    /**
     * Same switch pattern as the float web tool, but the showing state is keyed on game id only.
     */
    private fun bindAionCyviLin(binding: ItemToolBinding, item: GameListBean.Game, toolModel: GameToolsBean.ItemTool.ToolModel) {
        binding.toolSettingsBtn.setVisibleOrGone(false)
        binding.toolSwitchBtnLyt.setVisibleOrGone(true)
        binding.toolSwitchTextBtn.setVisibleOrGone(false)
        binding.toolSwitchBtn.setCheckedImmediately(CyviLinFloatHelper.getInstance().isShowing(item.game_id ?: 0))
        binding.toolSwitchBtnLyt.setOnClickListener {
            onAionCyviLinClick(item, this, toolModel, binding, it)
        }
    }

    /**
     * Closing dismisses by game id, refreshes rows of this tool type and drops the tool from
     * GameToolCache. Opening needs a current activity; because let is inline, the returns inside
     * it leave the whole function and skip the final switch sync. Once the checks pass,
     * resetAndShow receives a DpsShowAction that handles the install results.
     */
    private fun onAionCyviLinClick(item: GameListBean.Game, adapter: SpaceAccListAdapter, toolModel: GameToolsBean.ItemTool.ToolModel, binding: ItemToolBinding, view: View) {
        if (CyviLinFloatHelper.getInstance().isShowing(item.game_id ?: 0)) {
            CyviLinFloatHelper.getInstance().dismiss(item.game_id ?: 0)
            adapter.notifyToolTypeChanged(toolModel.tool_model_type)
            GameToolCache.removeUsedTool(item.getRealGameId(), toolModel.tool_model_type)
        } else {
            App.instance.lifecycleCallbacks.mCurrentActivity?.let { activity ->
                //是否需要登录
                if (toolModel.login_limit == "1" && !UserManager.checkLogin(true, true)) return

                //是否需要订阅
                if (toolModel.pay_limit == "1" && !UserManager.isAccelerationAllowed()) {
                    AdNavigator.showToolVipGuidePopup(
                        PermissionHintRes(R.string.subscribe_toolset_12000, R.string.toolset_desc_12000, R.drawable.preview_tool_vip_guide_toolset),
                        item.game_id, toolModel.tool_model_type, activity
                    )
                    AnalyticsTracker.trackEventOnlyOnce("game_DPS_icon_click", mapOf("tool_error_code" to "1", "game_id" to item.game_id.toString(), "game_type" to "virtual"))
                    return
                }

                AnalyticsTracker.trackEventOnlyOnce("game_DPS_icon_click", mapOf("tool_error_code" to "0", "game_id" to item.game_id.toString(), "game_type" to "virtual"))

                CyviLinFloatHelper.getInstance().resetAndShow(item.game_id ?: 0, DpsShowAction(item, toolModel, adapter))

            }
        }

        binding.toolSwitchBtn.setCheckedImmediately(CyviLinFloatHelper.getInstance().isShowing(item.game_id ?: 0))
    }

    /**
     * Holds the item, tool model and adapter, so the helper's callbacks can update the list after
     * the click has returned.
     */
    private class DpsShowAction(
        val item: GameListBean.Game,
        val toolModel: GameToolsBean.ItemTool.ToolModel,
        val host: SpaceAccListAdapter,
    ) : CyviLinFloatHelper.OnShowActionListener {
        /**
         * Only an install that needs no further setup refreshes the rows and records the tool as
         * used.
         */
        override fun onInstallSuccess(needSetup: Boolean) {
            if (!needSetup) {
                ToolChoiceAction(host, toolModel, item).invoke()
            }
        }

        /**
         * An uninstall only refreshes rows of this tool type; GameToolCache is left unchanged
         * here.
         */
        override fun onUnInstallSuccess() {
            host.notifyToolTypeChanged(toolModel.tool_model_type)
        }
    }

    /**
     * Stores a target language for the game at most once. An empty support list stores an empty
     * string, and an existing stored value is kept. Otherwise the first supported code that
     * matches the device is stored, and if none matches, nothing is written.
     */
    internal fun resolveToolTargetLan(gameId: Int, toolConf: GameListHookConfigBean.HookConfData.SelvaNorConfData) {
        val supportLans = toolConf.custom_params?.support_lans ?: emptyList()
        if (supportLans.isEmpty()) {
            toolConf.setToolTargetLan(gameId, "")
            return
        }
        // 已有选择结果，直接保留
        if (toolConf.getToolTargetLan(gameId).isNotEmpty()) return

        // 取设备语言列表（前缀匹配多语言）和区域信息（中文语系需区分 Hant）
        val deviceLanguage = LanguageHelper.getSystemLanguage()
        val isChinese = LanguageHelper.isChineseLanguage()
        val locale = LanguageUtils.getSystemLanguage()
        val country = locale.country  // TW / HK / SG ...
        val script = locale.script    // Hant / Hans

        // Codes are checked in list order and the first match wins. Other devices match when the
        // mapped code is non-empty and deviceLanguage contains it.
        for (lan in supportLans) {
            val code = lan.code ?: ""
            val mapped = ApiLanguageMap.mapApiLanguage(code)
            // For zh devices, zh#Hant is taken only with country TW or script Hant, and a plain zh
            // mapping is taken in any region. E.g. a zh-HK device with no Hant script and a list
            // [code mapping to zh#Hant, code mapping to zh] skips the first and stores the second.
            if (isChinese && locale.language == "zh") {
                // 中文语系：Hant/繁体 vs Hans/简体 需严格区分
                when {
                    mapped == "zh#Hant" && (country == "TW" || script == "Hant") -> {
                        toolConf.setToolTargetLan(gameId, code)
                        return
                    }

                    mapped == "zh" -> {
                        toolConf.setToolTargetLan(gameId, code)
                        return
                    }
                    // mapped == "zh#Hant" 但区域非繁体 → 不匹配，继续
                }
            } else if (mapped.isNotEmpty() && deviceLanguage.contains(mapped)) {
                toolConf.setToolTargetLan(gameId, code)
                return
            }
        }
    }

    /**
     * The popup preselects the stored language only when its code is still in support_lans. The
     * choice is stored before onSelected runs, so the dictionary check in that callback sees the
     * new value. A selected entry with a null code stores an empty string, which the first-use
     * test in onDownloadToolClick reads as no choice.
     */
    internal fun showTranslateLanguageSelect(
        gameId: Int,
        toolConf: GameListHookConfigBean.HookConfData.SelvaNorConfData,
        onSelected: (GameListHookConfigBean.Lan) -> Unit
    ) {
        val supportLans = toolConf.custom_params?.support_lans ?: emptyList()

        // 当前选中语言：仅在本地已有有效选择结果时预选
        val curLan = toolConf.getToolTargetLan(gameId).takeIf { it.isNotEmpty() }?.let { code -> supportLans.find { it.code == code } }

        CommonDialog.show(
            TranslateLanguageSelectPopup(
                context,
                supportLans,
                curLan
            ) { selectedLan, toast ->
                // 选择语言后立即持久化——之后查词工具直接使用该结果，不再向用户询问
                toolConf.setToolTargetLan(gameId, selectedLan.code ?: "")
                onSelected(selectedLan)
            },
            "TranslateLanguageSelectPopup",
            true,
            true,
            maskColor = ColorUtils.getColor(R.color.color_theme_bg_b3),
            animation = PopupAnimation.ScrollAlphaFromBottom,
            enableDrag = true,
            isViewMode = false
        )
    }

}
