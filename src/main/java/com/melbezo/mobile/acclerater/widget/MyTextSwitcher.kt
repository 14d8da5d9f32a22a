/*
 * A TextSwitcher that cycles through a list of strings on a timer, sliding each new line in
 * vertically. Styling and animation direction come from XML attributes read in init, and makeView
 * applies them to the switcher's child TextViews. startAutoScroll schedules a repeating task that
 * advances an ever-growing index and posts the matching string to the UI thread; stopAutoScroll
 * cancels it. Replacing the data stops scrolling, so startAutoScroll must be called again
 * afterwards.
 */
package com.melbezo.mobile.acclerater.widget

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.melbezo.mobile.acclerater.R
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MyTextSwitcher(context: Context, attributeSet: AttributeSet?) : TextSwitcher(context,attributeSet), ViewSwitcher.ViewFactory {
    private val mContext: Context = context
    private  val dataList: MutableList<String> = ArrayList()
    private val colorList: MutableList<Int> = ArrayList()

    private var timer: Timer? = null

    /**
     * Grows without wrapping; readers take it modulo the list size, e.g. index 7 with three items
     * shows item 1.
     */
    private var currentIndex = 0


    /**
     * Guards against scheduling a second repeating task on the same timer.
     */
    private var timerStarted = false
    private var textSize = 0f
    private var textColor = 0
    private var maxLines = 0
    private var ellipsizeMode: String? = null
    private var typefaceStyle = 0
    private  var animationType = 0

    //属性（字体颜色，字体大小，是否加粗）
    init {
        val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.MyTextSwitcher)

        // 获取 MySwitcher 属性，没有设置默认值
        textSize = attributes.getDimension(R.styleable.MyTextSwitcher_switcherTextSize, 15f)
        textColor = attributes.getColor(R.styleable.MyTextSwitcher_switcherTextColor, -0x10000)
        maxLines = attributes.getInt(R.styleable.MyTextSwitcher_switcherMaxLines, 0)
        ellipsizeMode = attributes.getString(R.styleable.MyTextSwitcher_switcherEllipsize)
        typefaceStyle = attributes.getInt(R.styleable.MyTextSwitcher_switcherTextStyle, 0)
        animationType = attributes.getInt(R.styleable.MyTextSwitcher_switcherAnimation, 0)
        attributes.recycle()

        // 0 slides upward, 1 downward; any other value sets no animations, so texts swap
        // instantly.
        when (animationType) {
            0 -> setSlideUpAnimation()
            1 -> setSlideDownAnimation()
        }
        // setFactory calls makeView right away for both child views, so the attributes must
        // already be read above.
        setFactory(this)

    }

    private fun setTranslateAnimations(inFromXType: Int,
                                       inFromXValue: Float,
                                       inToXType: Int,
                                       inToXValue: Float,
                                       inFromYType: Int,
                                       inFromYValue: Float,
                                       inToYType: Int,
                                       inToYValue: Float,
                                       outFromXType: Int,
                                       outFromXValue: Float,
                                       outToXType: Int,
                                       outToXValue: Float,
                                       outFromYType: Int,
                                       outFromYValue: Float,
                                       outToYType: Int,
                                       outToYValue: Float
    ) {
        // 创建出入动画
        val inAnimation = TranslateAnimation(
            inFromXType, inFromXValue,
            inToXType, inToXValue,
            inFromYType, inFromYValue, inToYType, inToYValue
        )
        // Both animations last one second; fillAfter holds each view at its end position once the
        // animation finishes.
        inAnimation.duration = 1000
        inAnimation.fillAfter = true
        setInAnimation(inAnimation)
        // 创建出去动画
        val outAnimation = TranslateAnimation(
            outFromXType, outFromXValue, outToXType,
            outToXValue, outFromYType, outFromYValue, outToYType, outToYValue
        )
        outAnimation.duration = 1000
        outAnimation.fillAfter = true
        setOutAnimation(outAnimation)
    }

    ///向上移动显示动画效果
    private fun setSlideUpAnimation() {
        // The incoming view starts one parent height below and rises to its place, while the
        // outgoing one rises from its place to one parent height above.
        setTranslateAnimations(
            Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f,
            Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f,
            Animation.RELATIVE_TO_PARENT, -1.0f
        )
    }

    ///向下移动显示动画效果
    private fun setSlideDownAnimation() {
        // Mirror of the upward slide: the incoming view drops from one parent height above and the
        // outgoing one leaves downward.
        setTranslateAnimations(
            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
            Animation.RELATIVE_TO_PARENT, -1.0f, Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
            Animation.ABSOLUTE, 0.0f,
            Animation.RELATIVE_TO_PARENT, 1.0f
        )
    }

    //获取当前位置
    val currentPosition: Int
        get() = if (dataList.size > 0) currentIndex % dataList.size else -1

    //启动定时器
    fun startAutoScroll(intervalTime: Long) {
        // A cancelled Timer cannot be rescheduled, so stopAutoScroll drops it and a fresh one is
        // created here.
        if (timer == null) {
            timer = Timer()
        }

        if (!timerStarted) {
            // Runs first with no delay, then every intervalTime milliseconds on the timer's
            // background thread, so the text change is posted through the Activity to the UI
            // thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    currentIndex++;
                    (mContext as Activity).runOnUiThread {
                        // Checked on the UI thread before indexing, so an empty list skips the
                        // update instead of dividing by zero.
                        if (dataList.size>0) {
                           setText(dataList[currentIndex % dataList.size])
                        }
                    }
                }
            }, 0, intervalTime)
            timerStarted = true
        }
    }

    //停止定时器
    fun stopAutoScroll() {
        timer?.cancel()
        timer = null
        timerStarted = false
    }

    //类似 BaseAdapter 的 getView(int position, View convertView, ViewGroup parent) 方法
    override fun makeView(): View {
        // Builds each child view; ellipsizeMode is compared as a string because it was read with
        // getString, and unmatched values keep the TextView defaults.
        val textView = TextView(mContext)
        //缩略模式
        when (ellipsizeMode) {
            "1" -> textView.ellipsize = TextUtils.TruncateAt.START
            "2" -> textView.ellipsize = TextUtils.TruncateAt.MIDDLE
            "3" -> textView.ellipsize = TextUtils.TruncateAt.END
            "4" -> textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        }
        //字体设置 (样式（普通，加租，斜体）字体颜色，字体大小)
        when (typefaceStyle) {
            1 -> textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            2 -> textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC))
        }
        // 0 means the attribute was absent, so no line limit is set.
        if (maxLines > 0) {
            textView.setMaxLines(maxLines)
        }
        // textSize came from getDimension, already in pixels, so it is applied as PX; the 15f
        // fallback therefore means 15 raw pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setTextColor(textColor)
        textView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT
            )
        textView.gravity = Gravity.CENTER
        return textView
    }

    fun setColorList(theData :MutableList<Int>){
        stopAutoScroll()
        colorList.clear()
        colorList.addAll(theData)
    }

    //内容循环显示
    fun setDataList(theData :MutableList<String>){
        // Stopping first keeps the timer from reading the list while it is replaced; currentIndex
        // is not reset, so a restart continues from the old index modulo the new size.
        stopAutoScroll()
        dataList.clear()
        dataList.addAll(theData)
    }
}
