/*
 * Wraps a nullable game list in one Serializable value; the Keep annotation spares the class from
 * code shrinking.
 */
package com.melbezo.mobile.acclerater.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VsGameListBean(
    var game_list: ArrayList<GameListBean.Game>?,
) : Serializable
