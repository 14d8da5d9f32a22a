/*
 * On a background thread, marks every game of a virtual-space list as virtual and shifts its id.
 * The list is then delivered to onSuccess on the UI thread. Failures pass straight to onFailure.
 */
package com.melbezo.mobile.acclerater.tool

import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.VsGameListBean
import com.qy.net.requester.QyNetRequester
import kotlin.concurrent.thread
import com.blankj.utilcode.util.ThreadUtils

class VsGameListCallback(
    private val onSuccess: (ArrayList<GameListBean.Game>?) -> Unit,
    private val onFailure: (Int, String?, Int, Any?) -> Unit
) : QyNetRequester.QyNetRequesterAllCallback<VsGameListBean> {

    override fun onSuccess(data: VsGameListBean?, param: Any?) {
        // The games are changed in place on a new plain thread, so onSuccess sees the changed
        // objects. For example, game_id 7 becomes 1000007 and a null id becomes 1000000.
        thread {
            data?.game_list?.forEach {
                it.is_virtual_game = true
                it.game_id = (it.game_id ?: 0) + 1000000
            }
            ThreadUtils.runOnUiThread {
                notifyGameList(onSuccess, data)
            }
        }
    }

    private fun notifyGameList(
        onSuccess: (ArrayList<GameListBean.Game>?) -> Unit,
        data: VsGameListBean?
    ) {
        onSuccess(data?.game_list)
    }

    override fun onFailure(code: Int, msg: String?, httpCode: Int, param: Any?): Boolean {
        onFailure.invoke(code, msg, httpCode, param)
        return false
    }
}
