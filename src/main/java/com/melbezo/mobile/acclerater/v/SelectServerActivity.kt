/*
 * Lets the user pick one server node in a game's zone and confirm it. The view model reads the
 * launching intent, and its LiveData streams drive the screen: game header, zone name, node list,
 * empty or error state and loading state. Which node is selected lives in the zone's selectedNode.
 * The adapter reads it when it binds each row and sets it on click. For zones that are not
 * multi-link, each listed node gets a UDP delay test. Its callback writes the delay into the node
 * and redraws that node's row.
 */
package com.melbezo.mobile.acclerater.v

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameNodeListBean
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.QyAccSpeedTest
import com.renvatec.dravotia.strategy.QyAccProcessStrategy
import com.melbezo.mobile.acclerater.viewmodel.SelectServerViewModel
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur
import app.ui.binding.ItemSelectServerNodeBinding as NodeItemBinding
import app.ui.binding.NodeFooterBinding
import app.ui.binding.SelectServerBinding
import app.selvanor.NodeListAdapter
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick as setOnSingleClickListener
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone as setVisible
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ColorUtils

class SelectServerActivity : BaseActivity<SelectServerBinding, SelectServerViewModel>() {

	override val binding by lazy { SelectServerBinding.inflate(layoutInflater) }
	override val viewModel by lazy { ViewModelProvider(this).get(SelectServerViewModel::class.java) }

	override val multiStateView: MultiStateView
		get() = binding.multiStateView

	override fun setStatusBar() {
		ImmersionBar.with(this)
				.statusBarDarkFont(isStatusBarDarkFont())
				.navigationBarDarkIcon(isNavigationBarDarkIcon())
				.navigationBarColor(R.color.colorFF121212)
				.init()
	}

	override fun loadIntentData() {
		super.loadIntentData()
		// The intent is parsed here so the view model has the game and zone before the observers
		// read them.
		viewModel.parseIntent(intent)
	}

	override fun observeData() {
		super.observeData()
		viewModel.gameLiveData().observe(this, { game ->
			game?.let {
				binding.gameInfoLyt.gameNameT.text = game.en_name
				binding.gameInfoLyt.gameIconImgV.loadImage(game.game_icon)
				// With no icon, the blurred backdrop is hidden. Otherwise the icon fills the
				// backdrop and is blurred behind the header.
				if (game.game_icon.isNullOrEmpty()) {
					binding.topBgLyt.setVisible(false)
				} else {
					binding.topBgLyt.setVisible(true)
					game.game_icon?.let {
						binding.gameImgV.loadImage(it)
						// Clipping to the background outline makes the blur follow the shape of
						// the view's background instead of its full rectangle.
						binding.blurView.clipToOutline = true
						binding.blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
						// RenderEffectBlur is used from API 31 (S) up, and RenderScriptBlur below
						// that. The window background is drawn under each blurred frame, and the
						// blur radius is 10.
						binding.blurView
							.setupWith(binding.topBgLyt, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
								RenderEffectBlur()
							} else {
								RenderScriptBlur(this)
							})
							.setFrameClearDrawable(window.decorView.background)
							.setBlurRadius(10f)
					}
				}
			}
		})


		// A null zone or empty zone name hides the description line and shows the select-zone hint
		// as the zone name.
		viewModel.zoneLiveData().observe(this, { zone ->
			binding.gameInfoLyt.gameDescT.setVisible(!zone?.en_name.isNullOrEmpty())
			binding.gameInfoLyt.gameDescT.text = zone?.en_name ?: ""
			binding.zoneNameT.text = zone?.en_name.takeUnless { it.isNullOrEmpty() } ?: getString(R.string.hint_select_zone)
		})

