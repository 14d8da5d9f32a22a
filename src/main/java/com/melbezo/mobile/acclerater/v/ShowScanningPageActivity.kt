/*
 * Shows a loading screen with rotating status lines and a progress bar. Each DelayedTask event
 * delivered on the main thread sets a new target. The progress bar is animated linearly from its
 * current value to that target, and the percent label is rewritten on every animation frame. The
 * single animator field ties the calls together: a new event cancels a running animation, and
 * onDestroy cancels the last one.
 */
package com.melbezo.mobile.acclerater.v

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import app.event.DelayedTask
import app.ui.binding.ScanningPageBinding
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.viewmodel.BlankViewModel
import base.BaseActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs
import com.melbezo.mobile.acclerater.R

class ShowScanningPageActivity : BaseActivity<ScanningPageBinding, BlankViewModel>() {
    override val binding by lazy { ScanningPageBinding.inflate(layoutInflater) }
    override val viewModel by lazy {
        ViewModelProvider(this).get(BlankViewModel::class.java)
    }
    private var eventBusEnabled = true

    override fun initViews() {
        super.initViews()
        // The six status strings are handed to the text switcher, which cycles through them on its
        // own once auto scroll starts.
        val data = arrayOf(
            AppServiceManager.getStringRes(R.string.loading_game_library_11800),
            AppServiceManager.getStringRes(R.string.loading_exclusive_route_11800),
            AppServiceManager.getStringRes(R.string.loading_game_tools_online_11800),
            AppServiceManager.getStringRes(R.string.loading_reduce_delay_11800),
            AppServiceManager.getStringRes(R.string.loading_ai_routing_strategy_11800),
            AppServiceManager.getStringRes(R.string.loading_fast_lanes_worldwide_11800),
        )
        binding.textSwitcher.setDataList(data.toMutableList())
        binding.textSwitcher.startAutoScroll(2000)
    }

    /**
     * Holds the latest progress animation so that the next event and onDestroy can cancel it.
     */
    private var animator: ObjectAnimator? = null

    override fun isEventBusEnabled(): Boolean {
        return eventBusEnabled
    }

    /**
     * The body is empty and super is not called, so pressing back does not leave this page.
     */
    override fun onBackPressed() {

    }


    /**
     * Cancelling the animator and stopping the auto scroll ends all further view updates once the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
        binding.textSwitcher.stopAutoScroll()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun onScanningProgressEvent(event: DelayedTask) {
        // Each event's progress becomes the animation target, and the label shows every
        // intermediate value followed by "%".
        animateProgress(
            binding.progressbar,
            event.progress
        ) {
            // 更新ui
            binding.textProgress.text =  "$it%"
        }
    }

    fun animateProgress(
        progressBar: ProgressBar,
        targetProgress: Int,
        baseDuration: Long = 300,  // 最小动画时长（ms）
        maxDuration: Long = 1000, // 最大动画时长（ms）
        onProgressUpdate: ((Int) -> Unit)? = null  // 进度更新回调
    ) {
        // After a cancel the bar keeps the value it had reached, so the next animation continues
        // from there without jumping.
        val startProgress = progressBar.progress

        // 根据进度差值动态计算动画时长（100%应不超过 maxDuration）
        val duration = (abs(targetProgress - startProgress) * baseDuration / 100)
            .coerceIn(baseDuration, maxDuration)

        // Cancelling the running animation first keeps two animators from driving the bar at the
        // same time.
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        // 创建属性动画
        animator = ObjectAnimator.ofInt(
            progressBar,
            "progress",
            startProgress,
            targetProgress
        ).apply {
            // For example, going from 20 to 60 gives 40 × 300 / 100 = 120 ms, which is raised to
            // the 300 ms floor; a full jump from 0 to 100 also gives 300 ms.
            this.duration = duration
            interpolator = LinearInterpolator()  // 匀速动画
            // 添加更新监听器
            addUpdateListener { animation ->
                val currentProgress = animation.animatedValue as Int
                // animatedValue is an Int because the animator was built with ofInt.
                onProgressUpdate?.invoke(currentProgress)
            }

        }
        animator?.start()
    }
}
