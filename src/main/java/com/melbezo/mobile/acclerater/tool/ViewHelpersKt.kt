/*
 * Kotlin extension helpers for the UI: visibility toggles that skip redundant writes, tap
 * debouncing stored in a view tag, a press-scale animation, Glide image loading with placeholders,
 * serialization-based deep copy, date formatting and string utilities. Several helpers catch
 * exceptions and report them through logException, which sends the stack trace to
 * AppServiceManager.logLongMessage. scaleOnClick builds on singleClick and
 * ScaleAnimatorEndListener, and ToastHelper uses setVisibleOrGone.
 */
package com.melbezo.mobile.acclerater.tool

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.melbezo.mobile.acclerater.App
import com.melbezo.mobile.acclerater.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Date

//显示
fun View.setVisibleOrGone(show: Boolean) {
    if (show) {
        if (this.visibility != View.VISIBLE) {
            this.visibility = View.VISIBLE
        }
    } else {
        if (this.visibility != View.GONE) {
            this.visibility = View.GONE
        }
    }
}

fun View.setVisibleOrInvisible(show: Boolean) {
    if (show) {
        if (this.visibility != View.VISIBLE) {
            this.visibility = View.VISIBLE
        }
    } else {
        if (this.visibility != View.INVISIBLE) {
            this.visibility = View.INVISIBLE
        }
    }
}

/**
 * 深复制
 */
fun <T> T.deepCopy(): T? {
    // Copies by serializing and deserializing; on any failure, such as a non-Serializable member,
    // it logs and returns null.
    return if (this == null) null else try {
        //序列化
        val bos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bos)
        oos.writeObject(this)
        //反序列化
        val bis = ByteArrayInputStream(bos.toByteArray())
        val ois = ObjectInputStream(bis)
        // The cast is unchecked under type erasure, so a type mismatch would only show up where
        // the result is used.
        ois.readObject() as T
    } catch (e: Exception) {
        e.logException("deepCopy")
        null
    }
}

//三目运算符
fun <R> Function0<Boolean>.ifElse(trueTerm: () -> R, falseTerm: () -> R): R {
    // Only one branch is evaluated, because both are lambdas invoked after the condition.
    return if (this()) trueTerm() else falseTerm()
}

//直接扩大点击热区
fun View.expendTouchArea(expendSize: Int) {
    // The hit rect is read inside post, after the parent has had a chance to lay the view out;
    // read earlier, it could still be empty.
    val parentView: View? = this.parent as View?
    parentView?.post {
        val bounds = Rect()
        getHitRect(bounds)
        bounds.apply {
            left -= expendSize
            top -= expendSize
            right += expendSize
            bottom += expendSize
            // Assigning touchDelegate replaces any delegate the parent already had. For example,
            // expendSize 20 on a hit rect of 0,0,40,40 gives -20,-20,60,60.
            parentView.touchDelegate = TouchDelegate(bounds, this@expendTouchArea)
        }
    }
}

/**
 * 时间戳转格式化文本
 */
fun Long.formatMillis(pattern : String): String {
    return Date(this).formatDate(pattern)
}

/**
 *Date转格式化文本
 */
@SuppressLint("SimpleDateFormat")
fun Date.formatDate(pattern : String): String {
    // A new SimpleDateFormat is created on every call, using the default locale and time zone.
    return SimpleDateFormat(pattern).format(this)

}

//设置单击判断时长
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

fun <T : View> T.singleClick(periodTime: Long? = 400, onClickListener: View.OnClickListener) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        // A null periodTime falls back to 400 ms. A gap of exactly the period is rejected because
        // the test is strictly greater.
        if (currentTime - lastClickTime > (periodTime ?: 400L)) {
            onClickListener.onClick(this)
        }
        // The time is recorded even for rejected taps, so with a 400 ms period, taps at 0, 300 and
        // 600 ms fire only the first one.
        lastClickTime = currentTime
    }
}

/**
 * 加载https图片，其他情况显示占位图
 */
