/*
 * Links a game id to one home float tag and a set of other tags.
 */
package com.melbezo.mobile.acclerater.model

import java.util.HashSet

class GameAssistLinesHelperConfigModel(
    val gameId: Int,
    val homeFloatTag: String,
    val otherFloatTag: HashSet<String>
)
