package com.melbezo.mobile.acclerater.playerassistant.tools

import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.LanguageHelper
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.qy.log.recorder.QyLogRecorder

object GameLaunchTool {

    /**
     * 启动游戏
     */
    fun launchGame(game: GameListBean.Game) {
        AppServiceManager.logLongMessage("VsGameLaunchTool-->launchGame")
        // When the virtual space is disabled, nothing is shown or prepared and the game is not
        // started.
        if (VirtualSpaceTool.getInstance().isVirtualSpaceDisabled()) {
            return
        }

        AdNavigator.showLoadingDialog(
            AppServiceManager.getStringRes(
                if (LanguageHelper.isChineseLanguage()) R.string.space_starting_tips_11100 else R.string.space_starting_11100
            )
        )

        // Hook entries, tool switches and the hook flag are all keyed by the real game id, not any
        // other id on the game.
        val gameId = game.getRealGameId()
        val selvaNorDetailBean = game.selvaNorConfigBean?.game_hook_conf_data ?: emptyList()
        // Only checked entries with a non-null tool_key are kept. An empty result turns hooking
        // off below.
        val selvaNorInfo =
            selvaNorDetailBean.asSequence().filter { it.isChecked(gameId) }
                .mapNotNull { it.tool_key }
                .toList()
        // Target-language entries are kept only where the tool switch is on for this game. The
        // result is passed on as JSON, or as an empty string when serialization gives null.
        val toolTargetLan = SelvaNorManager.getInstance().getToolTargetLanConfig(gameId)
            .filter {
                SelvaNorManager.getInstance().isToolSwitchChecked(gameId, it.toolKey)
            }
        // 设置hook开关
        SelvaNorManager.getInstance().setHookEnabled(null, gameId, !selvaNorInfo.isNullOrEmpty())

        // The launch runs in this completion block, so hook files and parameters are prepared
        // before the app starts.
        SelvaNorManager.getInstance().prepareOpenGame(
            gameId,
            game.app_name ?: "",
            game.other_package_name_list,
            game.selvaNorConfigBean?.hookDetail?.hook_file_data?.custom_params,
            selvaNorInfo,
            game.selvaNorConfigBean?.hookZipPath,
            game.selvaNorConfigBean?.resourceZipPath,
            game.selvaNorConfigBean?.hookDetail?.hook_file_data?.file_md5,
            game.selvaNorConfigBean?.hookDetail?.trans_file_data?.file_md5,
            JsonUtils.toJson(toolTargetLan) ?: "",
            LanguageHelper.getSystemLanguage()
        ) {
            VirtualSpaceTool.getInstance().launchApplication(
                game.app_name ?: "",
                game.virtual_space_game_info?.is_need_plugin_check,
                game.virtual_space_game_info?.language_data?.language_code,
                game.virtual_space_game_info?.language_data?.country_code,
                game.virtual_space_game_info?.language_data?.time_offset,
                QyLogRecorder.getInstance().isCanRecordLog(),
                isAddCacerts = true
            ) {
                // The loading dialog shown above is closed only here, after launchApplication
                // reports back.
                AdNavigator.dismissLoadingDialog()
            }
        }
    }
}
