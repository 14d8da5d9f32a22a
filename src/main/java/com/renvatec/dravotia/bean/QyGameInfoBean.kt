/*
 * Models a server reply that lists games, each with its zones, protocol modes and package names.
 * Every field is nullable with a default, so a partly filled payload still builds. Game and its
 * nested ZoneInfo and SupportProtocol implement Serializable, so values put in the Any-typed
 * fields must be serializable too for Java serialization to succeed. Game derives two values on
 * demand: a fallback ZoneInfo copied from its own fields, and one flat package-name list merged
 * from two comma-separated strings and an extra list.
 */
package com.renvatec.dravotia.bean

import java.io.Serializable

data class QyGameInfoBean(
    var game_list: List<Game>? = null,
) {
    data class Game(
        var cn_name: String? = null,
        var package_name: String? = null,
        var version_name: String? = null,
        var version_code: Long? = null,
        var en_name: String? = null,
        var zone: ZoneInfo? = null,
        var zone_info: List<ZoneInfo>? = null,
        var game_icon_url: String? = null,
        var id: Int? = null,
        var login_package_name_list: String? = null,//登陆包名列表，用逗号隔开
        var other_package_name_list: String? = null,//其他包名列表，用逗号隔开
        val game_zone_support_mode: List<SupportProtocol>? = null,//支持协议的模式列表
        var is_limit_free_acct: Boolean? = null, //是否限制免费账号
        val tags: List<String>? = null,//标签列表
        var isP2pStreamOn: Boolean? = null,//是否开启了p2p-stream加速协议
        var accModeStr: String? = null, //加速模式
        var lastAccIpStr: String? = null, //上次加速时，上次使用的节点信息
        var extraAccPkgNameList: List<String>? = null, //额外加速包名列表
        var tag: Any? = null,
        var flag: Any? = null,
        var extra: Any? = null,
        var param: Any? = null,
        var extension: Any? = null,
        var extend: Any? = null,
        var argument: Any? = null,
        var symbol: Any? = null,
        var marker: Any? = null,
        var payload: Any? = null,
        var options: Any? = null,
        var properties: Any? = null,
        var attributes: Any? = null,
        var reference: Any? = null,
        var information: Any? = null,
    ) : Serializable {
        //协议模式
        data class SupportProtocol(
            val mode_name: String? = null,
            val mode_order: Int? = null,
        ) : Serializable

        /**
         * The generated equals and hashCode cover every constructor field, including selectNode
         * and the Any slots, so two zones with the same id but different selected nodes are not
         * equal.
         */
        data class ZoneInfo(
            var acct_flag: String? = null,
            var cn_name: String? = null,
            var en_name: String? = null,
            var id: Int? = null,
            var split_flag: String? = null,
            var zone_icon_url: String? = null,
            var isMultiLinkZone: Boolean? = null,
            var selectNode: QyAcctNodeBean.Node? =null,
            var tag: Any? = null,
            var flag: Any? = null,
            var extra: Any? = null,
            var param: Any? = null,
            var extension: Any? = null,
            var extend: Any? = null,
            var argument: Any? = null,
            var symbol: Any? = null,
            var marker: Any? = null,
            var payload: Any? = null,
            var options: Any? = null,
            var properties: Any? = null,
            var attributes: Any? = null,
            var reference: Any? = null,
            var information: Any? = null,
        ) : Serializable {
            //分流标记，分流标记为空时默认为“default”
            fun getSplitFlowFlag(defaultStr: String = "default"): String {
                // A blank check, unlike the empty checks further down, also maps a whitespace-only
                // flag such as "  " to defaultStr, while a non-blank flag is returned as is, so "
                // cn " keeps its spaces.
                return if (split_flag.isNullOrBlank()) {
                    defaultStr
                } else {
                    // split_flag is a mutable property, so no smart cast applies; the blank check
                    // above already rules out null.
                    split_flag!!
                }
            }
        }

        //获取默认的区服信息
        fun getDefaultZoneByGame(): ZoneInfo {
            // Only the names, id and icon are copied, with the game icon becoming the zone icon;
            // split_flag stays null, so getSplitFlowFlag on the result returns its default.
            return ZoneInfo(
                cn_name = cn_name,
                en_name = en_name,
                id = id,
                zone_icon_url = game_icon_url
            )
        }

        //获取登录包名列表
        private fun getLoginPackageNameList(): List<String>? {
            // An empty string returns null instead of splitting, since "".split(",") would give
            // one empty entry.
            return if (login_package_name_list.isNullOrEmpty()) {
                null
            } else {
                // Entries are neither trimmed nor filtered, so "a, b," yields ["a", " b", ""].
                login_package_name_list!!.split(",")
            }
        }
        //获取其他包名列表
        private fun getOtherPackageNameList(): List<String>? {
            return if (other_package_name_list.isNullOrEmpty()) {
                null
            } else {
                other_package_name_list!!.split(",")
            }
        }
        /**
         * Order is login packages, then other packages, then extraAccPkgNameList; duplicates
         * across the three are kept, and the result is an empty list, never null, when every
         * source is null or empty.
         */
        fun getLoginAndOtherPackageNameList(): List<String> {
            val loginList = getLoginPackageNameList()
            val otherList = getOtherPackageNameList()
            val packageNameList = mutableListOf<String>()
            if(!loginList.isNullOrEmpty()){
                packageNameList.addAll(loginList)
            }
            if(!otherList.isNullOrEmpty()){
                packageNameList.addAll(otherList)
            }
            extraAccPkgNameList?.let {
                packageNameList.addAll(it)
            }
            return packageNameList
        }
    }

}
