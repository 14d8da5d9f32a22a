/*
 * Shows five star icons in a row as a rating picker. Stars are filled from the left up to the
 * current selection. Clicking star n stores n, rebuilds all the stars and then passes n to the
 * listener. The selection starts at 0, so the row first shows all stars unfocused, and the
 * listener is called only after a click.
 */
package com.melbezo.mobile.acclerater.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.melbezo.mobile.acclerater.R
import com.blankj.utilcode.util.SizeUtils
import com.melbezo.mobile.acclerater.tool.singleClick

/**
 * @brief 反馈 评分列表选择
 */
class ScoreStarGradeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 当前选中的星数
    private var selectedStar = 0

    // 选中星数的监听
    private var starSelectListener: OnStarSelectListener? = null

    init {
        initViews(context)
    }

    private fun refreshStars() {
        // Each refresh throws away the old stars and builds new ones. Icons are never changed in
        // place.
        removeAllViews()
        // 共 5 颗星
        for (ii in 1 until 6) {
            // 选中的星星图标
            val selectedIcon = if (selectedStar >= ii) R.drawable.icon_star_focus else R.drawable.icon_star_normal
            val imageView = ImageView(context).apply {
                setImageResource(selectedIcon)
            }
            // 星星
            val star = FrameLayout(context).apply {
                // The handler captures this loop's ii, so clicking the fourth star passes 4.
                singleClick { view ->
                    onStarClicked(ii, view)
                }
                // The icon is centered in a FrameLayout that shares the row's width equally with
                // the others through weight 1.
                addView(
                    imageView, FrameLayout.LayoutParams(
                        SizeUtils.dp2px(32.33f),
                        SizeUtils.dp2px(30.84f),
                        Gravity.CENTER
                    )
                )
            }
            // 添加星星到容器中
            addView(
                star,
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            )
        }
    }

    // 选择某颗星星
    private fun onStarClicked(star: Int, view: View?) {
        // The state is set first because refreshStars reads it. The listener runs last, after the
        // row is redrawn. Clicking the star that is already selected still notifies the listener.
        selectedStar = star
        refreshStars()
        starSelectListener?.onStarSelected(selectedStar)
    }

    // 初始化视图
    private fun initViews(context: Context) {
        refreshStars()
    }

    // 设置选中监听
    fun setOnStarSelectListener(starSelectListener: OnStarSelectListener?) {
        // Passing null stops notifications, but clicks still update the stars.
        this.starSelectListener = starSelectListener
    }

    // 选中星数的回调
    interface OnStarSelectListener {
        fun onStarSelected(selectStar: Int)
    }

}
