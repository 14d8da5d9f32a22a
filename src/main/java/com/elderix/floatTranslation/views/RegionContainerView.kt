/*
 * A FrameLayout that stacks a full-size region selector and a state view and shows one at a time.
 * The selector shows first. Confirming a rectangle swaps in the state view, passes it the
 * rectangle, then fires onRectConfirmed. Closing the selector fires onCancel and closing the
 * result popup fires onResultPopupClose. The public methods forward translation text and popup
 * visibility to the state view.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import com.elderix.floatTranslation.floatingx.util.setVisibility

class RegionContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val regionSelectView = RegionSelectView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private val regionStateView = RegionStateView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * These callbacks default to doing nothing. The inner listeners read them at event time, so
     * the owner may replace them after construction.
     */
    var onRectConfirmed: (Rect) -> Unit = {}
    var onCancel: () -> Unit = {}
    var onResultPopupClose: () -> Unit = {}

    init {
        addView(regionSelectView)
        addView(regionStateView)
        // 初始显示区域选择页面，隐藏状态页面
        regionSelectView.setVisibility(true)
        regionStateView.setVisibility(false)
        // 处理结果弹窗关闭事件
        regionStateView.onResultPopupClose = { onResultPopupClose() }
        // 处理取消事件
        regionSelectView.onClose = { onCancel() }
        // 处理确定事件
        regionSelectView.onCheck = { rect: Rect ->
            regionSelectView.setVisibility(false)
            regionStateView.setVisibility(true)
            // 设置选中区域
            regionStateView.setRect(rect)
            // 正确框选后的回调
            onRectConfirmed.invoke(rect)
        }
    }

    // 显示翻译结果
    fun updateTranslateResult(text: String) {
        regionStateView.updateTranslateResult(text)
    }

    fun hideOrShowResultView(show: Boolean) {
        regionStateView.hideOrShowResultView(show)
    }


}
