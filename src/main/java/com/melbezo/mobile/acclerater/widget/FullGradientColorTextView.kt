/*
 * TextView that draws its own text instead of calling super.onDraw. It splits the text on spaces
 * into lines that fit the padded width, centers each line, and paints them with a linear gradient
 * across the view's width or height. onMeasure computes viewWidth, viewHeight and textWidth, and
 * onDraw reuses them, so drawing relies on an earlier measure. The setters only invalidate, so a
 * new line spacing changes drawing but not the measured height until the next layout.
 */
package com.melbezo.mobile.acclerater.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.min

class FullGradientColorTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {

    private var shader: LinearGradient? = null
    private var paint: Paint? = null
    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f
    private var bold:Boolean = false
    private var textWidth: Float = 0f
    private val textBounds = Rect()
    private var horizontal = true
    private var colors = intArrayOf(0xfff79fff.toInt(), 0xfffffaff.toInt(), 0xfff798ff.toInt())
    private var strokeWidth = 2f


    /**
     * With bold on, glyphs are filled and stroked at the given width, which thickens them; off
     * restores a plain fill.
     */
    fun setBoldStyle(boolean: Boolean, size: Float = 2f) {
        bold = boolean
        strokeWidth = size
        invalidate()
    }

    fun setGradientColors(colors: IntArray, horizontal: Boolean = true) {
        this.colors = colors
        this.horizontal = horizontal
        invalidate()
    }

    // 行间距属性
    private var lineSpacing = 1f

    fun setLineSpacing(spacing: Float) {
        lineSpacing = spacing
        invalidate()
    }

    /**
     * Greedy wrap: a word joins the current line while line plus word measures under maxWidth,
     * otherwise the line is stored and the word starts a new one; a word wider than maxWidth is
     * never split and overflows.
     */
    private fun splitTextIntoLines(text: String, paint: Paint, maxWidth: Float): List<String> {
        val lines = mutableListOf<String>()
        // 根据空格分割文字
        val words = text.split(" ")
        val line = StringBuilder()
        for (word in words) {
            if (paint.measureText(line.toString() + word) < maxWidth) {
                line.append(word).append(" ")
            } else {
                lines.add(line.toString().trim())
                line.setLength(0)
                line.append(word).append(" ")
            }
        }
        if (line.isNotEmpty()) {
            lines.add(line.toString().trim())
        }
        return lines
    }

    override fun onDraw(canvas: Canvas) {

        // 渐变设置
        paint = getPaint()
        val s = text.toString()

        // The gradient spans the whole measured width or height, padding included, so the colors
        // spread over the view rather than over the text alone.
        shader = if (horizontal) {
            LinearGradient(
                0f, 0f, viewWidth, 0f,
                colors, null, Shader.TileMode.REPEAT
            )
        }else{
            LinearGradient(
                0f, 0f, 0f, viewHeight,
                colors, null, Shader.TileMode.REPEAT
            )
        }
        paint?.shader = shader

        if(bold){
            paint?.style = Paint.Style.FILL_AND_STROKE
            paint?.strokeWidth = strokeWidth
        }else{
            paint?.style = Paint.Style.FILL
        }



        val txtPaint = paint!!
        val lines = splitTextIntoLines(s, txtPaint, textWidth)

        // 行高
        val lineHeight = txtPaint.fontSpacing * lineSpacing

        // 计算整个文本的总高度（包括所有行）
        val totalTextHeight = lines.size * lineHeight

        // 计算起始Y位置，使文字在View中居中
        var startY = (viewHeight - totalTextHeight) / 2 + txtPaint.textSize
        // startY centers the block: with viewHeight 100 and two 30px lines the block is 60, so the
        // first baseline sits at 20 plus textSize and the next 30 below; each line is centered
        // horizontally from its own bounds, ignoring padding.
        lines.forEach {
            paint?.getTextBounds(it, 0, it.length, textBounds)

            // 居中
            val startX = (viewWidth - textBounds.width()) / 2f
            canvas.drawText(it, startX, startY, txtPaint)
            startY += lineHeight
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size set by super.onMeasure is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST and UNSPECIFIED both cap the width at 1000px.
        viewWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize.toFloat()
            MeasureSpec.AT_MOST -> min(widthSize.toFloat(), 1000f)
            else -> min(widthSize.toFloat(), 1000f)
        }

        // 计算文本需要的宽度
        textWidth = viewWidth - paddingLeft - paddingRight // 获取文本宽度
        paint = getPaint()
        val s = text.toString()
        val txtPaint = paint!!
        val lines = splitTextIntoLines(s, txtPaint, textWidth)
        // Example: fontSpacing 40, lineSpacing 1, two lines and 10px top and bottom padding give
        // 40*1*2 + 20 = 100.
        val contentHeight = (txtPaint.fontSpacing * lineSpacing * lines.size + paddingTop + paddingBottom).toInt()
        viewHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize.toFloat()
            else -> contentHeight.toFloat()
        }

        setMeasuredDimension(viewWidth.toInt(), viewHeight.toInt())
    }
}
