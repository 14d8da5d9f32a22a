/*
 * Keeps one float window per game. EasyFloat knows each window by a tag built from the game id,
 * and a Panel in the panels map backs it. Opening goes through showWithPermission, which needs a
 * current activity and the overlay permission. show then builds the view once per game and
 * afterwards only re-shows it. setData writes reported numbers into the panel's list and timer,
 * and dismiss removes both the window and its Panel, so the next open starts fresh.
 */
package cyvilin

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.DamageItemBinding
import app.ui.binding.DpsHeaderBinding
import app.ui.binding.FloatCyviLinHomeBinding
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.permission.PermissionUtils
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.DPSInfoModel
import com.melbezo.mobile.acclerater.popup.AccessFloatPermissionPopup
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.melbezo.mobile.acclerater.widget.TouchScaleImageView
import java.util.Locale

/**
 * The DPS tool: a float per game listing each player's total damage, damage per second and share,
 * with the battle time. The game side reports its numbers through [setData]; the float can be
 * locked (no drag), cleared, resized from its corner and closed.
 */
class CyviLinFloatHelper private constructor() {

    /** Told when the float of a game was opened (needSetup: the overlay permission had to be granted first) or closed. */
    interface OnShowActionListener {
        fun onInstallSuccess(needSetup: Boolean)
        fun onUnInstallSuccess()
    }

    /**
     * State of one open float: its views, its list adapter, the listener given when it was built,
     * and two toggles that start unlocked and with the timer visible.
     */
    private class Panel(val binding: FloatCyviLinHomeBinding, val adapter: DamageAdapter, val listener: OnShowActionListener?) {
        var locked = false
        var timerShown = true
    }

    /**
     * An entry exists from a game's first show until dismiss. setData for a game without an entry
     * is ignored.
     */
    private val panels = hashMapOf<Int, Panel>()

    /**
     * One tag per game lets floats of several games coexist and be addressed separately.
     */
    private fun tagOf(gameId: Int) = "CYVILIN_DPS_FLOAT_$gameId"

    /**
     * Asks EasyFloat rather than panels, so the answer follows the window itself.
     */
    fun isShowing(gameId: Int): Boolean = EasyFloat.isShow(tagOf(gameId))

    fun dismiss(gameId: Int) {
        EasyFloat.dismiss(tagOf(gameId), true)
        // The listener is told only if a Panel existed, so dismissing a game that was never shown
        // calls nothing.
        panels.remove(gameId)?.listener?.onUnInstallSuccess()
    }

    /** Opens the float of this game (after the overlay permission); onShown runs once it is open. */
    fun show2(gameId: Int, onShown: () -> Unit) {
        // No listener is stored. A float that is already built is only re-shown, and onShown runs
        // either way. Without a current activity nothing happens.
        showWithPermission { activity, _ -> show(activity, gameId, null); onShown() }
    }

    /** Opens the float of this game with no numbers in it. */
    @JvmOverloads
    fun resetAndShow(gameId: Int, listener: OnShowActionListener? = null) {
        showWithPermission { activity, needSetup ->
            dismiss(gameId)
            show(activity, gameId, listener)
            listener?.onInstallSuccess(needSetup)
        }
    }

    /** next gets the current activity and whether the overlay permission had to be granted first. */
    private fun showWithPermission(next: (Activity, Boolean) -> Unit) {
        // With no current activity, next is never called and no listener is told.
        val activity = App.instance.globalModel.mCurrentActivity ?: return
        if (PermissionUtils.checkPermission(activity)) {
            next(activity, false)
        } else {
            // next runs with true only if and when the popup invokes its lambda.
            AccessFloatPermissionPopup.show(
                activity,
                AppServiceManager.getStringRes(R.string.dps_tool_grant_permission_title),
                AppServiceManager.getStringRes(R.string.dps_tool_grant_permission_msg)
            ) { next(activity, true) }
        }
    }

