/*
 * A floating result panel: a drag handle sits above a rounded row that holds scrollable white text
 * and a close icon. init must be given the window manager and the layout params of the window that
 * shows this view. Until then, drags do nothing. The handle reports a touch-down, which saves the
 * window's current position. It then reports drag offsets, which are added to that saved position,
 * clamped to the screen and applied through updateViewLayout. Tapping the close icon invokes
 * onClose.
 */
package com.elderix.floatTranslation.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.melbezo.mobile.acclerater.R
import com.elderix.floatTranslation.floatingx.util.windowSize

import kotlin.math.roundToInt

class RegionStateResultView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * This is the window position at the start of the current drag. Drag offsets are added to it,
     * not to the live lp.x, so each update sets a position measured from where the drag began.
     */
    private var initWindowPosX = 0
    private var initWindowPosY = 0

    private val dragHandle = RegionStateDragHandle(context)
    private val contentLayout = LinearLayout(context)
    private val textResultView = AppCompatTextView(context)
    private val space = View(context)
    private val closeButton = ImageView(context)

    /**
     * Both stay null until init is called. The drag callback checks for null, so drags before init
     * are ignored.
     */
    private var windowManger: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    private fun dp2px(dp: Number) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        context.resources.displayMetrics
    ).roundToInt()

    /**
     * Builds a rectangle with 8dp corners filled with the given color. A new drawable is made for
     * each color change.
     */
    private fun textBackground(bgColor: Int) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(bgColor)
        cornerRadius = dp2px(8).toFloat()
    }

    var onClose = {}
    /**
     * The setter swaps the content background, so a color change shows at once.
     */
    var textBgColor: Int = -0x4D000000
        set(value) {
            field = value
            this.contentLayout.background = textBackground(value)
        }

    init {
        dragHandle.apply {
            layoutParams = LayoutParams(dp2px(80), dp2px(20))
            setPadding(dp2px(10), dp2px(6), dp2px(10), dp2px(6))
        }
        this.gravity = Gravity.CENTER_HORIZONTAL
        contentLayout.apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp2px(8), dp2px(4), dp2px(4), dp2px(4))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        textResultView.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(0xFFFFFFFF.toInt())
            // Limits the text to 100dp in height. Longer results scroll inside the view through
            // ScrollingMovementMethod instead of making the window taller.
            maxHeight = dp2px(100)
            movementMethod = ScrollingMovementMethod()
            // A width of zero with weight 1 lets the text take all the width left over after the
            // 4dp spacer and the 24dp close icon.
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
        }
        space.apply {
            layoutParams = LayoutParams(dp2px(4), LayoutParams.MATCH_PARENT)
        }
        closeButton.apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = LayoutParams(dp2px(24), dp2px(24))
            setImageResource(R.drawable.qyft_ic_close)
        }
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER_HORIZONTAL
        contentLayout.addView(textResultView)
        contentLayout.addView(space)
        contentLayout.addView(closeButton)
        addView(dragHandle)
        addView(contentLayout)
        closeButton.setOnClickListener { onClose.invoke() }
        contentLayout.background = textBackground(textBgColor)
        // The window may move from 0 up to the screen size minus this view's current size. For
        // example, on a 1080-wide screen a 300-wide view can sit at any x from 0 to 780.
        dragHandle.onDragging = { dx, dy ->
            val manger = windowManger
            val lp = layoutParams
            val (swidth, sheight) = context.windowSize.let { it.x to it.y }
            if (manger != null && lp != null) {
                // keep the window fully inside the screen while dragging
                val sw = swidth - width
                val sh = sheight - height
                lp.x = (initWindowPosX + dx).toInt().coerceIn(0, sw)
                lp.y = (initWindowPosY + dy).toInt().coerceIn(0, sh)
                manger.updateViewLayout(this, lp)
            }
        }
        // Saves the window position on each new touch, so the next drag starts from where the
        // window is now.
        dragHandle.onTouchDown = {
            layoutParams?.let { lp ->
                initWindowPosX = lp.x
                initWindowPosY = lp.y
            }
        }
    }

    var dragHandleColor: Int
        get() = dragHandle.color
        set(value) {
            dragHandle.color = value
        }

    var text: String
        set(value) {
            textResultView.text = value
        }
        get() = textResultView.text.toString()

    /**
     * Seeds the drag start position as well, in case a drag arrives before any touch-down.
     */
    fun init(windowManger: WindowManager, layoutParams: WindowManager.LayoutParams) {
        this.windowManger = windowManger
        this.layoutParams = layoutParams
        initWindowPosX = layoutParams.x
        initWindowPosY = layoutParams.y
    }
}
