// Stand-in for FloatingX (io.github.petterpx:floatingx, not served here): the float window's settings.
package com.petterp.floatingx.assist.helper

import android.app.Application
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.petterp.floatingx.assist.FxAdsorbDirection
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.FxScopeType
import com.petterp.floatingx.listener.IFxTouchListener

class FxAppHelper private constructor(
    val tag: String,
    val context: Application,
    val scope: FxScopeType,
    val displayMode: FxDisplayMode,
    val gravity: FxGravity,
    val offsetX: Float,
    val offsetY: Float,
    val layoutView: View?,
    val layoutParams: FrameLayout.LayoutParams?,
    val enableEdgeAdsorption: Boolean,
    val enableAnimation: Boolean,
    val touchListener: IFxTouchListener?,
    val adsorbDirection: FxAdsorbDirection,
) {
    class Builder {
        private var tag = "FX_DEFAULT_TAG"
        private var context: Application? = null
        private var scope = FxScopeType.APP_ACTIVITY
        private var displayMode = FxDisplayMode.Normal
        private var gravity = FxGravity.DEFAULT
        private var offsetX = 0f
        private var offsetY = 0f
        private var layoutView: View? = null
        private var layoutParams: FrameLayout.LayoutParams? = null
        private var enableEdgeAdsorption = true
        private var enableAnimation = false
        private var touchListener: IFxTouchListener? = null
        private var adsorbDirection = FxAdsorbDirection.LEFT_OR_RIGHT

        fun setContext(context: Context) = apply {
            this.context = context as? Application ?: context.applicationContext as Application
        }

        fun setTag(tag: String) = apply {
            check(tag.isNotEmpty()) { "tag must not be empty" }
            this.tag = tag
        }

        fun setScopeType(scope: FxScopeType) = apply { this.scope = scope }

        fun setDisplayMode(mode: FxDisplayMode) = apply { displayMode = mode }

        @Deprecated("use setDisplayMode")
        fun setEnableTouch(isEnable: Boolean) = apply {
            displayMode = if (isEnable) FxDisplayMode.Normal else FxDisplayMode.ClickOnly
        }

        fun setEnableEdgeAdsorption(isEnable: Boolean) = apply { enableEdgeAdsorption = isEnable }

        fun setEnableAnimation(isEnable: Boolean) = apply { enableAnimation = isEnable }

        fun setGravity(gravity: FxGravity) = apply { this.gravity = gravity }

        fun setOffsetXY(x: Float, y: Float) = apply {
            offsetX = x
            offsetY = y
        }

        fun setLayoutView(view: View) = apply { layoutView = view }

        fun setManagerParams(layoutParams: FrameLayout.LayoutParams) = apply { this.layoutParams = layoutParams }

        fun setTouchListener(listener: IFxTouchListener) = apply { touchListener = listener }

        fun setAdsorbDirection(direction: FxAdsorbDirection) = apply { adsorbDirection = direction }

        fun build(): FxAppHelper {
            val ctx = checkNotNull(context) { "context == null, please call setContext(context)" }
            return FxAppHelper(
                tag, ctx, scope, displayMode, gravity, offsetX, offsetY, layoutView, layoutParams,
                enableEdgeAdsorption, enableAnimation, touchListener, adsorbDirection
            )
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