		viewModel.nodeListLiveData().observe(this, { nodeList ->
			nodeAdapter?.setNodeList(nodeList)

			LogUtils.d("mNodeList-->observe-->${viewModel.zoneLiveData().value}")
			val zoneInfo = viewModel.zoneLiveData().value
			// Node delays are measured only for zones that are not multi-link
			if (zoneInfo?.isMultiLinkZone() != true) {
				// Each node gets its own callback, which keeps a reference to the node so the
				// measured delay lands on the right object.
				nodeList?.forEach { node ->
					QyAccelerator.getInstance().execNodeDelayAndLostTask(
						node?.convertToAccQyAcctNodeBean(),
						QyAccSpeedTest.SpeedPingType.UdpNotAddNodeDelay,
						null,
						NodeDelayCallback(node, this))
				}
			}

			// Confirm is offered only when at least one node is listed.
			binding.sureBtnFy.setVisible(!nodeList.isNullOrEmpty())
		})

		// True shows the no-data state with no retry. False is treated as a network failure, and
		// the retry button reloads through the view model.
		viewModel.noDataLiveData().observe(this, { noData ->
			val iconIv = nodeAdapter?.emptyView?.findViewById<ImageView>(R.id.iconIv)
			val msgTv = nodeAdapter?.emptyView?.findViewById<TextView>(R.id.msgTv)
			val retryBtn = nodeAdapter?.emptyView?.findViewById<View>(R.id.retryBtn)
			if (noData) {
				iconIv?.setImageResource(R.drawable.icon_no_data)
				msgTv?.text = getString(R.string.no_data)
				retryBtn?.setVisible(false)
			} else {
				iconIv?.setImageResource(R.drawable.icon_no_net)
				msgTv?.text = getString(R.string.no_net)
				retryBtn?.setVisible(true)
				retryBtn?.setOnSingleClickListener { viewModel.retryLoad() }
			}
		})


