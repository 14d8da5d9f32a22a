/*
 * Groups three Int values; the empty companion object lets extensions attach to it.
 */
package com.melbezo.mobile.acclerater.widget

class PermissionHintRes(val title: Int, val desc: Int, val preview: Int) {
    companion object
}
