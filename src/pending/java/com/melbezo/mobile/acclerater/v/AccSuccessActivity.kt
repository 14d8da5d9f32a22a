/*
 * Shows the results of an acceleration session that is already running. `initData` first parses
 * the intent into `AccSuccessViewModel`. It then registers three listeners on the `QyAccelerator`
 * singleton, and `onDestroy` unbinds the same three. Speed-ping and timing callbacks write into
 * the view model's LiveData fields, and the observers in `observeData` copy those values into
 * rolling text views that `initView` seeds with "--". The activity finishes itself when the
 * accelerator reports a normal status with the OK-stopped flag, or when a `StartAccEvent` arrives.
 */
package com.melbezo.mobile.acclerater.v

import ab.ViewUtils
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import com.renvatec.dravotia.QyAccelerator
import com.renvatec.dravotia.utils.OnQyAccelerateSimpleListener
import d5.AccLogger
import base.BaseActivity
import kj.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sa.AdditionalGameAdapter
import ta.AccSuccessBinding
import jb.AccSuccessViewModel
import ua.StartAccEvent
import v3.ResourceUtils
import yd.CharacterListUtils
import com.blankj.utilcode.util.ColorUtils

class AccSuccessActivity:BaseActivity<AccSuccessBinding, AccSuccessViewModel>() {
    override val binding: AccSuccessBinding by lazy { AccSuccessBinding.inflate(layoutInflater) }
    override val viewModel: AccSuccessViewModel by lazy { ViewModelProvider(this)[AccSuccessViewModel::class.java] }
    private val adapter by lazy { AdditionalGameAdapter() }
    private var swipeEnabled: Boolean = true
    /**
     * Uses the activity's current intent when passed null, so `initData` parses the launching
     * intent while `onNewIntent` parses the newly delivered one.
     */
    private fun handleIntent(newIntent: Intent?) {
        viewModel.parseIntent(this, newIntent ?: intent)
    }


    override fun isSwipeBackEnabled(): Boolean {
        return swipeEnabled
    }

    override fun observeData() {
        super.observeData()
        viewModel.additionalGameList.observe(this) {
            // A null list counts as size 0, so the view is hidden whenever there are no items, and
            // the adapter then receives the same (possibly null) list.
            ViewUtils.setVisible(binding.d, (it?.size ?: 0) > 0)
            adapter.submitList(it)
        }
        viewModel.selectedGame.observe(this) {
            // When no game is selected, both text fields are set to empty strings rather than
            // keeping stale names.
            binding.i.text = it?.en_name ?: ""
            binding.l.text = it?.selectedZoneInfo?.en_name ?: ""
            Glide.with(binding.g).load(it?.game_icon).into(binding.g)
        }
        viewModel.timingText.observe(this){
            binding.b.c.setText(it)
        }

        viewModel.complexPromotion.observe(this){
            binding.o.d.text=it.toString()
        }

        viewModel.delayAvg.observe(this){
            // Averages of 9999 or more are shown as a capped "999". Smaller values are truncated
            // toward zero, so 45.7 displays as "45".
            binding.m.d.text=if (it>=9999f) 999.toString() else it.toInt().toString()
        }
        viewModel.lostRate.observe(this){
            // Truncated like the delay value, so a loss rate of 2.9 shows as "2".
            binding.n.d.text=it.toInt().toString()
        }
    }

    override fun initData() {
        handleIntent(null)
        // These lazy listener properties return the same object on every access, which is what
        // lets `onDestroy` unbind exactly the instances bound here.
        QyAccelerator.getInstance().bindQyAccRelatedListener(relatedListener)
        QyAccelerator.getInstance().bindQyAccSpeedPingTaskListener(speedPingCallback)
        QyAccelerator.getInstance().bindQyAccTimingTaskListener(timingCallback)

    }

