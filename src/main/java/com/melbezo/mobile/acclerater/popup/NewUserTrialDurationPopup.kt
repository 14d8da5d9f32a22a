/*
 * Shows a full-width centred popup that counts down a trial of hoursNum hours as two-digit hour,
 * minute and second fields, and plays a looping flash animation around a gift image. onCreate
 * binds the layout, starts the countdown, wires both buttons to dismiss, starts the gift scale
 * that sets off the two flash sets, then sends four analytics events. The countdown lives in
 * countDownTimer, which only startCountdown and cancelTimer change. dismiss cancels it before
 * closing, so ticks stop writing to the views.
 */
package com.melbezo.mobile.acclerater.popup

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import app.ui.binding.PopupBinding
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone
import com.lxj.xpopup.core.CenterPopupView
import com.blankj.utilcode.util.ScreenUtils

class NewUserTrialDurationPopup(
    private val activity: Activity,
    private val hoursNum: Int,
) : CenterPopupView(activity) {

    /**
     * Held so cancelTimer can stop it; null whenever no countdown is running.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Screen width, read once on first use; getMaxWidth and getPopupWidth both return it, so the
     * popup spans the whole screen width.
     */
    private val mWidth by lazy { ScreenUtils.getScreenWidth() }

    override fun onCreate() {
        super.onCreate()
        val b = PopupBinding.bind(this.getPopupImplView())
        // 循环展示时长
        startCountdown(hoursNum) { hours, minutes, seconds ->
            b.hourTv.text = String.format("%02d", hours)
            b.minuteTv.text = String.format("%02d", minutes)
            b.secondTv.text = String.format("%02d", seconds)
        }
        // The confirm and close buttons both just close the popup, and the dismiss override also
        // stops the countdown.
        b.confirmBtn.singleClick {
            dismiss()
        }

        b.closeBtn.singleClick {
            dismiss()
        }

        // 礼物背后的闪光
        val twinkleAnim1 = ScaleAnimation(
            0f, 2.5f, 0f, 2.5f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 800
            interpolator = OvershootInterpolator()
        }
        // Fades in over 400 ms, then with one reverse repeat fades back out over 400 ms, so the
        // 800 ms total matches the scale above.
        val alphaAnim = AlphaAnimation(0f, 1f).apply {
            duration = 400
            repeatMode = Animation.REVERSE
            repeatCount = 1
        }
        // Runs scale and fade together on nimbus1Iv; the view is shown at start and hidden at end,
        // so it appears only during each 800 ms flash.
        val finalAnim1 = AnimationSet(true).apply {
            addAnimation(twinkleAnim1)
            addAnimation(alphaAnim)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    b.nimbus1Iv.setVisibleOrGone(true)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    b.nimbus1Iv.setVisibleOrGone(false)
                }

            })
        }

        // 小星星的闪光
        val twinkleAnim2 = ScaleAnimation(
            0f, 2.5f, 0f, 2.5f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000
            interpolator = OvershootInterpolator()
        }
        // 500 ms in plus 500 ms out matches the 1000 ms scale of the star flash.
        val alphaAnim2 = AlphaAnimation(0f, 1f).apply {
            duration = 500
            repeatMode = Animation.REVERSE
            repeatCount = 1
        }
        val finalAnim2 = AnimationSet(true).apply {
            addAnimation(twinkleAnim2)
            addAnimation(alphaAnim2)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    b.nimbus2Iv.setVisibleOrGone(true)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                // Each end of the star flash replays the gift flash and, 200 ms later, this same
                // animation, so the two flashes repeat in a loop with no end of their own.
                override fun onAnimationEnd(animation: Animation?) {
                    b.nimbus1Iv.startAnimation(finalAnim1)
                    Handler(Looper.getMainLooper()).postDelayed({
                        b.nimbus2Iv.startAnimation(animation)
                    }, 200)

                }

            })
        }

        // 礼物自身的放大+晃动
        val shake = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 400
            interpolator = OvershootInterpolator()
            // Starting the gift scale starts the first flash at once and the second 200 ms later;
            // after that, finalAnim2's end handler keeps both going.
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    b.nimbus1Iv.startAnimation(finalAnim1)
                    Handler(Looper.getMainLooper()).postDelayed({
                        b.nimbus2Iv.startAnimation(finalAnim2)
                    }, 200)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                }
            })
        }

        b.giftIv.startAnimation(shake)

        // The same event name goes out through four different tracker calls each time the popup is
        // created.
        AnalyticsTracker.trackAppsFlyerEvent("lagoM_get_trial")
        AnalyticsTracker.trackFirebaseEvent("lagoM_get_trial")
        AnalyticsTracker.trackEventOnlyOnce("lagoM_get_trial")
        AnalyticsTracker.trackEventOnce("lagoM_get_trial")

    }

    /**
     * Does nothing when no timer exists; clearing the field lets a later startCountdown begin from
     * a clean state.
     */
    fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun startCountdown(hours: Int, onTick: (hours: Int, minutes: Int, seconds: Int) -> Unit) {
        // Stops any earlier timer, so two timers never write to the same text views.
        cancelTimer()
        // Long arithmetic keeps the millisecond value from overflowing Int: 24 hours gives 86,400
        // s, which is 86,400,000 ms.
        val totalSeconds = hours * 60L * 60L
        countDownTimer = object : CountDownTimer(totalSeconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, truncated: 3,599,500 ms gives 3599 s, which splits below
                // into h 0, m 59, s 59.
                val leftSeconds = (millisUntilFinished / 1000).toInt()
                val h = leftSeconds / 3600
                val m = (leftSeconds % 3600) / 60
                val s = leftSeconds % 60
                onTick.invoke(h, m, s)
            }

            // Reports all zeros at the end, so the fields show 00:00:00 instead of the last tick's
            // value.
            override fun onFinish() {
                onTick.invoke(0, 0, 0)
            }
        }.start()
    }

    override fun getMaxWidth(): Int {
        return mWidth
    }

    override fun getPopupWidth() = mWidth

    override fun getImplLayoutId(): Int {
        return R.layout.popup_new_user_trial_duration
    }

    /**
     * Stops the countdown before the popup closes, so no tick arrives after dismissal.
     */
    override fun dismiss() {
        cancelTimer()
        super.dismiss()
    }
}
