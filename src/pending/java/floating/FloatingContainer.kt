package floating

import android.widget.FrameLayout
import helper.FloatingHelper

/**
 * 浮动容器
 */
interface FloatingContainer : Disposable<FloatingHelper> {
    /**
     * 展开状态
     */
    val isExpanded: Boolean

    /**
     * @param view 浮动视图
     * @param callback 可为空的回调
     */
    fun show(view: FrameLayout, callback: (() -> Unit)?)

    /**
     * @param view 浮动视图
     * @param callback 可为空的回调，默认为空
     */
    fun start(view: FrameLayout, callback: (() -> Unit)? = null)

    /**
     * True when the container view is currently attached, as opposed to only created.
     */
    fun isAttached(): Boolean
}
