/*
 * Renders one game's hook tool configs as rows, each with a title, a description, an optional
 * tutorial link, an enable switch and an optional target-language picker. Checked state and target
 * language are stored per game on each config item and keyed by the game id. A switch tap runs the
 * login and PAID checks. It may then deploy the game through the row's selvaNorDeployBtn, or first
 * ask for a target language through the outer adapter, before toggleChecked flips the state.
 * Tapping the picker row opens the same selector, but its callback only relabels the row.
 */
package app.selvanor

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean.HookConfData.SelvaNorConfData as Data
import com.melbezo.mobile.acclerater.model.GameListHookConfigBean.Lan
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.JumpTools
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.setVisibleOrInvisible
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.melbezo.mobile.acclerater.widget.PermissionHintRes
import app.ui.binding.GameItemBinding2
import app.ui.binding.LanguageSettingBinding
import com.blankj.utilcode.util.StringUtils.getString

/**
 * hookConfData supplies the game id and the hookZipPath that is checked after enabling. adapter is
 * the outer list adapter that owns the language selector. binding is the game row whose
 * selvaNorDeployBtn starts deployment.
 */
internal class HookConfigItemAdapter(
    private val hookConfData: GameListHookConfigBean.HookConfData,
    private val adapter: SpaceAccListAdapter,
    private val game: GameListBean.Game,
    private val binding: GameItemBinding2
) : BaseQuickAdapter<Data, BaseViewHolder>(R.layout.item_game_hook_tool) {

    /**
     * 绑定 Hook 工具的配置项。
     *
     * 每一行对应一项 Hook 配置，负责展示标题、说明、跳转链接、开关状态，
     * 并在合适时机启动对应工具的初始化或下载。
     */
    override fun convert(holder: BaseViewHolder, hookConf: Data) {
        // A missing game_id falls back to 0, so checked state and target language are then read
        // and written under key 0.
        val gameId: Int = hookConfData.game_id ?: 0
        // Called on every bind, before getToolTargetLan is read further down.
        adapter.resolveToolTargetLan(gameId, hookConf)
        val settingBinding = LanguageSettingBinding.bind(holder.itemView)

        settingBinding.titleTv.text = hookConf.title
        settingBinding.msgTv.text = hookConf.conf_desc
        // The tutorial text appears only for a non-empty jump_desc. Its click opens the internal
        // browser only when jump_desc_address is non-null and non-empty.
        if (hookConf.jump_desc.isNullOrEmpty()) {
            settingBinding.detailedTutorialTv.setVisibleOrGone(false)
        } else {
            settingBinding.detailedTutorialTv.setVisibleOrGone(true)
            settingBinding.detailedTutorialTv.text = hookConf.jump_desc
            settingBinding.detailedTutorialTv.singleClick {
                hookConf.jump_desc_address?.let { url ->
                    if (url.isNotEmpty()) {
                        JumpTools.openInternalBrowser(url)
                    }
                }
            }
        }
        // Bottom padding shrinks when the tutorial line is shown. dp converts to px with rounding:
        // at density 3, 10dp gives 30.5, truncated to 30 px, and 2dp gives 6.5, truncated to 6 px.
        if (settingBinding.detailedTutorialTv.visibility == View.GONE) {
            val density = App.instance.resources.displayMetrics.density
            val paddingLeft = settingBinding.root.paddingLeft
            val paddingTop = settingBinding.root.paddingTop
            val paddingRight = settingBinding.root.paddingRight
            val bottomPadding = (10 * density + 0.5f).toInt()
            settingBinding.root.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
        } else {
            val density = App.instance.resources.displayMetrics.density
            val paddingLeft = settingBinding.root.paddingLeft
            val paddingTop = settingBinding.root.paddingTop
            val paddingRight = settingBinding.root.paddingRight
            val bottomPadding = (2 * density + 0.5f).toInt()
            settingBinding.root.setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
        }

        // Only the exact key real_time_translation selects the translation analytics event names.
        val isRealTimeTranslation = hookConf.tool_key == "real_time_translation"

        // A null custom_params or support_lans yields an empty list. That hides the language row
        // and skips the install and language steps on tap.
        val supportLans = hookConf.custom_params?.support_lans ?: emptyList()

        // The switch is shown only when hook_is_enable is 1; otherwise it is invisible but keeps
        // its layout space.
        settingBinding.switchBtn.setVisibleOrInvisible(hookConf.hook_is_enable != null && hookConf.hook_is_enable == 1)
        // The switch ignores its own touches. Taps go to switchBtnLyt, so state changes only
        // through onSwitchClicked.
        settingBinding.switchBtn.isClickable = false
        // A PAID tool is set unchecked on every bind while acceleration is not allowed, so a stale
        // enabled state is cleared before the switch is drawn.
        if (hookConf.member_pay_limit == "PAID" && !UserManager.isAccelerationAllowed()) {
            hookConf.setChecked(gameId, false)
        }
        settingBinding.switchBtn.setCheckedImmediately(hookConf.isChecked(gameId))

        val density = App.instance.resources.displayMetrics.density
        settingBinding.switchBtnLyt.expendTouchArea((10 * density + 0.5f).toInt())
        settingBinding.switchBtnLyt.singleClick {
            // This adapter is passed so the handler can reach its context for the importing toast.
            onSwitchClicked(hookConf, gameId, game, isRealTimeTranslation, supportLans, this, binding, adapter, settingBinding, hookConfData, it)
        }

        val hasTargetLan = supportLans.isNotEmpty()
        settingBinding.targetLanguageLyt.visibility = if (hasTargetLan) View.VISIBLE else View.GONE
        if (hasTargetLan) {
            // The stored code is matched against support_lans by code; an empty code or no match
            // shows the none label.
            val targetLanKey = hookConf.getToolTargetLan(gameId)
            val targetLanguage = if (targetLanKey.isNotEmpty()) {
                supportLans.firstOrNull { it.code == targetLanKey }
            } else {
                null
            }
            settingBinding.tvSelectedLanName.text =
                targetLanguage?.name ?: getString(R.string.translate_none_11600)

            settingBinding.targetLanguageLyt.singleClick {
                onTargetLanClicked(adapter, gameId, hookConf, settingBinding, it)
            }
        }

    }

    /**
     * 根据当前会员状态和配置要求，处理开关点击事件时的拦截与触发逻辑。
     *
     * 先处理登录校验与会员权限拦截，再按需触发工具下载或语言选择。
     */
    private fun onSwitchClicked(
        hookConf: Data,
        gameId: Int,
        game: GameListBean.Game,
        isRealTimeTranslation: Boolean,
        supportLans: List<Lan>,
        hookAdapter: HookConfigItemAdapter,
        binding: GameItemBinding2,
        adapter: SpaceAccListAdapter,
        settingBinding: LanguageSettingBinding,
        data: GameListHookConfigBean.HookConfData,
        it: View,
    ) {
        // If the login check fails, the tap does nothing further.
        if (!UserManager.checkLogin(true, true)) {
            return
        }

        if (hookConf.member_pay_limit == "PAID") {
            // The gate only blocks turning a PAID tool on; an already checked one can still be
            // turned off without permission.
            if (!UserManager.isAccelerationAllowed() && !hookConf.isChecked(gameId)) {
                AdNavigator.showToolVipGuidePopup(
                    PermissionHintRes(
                        title = R.string.subscribe_toolset_12000,
                        desc = R.string.toolset_desc_12000,
                        preview = R.drawable.preview_tool_vip_guide_toolset
                    ),
                    gameId = game.getRealGameId()
                )
                // The blocked tap is reported too, with tool_error_code taken from the permission
                // at that moment.
                AnalyticsTracker.reportClickEvent(eventName = if (isRealTimeTranslation) "game_translate_native_icon_click" else "game_playerassists_icon_click",
                    mapOf(
                        "tool_error_code" to (if (UserManager.isAccelerationAllowed()) "0" else "1"),
                        "game_id" to game.getRealGameId().toString()
                    ))
                return
            }
        }

        val packageName = game.app_name
        // A tool with target languages needs the game inside the virtual space before it can be
        // enabled; turning it off skips this check.
        val needsInstall = supportLans.isNotEmpty() && !hookConf.isChecked(gameId)
        if (needsInstall && !VirtualSpaceTool.instance.isPackageInstalledIfEnabled(packageName)) {
            // When downloadStatus is above 1, only a toast is shown; otherwise the row's deploy
            // button is clicked. In both cases the switch stays as it was.
            if (game.downloadStatus > 1) {
                ToastHelper.showTextToast(hookAdapter.context.getString(R.string.space_game_importing))
            } else {
                binding.selvaNorDeployBtn.callOnClick()
            }
        } else {
            val needsLanSelect = supportLans.isNotEmpty() && !hookConf.isChecked(gameId)
            // When no target language is stored yet, the selector opens first and
            // LanguageNameBinder enables the tool after the choice; otherwise the state flips now.
            if (needsLanSelect && supportLans.isNotEmpty() && hookConf.getToolTargetLan(gameId).isEmpty()) {
                adapter.showTranslateLanguageSelect(gameId, hookConf, LanguageNameBinder(settingBinding, hookConf, gameId, isRealTimeTranslation, game, data, binding))
            } else {
                toggleChecked(hookConf, gameId, settingBinding, isRealTimeTranslation, game, data, binding)
            }
        }
    }

    /**
     * Selector callback that saves the chosen code, or an empty string when null, and then runs
     * toggleChecked, so even a null choice flips the switch.
     */
    private inner class LanguageNameBinder(
        private val settingBinding: LanguageSettingBinding,
        private val hookConf: Data,
        private val gameId: Int,
        private val isRealTimeTranslation: Boolean,
        private val game: GameListBean.Game,
        private val data: GameListHookConfigBean.HookConfData,
        private val binding: GameItemBinding2
    ) : (GameListHookConfigBean.Lan?) -> Unit {
        override fun invoke(it: GameListHookConfigBean.Lan?) {
            bindLanguageName(it)
        }

        private fun bindLanguageName(it: Lan?) {
            hookConf.setToolTargetLan(gameId, it?.code ?: "")

            toggleChecked(
                hookConf,
                gameId,
                settingBinding,
                isRealTimeTranslation,
                game,
                data,
                binding
            )
        }
    }

    /**
     * 切换当前工具的启用状态，并在需要时触发后续下载动作。
     *
     * 这里同时负责埋点上报，以及开启状态下的工具补齐。
     */
    private fun toggleChecked(
        hookConf: Data,
        gameId: Int,
        settingBinding: LanguageSettingBinding,
        isRealTimeTranslation: Boolean,
        game: GameListBean.Game,
        data: GameListHookConfigBean.HookConfData,
        binding: GameItemBinding2
    ) {
        // After flipping, the switch is set from the re-read state, keeping the view and the
        // stored value in step.
        hookConf.setChecked(gameId, !hookConf.isChecked(gameId))
        settingBinding.switchBtn.setCheckedImmediately(hookConf.isChecked(gameId))

        if (hookConf.isChecked(gameId)) {
            // Only enabling is reported; turning off sends no event.
            AnalyticsTracker.reportClickEvent(
                eventName = if (isRealTimeTranslation) "game_translate_native_icon_click" else "game_playerassists_icon_click",
                mapOf(
                    "tool_error_code" to (if (UserManager.isAccelerationAllowed()) "0" else "1"),
                    "game_id" to game.getRealGameId().toString()
                )
            )
        }

        // Enabling when no file exists at hookZipPath triggers deployment through the game row;
        // disabling never deploys.
        if (hookConf.isChecked(gameId) && !FileUtils.isFileExists(data.hookZipPath)
        ) {
            binding.selvaNorDeployBtn.callOnClick()
        }
    }

    companion object {

        /**
         * 打开目标语言选择器。
         *
         * 用户确认后只更新目标语言，不改变工具的启用状态。
         */
        private fun onTargetLanClicked(
            adapter: SpaceAccListAdapter,
            gameId: Int,
            hookConf: Data,
            settingBinding: LanguageSettingBinding,
            it: View
        ) {
            adapter.showTranslateLanguageSelect(
                gameId,
                hookConf,
                LanguageNameSetter(settingBinding)
            )
        }

        /**
         * Callback that only relabels the row, using the none string for null. It neither stores a
         * code nor touches the checked state.
         */
        private class LanguageNameSetter(
            private val settingBinding: LanguageSettingBinding
        ) : (Lan?) -> Unit {
            override fun invoke(lan: Lan?) {
                bindLanguageNameOnly(lan)
            }

            private fun bindLanguageNameOnly(it: Lan?) {
                settingBinding.tvSelectedLanName.text =
                    it?.name ?: getString(R.string.translate_none_11600)
            }
        }
    }

}
