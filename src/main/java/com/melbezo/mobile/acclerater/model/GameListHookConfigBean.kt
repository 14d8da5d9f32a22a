/*
 * Holds a game's hook tool configuration as parsed from JSON through Gson field names. Each
 * HookConfData pairs server fields with mutable local download state (progress, sizes, paths) that
 * the download code updates. Each SelvaNorConfData keeps no per-user choice itself: its target
 * language and checked state are read from and written to the SelvaNorManager singleton, keyed by
 * game id and tool_key. Its custom_params is filled only after parseCustomParamsFiled runs.
 */
package com.melbezo.mobile.acclerater.model

import com.google.gson.annotations.SerializedName
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.playerassistant.tools.SelvaNorManager
import java.io.Serializable

data class GameListHookConfigBean(
    val hook_conf_data: List<HookConfData>?
) : Serializable {
    data class HookConfData(
        var game_id: Int?,
        val conf_desc: String?,
        val id: Int?,
        val jump_desc: String?,
        val jump_desc_address: String?,
        val member_pay_limit: String?,
        val title: String?,
        val trans_file_data: SelvaNorDetailBean.TransFileData?,
        val game_hook_conf_data: List<SelvaNorConfData>?
    ) : Serializable {
        /**
         * 下载状态
         */
        companion object {
            const val DOWNLOAD_STATE_NONE = 0 // 初始状态
            const val DOWNLOAD_STATE_DOWNLOADING = 1 // 下载中
            const val DOWNLOAD_STATE_FAILED = 2 // 下载失败
        }

        // 下载状态
        var downloadState: Int = DOWNLOAD_STATE_NONE

        // 下载进度
        var downloadProgress: Float = 0f

        // 下载已经下载的大小字节值
        var downloadProgressSize: Long = 0

        var downloadSpeed: String? = ""

        // 下载文件总大小字节值
        var downloadTotalSize: Long = 0

        // 资源文件下载本地地址
        var resourceZipPath: String? = null

        // hook 文件下载本地地址
        var hookZipPath: String? = null

        // hook 详情信息
        var hookDetail: SelvaNorDetailBean? = null

        data class SelvaNorConfData(
            val conf_desc: String?,
            val hook_is_enable: Int?,
            val id: Int?,
            val is_enable: Int?,
            val jump_desc: String?,
            val jump_desc_address: String?,
            val member_pay_limit: String?,
            val sort_no: Int?,
            val title: String?,
            val tool_key: String?,
            @SerializedName("custom_params") private val customParamsField: String?
        ) : Serializable {

            // 当前工具的目标语言
            fun getToolTargetLan(gameId: Int): String {
                // Takes the first entry for this game whose toolKey equals tool_key, and returns
                // an empty string when no entry matches.
                val targetConfig =
                    SelvaNorManager.getInstance().getToolTargetLanConfig(gameId).find { it.toolKey == tool_key }
                return targetConfig?.lanCode ?: ""
            }

            // 设置当前 tool 当前游戏目标语言
            fun setToolTargetLan(gameId: Int, lanCode: String) {
                // A null tool_key is stored under the empty-string key.
                SelvaNorManager.getInstance().setToolTargetLanCode(
                    gameId,
                    tool_key ?: "",
                    lanCode
                )
            }

            // 当前 tool 当前游戏 是否选中
            fun isChecked(gameId: Int): Boolean {
                // The checked state is kept in SelvaNorManager per game and tool_key, not in this
                // bean, so it survives a reload of the config list.
                return SelvaNorManager.getInstance().isToolSwitchChecked(gameId, tool_key)
            }

            // 设置当前 tool 当前游戏 是否选中
            fun setChecked( gameId: Int, checked: Boolean) {
                // Unlike setToolTargetLan, tool_key is passed here as-is, even when null.
                SelvaNorManager.getInstance().setToolSwitchChecked(gameId, tool_key, checked)
            }

            /**
             * Being transient, this field is skipped by Java serialization and by Gson's default
             * exclusion. It therefore stays null after parsing until parseCustomParamsFiled runs.
             */
            @Transient
            var custom_params: CustomParams? = null

            /**
             * Rebuilds custom_params from the raw custom_params JSON string on every call. Call it
             * after parsing and before reading support_lans.
             */
            fun parseCustomParamsFiled() {
                custom_params = JsonUtils.fromJson(customParamsField, CustomParams::class.java)
            }
        }
    }

    /**
     * Lists the languages a tool supports.
     */
    data class CustomParams(
        val support_lans: List<Lan>?
    ) : Serializable

    /**
     * Maps the lan_code and lan_name JSON keys onto code and name.
     */
    data class Lan(
        @SerializedName("lan_code") val code:String?,
        @SerializedName("lan_name") val name:String?
    ):Serializable
}
