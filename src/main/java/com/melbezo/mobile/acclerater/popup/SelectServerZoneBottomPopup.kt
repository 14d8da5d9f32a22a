/*
 * Shows a bottom sheet that lists a game's server zones in two levels. The user picks a zone there
 * and, when the game allows it, switches between latency-priority and fixed-zone acceleration
 * modes. onCreate wires the views, sets up the mode row and builds the list adapter, then calls
 * loadZoneList, which fetches game details only when the game has no zones and fills the list
 * through bindGameView. A zone click goes through requestZoneSelect, which asks for confirmation
 * while acceleration is running, and ends in applySelectedZone. The list rows hold the ZoneInfo
 * objects taken from the game's zone_info, so the isSelected, parentZoneId and isExpandSecondZone
 * flags set here are written onto the game's own zone objects.
 */
package com.melbezo.mobile.acclerater.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.GameListBean
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.GameStore
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.dialogmanager.CommonDialog
import com.melbezo.mobile.acclerater.tool.expendTouchArea
import com.melbezo.mobile.acclerater.tool.loadImage
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.widget.AccModeTypeBtn
import com.melbezo.mobile.acclerater.widget.BottomNavigation
import com.lxj.xpopup.core.BottomPopupView
import com.renvatec.dravotia.QyAccelerator
import com.tencent.mmkv.MMKV
import app.ui.binding.ItemZoneBinding
import app.event.InsertAccGameEvent
import app.event.RefreshGameItemEvent
import app.event.SelectedGameZoneEvent
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import org.greenrobot.eventbus.EventBus

/**
 * Either constructor value may be null. With no game, analytics send an empty game id, and
 * applySelectedZone updates the list flags but does not store the choice, post events, call back
 * or dismiss. With no callback, a selection is published only through EventBus.
 */
