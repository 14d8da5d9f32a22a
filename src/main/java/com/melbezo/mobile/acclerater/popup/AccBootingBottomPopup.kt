/*
 * Shows a bottom sheet that follows the start of a boost: a large percentage number and a list of
 * six steps whose icons switch from loading to done. Callers drive it through animateProgress.
 * That method first marks steps done for the target value, then runs a linear ValueAnimator from
 * the shown value to the target, and each frame goes through setProgress to clamp and draw the
 * number. The progress, progressAnimator and progressTarget fields are shared between calls, so
 * only one animation runs at a time and a repeat of the running target is ignored. A negative
 * target shows an optimizing label in place of the number, and onCreate starts in that state.
 */
package com.melbezo.mobile.acclerater.popup

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.StatusItemBinding
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.model.AccBootingProgress
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.lxj.xpopup.core.BottomPopupView
import com.chad.library.adapter.base.BaseQuickAdapter as BaseGameAdapter

/**
 * isVsGame only decides whether onCreate records the boost-start analytics events.
 */
@SuppressLint("ViewConstructor")
class AccBootingBottomPopup(context: Context, private val isVsGame: Boolean) : BottomPopupView(context) {

    /**
     * Last value drawn by setProgress, capped at 100; every new animation starts counting from it.
     */
    private var progress = 0
    private var progressTxt: TextView? = null
    private var progressUnit: TextView? = null
    /**
     * Set in onCreate once the RecyclerView is found and null before that, so every use of it is
     * null-safe.
     */
    private var adapter: BaseGameAdapter<AccBootingProgress, BaseViewHolder>? = null
    override fun getImplLayoutId(): Int {
        return R.layout.view_acc_booting_bottom_pop
    }



    override fun onCreate() {
        super.onCreate()

        progressTxt = findViewById(R.id.progressTxtT)
        progressUnit = findViewById(R.id.progressUnitT)

        // Draws 0 and fixes the start value for the first animation before the optimizing label
        // replaces the text.
        setProgress(0)

        // Pads the popup body by the bottom system-bar inset plus 10dp and consumes the insets, so
        // child views do not pad for them again.
        ViewCompat.setOnApplyWindowInsetsListener(
            popupImplView,
            InsetsPaddingListener(WindowInsetsCompat.Type.systemBars(), true)
        )

        // main list
        findViewById<RecyclerView>(R.id.mainListRv)?.run {
            layoutManager = LinearLayoutManager(this@AccBootingBottomPopup.context)
            addItemDecoration(ItemOffsetDecoration())
            // The also block stores the same adapter in the popup's field; inside run, a bare
            // adapter would mean the RecyclerView's own property.
            adapter = ProgressAdapter().also { this@AccBootingBottomPopup.adapter = it }
        }
        // Six steps, none done yet; animateProgress maps the 0..100 range onto them in bands of
        // 16.
        adapter?.setList(
            listOf(
                AccBootingProgress(
                    R.drawable.icon_acc_booting_0,
                    AppServiceManager.getStringRes(R.string.acc_booting_introduce_0),
                    false
                ),
                AccBootingProgress(
                    R.drawable.icon_acc_booting_1,
                    AppServiceManager.getStringRes(R.string.acc_booting_introduce_1),
                    false
                ),
                AccBootingProgress(
                    R.drawable.icon_acc_booting_2,
                    AppServiceManager.getStringRes(R.string.acc_booting_introduce_2),
                    false
                ),
                AccBootingProgress(
                    R.drawable.icon_acc_booting_3,
                    AppServiceManager.getStringRes(R.string.acc_booting_introduce_3),
                    false
                ),
                AccBootingProgress(
                    R.drawable.icon_acc_booting_4,
                    AppServiceManager.getStringRes(R.string.acc_booting_introduce_4),
                    false
                ),
                AccBootingProgress(
                    R.drawable.icon_acc_booting_5,
                    AppServiceManager.getStringRes(R.string.acc_booting_introduce_5),
                    false
                )
            )
        )

        // No animator exists yet, so this only swaps in the optimizing label and leaves progress
        // at 0.
        animateProgress(-1)
        if (!isVsGame) {
            AnalyticsTracker.trackAdjustEvent("lagoM_boost_start")
            AnalyticsTracker.trackSensorsEvent("lagoM_boost_start")
        }

    }

    private var progressAnimator: ValueAnimator? = null
    private var progressTarget = -1