		// While loading, refresh is disabled, the list is swapped for the loading view, and old
		// rows are cleared so stale nodes never show.
		viewModel.loadingLiveData()
			.observe(this, { loading ->
				binding.refreshImgV.setImageResource(if (loading) R.drawable.icon_refresh_blur else R.drawable.icon_refresh_normal)
				binding.refreshImgV.isEnabled = !loading
				binding.nodeLoadRy.setVisible(loading)
				binding.nodeListRv.setVisible(!loading)
				if (loading) {
					nodeAdapter?.setNodeList(null)
				}
			})
	}

	override fun initView() {
		setupTitleBar(
			binding.titleBarLyt.titleBarRy,
			binding.titleBarLyt.backImgV,
			true,
			binding.titleBarLyt.titleT,
			getString(R.string.select_server_for_title))

		binding.nodeListRv.layoutManager = LinearLayoutManager(this)
		binding.nodeListRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
				val pos = parent.getChildAdapterPosition(view)
				// The last item gets extra bottom space
				outRect.bottom =
					((if (nodeAdapter != null && pos == nodeAdapter!!.itemCount - 1) {
						120
					} else {
						6
					}) * App.getInstance().resources.displayMetrics.density + 0.5).toInt()
			}
		})
		nodeAdapter = object : NodeListAdapter<GameNodeListBean.GameNode?, BaseViewHolder>(R.layout.item_select_server_node) {
			@SuppressLint("NotifyDataSetChanged")
			override fun convert(helper: BaseViewHolder, item: GameNodeListBean.GameNode?) {
				val nodeItemBinding = NodeItemBinding.bind(helper.itemView)
				nodeItemBinding.nodeNameT.text = item?.host_name
				// A row is selected when its id equals the zone's selected id. A null item or null
				// id matches a null selected id.
				val selectedNodeId =
					viewModel.zoneLiveData().value?.selectedNode?.id
				val isSelected = selectedNodeId == item?.id
				if (isSelected) {
					// Setting selectedNode again points the zone at this exact list object, so
					// later delay updates and confirmation see the bound instance.
					viewModel.zoneLiveData().value?.selectedNode = item
					nodeItemBinding.nodeSelectImgV.setImageResource(R.drawable.icon_select_server_radio_selected)
					nodeItemBinding.nodeNameT.setTextColor(ColorUtils.getColor(R.color.color99EEF2F8))
				} else {
					nodeItemBinding.nodeSelectImgV.setImageResource(R.drawable.icon_select_server_radio_unselect)
					nodeItemBinding.nodeNameT.setTextColor(ColorUtils.getColor(R.color.color66EEF2F8))
				}
				nodeItemBinding.nodeSpeedT.bindDelay(item)
				// isSelected is captured when the row is bound. A rebind after each selection
				// change keeps it current.
				helper.itemView.setOnSingleClickListener {
					onNodeClick(isSelected, item, it)
				}
			}

			// Shows nothing when the delay is missing or not positive. Otherwise it shows the
			// delay rounded with rint, which rounds halves to even. Example: 230.6 becomes "231ms"
			// in colorFFFF5E2B. Delays above 260 are red, 200 to 260 inclusive use colorFFFF5E2B,
			// and lower ones use colorFF00AE4B.
			private fun TextView.bindDelay(item: GameNodeListBean.GameNode?) {
				if (null == item?.delay || item.delay ?: 0.0 <= 0.0) {
					text = ""
					return
				}
				text = "${Math.rint(item?.delay ?: 0.0).toInt()}ms"
				val delayColor = when {
					item?.delay ?: 0.0 > 260.0 -> {
						R.color.red
					}
					200.0 <= item?.delay ?: 0.0 && item?.delay ?: 0.0 <= 260.0 -> {
						R.color.colorFFFF5E2B
					}
					else -> {
						R.color.colorFF00AE4B
					}
				}
				setTextColor(ColorUtils.getColor(delayColor))
			}

			// A tap on the already selected row does nothing. Any other tap moves the selection
			// and redraws every row so the old radio clears.
			private fun onNodeClick(isSelected: Boolean, item: GameNodeListBean.GameNode?, view: View) {
				if (isSelected) return
				viewModel.zoneLiveData().value?.selectedNode = item
				notifyDataSetChanged()
			}
		}

		binding.nodeListRv.adapter = nodeAdapter
		nodeAdapter?.addFooterView(NodeFooterBinding.inflate(
			layoutInflater).root)

		// The empty view starts in the no-data form until a load reports otherwise.
		viewModel.noDataLiveData().value = true

		binding.refreshImgV.setOnSingleClickListener {
			viewModel.refresh()
		}

		binding.helpBtn.setOnSingleClickListener {
			viewModel.showHelp()
		}

		binding.sureBtn.setOnSingleClickListener {
			viewModel.confirmSelect()
		}
	}

	/**
	 * Stays null until initView builds it, so observers and delay callbacks reach it only through
	 * safe calls.
	 */
	private var nodeAdapter: NodeListAdapter<GameNodeListBean.GameNode?, BaseViewHolder>? =
		null

	/**
	 * Receives one node's delay and loss result. Only the pass/fail flag and the delay are used,
	 * and the activity reference is kept so the matching row can be redrawn.
	 */
	private class NodeDelayCallback(
		private val node: GameNodeListBean.GameNode?,
		private val activity: SelectServerActivity,
	) : QyAccProcessStrategy.OnExecOnceNodeDelayAndLostCallBack {
		override fun execStart() {}

		override fun execOnceNodeDelayAndLost(
			isOk: Boolean,
			xip: String?,
			allPackageNum: Long,
			pkgLoseNum: Long,
			delay: Float,
			lost: Float,
			delayMin: Float?,
			delayMax: Float?,
			delayMdev: Float?,
		) {
			// Store the measured delay (null on failure) and refresh the node's row
			node?.delay = if (isOk) delay.toDouble() else null

			// The node is looked up in the adapter's current list. If the list was replaced and
			// the node is gone (index -1), or there is no adapter, no row is redrawn.
			val index = activity.nodeAdapter?.getNodeList()?.indexOf(node)
			if (null != index && index > -1) {
				activity.nodeAdapter?.notifyItemChanged(index)
			}
		}

	}

}