@SuppressLint("ViewConstructor")
class SelectServerZoneBottomPopup(context: Context,
                                  private val showGameBean: GameListBean.Game?,
                                  private val onSelectZoneCallBack: ((zone: GameListBean.Game.ZoneInfo) -> Unit)?)
    : BottomPopupView(context)
{
    /**
     * Half the screen height, rounded to the nearest pixel: a 2400 px screen gives 2400 * 0.5 +
     * 0.5 = 1200.5, truncated to 1200. It is computed once, on first use. Both getMaxHeight and
     * getPopupHeight return it, so the sheet always takes a fixed half of the screen, however many
     * zones it shows.
     */
    private val mMaxHeight: Int by lazy { (context.resources.displayMetrics.heightPixels * .5f + 0.5f).toInt() }

    override fun getMaxHeight() = mMaxHeight

    override fun getPopupHeight() = mMaxHeight

    /**
     * BottomPopupView inflates this layout as the popup content, and every findViewById below
     * searches inside it.
     */
    override fun getImplLayoutId() = R.layout.view_server_zone_select_pop

    /**
     * Assigned once in onCreate through also. Before that it is null, and applySelectedZone would
     * skip its list updates. Its data holds only first-level zones; second-level zones live in
     * each item's child list.
     */
    private var zoneAdapter: BaseQuickAdapter<GameListBean.Game.ZoneInfo, BaseViewHolder>? = null
    /**
     * Assigned in onCreate before the first loadZoneList call. It switches between LOADING, EMPTY
     * and CONTENT.
     */
    private var multiStateView: MultiStateView?=null

    /**
     * isFixedZoneAccMode gives a nullable flag. Null means the game offers no mode choice, so the
     * row and its top background are hidden and the method returns after reporting analytics. True
     * starts the button on the fixed-zone side, false on the latency side.
     */
    private fun initAccModeType()
    {
        val accModeTypeLy = findViewById<View>(R.id.accModeTypeLy)
        val fixedZoneAccMode = showGameBean?.isFixedZoneAccMode()
        accModeTypeLy.setVisibleOrGone(fixedZoneAccMode!=null)
        val topBgImgV = findViewById<ImageView>(R.id.topBgImgV)
        topBgImgV.setVisibleOrGone(accModeTypeLy.isVisible)
        // Reported on every open, even when the row is hidden. boost_mode reads latency_priority
        // both for false and for null.
        AnalyticsTracker.reportClickEvent("other_server_select",
                                      mapOf("is_boost_mode" to if (accModeTypeLy.isVisible) "1" else "0",
                                            "boost_mode" to if (fixedZoneAccMode == true) "fixed_server_priority" else "latency_priority",
                                            "game_id" to (showGameBean?.game_id ?: "")))
        if (accModeTypeLy.isGone) return
        val accModeHelpImgV = findViewById<View>(R.id.accModeHelpImgV)
        val accModeTypeBtn = findViewById<AccModeTypeBtn>(R.id.accModeTypeBtn)
        // The button asks tryChangeType before it switches and reports each change through
        // onTypeChanged. The left side is latency priority.
        accModeTypeBtn.setAccModeTypeCallBack(object : AccModeTypeBtn.OnAccModeTypeCallback
                                              {
                                                  override fun onTypeChanged(isCurToLeftType: Boolean, isAsyncCallback: Boolean)
                                                  {
                                                      // Passes the negated left flag, so the game gets
                                                      // true when the button now sits on the fixed-zone
                                                      // side and false on the latency side.
                                                      showGameBean?.updateAccModeTypeSet(!isCurToLeftType)
                                                      topBgImgV.setImageResource(if (isCurToLeftType) R.drawable.pic_priority_latency_bg else R.drawable.pic_priority_fixed_zone_bg)
                                                      // Show the help once, the first time the user switches the mode while not accelerating
                                                      if (!isAsyncCallback
                                                          && !QyAccelerator.getInstance().isCurAccSuccess()
                                                          && !MMKV.defaultMMKV().contains("KeyAccModeTypeNotFirstSet"))
                                                      {
                                                          // Clicking the help icon runs the same handler that
                                                          // is set further down in this method. Only the
                                                          // presence of the MMKV key is checked, so the stored
                                                          // value does not matter. Changes flagged as
                                                          // asynchronous never open the help.
                                                          accModeHelpImgV.performClick()
                                                          MMKV.defaultMMKV().encode("KeyAccModeTypeNotFirstSet", "YES")
                                                      }
                                                  }

                                                  // Called before the mode button changes side.
                                                  // isNeedToLeftType true means latency priority and
                                                  // false means fixed-zone priority, as in the
                                                  // reported event values. While this game is
                                                  // accelerating, the change has to be confirmed.
                                                  override fun tryChangeType(isNeedToLeftType: Boolean, continueChangeCallback: (() -> Unit)?): Boolean
                                                  {
                                                      // Reported before any check, so it counts attempts
                                                      // that the user later cancels too.
                                                      AnalyticsTracker.reportClickEvent("other_server_boost_mode", mapOf("boost_mode" to if (isNeedToLeftType) "latency_priority" else "fixed_server_priority"))
                                                      // Confirmation is needed only while this very game
                                                      // is being accelerated and it has a selected zone.
                                                      // In every other case the method returns true and
                                                      // the button switches at once, even while
                                                      // accelerating if no zone is stored.
                                                      if (QyAccelerator.getInstance().isCurAccSuccess()
                                                          && QyAccelerator.getInstance().getCurAccOkGameId() == showGameBean?.game_id)
                                                      {
                                                          // Returning false keeps the button on its current
                                                          // side. Confirm continues the switch through
                                                          // continueChangeCallback, stops acceleration, and
                                                          // after the delay reapplies the zone that was
                                                          // selected. That reapply stores the zone again,
                                                          // posts the events, calls the callback and dismisses
                                                          // the popup. Cancel leaves everything as it was.
                                                          showGameBean?.selectedZoneInfo?.let { zoneInfo ->
                                                              CommonDialog.show(CommonDialog(SpannableString(AppServiceManager.getStringRes(R.string.changing_zone_hint)),
                                                                                                   R.drawable.icon_dialog_failure,
                                                                                                   leftText = AppServiceManager.getStringRes(R.string.cancel),
                                                                                                   rightText = AppServiceManager.getStringRes(R.string.confirm),
                                                                                                   onRightClick = {
                                                                                                       continueChangeCallback?.invoke()
                                                                                                       QyAccelerator.getInstance().stopQyGameAccelerate("changeAccModeType")
                                                                                                       // Give the accelerator time to stop before applying the zone again
                                                                                                       DeviceUtils.delay(2500) {
                                                                                                           applySelectedZone(zoneInfo)
                                                                                                       }
                                                                                                   },
                                                                                                   rightTextColor = ColorUtils.getColor(R.color.color99EEF2F8),
                                                                                                   contentTextSize = 13f))
                                                              return false
                                                          }
                                                      }
                                                      return true
                                                  }
                                              }
                                             )
        // Only true or false can reach here, because a null mode returned early. Fixed mode starts
        // on the right side, latency on the left.
        accModeTypeBtn.isCurLeftType = fixedZoneAccMode != true
        // Both widths are known only after layout, and the two posted blocks may run in either
        // order. Each block stores its own width in these shared locals and then calls
        // updateAccModeMaxWidth, which acts only once both widths are non-zero.
        var totalWidth = 0
        var helpIconWidth = 0
        accModeTypeLy.post {
            totalWidth = accModeTypeLy.width
            updateAccModeMaxWidth(accModeTypeBtn, totalWidth, helpIconWidth)
        }
        // Widens the small help icon's touch area so it is easier to hit.
        accModeHelpImgV.expendTouchArea(20)
        accModeHelpImgV.singleClick {
            AdNavigator.showAccModeTypeHelpPopup()
        }
        accModeHelpImgV.post {
            helpIconWidth = accModeHelpImgV.width
            updateAccModeMaxWidth(accModeTypeBtn, totalWidth, helpIconWidth)
        }
    }

    /**
     * Caps the mode button so that the help icon and a 20 dp gap still fit in the row. Nothing
     * happens until both widths are positive. Example at density 3: 20 dp is 3 * 20 + 0.5 = 60.5,
     * truncated to 60, so a row 900 px wide with a 60 px icon gives maxWidth = 900 - 60 - 60 =
     * 780.
     */
    private fun updateAccModeMaxWidth(accModeTypeBtn: AccModeTypeBtn, totalWidth: Int, helpIconWidth: Int)
    {
        if (totalWidth > 0 && helpIconWidth > 0)
        {
            accModeTypeBtn.maxWidth = totalWidth - helpIconWidth - (App.context.resources.displayMetrics.density * 20 + 0.5).toInt()
        }
    }

    /**
     * Also called by the retry button on the EMPTY view, so each call first returns the view to
     * LOADING.
     */
    private fun loadZoneList()
    {
        multiStateView?.viewState = MultiStateView.ViewState.LOADING
        // True when the game has no zones and also when there is no game at all. The title flag
        // stays hidden until the fetch callback runs. bindGameView then reads zone_info again, so
        // if the zones are still empty the EMPTY state with its retry button appears.
        if (showGameBean?.zone_info.isNullOrEmpty())
        {
            val titleFlagT = findViewById<TextView>(R.id.titleFlagT)
            titleFlagT.setVisibleOrGone(false)
            AppServiceManager.fetchGameDetail(showGameBean?.getRealGameId()) {
                titleFlagT.setVisibleOrGone(true)
                bindGameView()
            }
        }
        else
        {
            bindGameView()
        }
    }

    /**
     * Fills the header with the game's name and icon, then rebuilds the selection flags and the
     * list from the game's current zone_info.
     */
    private fun bindGameView()
    {
        val gameNameT = findViewById<TextView>(R.id.gameNameT)
        gameNameT.text = showGameBean?.en_name
        val gameIconImgV = findViewById<ImageView>(R.id.gameIconImgV)
        gameIconImgV.loadImage(showGameBean?.game_icon)
        val dataArray = arrayListOf<GameListBean.Game.ZoneInfo>()
        // Only first-level zones go into the list, and null entries are skipped. A first-level
        // zone counts as selected only when the stored selection has no parent and the same id.
        // Example: a selection with id 5 and parent 2 marks child 5 under zone 2, but not a
        // top-level zone 5.
        showGameBean?.zone_info?.forEach { firstZone ->
            firstZone?.let { zone ->
                zone.isSelected = showGameBean.selectedZoneInfo?.let { selectedZone -> selectedZone.parentZoneId == null && selectedZone.id == zone.id } == true
                // parentZoneId is written onto each child here. Without it, a child could not be
                // told apart from a top-level zone or from a child of another parent that has the
                // same id.
                zone.child?.forEach { secondZone ->
                    secondZone.parentZoneId = zone.id
                    secondZone.isSelected = showGameBean.selectedZoneInfo?.let { selectedZone -> selectedZone.parentZoneId == secondZone.parentZoneId && selectedZone.id == secondZone.id } == true
                }
                dataArray.add(zone)
            }
        }
        // When the list comes out empty, the adapter keeps whatever rows it had behind the EMPTY
        // view. A non-empty list replaces the rows.
        multiStateView?.viewState = if (dataArray.isNullOrEmpty()) MultiStateView.ViewState.EMPTY else MultiStateView.ViewState.CONTENT
        if (dataArray.isNullOrEmpty().not()) zoneAdapter?.setList(dataArray)
    }

    /**
     * Order matters. initAccModeType runs before the list is built, and both multiStateView and
     * the adapter are set before loadZoneList, so bindGameView can switch states and fill rows.
     */
    override fun onCreate()
    {
        super.onCreate()
        val insetType = WindowInsetsCompat.Type.systemBars()
        // On API 30 and above, the content gets bottom padding equal to the system-bar inset taken
        // from the root insets, so the last rows stay clear of the navigation bar. Older versions
        // get no padding. The insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(getPopupImplView()) { view, insets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                view.rootWindowInsets?.let { rootInsets ->
                    view.updatePadding(bottom = rootInsets.getInsets(insetType).bottom)
                }
            }
            insets
        }
        // The check is == false, so neither a virtual game nor a null game is reported.
        if (showGameBean?.is_virtual_game == false)
        {
            AnalyticsTracker.reportClickEvent("other_game_server_show")
            AnalyticsTracker.trackFirebaseEvent("lagoM_game_server_show")
        }
        findViewById<View>(R.id.closeBtnT).singleClick {
            AnalyticsTracker.reportClickEvent("other_game_server_back_click")
            dismiss()
        }
        initAccModeType()
        multiStateView = findViewById(R.id.multiStateView)
        multiStateView?.getView(MultiStateView.ViewState.EMPTY)?.findViewById<View>(R.id.retryBtn)?.singleClick {
            loadZoneList()
        }
        val mainListRv = findViewById<RecyclerView>(R.id.mainListRv)
        mainListRv?.layoutManager = LinearLayoutManager(context)
        // This decoration overrides nothing, so it adds no spacing.
        mainListRv?.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        mainListRv?.adapter = object : BaseQuickAdapter<GameListBean.Game.ZoneInfo, BaseViewHolder>(R.layout.item_select_server_zone)
        {

            @SuppressLint("NotifyDataSetChanged")
            override fun convert(holder: BaseViewHolder, item: GameListBean.Game.ZoneInfo)
            {
                // convert runs on every bind, including after each notifyDataSetChanged. Every
                // visual state is therefore set in both branches, so a recycled row keeps none of
                // its old look.
                val binding = ItemZoneBinding.bind(holder.itemView)
                binding.zoneNameText.text = item.en_name
                binding.isHotImgV.setVisibleOrGone(item.is_hot == 1)
                // Rows without children show a 20x20 check when selected and an empty icon
                // otherwise. Rows with children show a 14x14 arrow that points up while expanded
                // and down while collapsed.
                if (item.child.isNullOrEmpty())
                {
                    ViewStyleHelper.setSize(context, binding.zoneArrowIcon, 20f, 20f)
                    if (item.isSelected)
                    {
                        binding.zoneArrowIcon.setImageResource(R.mipmap.icon_selected)
                    }
                    else
                    {
                        binding.zoneArrowIcon.setImageDrawable(null)
                    }
                }
                else
                {
                    ViewStyleHelper.setSize(context, binding.zoneArrowIcon, 14f, 14f)
                    binding.zoneArrowIcon.setImageResource(if (item.isExpandSecondZone) R.drawable.icon_arrow_up_zone else R.drawable.icon_arrow_bottom_zone)
                }
                binding.zoneNameText.setTextColor(Color.parseColor(if (item.isSelected) "#14F0D6" else "#b7b8c9"))
                // A selected row gets a stroked gradient, an unselected row a flat fill. An
                // expanded row rounds only its top corners so the child list below continues its
                // shape, while a collapsed row rounds all four.
                if (item.isSelected)
                {
                    if (item.isExpandSecondZone)
                    {
                        ViewStyleHelper.setShapeBackground(context = context,
                                                           view = binding.zoneTitleLayout,
                                                           radiusTopLeft = 12f,
                                                           radiusTopRight = 12f,
                                                           strokeWidth = 6,
                                                           colorStart = Color.parseColor("#1A14F0D6"),
                                                           colorCenter = Color.parseColor("#1489F7EA"),
                                                           colorEnd = Color.parseColor("#0DFFFFFF"))
                    }
                    else
                    {
                        ViewStyleHelper.setShapeBackground(context = context,
                                                           view = binding.zoneTitleLayout,
                                                           radiusCorner = 12f,
                                                           strokeWidth = 6,
                                                           colorStart = Color.parseColor("#1A14F0D6"),
                                                           colorCenter = Color.parseColor("#1489F7EA"),
                                                           colorEnd = Color.parseColor("#0DFFFFFF"))
                    }
                }
                else
                {
                    if (item.isExpandSecondZone)
                    {
                        ViewStyleHelper.setShapeBackground(context = context,
                                                           view = binding.zoneTitleLayout,
                                                           colorFill = Color.parseColor("#08FFFFFF"),
                                                           radiusTopLeft = 12f,
                                                           radiusTopRight = 12f)
                    }
                    else
                    {
                        ViewStyleHelper.setShapeBackground(context = context,
                                                           view = binding.zoneTitleLayout,
                                                           colorFill = Color.parseColor("#08FFFFFF"),
                                                           radiusCorner = 12f)
                    }
                }
                // The child rows are rebuilt from scratch on every bind. Clearing them first keeps
                // a recycled row from gaining duplicate children.
                binding.zoneChildLayout.removeAllViews()
                if (item.isExpandSecondZone)
                {
                    // Runs only for an expanded row. Each child is inflated without a parent and
                    // added at width -1, which is ViewGroup.LayoutParams.MATCH_PARENT, with a
                    // fixed height of 50 dp. At density 3 that is 3 * 50 + 0.5 = 150.5, truncated
                    // to 150 px.
                    item.child?.forEachIndexed { index, secondZone ->
                        val subItemView = LayoutInflater.from(context).inflate(R.layout.item_select_server_zone_child, null)
                        val nodeItemLy = subItemView.findViewById<View>(R.id.nodeItemLy)
                        val zoneNameT = subItemView.findViewById<TextView>(R.id.zoneNameT)
                        val zoneSelectImgV = subItemView.findViewById<ImageView>(R.id.zoneSelectImgV)
                        val hotImgV = subItemView.findViewById<ImageView>(R.id.isHotImgV)
                        zoneNameT.text = secondZone.en_name
                        hotImgV.setVisibleOrGone(secondZone.is_hot == 1)
                        zoneSelectImgV.setVisibleOrGone(secondZone.isSelected)
                        // The last child rounds only its bottom corners, which closes the group's
                        // shape under the top-rounded header. The other children get all four
                        // corners. A selected child gets the stroked gradient, any other a
                        // transparent fill.
                        if (index == (item.child!!.size - 1))
                        {
                            if (zoneSelectImgV.isVisible)
                            {
                                ViewStyleHelper.setShapeBackground(context = context,
                                                                   view = nodeItemLy,
                                                                   radiusBottomLeft = 12f,
                                                                   radiusBottomRight = 12f,
                                                                   strokeWidth = 6,
                                                                   colorStart = Color.parseColor("#1A14F0D6"),
                                                                   colorCenter = Color.parseColor("#1489F7EA"),
                                                                   colorEnd = Color.parseColor("#0DFFFFFF"))
                            }
                            else
                            {
                                ViewStyleHelper.setShapeBackground(context = context,
                                                                   view = nodeItemLy,
                                                                   colorFill = Color.parseColor("#00000000"),
                                                                   radiusBottomLeft = 12f,
                                                                   radiusBottomRight = 12f)
                            }
                        }
                        else
                        {
                            if (zoneSelectImgV.isVisible)
                            {
                                ViewStyleHelper.setShapeBackground(context = context,
                                                                   view = nodeItemLy,
                                                                   radiusCorner = 12f,
                                                                   strokeWidth = 6,
                                                                   colorStart = Color.parseColor("#1A14F0D6"),
                                                                   colorCenter = Color.parseColor("#1489F7EA"),
                                                                   colorEnd = Color.parseColor("#0DFFFFFF"))
                            }
                            else
                            {
                                ViewStyleHelper.setShapeBackground(context = context,
                                                                   view = nodeItemLy,
                                                                   colorFill = Color.parseColor("#00000000"),
                                                                   radiusCorner = 12f)
                            }
                        }
                        // The text colour follows the check icon's visibility, which was just set
                        // from secondZone.isSelected.
                        zoneNameT.setTextColor(Color.parseColor(if (zoneSelectImgV.isVisible) "#14F0D6" else "#8a8ba1"))
                        // A child click goes through the same confirmation path as a click on a
                        // row without children.
                        subItemView.singleClick {
                            requestZoneSelect(secondZone)
                        }
                        binding.zoneChildLayout.addView(subItemView, -1, (App.context.resources.displayMetrics.density * 50 + 0.5).toInt())
                    }
                }
                // A row without children selects itself. A row with children only toggles its
                // expansion. The analytics below fire for both cases.
                holder.itemView.singleClick {
                    if (item.child.isNullOrEmpty())
                    {
                        requestZoneSelect(item)
                    }
                    else
                    {
                        // Only one first-level zone is expanded at a time
                        if (item.isExpandSecondZone)
                        {
                            // Tapping the expanded row collapses every row.
                            data.forEach { it.isExpandSecondZone = false }
                        }
                        else
                        {
                            // Expands every row whose id matches the tapped row and collapses the
                            // rest. Example: with A open, tapping B sets A to false and B to true.
                            data.forEach { it.isExpandSecondZone = item.id == it.id }
                        }
                        // A full refresh is used because a toggle changes the arrows, shapes and
                        // child lists of several rows at once.
                        notifyDataSetChanged()
                    }
                    // This event is reported only while the Home tab is current.
                    if (App.instance.globalModel.mTabFlag == BottomNavigation.TabFlag.Home) AnalyticsTracker.reportClickEvent("libraries_game_server_click")
                    if (showGameBean?.is_virtual_game == false)
                    {
                        AnalyticsTracker.trackFirebaseEvent("lagoM_game_server_click")
                        AnalyticsTracker.reportClickEvent("other_game_server_click")
                    }
                }
            }
        }.also { zoneAdapter = it }
        loadZoneList()
    }

    /**
     * Not accelerating: the zone is applied at once. Accelerating this game: choosing the same
     * zone just closes the popup, and a different zone asks with changing_zone_hint. Accelerating
     * another game: asks with switch_acc_game_hint. Cancelling a dialog leaves the selection
     * unchanged and the popup open. None of these paths stops acceleration here.
     */
    private fun requestZoneSelect(selectZone: GameListBean.Game.ZoneInfo)
    {
        if (QyAccelerator.getInstance().isCurAccSuccess())
        {
            if (QyAccelerator.getInstance().getCurAccOkGameId() == showGameBean?.game_id)
            {
                if (showGameBean?.selectedZoneInfo?.infoEqual(selectZone) != true)
                {
                    CommonDialog.show(CommonDialog(SpannableString(AppServiceManager.getStringRes(R.string.changing_zone_hint)),
                                                         R.drawable.icon_dialog_failure,
                                                         leftText = AppServiceManager.getStringRes(R.string.cancel),
                                                         rightText = AppServiceManager.getStringRes(R.string.confirm),
                                                         onRightClick = {
                                                             applySelectedZone(selectZone)
                                                         }))
                }
                else
                {
                    dismiss()
                }
            }
            else
            {
                CommonDialog.show(CommonDialog(SpannableString(AppServiceManager.getStringRes(R.string.switch_acc_game_hint)),
                                                     R.drawable.icon_dialog_failure,
                                                     leftText = AppServiceManager.getStringRes(R.string.cancel),
                                                     rightText = AppServiceManager.getStringRes(R.string.confirm),
                                                     onRightClick = {
                                                         applySelectedZone(selectZone)
                                                     }))
            }
        }
        else
        {
            applySelectedZone(selectZone)
        }
    }

    /**
     * Clears every selection flag, at both levels, across the adapter's data and then marks only
     * the chosen zone, so no other row stays checked. Then it stores the choice on the game,
     * publishes it and closes the popup.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun applySelectedZone(selectZone: GameListBean.Game.ZoneInfo)
    {
        zoneAdapter?.data?.forEach { firstZone ->
            firstZone.isSelected = false
            firstZone.child?.forEach {
                it.isSelected = false
            }
        }
        selectZone.isSelected = true
        zoneAdapter?.notifyDataSetChanged()
        showGameBean?.let { theGame ->
            theGame.selectedZoneInfo = selectZone
            // A virtual game only has its item refreshed. Other games are updated in GameStore's
            // lists and announced with InsertAccGameEvent.
            if (theGame.is_virtual_game)
            {
                EventBus.getDefault().post(RefreshGameItemEvent(theGame, source = "onSelectZoneSelectCore Space"))
            }
            else
            {
                GameStore.instance
                    .updateGameInAllList(theGame, "SelectServerViewModel")
                EventBus.getDefault().post(InsertAccGameEvent(theGame))
            }
            // The callback runs before SelectedGameZoneEvent is posted, and the popup is dismissed
            // last.
            onSelectZoneCallBack?.invoke(selectZone)
            EventBus.getDefault().post(SelectedGameZoneEvent(selectZone))
            dismiss()
        }
    }

}
