/*
 * Chooses the node a game will accelerate through, writes it to game.selectedZoneInfo.selectedNode
 * and hands the game to AccAccelerateManager. A node passed in is selected directly. Without one,
 * the zone's node library is loaded from QyAccelerator and its asynchronous callback decides. A
 * failed load or an empty list clears the selection and starts acceleration with no node. A
 * single-link zone prefers a fixed node or else pings every node and takes the lowest delay, and a
 * multi-link zone takes the first listed node. Each path that selects a node ends in
 * postStartAccDelayed and first resets or converts bootTimeConsuming.user_click_ping_dur.
 */
package com.melbezo.mobile.acclerater.tool

import android.app.Activity
import logging.AppLogger
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameNodeListBean
import com.melbezo.mobile.acclerater.popup.AccBootingBottomPopup
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.bean.AccPreFrontFailureBean
import com.renvatec.dravotia.bean.QyAcctNodeBean
import com.renvatec.dravotia.bean.QyGameInfoBean
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.strategy.QyUnifiedProcessStrategy
import com.renvatec.dravotia.utils.QyAccSpeedTest

internal class NodeSelectTask(
    private val node: GameNodeListBean.GameNode?,
    private val game: GameListBean.Game,
    private val manager: AccAccelerateManager,
    private val activity: Activity,
    private val nodes: List<GameNodeListBean.GameNode>
) : () -> Unit {
    override fun invoke() {
        if (node == null) {
            // This value is nullable: a missing zone or flag yields null, and the later
            // isMultiLink != true check treats null like false, so such zones take the single-link
            // path.
            val isMultiLink = game.selectedZoneInfo?.isMultiLinkZone()
            QyAccelerator.instance.loadQyNodeLibraryData(
                QyGameInfoBean.Game(
                    id = game.getRealGameId(),
                    zone = QyGameInfoBean.Game.ZoneInfo(
                        id = game.selectedZoneInfo?.zone_id,
                        isMultiLinkZone = isMultiLink
                    )
                ),
                onLoadQyNodeLibraryDataCallBack = object : QyUnifiedProcessStrategy.OnLoadQyNodeLibraryDataCallBack {
                    override fun loadQyNodeLibraryData(
                        isSuccess: Boolean,
                        errCode: Int?,
                        errMsg: String?,
                        nodeInfoList: List<QyAcctNodeBean.Node>?,
                        extraInfo: Any?
                    ) {
                        // On a load failure the booting popup is closed and the old node choice is
                        // cleared. Acceleration is still started with freshly built game info,
                        // which carries the error when one is present.
                        if (!isSuccess) {
                            CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
                            ToastHelper.showResToast(R.string.hint_acc_node_empty)
                            game.selectedZoneInfo?.apply {
                                selectedNode = null
                            }
                            manager.run {
                                startQyAccelerate(
                                    buildAccGameInfo(game)
                                        .apply {
                                            accPreFrontFailBean =
                                                errCode.takeIf { it != null }?.let {
                                                    AccPreFrontFailureBean(
                                                        it,
                                                        errMsg
                                                    )
                                                }
                                        })
                            }
                            return
                        }
                        // Success with no nodes follows the same path as failure, but it shows a
                        // different toast and attaches no failure bean.
                        if (nodeInfoList.isNullOrEmpty()) {
                            CommonDialog.dismiss(AccBootingBottomPopup::class.java.name)
                            ToastHelper.showResToast(R.string.hint_select_node_first)
                            game.selectedZoneInfo?.apply {
                                selectedNode = null
                            }
                            manager.startQyAccelerate(manager.buildAccGameInfo(game))
                            return
                        }
                        AppLogger.log("checkGameInfoExecStartAccCore---->Exec")
                        if (isMultiLink != true) {
                            // On the single-link path the ping duration is zeroed; only the
                            // multi-link path below turns it into an elapsed time.
                            manager.bootTimeConsuming?.user_click_ping_dur = 0
                            var fixedNode: QyAcctNodeBean.Node? = null
                            // The first node flagged isFixedNode wins and skips pinging entirely;
                            // null entries never match.
                            for (nodeInfo in nodeInfoList) {
                                if (nodeInfo?.isFixedNode == true) {
                                    fixedNode = nodeInfo
                                    break
                                }
                            }
                            AppLogger.log("checkGameInfoExecStartAccCore---->fixedNode:$fixedNode")
                            if (fixedNode != null) {
                                game.selectedZoneInfo?.selectedNode =
                                    GameNodeListBean.GameNode().qyAcctNodeToGameNodeBean(fixedNode)
                                manager.postStartAccDelayed(
                                    activity,
                                    game
                                )
                                return
                            }
                            // Selection waits until every entry in nodeInfoList has reported back
                            // through its callback.
                            var nodesPingAndLostFinCount = 0 //一个节点ping结束了，就：+1
                            for (nodeInfo in nodeInfoList) {
                                QyAccelerator.instance.execNodeDelayAndLostTask(
                                    nodeInfo,
                                    speedPingType = QyAccSpeedTest.SpeedPingType.UdpNotAddNodeDelay,
                                    sendPkgNum = null,
                                    onExecOnceNodeDelayAndLostCallBack = object :
                                        QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack {
                                        override fun execStart() {
                                        }

                                        override fun execOnceNodeDelayAndLost(
                                            isSuccess: Boolean,
                                            pingIpStr: String?,
                                            pingCount: Long,
                                            lostCount: Long,
                                            delayAvg: Float,
                                            lostRate: Float,
                                            delayMin: Float?,
                                            delayMax: Float?,
                                            delayMdev: Float?,
                                        ) {
                                            // A failed ping is given 9999 so that node sorts
                                            // behind nodes with normal delays. For example,
                                            // results of 40, failed and 25 become 40, 9999 and 25,
                                            // and the 25 node is chosen.
                                            nodeInfo?.delaySum = if (isSuccess) delayAvg else 9999F
                                            nodesPingAndLostFinCount++
                                            if (nodesPingAndLostFinCount >= nodeInfoList.size) {
                                                // When the count reaches the list size, the nodes
                                                // are sorted ascending by delaySum, the first
                                                // becomes the selected node, and the start is
                                                // posted.
                                                val nodesSortedByDelay =
                                                    nodeInfoList.sortedBy { it?.delaySum }
                                                game.selectedZoneInfo?.selectedNode =
                                                    nodesSortedByDelay[0]?.let {
                                                        GameNodeListBean.GameNode()
                                                            .qyAcctNodeToGameNodeBean(it)
                                                    }
                                                manager.postStartAccDelayed(
                                                    activity,
                                                    game
                                                )
                                            }
                                        }
                                    })
                            }
                            // Returning here keeps the multi-link handling below from also
                            // running; for unpinged lists the start is posted later by the ping
                            // callbacks.
                            return
                        }
                        // Multi-link zone: a non-null user_click_ping_dur is treated as a start
                        // time and replaced by the milliseconds elapsed since then. For example, a
                        // stored 1000 with the clock at 1350 becomes 350.
                        manager.bootTimeConsuming?.apply {
                            user_click_ping_dur?.toLong()?.also {
                                manager.bootTimeConsuming?.user_click_ping_dur =
                                    System.currentTimeMillis() - it
                            }
                        }
                        // No pinging happens here; the first entry of the list is selected as it
                        // stands.
                        game.selectedZoneInfo?.selectedNode =
                            nodeInfoList[0]?.let {
                                GameNodeListBean.GameNode().qyAcctNodeToGameNodeBean(it)
                            }
                        manager.postStartAccDelayed(
                            activity,
                            game
                        )
                    }
                }
            )
        } else {
            // With a caller-supplied node, that node is selected as is and the full nodes list is
            // passed on to postStartAccDelayed, which the library-loading paths do not do.
            manager.bootTimeConsuming?.user_click_ping_dur = 0L
            game.selectedZoneInfo?.selectedNode = node
            manager.postStartAccDelayed(
                activity,
                game,
                nodes
            )
        }
    }
}