    private fun show(activity: Activity, gameId: Int, listener: OnShowActionListener?) {
        // An existing Panel is reused: the window is re-shown and the listener argument is
        // ignored.
        if (panels.containsKey(gameId)) {
            EasyFloat.show(tagOf(gameId))
            return
        }
        val binding = FloatCyviLinHomeBinding.inflate(LayoutInflater.from(activity))
        val adapter = DamageAdapter()
        val panel = Panel(binding, adapter, listener)
        // Registered before the setData call below, which looks the Panel up by game id.
        panels[gameId] = panel
        binding.listRecyclerView.layoutManager = LinearLayoutManager(activity)
        binding.listRecyclerView.adapter = adapter
        // The header row is added once, when the Panel is built.
        adapter.addHeaderView(DpsHeaderBinding.inflate(LayoutInflater.from(activity)).root)
        binding.closeImage.setOnClickListener { dismiss(gameId) }
        // Clearing works the same as reporting no data: an empty list, the tips shown, and the
        // timer at 00:00.
        binding.clearImage.setOnClickListener { setData(gameId, null) }
        binding.timerImage.setOnClickListener {
            panel.timerShown = !panel.timerShown
            binding.timerText.setVisibleOrGone(panel.timerShown)
        }
        binding.lockImage.setOnClickListener {
            panel.locked = !panel.locked
            binding.lockImage.isSelected = panel.locked
            // Locking hides the resize handle and turns off dragging. Unlocking restores both.
            binding.touchScaleImage.setVisibleOrGone(!panel.locked)
            EasyFloat.dragEnable(!panel.locked, tagOf(gameId))
        }
        binding.touchScaleImage.onScaledListener = object : TouchScaleImageView.OnScaledListener {
            override fun onScaled(x: Float, y: Float, event: MotionEvent) {
                val lp = binding.contentLayout.layoutParams
                // onScaled gives a change that is added to the current size, with a floor of 160 x
                // 120 dp. Width 500 px with x = -400 gives 100 px, which is raised to dp2px(160).
                lp.width = (binding.contentLayout.width + x).toInt().coerceAtLeast(SizeUtils.dp2px(MIN_WIDTH_DP))
                lp.height = (binding.contentLayout.height + y).toInt().coerceAtLeast(SizeUtils.dp2px(MIN_HEIGHT_DP))
                binding.contentLayout.layoutParams = lp
            }
        }
        // Starts empty, so the tips text and 00:00 show before any data arrives.
        setData(gameId, null)
        // Placed at the top-left, offset by 20 dp and 60 dp, draggable until locked, and shown
        // with no animation.
        EasyFloat.with(activity)
            .setTag(tagOf(gameId))
            .setLayout(binding.root)
            .setShowPattern(ShowPattern.ALL_TIME)
            .setDragEnable(true)
            .setGravity(Gravity.START or Gravity.TOP, SizeUtils.dp2px(20f), SizeUtils.dp2px(60f))
            .setAnimator(null)
            .show()
    }

    /** Shows the numbers the game reported for this game's float (null clears them). */
    fun setData(gameId: Int, data: DPSInfoModel?) {
        val panel = panels[gameId] ?: return
        // orEmpty turns null data or a null dmgInfo into an empty list. onEach writes the
        // formatted strings into the reported items themselves and returns the same list.
        val list = data?.dmgInfo.orEmpty().onEach {
            // Missing damage counts as 0 and shows "0".
            it.formatedTotalDamage = formatDamage(it.totalDamage ?: 0)
            it.formatedDpsDamage = formatDamage(it.dps ?: 0)
        }
        panel.adapter.setList(list)
        panel.binding.tipsText.setVisibleOrGone(list.isEmpty())
        val seconds = data?.totalBattleTime ?: 0
        // Minutes and seconds: 125 gives "02:05". Minutes are not wrapped into hours, so 3725
        // gives "62:05".
        panel.binding.timerText.text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    private class DamageAdapter : BaseQuickAdapter<DPSInfoModel.DmgInfo, BaseViewHolder>(R.layout.item_dps_damage) {
        override fun convert(holder: BaseViewHolder, item: DPSInfoModel.DmgInfo) {
            val binding = DamageItemBinding.bind(holder.itemView)
            binding.nameText.text = item.playerName.orEmpty()
            binding.totalDamageText.text = item.formatedTotalDamage
            binding.secondDamageText.text = item.formatedDpsDamage
            binding.totalDamageProgress.max = 100
            // damagePercent is clamped to the bar's 0..100 range, and null shows an empty bar.
            binding.totalDamageProgress.progress = (item.damagePercent ?: 0).coerceIn(0, 100)
        }
    }

    companion object {
        private const val MIN_WIDTH_DP = 160f
        private const val MIN_HEIGHT_DP = 120f
        private val sInstance by lazy { CyviLinFloatHelper() }

        @JvmStatic
        fun getInstance(): CyviLinFloatHelper = sInstance

        /** 1234 -> "1.23K", 42018472648 -> "42.02B". */
        fun formatDamage(value: Long): String = when {
            // Checked from the largest unit down. Locale.US keeps '.' as the decimal mark. Values
            // under 1000, negatives included, print as plain digits, and 1_500_000 gives "1.50M".
            value >= 1_000_000_000L -> String.format(Locale.US, "%.2fB", value / 1_000_000_000.0)
            value >= 1_000_000L -> String.format(Locale.US, "%.2fM", value / 1_000_000.0)
            value >= 1_000L -> String.format(Locale.US, "%.2fK", value / 1_000.0)
            else -> value.toString()
        }
    }
}
