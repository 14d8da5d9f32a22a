package app.event

import com.melbezo.mobile.acclerater.model.GameNodeListBean

/**
 * 选中了某个节点（区服下的加速节点）。
 */
data class SelectNodeEvent(val node: GameNodeListBean.GameNode) : BaseEvent()
