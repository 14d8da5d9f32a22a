package com.melbezo.mobile.acclerater.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ActivityUtils
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameNodeListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.AdNavigator
import app.event.SelectNodeEvent
import org.greenrobot.eventbus.EventBus

/**
 * The game and zone of SelectServerActivity and the zone's nodes, loaded through AccAccelerateManager.
 */
class SelectServerViewModel : BaseViewModel() {
    private val game = MutableLiveData<GameListBean.Game?>()
    private val zone = MutableLiveData<GameListBean.Game.ZoneInfo?>()
    private val nodeList = MutableLiveData<List<GameNodeListBean.GameNode?>?>()
    private val noData = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()

    fun gameLiveData() = game
    fun zoneLiveData() = zone
    fun nodeListLiveData() = nodeList
    fun noDataLiveData() = noData
    fun loadingLiveData() = loading

    // The game comes in the intent's KEY_GAME extra; its selected zone is the one whose nodes are listed.
    fun parseIntent(intent: Intent?) {
        val g = intent?.getSerializableExtra(KEY_GAME) as? GameListBean.Game
        game.value = g
        zone.value = g?.selectedZoneInfo
        retryLoad()
    }

    fun retryLoad() {
        loading.value = true
        AccAccelerateManager.getInstance().loadGameNodes(game.value, { state ->
            // A failed load shows the no-network state with its retry button.
            if (state == MultiStateView.ViewState.ERROR) {
                loading.value = false
                noData.value = false
            }
        }) { nodes ->
            loading.value = false
            noData.value = nodes.isNullOrEmpty()
            nodeList.value = nodes
        }
    }

    override fun refresh() = retryLoad()

    fun showHelp() = AdNavigator.showAccModeTypeHelpPopup()

    // Boosts the game on the node picked in the list, as the node popup does.
    fun confirmSelect() {
        val node = zone.value?.selectedNode ?: return
        EventBus.getDefault().post(SelectNodeEvent(node))
        AccAccelerateManager.getInstance().checkHookAndStart(
            act = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity(),
            game = game.value,
            node = node,
            gameNodeList = nodeList.value?.filterNotNull(),
            sourceFlag = "SelectServerActivity"
        )
    }

    companion object {
        const val KEY_GAME = "game"
    }
}
