/*
 * Pairs an area string with a GameNode list that has no default; only multiLinkHopAreaNodes is
 * mutable.
 */
package com.melbezo.mobile.acclerater.model

import com.renvatec.dravotia.bean.AccMelbeZoNodeBean

import java.util.ArrayList

data class GameAreaNodeBean(
    val area: String? = null,
    val nodes: ArrayList<GameNodeListBean.GameNode>?,
    var multiLinkHopAreaNodes: AccMelbeZoNodeBean? = null
)
