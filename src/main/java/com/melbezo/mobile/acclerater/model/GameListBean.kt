/*
 * Models a list of games, where each Game combines its constructor fields with client-side
 * download, install and zone-selection state. Setting a zone or a node writes it into JSON maps in
 * the default MMKV store, keyed by game id and by zone id, and initSelectedZoneInfo reads them
 * back, so game_id must be set before either runs. downloadStatus is worked out on read from
 * game_status, the PROXY_GAME client config and the update flags, and keeps its result in its
 * backing field until resetDownloadState clears it. updateInfo copies a newer Game into an
 * existing instance and then reloads the saved zone and node.
 */
package com.melbezo.mobile.acclerater.model

import androidx.annotation.Keep
import com.blankj.utilcode.util.AppUtils
import com.google.gson.reflect.TypeToken
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.JsonUtils
import com.melbezo.mobile.acclerater.playerassistant.tools.VirtualSpaceTool
import com.renvatec.dravotia.QyAccelerator
import com.tencent.mmkv.MMKV
import logging.AppLogger
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class and its fields, which
 * reflection-based JSON mapping needs; games may be null.
 */
@Keep
data class GameListBean(
    var games: ArrayList<Game>?
) : Serializable {

    /**
     * Game is an open class, not a data class, so equals is identity and two copies of one game
     * never compare equal.
     */
    @Keep
    public open class Game(
        var app_name: String? = null,
        var app_type: String? = null,
        var cn_name: String? = null,
        var en_name: String? = null,
        var game_icon: String? = null,
        var game_id: Int? = null,
        var game_image: String? = null,
        var game_status: Int? = null,
        var other_package_name_list: List<String>? = null,
        val login_package_name_list: List<String>? = null,
        var tag_id: String? = null,
        var zone_info: List<ZoneInfo>? = null,
        var game_version: String? = null,
        var game_version_code_int: Long? = null,
        var game_download_status: Int? = null,
        var game_update_status: Int? = 0,
        var virtual_space_game_info: VirtualSpaceGameInfo? = null,
        var is_virtual_game: Boolean = false,
        var negative_acct_enable: Boolean? = false,
        var negative_acct_default_mode: String? = null,
    ) : Serializable {


        /**
         * Client-side flag read by the downloadStatus getter; it selects between the
         * game_update_status and game_download_status branches.
         */
        var update: Boolean = false
        var local_pkg_name: String? = null
        /**
         * Starts as an empty HashMap, so callers can add to it without a null check.
         */
        var adData: MutableMap<String, List<ClientAdDataBean.Data.AdData>> = HashMap()

        /**
         * Read-modify-write of the whole persisted zone map: a null zone removes this game's
         * entry, and any other value replaces it. game_id!! throws if the id is null.
         */
        private fun updateSelectedZoneInfo(zoneInfo: ZoneInfo?) {
            val map = JsonUtils.fromJson(
                MMKV.defaultMMKV().decodeString("KeySelectGameAccZoneMapNew"),
                object : TypeToken<MutableMap<Int?, ZoneInfo>>() {}
            ) ?: mutableMapOf()

            zoneInfo?.let {
                map[game_id!!] = zoneInfo
            } ?: kotlin.run {
                map.remove(game_id!!)
            }

            MMKV.defaultMMKV().encode("KeySelectGameAccZoneMapNew", JsonUtils.toJson(map))

        }

        /**
         * Each assignment, including one made by initSelectedZoneInfo, also rewrites the persisted
         * zone map.
         */
        var selectedZoneInfo: ZoneInfo? = null
            set(value) {
                field = value
                updateSelectedZoneInfo(value)
            }

        var canStart: Boolean = false
        /**
         * The getter writes back to field, so the value sticks. For example, with game_status 2,
         * field 0, id not in PROXY_GAME, canStart false, update false and game_download_status 1,
         * the first read stores 1, and later reads return 1 even if those inputs change.
         */
        var downloadStatus: Int = 0
            get() {
                // game_status 0 or 1 always forces 9, even right after resetDownloadState. Any
                // value other than 0, 1 or 2 returns the field unchanged.
                when (game_status) {
                    0 -> {
                        field = 9
                    }

                    1 -> {
                        field = 9
                    }

                    2 -> {
                        // A status is computed only while field is 0; a nonzero value set by a
                        // setter or an earlier read is kept.
                        if (field == 0) {
                            // Games listed in PROXY_GAME stay at 0 whatever their download or
                            // update flags say.
                            field = if (isNotInstallGame()) {
                                0
                            } else if (!canStart && !isNotInstallGame()) {
                                if (!update && game_download_status == 0) {
                                    9
                                } else if (!update && game_download_status == 1) {
                                    1
                                } else if (update && game_update_status == 1) {
                                    1
                                } else {
                                    field
                                }
                            } else {
                                // With canStart true, only a pending update (update true and
                                // game_update_status 1) moves the status to 1.
                                if (update && (game_update_status == 1))
                                    1
                                else
                                    field
                            }
                        }
                    }
                }
                return field
            }

        var downloadDetailModel: GameDownloadDetail? = null
        var downloadProgress = 0

        var downloadSpeed: String? = ""
        var downloadTaskId: Long = 0

        /**
         * Puts the download fields back to their starting values so the next downloadStatus read
         * computes afresh.
         */
        fun resetDownloadState() {
            downloadStatus = 0
            downloadProgress = 0
            downloadSpeed = ""
            downloadTaskId = 0
        }

        fun isNeedShowPopup(): Boolean {
            return downloadDetailModel?.isNeedShowPopup() == true
        }

        /**
         * Virtual games are checked through VirtualSpaceTool, and others through the device
         * package list, in both cases by app_name.
         */
        fun isInstalled(): Boolean {
            return if (is_virtual_game) {
                VirtualSpaceTool.instance.isPackageInstalledIfEnabled(app_name)
            } else {
                AppUtils.isAppInstalled(app_name)
            }
        }

        /**
         * Whether this game's id is listed in the comma-separated PROXY_GAME setting.
         */
        fun isNotInstallGame(): Boolean {
            // Example: the config "12, 34 ,x" with game_id 34 yields true, since entries are
            // trimmed and blanks dropped. If game_id is null, a non-numeric entry such as "x"
            // matches, because toIntOrNull returns null.
            val gameIdStr = AppServiceManager.getClientConfig("PROXY_GAME")
            gameIdStr?.let {
                if (it.isBlank()) return false
                AppLogger.log("==========isNotInstallGame==========>gameIdStr:$it")
                return it.split(',').asSequence()
                    .map { id -> id.trim() }
                    .filterNot { id -> id.isEmpty() }
                    .any { id -> id.toIntOrNull() == game_id }
            }
            return false
        }

        /**
         * Does nothing when no map is stored or this game has no entry. Otherwise the setter
         * rewrites the same zone back to storage, then the node saved under that zone's zone_id is
         * restored through selectedNode, whose setter rewrites the node map as well.
         */
        fun initSelectedZoneInfo() {
            JsonUtils.fromJson(
                MMKV.defaultMMKV().decodeString("KeySelectGameAccZoneMapNew"),
                object : TypeToken<Map<Int?, ZoneInfo>>() {}
            )?.let { map ->
                map[game_id!!]?.let { zoneInfo ->
                    selectedZoneInfo = zoneInfo

                    val type = object : TypeToken<Map<Int?, GameNodeListBean.GameNode>>() {}
                    val nodeMap = JsonUtils.fromJson(MMKV.defaultMMKV().decodeString("KeySelectGameAccNodeMapNew"), type)
                    nodeMap?.get(selectedZoneInfo!!.zone_id)?.let { node ->
                        selectedZoneInfo?.selectedNode = node
                    }
                }
            }
        }



        /**
         * True only when the current acceleration succeeded and it belongs to this game_id.
         */
        fun isNeedAddToTop(): Boolean {
            var currOk = QyAccelerator.instance.isCurAccSuccess()

            return currOk && (game_id == QyAccelerator.instance.getCurAccOkGameId())
        }

        var selvaNorConfigBean: GameListHookConfigBean.HookConfData? = null
        var mGameToolsList: List<GameToolsBean.ItemTool.ToolModel>? = null

        /**
         * Uses the first tool entry keyed "real_time_translation", falling back to game id 0 when
         * the config carries none. Returns an empty string when the config or the tool is absent.
         */
        fun getRealtimeTranslateTargetLan(): String {
            return selvaNorConfigBean?.game_hook_conf_data?.firstOrNull { it.tool_key == "real_time_translation" }?.let { toolModel ->
                toolModel.getToolTargetLan(selvaNorConfigBean?.game_id ?: 0)
            } ?: ""
        }

        /**
         * A null argument leaves this instance untouched. downloadStatus is read through the
         * getter of newGame, so it may be computed and stored there before it is copied.
         */
        fun updateInfo(newGame: Game?) {
            if (newGame == null) return

            app_name = newGame.app_name
            app_type = newGame.app_type
            cn_name = newGame.cn_name
            en_name = newGame.en_name
            game_icon = newGame.game_icon
            game_id = newGame.game_id
            game_image = newGame.game_image
            game_status = newGame.game_status
            other_package_name_list = newGame.other_package_name_list
            tag_id = newGame.tag_id
            game_version = newGame.game_version
            game_version_code_int = newGame.game_version_code_int
            zone_info = newGame.zone_info
            game_version = newGame.game_version
            game_version_code_int = newGame.game_version_code_int
            local_pkg_name = newGame.local_pkg_name

            // Assigning through the setter also writes the zone into the persisted per-game map;
            // a null value is not assigned, so the saved entry is kept.
            newGame.selectedZoneInfo?.let { selectedZoneInfo = it }
            canStart = newGame.canStart
            downloadStatus = newGame.downloadStatus
            update = newGame.update
            downloadProgress = newGame.downloadProgress
            downloadSpeed = newGame.downloadSpeed
            downloadTaskId = newGame.downloadTaskId
            downloadDetailModel = newGame.downloadDetailModel
            virtual_space_game_info = newGame.virtual_space_game_info
            is_virtual_game = newGame.is_virtual_game

            selvaNorConfigBean = newGame.selvaNorConfigBean
            mGameToolsList = newGame.mGameToolsList


            negative_acct_enable = newGame.negative_acct_enable
            negative_acct_default_mode = newGame.negative_acct_default_mode

            // Runs last so the persisted zone and node for the new game_id override what was
            // copied above.
            initSelectedZoneInfo()
        }

        override fun toString(): String {
            return "Game(downloadStatus=$downloadStatus, app_name=$app_name, app_type=$app_type, cn_name=$cn_name, en_name=$en_name, game_icon=$game_icon, game_id=$game_id, game_image=$game_image, game_status=$game_status, other_package_name_list=$other_package_name_list, login_package_name_list=$login_package_name_list, tag_id=$tag_id, zone_info=$zone_info, game_version=$game_version, game_version_code_int=$game_version_code_int, game_download_status=$game_download_status, game_update_status=$game_update_status, virtual_space_game_info=$virtual_space_game_info, is_virtual_game=$is_virtual_game, update=$update, local_pkg_name=$local_pkg_name, adData=$adData, selectedZoneInfo=$selectedZoneInfo, canStart=$canStart, downloadProgress=$downloadProgress, downloadSpeed=$downloadSpeed, downloadTaskId=$downloadTaskId, downloadDetailModel=$downloadDetailModel, selvaNorConfigBean=$selvaNorConfigBean)"
        }

        /**
         * The generated equals covers every constructor field, including isSelected and
         * isExpandSecondZone. selectedNode is declared in the body, so equals leaves it out.
         */
        public data class ZoneInfo(
            var en_name: String? = null,
            var name: String? = null,
            var prompt_info: String? = null,
            var zone_id: Int? = null,
            var id: Int? = null,
            var child: List<ZoneInfo>? = null,
            //是否为热门区服
            var is_hot: Int? = null,
            //是否为多线区服,0-否，1-是
            var multilink: Int? = null,
            var game_area: String? = null,
            var split_flow_flag: String? = null,
            var ping_ip_list: List<String>? = null,
            var child_zone_flag: List<ChildZoneFlag>? = null,
            var isExpandSecondZone: Boolean = false,
            //当前区服被选中
            var isSelected: Boolean = false,

            var parentZoneId: Int? = null,
        ) : Serializable {

            /**
             * Compares only the six identity and display fields, so it ignores selection,
             * expansion, children and ping data; a null argument gives false.
             */
            fun infoEqual(other: ZoneInfo?): Boolean {
                if (other == null) return false
                return en_name == other.en_name
                        && name == other.name
                        && prompt_info == other.prompt_info
                        && zone_id == other.zone_id
                        && id == other.id
                        && multilink == other.multilink

            }

            /**
             * Each assignment updates the node map in MMKV under this zone's zone_id.
             */
            var selectedNode: GameNodeListBean.GameNode? = null
                set(value) {
                    field = value
                    updateSelectedNodeInfo(value)
                }

            /**
             * Works the same way as the game-level zone map: null removes the entry, and zone_id!!
             * throws if zone_id is null.
             */
            private fun updateSelectedNodeInfo(nodeInfo: GameNodeListBean.GameNode?) {
                val type = object : TypeToken<MutableMap<Int?, GameNodeListBean.GameNode>>() {}
                val map = JsonUtils.fromJson(MMKV.defaultMMKV().decodeString("KeySelectGameAccNodeMapNew"), type)
                    ?: mutableMapOf()

                nodeInfo?.let {
                    map[zone_id!!] = nodeInfo
                } ?: kotlin.run {
                    map.remove(zone_id!!)
                }

                MMKV.defaultMMKV().encode("KeySelectGameAccNodeMapNew", JsonUtils.toJson(map))
            }

            /**
             * 是否为多线区
             */
            fun isMultiLinkZone(): Boolean {
                return multilink == 1
            }

            data class ChildZoneFlag(
                var zone_id: Int? = null,
                var game_area: String? = null,
                var ping_ip_list: List<String>? = null
            ) : Serializable
        }

        /**
         * Ids above 1000000 are reduced by 1000000, and others pass through. For example, 1000123
         * gives 123, 500 gives 500, and null gives 0.
         */
        fun getRealGameId(): Int {
            return if ((game_id ?: 0) > 1000000) (game_id ?: 0) - 1000000 else game_id ?: 0
        }

        /**
         * Returns null for virtual games or when negative_acct_enable is not true. Otherwise a
         * saved record for this game_id wins, and without one the result is true only if
         * negative_acct_default_mode is "zone_first".
         */
        fun isFixedZoneAccMode(): Boolean? {
            if (is_virtual_game) {
                return null
            } else {
                if (negative_acct_enable == true) {
                    game_id?.let {
                        val map = JsonUtils.fromJson(
                            MMKV.defaultMMKV().decodeString("KeyAccModeTypeSetRecord"),
                            object : TypeToken<Map<Int?, Boolean?>>() {}
                        )
                        if (map != null && map.containsKey(it)) {
                            // A stored null value is returned as null and does not fall through to
                            // the default mode.
                            return map[it]
                        }
                    }
                    return "zone_first" == negative_acct_default_mode
                } else {
                    return null
                }
            }
        }

        /**
         * Saves a per-game choice that isFixedZoneAccMode then prefers over the default mode. It
         * is skipped when game_id is null.
         */
        fun updateAccModeTypeSet(isFixedZoneMode: Boolean) {

            game_id?.let {
                val map = JsonUtils.fromJson(
                    MMKV.defaultMMKV().decodeString("KeyAccModeTypeSetRecord"),
                    object : TypeToken<MutableMap<Int?, Boolean>>() {}
                ) ?: mutableMapOf()
                map[it] = isFixedZoneMode
                MMKV.defaultMMKV().encode("KeyAccModeTypeSetRecord", JsonUtils.toJson(map))
            }
        }
    }

    /**
     * The constructor fields without defaults must be present to build this directly.
     */
    public data class VirtualSpaceGameInfo(
        val is_support_import: Int,
        val local_is_download: Int,
        val is_support_hook: Int,
        val is_update_check: Int,
        val is_update: Int,
        val is_download: Int,
        val detail_btn_desc: String? = null,
        val list_desc: String? = null,
        val language_data: LanguageData? = null,

        val is_need_google_plugin: Int,
        val is_need_google_login: Int?,

        val is_need_plugin_check: Int,
        val is_need_google_login_v2: Int?,
        val is_need_google_check: Int?,

        ) : Serializable {
        public data class LanguageData(
            val country_code: String? = null,
            val language_code: String? = null,
            val time_offset: String? = null,
        ) : Serializable

        /**
         * Reads only is_need_google_login_v2, giving 0 when it is absent.
         */
        fun isNeedLoginGoogle(): Int{
            return is_need_google_login_v2 ?: 0
        }

        /**
         * Reads is_need_google_check, giving 0 when it is absent.
         */
        fun isNeedVerifyGoogle(): Int{
            return is_need_google_check ?: 0
        }


    }
}
