/*
 * Groups three Int ids returned by onGetDragResultLayoutInfo.
 */
package com.qy.android.components.translator.listener

data class DragResultLayoutInfo(
    val layout: Int,
    val textId: Int,
    val loadingIconId: Int
)
