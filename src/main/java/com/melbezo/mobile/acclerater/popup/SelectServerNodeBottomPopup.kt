/*
 * Shows a bottom popup that lists one game's server nodes, measures each node's delay, sorts the
 * nodes and lets the user pick one to accelerate with. onCreate wires the header, state views and
 * list adapter, then calls loadNodes, which fills the adapter through the multi-state view. The
 * pending pick lives in selectedNode and only reaches the game's zone info when the user confirms.
 * Confirming runs onToggleClick, which either commits straight away or, if this game is already
 * being accelerated, first asks through a dialog. The commit then notifies the callback, posts an
 * event, starts acceleration and dismisses the popup.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.model.GameNodeListBean
import com.melbezo.mobile.acclerater.tool.AccAccelerateManager
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.tool.singleClick
import com.lxj.xpopup.core.BottomPopupView
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.renvatec.dravotia.utils.QyAccSpeedTest
import app.ui.binding.ItemSelectServerNodeBinding
import org.greenrobot.eventbus.EventBus
import app.event.SelectNodeEvent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.gyf.immersionbar.ImmersionBar

/**
 * showGameBean supplies the zone whose stored node is the starting selection and the target of a
 * commit. The callback receives the committed node.
 */
@SuppressLint("ViewConstructor")
class SelectServerNodeBottomPopup(
    context: Context,
    private val showGameBean: GameListBean.Game?,
    private val onSelectNodeCallBack: ((GameNodeListBean.GameNode) -> Unit)?,
) : BottomPopupView(context) {

    /**
     * Screen height minus 44dp, the status bar and the navigation bar; the +0.5 rounds the dp to
     * pixels, for example density 3 gives 132.5, which becomes 132px. It is computed once, on
     * first use by getMaxHeight or getPopupHeight.
     */
    private val mMaxHeight: Int by lazy {
        ScreenUtils.getScreenHeight() -
            (App.getAppContext().resources.displayMetrics.density * 44 + 0.5).toInt() -
            ImmersionBar.getStatusBarHeight(context) -
            ImmersionBar.getNavigationBarHeight(context)
    }

    /**
     * Created in onCreate before the first loadNodes call; loadNodes writes to it only through a
     * null check.
     */
    private var nodeAdapter: BaseQuickAdapter<GameNodeListBean.GameNode?, BaseViewHolder>? = null
    private var multiStateView: MultiStateView? = null

    /**
     * The pick the user has tapped but not yet committed. It can differ from the game's stored
     * node until onConfirmClick or the direct branch of onToggleClick copies it over.
     */
    private var selectedNode: GameNodeListBean.GameNode? = null
        set(value) {
            field = value
        }

    /**
     * Reading returns the state view's current state. Writing null is ignored, and any other value
     * goes through showState, so it may be replaced by ERROR when offline.
     */
    private var viewState: MultiStateView.ViewState?
        get() = multiStateView?.viewState
        set(value) {
            value?.also {
                showState(it)
            }
        }

    private fun loadNodes() {
        viewState = MultiStateView.ViewState.LOADING
        // Resets the pending pick to the stored node on every reload, so a tap made before a
        // refresh is dropped.
        selectedNode = showGameBean?.selectedZoneInfo?.selectedNode

        val qy = QyAccelerator.getInstance()

        // The second lambda lets the manager push its own states, for example errors, into the
        // popup; the trailing lambda receives the fetched list.
        AccAccelerateManager.getInstance().loadGameNodes(showGameBean, { viewState = it }) { nodeList ->
            val selectZoneInfo = showGameBean?.selectedZoneInfo
            // Multi-link zones show the list as delivered: there is no delay test and no sort, and
            // this branch never sets CONTENT itself.
            if (selectZoneInfo?.isMultiLinkZone() == true) {
                nodeAdapter?.setList(nodeList)
            } else if (nodeList.isNullOrEmpty()) {
                viewState = MultiStateView.ViewState.EMPTY
            } else {
                // Counts finished delay tests. The list appears only after the count reaches the
                // node count, so it stays in LOADING until every node has reported.
                var execIdx = 0
                for (node in nodeList) {
                    qy.execNodeDelayAndLostTask(
                        node?.convertToAccQyAcctNodeBean(),
                        QyAccSpeedTest.SpeedPingType.UdpNotAddNodeDelay,
                        null,
                        object : QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack {
                            override fun execStart() {}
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
                                // failed pings get 9999 so they sort to the end
                                node?.delay = if (isSuccess) delayAvg.toDouble() else 9999.0
                                // With 3 nodes, the third callback makes execIdx 3, which is at
                                // least 3, so the list is shown. For example, delays 45, 9999 and
                                // 120 are shown as 45, 120, 9999. Nodes whose delay is null sort
                                // before all others.
                                execIdx++
                                if (execIdx >= nodeList.size) {
                                    viewState = MultiStateView.ViewState.CONTENT
                                    nodeAdapter?.setList(nodeList.sortedBy { it?.delay })
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * Reads the game's stored node, so callers must copy selectedNode into the zone first; a null
     * game, zone or node throws here. Callback, event and start run before dismiss. The node list
     * passed on is the adapter's current order without nulls.
     */
    private fun confirmNodeSelection() {
        onSelectNodeCallBack?.invoke(showGameBean!!.selectedZoneInfo!!.selectedNode!!)
        EventBus.getDefault().post(SelectNodeEvent(showGameBean!!.selectedZoneInfo!!.selectedNode!!))
        AccAccelerateManager.getInstance()
            .checkHookAndStart(
                act = App.instance.lifecycleCallbacks.mCurrentActivity ?: ActivityUtils.getTopActivity(),
                game = showGameBean!!,
                node = showGameBean.selectedZoneInfo!!.selectedNode!!,
                gameNodeList = nodeAdapter?.data?.filterNotNull(),
                sourceFlag = "SelectServerNodeBottomPopup"
            )
        dismiss()
    }

    /**
     * Refresh and every retry button simply rerun the whole load, including the reset of the
     * pending pick.
     */
    private fun onRefreshClick(v: View) {
        loadNodes()
    }

    private fun onSureClick(v: View) {
        onToggleClick()
    }

    private fun onRetryClick(v: View) {
        loadNodes()
    }

    private fun onEmptyRetryClick(v: View) {
        loadNodes()
    }

    private fun onNoNetRetryClick(v: View) {
        loadNodes()
    }

    /**
     * Without zone info nothing happens, and without a pending pick only a toast is shown. If the
     * accelerated game is this one, a confirm dialog is shown; otherwise the pick is committed at
     * once.
     */
    private fun onToggleClick() {
        showGameBean?.selectedZoneInfo ?: return
        if (selectedNode != null) {
            val curQyAcc = QyAccelerator.getInstance()
            // 判断当前是否有被加速的游戏, 且被加速的游戏ID与当前选择的游戏是同一个
            if (curQyAcc.isCurAccSuccess() && curQyAcc.getCurAccOkGameId() == showGameBean?.game_id) {
                showGameBean?.selectedZoneInfo?.let { selectZoneInfo ->
                    // 判断当前被加速游戏的大区信息与正在选择的游戏大区信息是否一致
                    val contentHadAccGame = GameStore.instance.getGameById(curQyAcc.getCurAccOkGameId())
                    val isSelZone = selectZoneInfo.infoEqual(contentHadAccGame?.selectedZoneInfo)
                    if (isSelZone) {
                        // 判断大区若一样，需要往下判断所选的节点是否一样，不能一样，一样的话，不用切换
                        selectZoneInfo.selectedNode?.let {
                            if (it.infoEqual(selectedNode)) {
                                ToastHelper.showResToast(R.string.not_toggle_node)
                                return
                            }
                        }
                    }
                }
                // Only the right button commits. Cancel leaves the game's stored node and the
                // running acceleration unchanged.
                CommonDialog.show(
                    CommonDialog(
                        content = SpannableString(AppServiceManager.getStringRes(R.string.changing_node_hint)),
                        iconRes = R.drawable.icon_dialog_failure,
                        leftText = AppServiceManager.getStringRes(R.string.cancel),
                        rightText = AppServiceManager.getStringRes(R.string.confirm),
                        leftTextColor = ColorUtils.getColor(R.color.color99EEF2F8),
                        onRightClick = { v -> onConfirmClick(v) },
                        contentTextSize = 13f
                    )
                )
            } else {
                showGameBean?.selectedZoneInfo?.selectedNode = selectedNode
                confirmNodeSelection()
            }
        } else {
            ToastHelper.showResToast(R.string.hint_select_node_first)
        }
    }

    private fun onConfirmClick(v: View) {
        // Must run before confirmNodeSelection, which reads the stored node rather than
        // selectedNode.
        showGameBean?.selectedZoneInfo?.selectedNode = selectedNode
        confirmNodeSelection()
    }

    /**
     * A lost connection always wins over the requested state, so even a finished CONTENT load
     * shows the error view while offline.
     */
    private fun showState(curPageState: MultiStateView.ViewState) {
        if (!NetworkUtils.isConnected()) {
            multiStateView?.viewState = MultiStateView.ViewState.ERROR
            return
        }
        multiStateView?.viewState = curPageState
    }

    /**
     * Click handlers, state views and the adapter are all set up before loadNodes at the end,
     * since loading writes into the state view and the adapter.
     */
    @SuppressLint("SetTextI18n") override fun onCreate() {
        super.onCreate()

        val nodeRefreshImgV = findViewById<View>(R.id.nodeRefreshImgV)
        val sureBtnT = findViewById<View>(R.id.sureBtnT)
        nodeRefreshImgV.singleClick { v -> onRefreshClick(v) }
        sureBtnT.singleClick { v -> onSureClick(v) }

        multiStateView = findViewById(R.id.multiStateView)
        multiStateView?.run {
            // Each of the ERROR, EMPTY and NoNet views has its own retryBtn, found inside that
            // state's view, and all of them reload.
            getView(MultiStateView.ViewState.ERROR)?.apply {
                findViewById<View>(R.id.retryBtn)?.apply {
                    singleClick { onRetryClick(it) }
                }
            }

            getView(MultiStateView.ViewState.EMPTY)?.apply {
                findViewById<View>(R.id.retryBtn)?.apply {
                    singleClick { onEmptyRetryClick(it) }
                }
            }

            getView(MultiStateView.ViewState.NoNet)?.apply {
                findViewById<View>(R.id.retryBtn)?.apply {
                    singleClick { onNoNetRetryClick(it) }
                }
            }

            // Refresh and confirm are visible only in CONTENT, so a pick cannot be committed while
            // loading, empty or in error.
            listener = object : MultiStateView.StateListener {
                override fun onStateChanged(viewState: MultiStateView.ViewState) {
                    val isContent = viewState == MultiStateView.ViewState.CONTENT
                    nodeRefreshImgV.setVisibleOrGone(isContent)
                    sureBtnT.setVisibleOrGone(isContent)
                }
            }
        }

        findViewById<RecyclerView>(R.id.mainListRv)?.apply {
            layoutManager = LinearLayoutManager(this@SelectServerNodeBottomPopup.context)

            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    // The first row gets 0px of top space (0 × density + 0.5 truncates to 0) and
                    // the others 8dp, for example density 2.75 gives 22.5, which becomes 22px.
                    outRect.top = if (parent.getChildAdapterPosition(view) == 0) {
                        (App.getAppContext().resources.displayMetrics.density * 0 + 0.5).toInt()
                    } else {
                        (App.getAppContext().resources.displayMetrics.density * 8 + 0.5).toInt()
                    }
                }
            })

            nodeAdapter = object :
                BaseQuickAdapter<GameNodeListBean.GameNode?, BaseViewHolder>(R.layout.item_select_server_node) {

                @SuppressLint("NotifyDataSetChanged")
                override fun convert(
                    holder: BaseViewHolder,
                    item: GameNodeListBean.GameNode?,
                ) {
                    val binding = ItemSelectServerNodeBinding.bind(holder.itemView)
                    binding.nodeNameT.text = item?.host_name

                    // After sorting, position 0 is the lowest delay; in a multi-link list it is
                    // simply the first node delivered.
                    binding.bestFlagT.setVisibleOrGone(holder.layoutPosition == 0)

                    // Matches by id, so the stored node matches its row in a freshly fetched list
                    // even when the objects differ.
                    val isSelected = selectedNode?.id == item?.id

                    if (isSelected) {
                        // Points the pending pick at the list's own instance, which carries the
                        // measured delay, so a commit stores that instance.
                        selectedNode = item
                        binding.nodeSelectImgV.setImageResource(R.drawable.icon_select_server_radio_selected)
                        binding.nodeNameT.setTextColor(Color.parseColor("#B7B8C9"))
                        ViewStyleHelper.setShapeBackground(
                            context = getContext(),
                            view = binding.nodeItemLayout,
                            radiusCorner = 16f,
                            orientationGradient = 6,
                            colorStart = Color.parseColor("#1A14F0D6"),
                            colorCenter = Color.parseColor("#0D14F0D6"),
                            colorEnd = Color.parseColor("#0DFFFFFF")
                        )
                    } else {
                        binding.nodeSelectImgV.setImageResource(R.drawable.icon_select_server_radio_unselect)
                        binding.nodeNameT.setTextColor(Color.parseColor("#8A8BA1"))

                        ViewStyleHelper.setShapeBackground(
                            context = getContext(),
                            view = binding.nodeItemLayout,
                            colorFill = Color.parseColor("#08FFFFFF"),
                            radiusCorner = 16f,
                        )
                    }

                    // Null, zero or negative delays and the 9999 failure value show no text.
                    // Math.rint rounds half to even, so 44.5 shows 44ms and 45.5 shows 46ms.
                    val delay = item?.delay
                    binding.nodeSpeedT.also { nodeSpeedT ->
                        if (delay == null
                            || delay <= 0
                            || delay == 9999.0
                        ) {
                            nodeSpeedT.text = ""
                        } else {
                            nodeSpeedT.text = "${Math.rint(delay).toInt()}ms"

                            nodeSpeedT.setTextColor(
                                ColorUtils.getColor(
                                    when {
                                        // The color uses the unrounded delay: 260.3 shows "260ms"
                                        // but is red, 260.0 is orange, and 199.9 is green.
                                        delay > 260 -> R.color.red
                                        200 <= delay && delay <= 260 -> R.color.colorFFFF5E2B
                                        else -> R.color.colorFF00AE4B
                                    }
                                ))
                        }
                    }

                    // Tapping the selected row does nothing. Any other row becomes the pending
                    // pick, and every row is rebound so the old highlight is cleared; the game's
                    // stored node is not touched.
                    holder.itemView.singleClick {
                        if (isSelected) return@singleClick

                        selectedNode = item
                        notifyDataSetChanged()
                    }
                }
            }.also { adapter = it }
        }

        findViewById<TextView>(R.id.gameNameT).apply {
            text = showGameBean?.en_name
        }

        findViewById<View>(R.id.gameIconImgV).apply {
            (this as ImageView).loadImage(showGameBean?.game_icon)
        }

        // Starts the first load once all views exist.
        loadNodes()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.view_server_node_select_pop
    }

    override fun getMaxHeight(): Int {
        return mMaxHeight
    }

    /**
     * Returns the same value as getMaxHeight, so the popup always opens at full height rather than
     * wrapping its content.
     */
    override fun getPopupHeight(): Int {
        return mMaxHeight
    }
}
