/*
 * Converts the domestic game list into QyGameInfoBean.Game objects. Each game converts its zones
 * and then picks one zone whose id matches useZoneId. A game without zones gets one zone built
 * from its own id and names, so a useZoneId equal to the game id selects it.
 */
package com.renvatec.dravotia.bean

/**
 * 境内所有游戏列表
 */
data class AccDomesticGameBean(
    val games: List<AccDomesticGameEntity>? = null
){

    fun convertGamesToQyAcctGameList(useZoneId: String = ""): List<QyGameInfoBean.Game>?{
        // Returns null, not an empty list, when games is null or empty. Null entries are skipped.
        return games?.takeIf { it.isNotEmpty() }?.mapNotNull { it?.convertGameBeanToQyAcctGameBean(useZoneId) }
    }


    /**
     * 游戏实体
     */
    data class AccDomesticGameEntity(
        val cn_name: String? = null,
        val en_name: String? = null,
        val game_icon: String? = null,
        val id: Int? = null,
        val package_name: String? = null,
        val zone_info: List<ZoneInfo>? = null
    ){
        /**
         * Compares useZoneId as a string with each zone id's string form, for example "12" matches
         * id 12.
         */
        private fun findUseGameZoneInfo(zoneInfoList:List<QyGameInfoBean.Game.ZoneInfo>, useZoneId: String? = ""): QyGameInfoBean.Game.ZoneInfo?{
            // A null or blank useZoneId means no zone is preselected, and the selected zone stays
            // null.
            if(!useZoneId.isNullOrBlank()){
                // The return inside forEach leaves findUseGameZoneInfo itself, so the first
                // matching zone wins.
                zoneInfoList.forEach { zoneBean->
                    if (useZoneId == zoneBean.id.toString()){
                        return zoneBean
                    }
                }
            }
            return null
        }

        fun convertGameBeanToQyAcctGameBean(useZoneId: String = ""): QyGameInfoBean.Game{
            // The zone list is built once and used both for zone_info and for the selection. This
            // keeps the selected zone one of the listed objects.
            var zoneInfoList = convertGameZonesToQyAcctGameZoneList()
            return QyGameInfoBean.Game(cn_name = cn_name, en_name = en_name, game_icon_url = game_icon,
                id = id, package_name = package_name, zone_info = zoneInfoList, zone = findUseGameZoneInfo(zoneInfoList, useZoneId))
        }

        fun convertGameZonesToQyAcctGameZoneList(): List<QyGameInfoBean.Game.ZoneInfo>{
            return if (zone_info.isNullOrEmpty()){
                // Example: a game with id 7 and no zones gets the single zone id 7, and useZoneId
                // "7" then selects it.
                listOf(QyGameInfoBean.Game.ZoneInfo(id = id, cn_name = cn_name, en_name = en_name))
            }else{
                // Null zone entries are dropped.
                zone_info?.mapNotNull { it?.convertGameZoneBeanToQyAcctGameZoneBean() } ?: listOf()
            }
        }


        /**
         * Game zone
         */
        data class ZoneInfo(
            val en_name: String? = null,
            val name: String? = null,
            val prompt_info: String? = null,
            val zone_id: Int? = null
        ){
            fun convertGameZoneBeanToQyAcctGameZoneBean(): QyGameInfoBean.Game.ZoneInfo{
                // zone_id becomes id and name becomes cn_name. prompt_info is not carried over.
                return QyGameInfoBean.Game.ZoneInfo(id = zone_id, cn_name = name, en_name = en_name)
            }
        }
    }

}