fun ImageView.loadImage(
    imgUrl: String?, activity: Context? = null, flagStr: String? = null,
    placeHolderResId: Int? = null, cornerRadius: Int = 0
) {
    try {
        var resId: Int = placeHolderResId ?: R.drawable.placeholder
        // Every https URL also starts with http, so only URLs starting with https in any case are
        // loaded; plain http URLs get the placeholder.
        if (imgUrl.isNullOrBlank() || !imgUrl.lowercase().startsWith("http") || !imgUrl.lowercase().startsWith("https")) {
            setImageResource(placeHolderResId ?: R.drawable.placeholder)
        } else {
            // Glide.with rejects a destroyed activity, so finishing or destroyed activities and
            // non-activity contexts fall back to the application context.
            val load = if (activity != null && activity is Activity && !activity.isFinishing && !activity.isDestroyed)
                Glide.with(activity) else Glide.with(App.getContext())
            var option = RequestOptions()
            if (cornerRadius > 0) {
                // RoundedCorners takes its radius in pixels.
                option = option.transform(RoundedCorners(cornerRadius))
            }
            // A given placeHolderResId is used both while loading and on error. Without one,
            // loading shows the default placeholder and failures show icon_error.
            load.load(imgUrl).placeholder(placeHolderResId ?: resId)
                .error(placeHolderResId ?: R.drawable.icon_error)
                .apply(option).into(this)
        }
    } catch (e: Exception) {
        e.logException(flagStr)
    }

}

//显示
fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

//让EditText的光标跳转到文本末尾
fun EditText.moveCursorToEnd() {
    try {
        // Null text counts as length 0 and puts the cursor at the start.
        val currentLength = text?.toString()?.length ?: 0
        setSelection(currentLength)
    } catch (e: Exception) {
        e.logException("jumpEditTextSelectionToEnd")
    }
}

//按钮点击时的缩放动画效果
fun View.scaleOnClick(
    scaleDownFactor: Float = 0.94f,
    duration: Int = 150,
    onClick: () -> Unit
) {
    singleClick {
        // The scale runs 1 to factor and back to 1 within a single duration, so at the defaults
        // the view dips to 94% and returns in 150 ms in total.
        val scaleDownAnimX = ObjectAnimator.ofFloat(this, "scaleX", 1f, scaleDownFactor, 1f)
        val scaleDownAnimY = ObjectAnimator.ofFloat(this, "scaleY", 1f, scaleDownFactor, 1f)
        scaleDownAnimX.duration = duration.toLong()
        scaleDownAnimY.duration = duration.toLong()
        scaleDownAnimX.interpolator = DecelerateInterpolator()
        scaleDownAnimY.interpolator = DecelerateInterpolator()
        // Only the X animator has the end listener, so onClick runs once, when that animation
        // ends; the Y animator has the same duration.
        scaleDownAnimX.addListener(ScaleAnimatorEndListener(onEnd = { onClick() }))
        scaleDownAnimX.start()
        scaleDownAnimY.start()
    }
}
// 安全截断：中文两位，英文一位
fun String.truncateString(cutNum: Int, isNeedEllipsis: Boolean?): String {
    if (this.isEmpty()) return this
    var tag = 0
    var result: StringBuilder = StringBuilder() // 用于存储结果
    for (char in this) {
        val character = char.toString()
        // Chars in the range 4E00–9FA5 count as 2 and every other char counts as 1.
        tag += if (character.contains(Regex("[\\u4E00-\\u9FA5]"))) {
            2
        } else {
            1
        }
        // Example: "ab中文" with cutNum 4 counts 1, 2, 4, then 6 for 文, giving "ab中", plus "..." if
        // requested. The ellipsis is added beyond cutNum and only when something is cut.
        if (tag > cutNum) {
            if (isNeedEllipsis == true) {
                result.append("...")
            }
            break
        }
        result.append(character) // 将当前字符添加到结果中
    }
    return result.toString()
}

//字符串转数字
fun String.stringToInteger(): Int? {
    return try {
        // Non-numeric or out-of-range input logs and returns null.
        this.toInt()
    } catch (e: Exception) {
        e.logException("stringToInteger")
        null
    }
}
fun String.trimWhitespace(): String {
    if (this.isEmpty()) return this

    var start = 0
    var end = this.length

    val chars = this.toCharArray()

    // Every char with code at or below a space counts as whitespace, so "\t ab \n" becomes "ab".
    while (start < end && chars[start] <= ' ') {
        start++
    }

    while (start < end && chars[end - 1] <= ' ') {
        end--
    }

    return this.substring(start, end)
}

fun Exception.logException(flagStr: String? = null) {
    // The optional tag forms its own first line. Only the stack frames follow, without the
    // exception message.
    AppServiceManager.logLongMessage((if (flagStr.isNullOrBlank()) "" else "$flagStr\n") + this.stackTrace.joinToString("\n"))
}
