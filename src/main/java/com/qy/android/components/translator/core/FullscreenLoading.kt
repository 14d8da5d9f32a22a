/*
 * Shows a fullscreen loading overlay from a host-supplied layout and moves its first two children
 * outward from the center on an endless loop. show always calls dismiss first, so at most one
 * overlay and one set of animators exist at a time. dismiss cancels all four animators and removes
 * the window; showing is true while a layout is attached.
 */
package com.qy.android.components.translator.core

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.qy.android.components.translator.translator
import com.qy.android.components.translator.utils.QYTranslatorUtils
import com.qy.android.components.translator.utils.WindowViewHelper

@SuppressLint("StaticFieldLeak")
object FullscreenLoading {
    private var loadingLayout: ViewGroup? = null
    private var animLeftAlpha: ObjectAnimator? = null
    private var animLeftTranslateX: ObjectAnimator? = null
    private var animRightAlpha: ObjectAnimator? = null
    private var animRightTranslateX: ObjectAnimator? = null

    fun show() {
        // 确保先清除旧的加载窗口
        dismiss()

        // No callback or a layout id of 0 or less leaves nothing shown; a root that is not a
        // ViewGroup is skipped too.
        val layoutId = translator.callback?.onGetFullscreenLoadingLayoutId() ?: 0
        if (layoutId <= 0) return
        val layout = LayoutInflater.from(translator.app).inflate(layoutId, null) as? ViewGroup ?: return
        
        // 强制 LTR 布局方向(RTL环境下左右可能是反的)
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)

        // Child 0 moves left and child 1 moves right, so the layout is expected to have at least
        // two children.
        val viewLeft = layout.getChildAt(0)
        val viewRight = layout.getChildAt(1)

        

        // Holds what WindowViewHelper.show returns; dismiss passes the same object back.
        loadingLayout = WindowViewHelper.show(layout)

        // 屏幕尺寸用于计算动画偏移量
        val screenWidth = QYTranslatorUtils.getScreenSize(translator.app).x

        // --- 左侧：渐变显隐 ---
        animLeftAlpha = ObjectAnimator.ofFloat(viewLeft, View.ALPHA, 0f, 1f, 1f, 0.5f, 0f).apply {
            // The five alpha keyframes are spread evenly over 1500 ms, so each segment lasts 375
            // ms: fade in, hold, half fade, fade out.
            duration = 1500
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }

        // --- 左侧：平移展开 (从中心向左) ---
        animLeftTranslateX = ObjectAnimator.ofFloat(viewLeft, View.TRANSLATION_X, 0f, -screenWidth.toFloat()).apply {
            // Moves by one full screen width while slowing down; e.g. on a 1080 px screen child 0
            // goes from 0 to -1080 px, then restarts at 0.
            duration = 1500
            interpolator = DecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }

        // --- 右侧：渐变显隐 ---
        animRightAlpha = ObjectAnimator.ofFloat(viewRight, View.ALPHA, 0f, 1f, 1f, 0.5f, 0f).apply {
            duration = 1500
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }

        // --- 右侧：平移展开 (从中心向右) ---
        animRightTranslateX = ObjectAnimator.ofFloat(viewRight, View.TRANSLATION_X, 0f, screenWidth.toFloat()).apply {
            duration = 1500
            interpolator = DecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }
    }

    fun dismiss() {
        // Every step is null-checked, so calling this with nothing showing does nothing.
        animLeftAlpha?.cancel()
        animLeftTranslateX?.cancel()
        animRightAlpha?.cancel()
        animRightTranslateX?.cancel()

        loadingLayout?.let {
            WindowViewHelper.dismiss(it)
            loadingLayout = null
        }
    }

    /**
     * True from a successful show until dismiss removes the window.
     */
    val showing: Boolean
        get() = loadingLayout != null
}