    override fun initView() {
        setupTitleBar(binding.q.q, binding.q.i,
            false, null, null, null, null, binding.q.o)
        binding.q.q.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
        binding.q.i.setRotation(270.0f)
        ViewUtils.setClickListener(binding.q.i) {
            finish()
            overridePendingTransition(R.anim.anim_pop_enter, R.anim.anim_pop_exit)
        }
        binding.e.layoutManager = LinearLayoutManager(this)
        binding.e.addItemDecoration(ItemSpacing())
        binding.e.adapter = adapter
        // Scrolling is locked while the list's tag is set to true
        adapter.scrollLockChecker = object : AdditionalGameAdapter.ScrollLockChecker {
            override fun canScroll(): Boolean {
                // Only a tag equal to `Boolean` true blocks scrolling; a null tag or any other
                // value allows it.
                return true != binding.e.getTag()
            }
        }
        binding.o.c.setText(ResourceUtils.getString(R.string.acc_important_promote_title))
        // Each rolling view gets its character list before its placeholder is set, and the
        // placeholder stays until the first ping result reaches the observers.
        binding.o.d.setCharacterList(CharacterListUtils.characterList())
        binding.o.d.text = "--"
        binding.o.b.playAnimation()
        binding.m.c.setText(ResourceUtils.getString(R.string.acc_important_delay_title))
        binding.m.d.setCharacterList(CharacterListUtils.characterList())
        binding.m.d.text = "--"
        binding.m.b.rotation = 180f
        binding.m.b.playAnimation()
        binding.n.c.setText(ResourceUtils.getString(R.string.acc_important_lost_title))
        binding.n.d.setCharacterList(CharacterListUtils.characterList())
        binding.n.d.text = "--"
        binding.n.b.rotation = 180f
        binding.n.b.playAnimation()
        ViewUtils.setClickListener(binding.b.c) {
            viewModel.onTimingClick()
        }
        ViewUtils.setClickListener(binding.k) {
            viewModel.onSpeedClick()
        }
        ViewUtils.setClickListener(binding.q.o) {
            viewModel.onCloseClick()
        }
        ViewUtils.setClickListener(binding.b.e) {
            viewModel.onRestartClick(this)
        }
    }
    private class ItemSpacing : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Converts 18 dp to pixels with rounding. At density 2.75 this is 18 × 2.75 + 0.5 =
            // 50.0, giving 50 px; at density 1.5 it is 27.5 + 0.5 = 28.0, giving 28 px.
            val spacing = (18 * App.instance.resources.displayMetrics.density + 0.5).toInt()
            val position = parent.getChildAdapterPosition(view)
            // Every item except the last gets bottom spacing. With 3 items, positions 0 and 1 get
            // the offset and position 2 does not. `NO_POSITION` (-1) also falls below the bound,
            // so it receives spacing too.
            if (position < state.itemCount - 1) {
                outRect.bottom = spacing
            }
        }
    }

    private val speedPingCallback by lazy {
        object : QyAccelerator.OnQyAccSpeedPingTaskCallBack{
            override fun qyAccSpeedPingTaskOnceStartOrStop(isStart: Boolean) {
                AccLogger.log("AccSuccessLog-->OnQyAccSpeedPingTaskCallBack-->qyAccSpeedPingTaskOnceStartOrStop-->isStart: $isStart")
            }

            override fun qyAccSpeedPingTaskOnceResult(
                isSuccess: Boolean,
                errMsg: String?,
                pingCount: Long,
                delayCount: Float,
                lostCount: Long,
                delayAvg: Float,
                lostRate: Float,
                complexPromotion: Int
            ) {
                AccLogger.log("AccSuccessLog-->OnQyAccSpeedPingTaskCallBack-->qyAccSpeedPingTaskOnceResult-->" +
                        "isSuccess: ${isSuccess}" +
                        "  errMsg: ${errMsg}" +
                        "  pingCount: ${pingCount}" +
                        "  delayCount: ${delayCount}" +
                        "  lostCount: ${lostCount}" +
                        "  delayAvg: ${delayAvg}" +
                        "  lostRate: ${lostRate}" +
                        "  complexPromotion: ${complexPromotion}")
                // LiveData's value setter must run on the main thread, so these writes assume the
                // accelerator delivers this callback there. Each update fires the matching
                // observer in `observeData`.
                viewModel.complexPromotion.value = complexPromotion
                viewModel.delayAvg.value = delayAvg
                viewModel.lostRate.value = lostRate
            }

        }
    }


    private val timingCallback by lazy {
        object : QyAccelerator.OnQyAccTimingTaskCallBack{
            /**
             * Start and stop notifications of the timing task are ignored; only results update the
             * screen.
             */
            override fun qyAccTimingTaskOnceStartOrStop(isStart: Boolean) {}

            override fun qyAccTimingTaskOnceResult(
                timingInt: Long,
                timingText: String
            ) {
                // The formatted text is passed through unchanged. `timingInt` is not used here.
                viewModel.timingText.value = timingText
            }

        }
    }

    private val relatedListener by lazy {
        object : OnQyAccelerateSimpleListener() {
            override fun onAccCurrentStatus(
                status: QyAccelerator.AccStatus,
                subCode: String?,
                message: String?,
                gmCode: Int,
                stopFlag: String?,
                extraData: Any?
            ) {
                AccLogger.log("AccSuccessLog-->onAccCurrentStatus-->status: $status")
                // Only `AccNormal` is acted on, and the stop flag is matched against the enum
                // constant's name string. Any other flag, including null, stops the animation
                // instead of closing the screen.
                if(status== QyAccelerator.AccStatus.AccNormal){
                    if(stopFlag== QyAccelerator.StopFlag.FlagForOkStopped.name){
                        finish()
                    }else{
                        binding.c.stopAnimation()
                    }
                }
            }
        }
    }


    /**
     * All three listeners are removed before the superclass teardown, so the singleton keeps no
     * reference to this activity or its binding.
     */
    override fun onDestroy() {
        QyAccelerator.getInstance().unbindQyAccRelatedListener(relatedListener)
        QyAccelerator.getInstance().unbindQyAccSpeedPingTaskListener(speedPingCallback)
        QyAccelerator.getInstance().unbindQyAccTimingTaskListener(timingCallback)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Runs on the main thread and closes this screen whenever a new acceleration start is
     * announced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedStartAccEvent(event: StartAccEvent) {
        finish()
    }
}
