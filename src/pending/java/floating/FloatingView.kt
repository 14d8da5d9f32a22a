/*
 * Declares what a floating view supplies: attach state, show, hide, shown state and access to its
 * container layer, which may be null, plus dispose. The nested helper combines these into one
 * visibility test.
 */
package floating

import helper.FloatingHelper
import viewutil.isViewVisible

/**
 * 浮动视图接口
 */
interface FloatingView<F : FloatingHelper> : Disposable<F> {
    fun isAttached(): Boolean

    fun hide()

    /**
     * 浮动窗图层，可能为空
     */
    fun getFloatingContainer(): com.petterp.floatingx.view.a_2?

    fun isShown(): Boolean


    fun show()

    object FloatingViewUtils {
        /**
         * 浮动窗图层的视图是否已附加到窗口且可见
         */
        fun <F : FloatingHelper> isContainerVisible(view: FloatingView<F>): Boolean {
            val viewLayout = view.getFloatingContainer()
            // A null container or containerView makes the chain null, and comparing with true
            // turns that into false.
            return viewLayout?.containerView?.run {
                isAttachedToWindow && isViewVisible(this)
            } == true
        }
    }
}