    /**
     * Moves the shown number linearly from the current progress to the target over dur ms and
     * calls endAction once the target frame is drawn. Steps are marked done for the target up
     * front, not as the number climbs. For example, going from 20 to 70 marks the first four steps
     * done at once, then counts from 20 to 70 over 500 ms.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun animateProgress(progress: Int, dur: Long = 500, endAction: (() -> Unit)? = null) {
        // Only one animator may drive setProgress at a time. A cancelled run never fires its
        // endAction, so a repeat of the running target without one (the SDK reports 100 again
        // after its success) leaves the running animation and its endAction in place.
        if (endAction == null && progress == progressTarget && progressAnimator?.isRunning == true) return
        // Stops any earlier run, so the new animation starts from the last value that run drew.
        progressAnimator?.cancel()
        // A negative target changes only the label, leaves progress and progressTarget unchanged
        // and never calls endAction; a later call still animates from the last number drawn.
        if (progress < 0) {
            progressUnit?.setVisibleOrGone(false)
            progressTxt?.text = AppServiceManager.getStringRes(R.string.acc_booting_optimizing)
            progressTxt?.textSize = 15f
            progressTxt?.paint?.isFakeBoldText = false
            return
        }
        // Already at the target, so endAction runs at once and the step marks are left as they
        // were.
        if (this.progress == progress) {
            endAction?.invoke()
            return
        }

        // mark the introduce steps as done according to the target progress
        adapter?.data?.run {
            // 16..31 marks step 0 done, and each later band marks one more step; 80..94 marks
            // five, 95..100 marks all six, and 0..15 or anything above 100 clears them all.
            when (progress) {
                in 16..31 -> {

                    forEachIndexed { index, bootingProgress ->
                        bootingProgress.isStatusOk = index <= 0
                    }
                    // Rebinding every row lets convert redraw the opacity and status icons for the
                    // new marks.
                    adapter?.notifyDataSetChanged()
                }
                in 32..47 -> {

                    forEachIndexed { index, bootingProgress ->
                        bootingProgress.isStatusOk = index <= 1
                    }
                    adapter?.notifyDataSetChanged()
                }
                in 48..63 -> {

                    forEachIndexed { index, bootingProgress ->
                        bootingProgress.isStatusOk = index <= 2
                    }
                    adapter?.notifyDataSetChanged()
                }
                in 64..79 -> {

                    forEachIndexed { index, bootingProgress ->
                        bootingProgress.isStatusOk = index <= 3
                    }
                    adapter?.notifyDataSetChanged()
                }
                in 80..94 -> {
                    forEachIndexed { index, bootingProgress ->
                        bootingProgress.isStatusOk = index <= 4
                    }
                    adapter?.notifyDataSetChanged()
                }
                in 95..100 -> {
                    forEach { it.isStatusOk = true }
                    adapter?.notifyDataSetChanged()
                }
                else -> {
                    forEach { it.isStatusOk = false }
                    adapter?.notifyDataSetChanged()
                }
            }
        }

        // Counts in whole steps from the last drawn value; a target below it counts down.
        ValueAnimator.ofInt(this.progress, progress).also { a ->
            a.interpolator = LinearInterpolator()
            a.duration = dur
            a.addUpdateListener {
                val v = it.animatedValue as Int
                setProgress(v)
                // The cancel ends the run here, so later frames that still truncate to the target
                // cannot call endAction again.
                if (progress == v) {
                    endAction?.invoke()
                    a.cancel()
                }
            }
            a.start()
            // Kept after start so that the repeat check and the next call's cancel both see this
            // run.
            progressAnimator = a
            progressTarget = progress
        }
    }

    /**
     * Caps values above 100 at 100 and draws them as a bold 40sp number with the unit. A negative
     * value keeps its sign, hides the unit and shows the optimizing label at 15sp.
     */
    private fun setProgress(v: Int) {

        progress = if (v > 100) 100 else v
        progressUnit?.setVisibleOrGone(progress >= 0)
        progressTxt?.text =
            if (progress >= 0) progress.toString() else AppServiceManager.getStringRes(R.string.acc_booting_optimizing)
        progressTxt?.textSize = if (progress >= 0) 40f else 15f
        progressTxt?.paint?.isFakeBoldText = progress >= 0




        // Once the value reaches 100, prints the class name and process id of each running service
        // the ActivityManager reports, on every call that lands at 100.
        if (progress >= 100) {
            // print the running services once the progress is complete
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE asks for as many entries as the system will return.
            val runningServiceInfo = am.getRunningServices(Int.MAX_VALUE)
            for (serviceInfo in runningServiceInfo) {
                val id = serviceInfo?.service?.className
                println("========isRunningTaskExist=====>$id====>${serviceInfo.pid}")
            }
        }
    }


    /**
     * Draws one step: title and icon at half opacity with a loading mark until isStatusOk is set,
     * then at full opacity with a done mark.
     */
    private class ProgressAdapter : BaseGameAdapter<AccBootingProgress, BaseViewHolder>(R.layout.item_acc_booting_introduce) {
        @SuppressLint("NotifyDataSetChanged")
        override fun convert(holder: BaseViewHolder, item: AccBootingProgress) {
            StatusItemBinding.bind(holder.itemView).run {
                titleT.text = item.title
                titleT.alpha = if (item.isStatusOk) 1f else 0.5f
                iconImgV.setImageResource(item.iconResId)
                iconImgV.alpha = if (item.isStatusOk) 1f else 0.5f
                statusLoadingImgV.setVisibleOrGone(!item.isStatusOk)
                statusOkImgV.setVisibleOrGone(item.isStatusOk)
            }
        }
    }

    /**
     * Replaces only the bottom padding and keeps the other sides; consume decides whether the
     * insets go on to child views.
     */
    private class InsetsPaddingListener(private val type: Int, private val consume: Boolean) : androidx.core.view.OnApplyWindowInsetsListener {

        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // Converts 10dp to pixels with rounding: at density 2.75 this is (27.5 + 0.5).toInt()
            // = 28, so a 48px bar gives 76px of padding.
            val i = insets.getInsets(type).bottom + (10 * App.getInstance().resources.displayMetrics.density + 0.5).toInt()
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                i // 10dp
            )

            return if (consume) WindowInsetsCompat.CONSUMED else insets
        }
    }

    /**
     * Puts 20dp above every row but the first, so the list starts flush with its top.
     */
    private class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // At density 3, row 0 gets 0px and every other row gets (60 + 0.5).toInt() = 60px.
            outRect.top =
                (((if (parent.getChildAdapterPosition(view) == 0) 0 else 20) * App.getInstance().resources.displayMetrics.density) + 0.5).toInt()
        }
    }
}
