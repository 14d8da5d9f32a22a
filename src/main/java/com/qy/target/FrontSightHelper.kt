/*
 * Holds one TargetHelper per game id in a process-wide singleton: show creates it on first use
 * after the permission check and starts it, hide closes it but keeps the entry for reuse, close
 * and closeAll also remove entries.
 */
package com.qy.target

import android.app.Activity
import android.content.Intent

import com.qy.target.activity.FrontSightSetActivity
import com.qy.target.permission.PermissionUtils

/**
 * 按游戏id管理准星悬浮窗的显示与关闭
 */
class FrontSightHelper private constructor() {

    private val map: HashMap<Int, TargetHelper> by lazy { HashMap<Int, TargetHelper>() }

    fun close(gameId: Int) {
        map[gameId]?.close()
        map.remove(gameId)
    }

    fun closeAll() {
        for (key in map.keys) {
            map[key]?.close()
        }
        map.clear()
    }

    /**
     * Keeps the map entry, so a later show restarts this same helper.
     */
    fun hide(gameId: Int) {
        map[gameId]?.close()
    }

    /**
     * False when no helper exists for the id.
     */
    fun isShowing(gameId: Int) = map[gameId]?.isShowing ?: false

    fun openSetPage(activity: Activity, gameId: Int) {
        val intent = Intent(activity, FrontSightSetActivity::class.java)
        intent.putExtra("gameId", gameId)
        // The caller's onActivityResult can recognise this page by request code 20.
        activity.startActivityForResult(intent, SET_PAGE_REQUEST_CODE)
    }

    fun show(activity: Activity, gameId: Int) {
        // Without permission nothing is created or started.
        if (PermissionUtils.checkPermission(activity)) {
            if (map[gameId] == null) map[gameId] = TargetHelper(activity, gameId)
            map[gameId]?.start()
        }
    }

    companion object {
        private val mInstance: FrontSightHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FrontSightHelper() }

        @JvmStatic
        fun getInstance(): FrontSightHelper = mInstance
        const val SET_PAGE_REQUEST_CODE = 20
        const val RESULT_EXTRA_GAME_ID = "game_id"
        const val RESULT_EXTRA_COLOR = "color"
        const val RESULT_EXTRA_ALPHA = "alpha"
        const val RESULT_EXTRA_SIZE = "size"
        const val RESULT_EXTRA_ICON = "front_icon"
    }
}
