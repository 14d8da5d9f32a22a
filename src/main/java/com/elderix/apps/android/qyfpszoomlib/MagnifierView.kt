/*
 * Draws a round lens that shows a magnified part of the latest screen frame lying under the lens,
 * plus a close button and a zoom bar below it. Frames arrive through setSourceImage from any
 * thread and trigger a redraw. onDraw maps the lens center to screen coordinates and crops the
 * frame around that point. Moves past the touch slop become drags reported as deltas. A gesture
 * without a drag is a tap, hit-tested against the close button and the two ends of the bar. The
 * scale stays within the range set by initScale.
 */
package com.elderix.apps.android.qyfpszoomlib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.hypot

/**
 * 放大镜: 圆形镜片显示其正下方屏幕画面的放大图; 拖动移动, 右上角关闭, 下方 -/+ 调整倍率
 */
@SuppressLint("ViewConstructor")
class MagnifierView(context: Context) : View(context) {

    interface OnDragListener {
        fun onDrag(dx: Int, dy: Int)
    }

    interface OnCloseListener {
        fun onClose()
    }

    private val density = resources.displayMetrics.density
    private val lensSize = (160 * density).toInt()
    private val barHeight = (36 * density).toInt()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clipPath = Path()
    /**
     * This array is reused on every draw, so no array is allocated per frame.
     */
    private val location = IntArray(2)

    private var dragListener: OnDragListener? = null
    private var closeListener: OnCloseListener? = null
    /**
     * Volatile because frames may be written from another thread and are read in onDraw on the UI
     * thread.
     */
    @Volatile
    private var source: Bitmap? = null

    /**
     * Readable from outside, but changed only through initScale and the bar buttons.
     */
    var scale = 2f
        private set
    private var minScale = 1f
    private var maxScale = 5f

    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    fun setOnDragListener(listener: OnDragListener?) {
        dragListener = listener
    }

    fun setOnCloseListener(listener: OnCloseListener?) {
        closeListener = listener
    }

    /** 当前倍率与可调范围; 当前倍率落在范围内 */
    fun initScale(zoomScale: Float, minZoom: Float, maxZoom: Float) {
        // The arguments are put in order first, so initScale(3, 4, 1) gives the range 1 to 4 with
        // scale 3.
        minScale = minOf(minZoom, maxZoom)
        maxScale = maxOf(minZoom, maxZoom)
        scale = zoomScale.coerceIn(minScale, maxScale)
        invalidate()
    }

    /** 每一帧屏幕截图; 可在任意线程调用 */
    fun setSourceImage(image: Bitmap) {
        source = image
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The lens square sits above the zoom bar, and parent specs are ignored.
        setMeasuredDimension(lensSize, lensSize + barHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val r = lensSize / 2f
        val cx = r
        val cy = r
        source?.let { bmp ->
            // 镜片中心对应的屏幕坐标, 取其周围 (镜片大小 / 倍率) 的区域放大绘制
            getLocationOnScreen(location)
            val screenCx = location[0] + cx
            val screenCy = location[1] + cy
            // half is half the side of the screen square being magnified. With a 480-pixel lens
            // and scale 2 it is 120, so a 240-pixel square fills the 480-pixel lens.
            val half = r / scale
            val src = Rect(
                (screenCx - half).toInt(), (screenCy - half).toInt(),
                (screenCx + half).toInt(), (screenCy + half).toInt()
            )
            // intersect trims the square to the frame. If the lens lies wholly outside the frame,
            // nothing is drawn and the lens stays empty.
            if (src.intersect(0, 0, bmp.width, bmp.height)) {
                canvas.save()
                clipPath.reset()
                clipPath.addCircle(cx, cy, r, Path.Direction.CW)
                canvas.clipPath(clipPath)
                // The destination is derived from the trimmed source, so near a screen edge the
                // visible part stays in place and the cut-off part is left blank. An untrimmed
                // left edge at screenCx minus half maps to x 0.
                canvas.drawBitmap(bmp, src, RectF(
                    (src.left - screenCx + half) * scale, (src.top - screenCy + half) * scale,
                    (src.right - screenCx + half) * scale, (src.bottom - screenCy + half) * scale
                ), null)
                canvas.restore()
            }
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3 * density
        paint.color = Color.WHITE
        // The circle is inset by half the stroke so the border lies fully inside the view.
        canvas.drawCircle(cx, cy, r - paint.strokeWidth / 2, paint)
        // 关闭按钮
        val closeR = 12 * density
        paint.style = Paint.Style.FILL
        paint.color = 0xCC202632.toInt()
        // The close button's circle touches the top and right edges of the lens square.
        canvas.drawCircle(lensSize - closeR, closeR, closeR, paint)
        paint.color = Color.WHITE
        paint.strokeWidth = 2 * density
        val d = closeR / 2.5f
        canvas.drawLine(lensSize - closeR - d, closeR - d, lensSize - closeR + d, closeR + d, paint)
        canvas.drawLine(lensSize - closeR - d, closeR + d, lensSize - closeR + d, closeR - d, paint)
        // 倍率栏: - 倍率 +
        paint.color = 0xCC202632.toInt()
        canvas.drawRoundRect(0f, lensSize.toFloat(), lensSize.toFloat(), (lensSize + barHeight).toFloat(), barHeight / 2f, barHeight / 2f, paint)
        paint.color = Color.WHITE
        paint.textSize = 16 * density
        paint.textAlign = Paint.Align.CENTER
        // Adding a third of the text size to the bar's middle places the baseline so the glyphs
        // sit roughly centered.
        val textY = lensSize + barHeight / 2f + paint.textSize / 3
        canvas.drawText("-", lensSize / 6f, textY, paint)
        // String.format uses the default locale, so the decimal separator follows the device. The
        // scale shows one decimal, for example 2.5x.
        canvas.drawText(String.format("%.1fx", scale), lensSize / 2f, textY, paint)
        canvas.drawText("+", lensSize * 5 / 6f, textY, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                lastX = downX
                lastY = downY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && (abs(event.rawX - downX) > touchSlop || abs(event.rawY - downY) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    dragListener?.onDrag((event.rawX - lastX).toInt(), (event.rawY - lastY).toInt())
                    lastX = event.rawX
                    lastY = event.rawY
                    // The view is redrawn so the lens shows what lies under its new position.
                    invalidate()
                }
            }
            // Tap hit tests use view-relative coordinates, unlike the raw ones used for dragging.
            MotionEvent.ACTION_UP -> if (!dragging) onTap(event.x, event.y)
        }
        return true
    }

    private fun onTap(x: Float, y: Float) {
        val closeR = 12 * density
        when {
            // The close hit area is 1.5 times the drawn radius. Taps in the middle third of the
            // bar, or anywhere else on the lens, do nothing.
            hypot(x - (lensSize - closeR), y - closeR) <= closeR * 1.5f -> closeListener?.onClose()
            y >= lensSize && x < lensSize / 3f -> stepScale(-0.5f)
            y >= lensSize && x > lensSize * 2 / 3f -> stepScale(0.5f)
        }
    }

    private fun stepScale(delta: Float) {
        // Each step of 0.5 is clamped, so 4.8 plus 0.5 becomes 5 when the maximum is 5.
        scale = (scale + delta).coerceIn(minScale, maxScale)
        invalidate()
    }
}
