/*
 * Shows one system-scope floating window at the top-left corner of a recognized text rectangle,
 * with a spinning loading icon while the translator callback works, then shows the result or error
 * text. The object's fields hold the window control, inflated views, animator, last rectangle and
 * a request counter, shared by all calls. startTranslate builds the window plus a
 * back-intercepting mask on first use and otherwise only shows and moves it. close tears this down
 * so the next call builds afresh.
 */
package com.qy.android.components.translator.core

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.petterp.floatingx.assist.FxDisplayMode
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.FxScopeType
import com.qy.android.components.translator.translator
import com.qy.android.components.translator.utils.WindowViewHelper
import com.qy.android.components.translator.view.InterceptBackEventView
import com.petterp.floatingx.FloatingX
import com.petterp.floatingx.assist.helper.FxAppHelper
import com.petterp.floatingx.listener.control.IFxAppControl

@SuppressLint("StaticFieldLeak")
object DragTranslateHelper {

    private const val TAG = "QYFloatTranslatorDrag"

    private var dragFloatControl: IFxAppControl? = null
    private var dragLayout: ViewGroup? = null
    internal var dragText: TextView? = null
    private var dragLoading: View? = null
    private var objectAnimator: ObjectAnimator? = null
    private var cacheOcrTextRect: Rect? = null
    /**
     * Bumped by each translate call; a callback whose captured id no longer matches is dropped,
     * e.g. replies arrive for ids 1 then 2, but if 1 arrives after 2 it sees 1 != 2 and is
     * ignored.
     */
    private var translateRequestId = 0

    //返回事件的透明View
    private var backMask: View? = null

    /**
     * Clears the reference after dismissing, so repeated calls are harmless no-ops.
     */
    private fun dismissBackMask() {
        backMask?.run {
            WindowViewHelper.dismiss(this)
            backMask = null
        }
    }

    internal fun hideLoading() {
        objectAnimator?.cancel()
        objectAnimator = null
        dragLoading?.visibility = View.GONE
        dragText?.visibility = View.VISIBLE
    }

    private fun showBackMask(onClick: () -> Unit, onBack: () -> Unit) {
        // Removes any existing mask first so at most one is on screen.
        dismissBackMask()
        val view = InterceptBackEventView(translator.app)
        view.setOnBack(onBack)
        view.setOnClickListener {
            onClick.invoke()
        }
        backMask = WindowViewHelper.show(view)
    }

    private fun showLoading() {
        dragLoading?.visibility = View.VISIBLE
        dragText?.visibility = View.GONE
        // The previous animator is cancelled before being replaced so two animations never drive
        // the same view.
        objectAnimator?.cancel()
        objectAnimator =
            ObjectAnimator.ofFloat(dragLoading, View.ROTATION, 0f, 360f).apply {
                // One full turn every 600 ms, restarting indefinitely until hideLoading cancels
                // it.
                duration = 600
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                start()
            }
    }

    private fun translate(ocrText: String, lansCount: Map<String, Int>) {
        dragText?.text = ""
        val requestId = ++translateRequestId
        showLoading()
        translator.callback?.onTranslate(
            listOf(ocrText),
            lansCount
        ) { ocrTextsTransMap, error ->
            if (requestId != translateRequestId) return@onTranslate
            // An error wins; otherwise drawOriginal shows the source text, else the translation
            // keyed by ocrText, and a missing entry becomes an empty string.
            val value = error ?: if (translator.config.drawOriginal) {
                ocrText
            } else {
                ocrTextsTransMap?.get(ocrText)
            }
            dragText?.text = value ?: ""
            hideLoading()
        }
    }

    fun close() {
        dismissBackMask()
        dragFloatControl?.cancel()
        dragFloatControl = null
        // Resetting the cached rectangle lets the same rectangle be translated again after
        // closing; nulling the control makes the next startTranslate create a new window.
        cacheOcrTextRect = null
        dragLayout = null
        dragText = null
        dragLoading = null
    }

    /**
     * 开始翻译  @param ocrText 翻译的文本 @param ocrTextRect 目标文本所在屏幕位置
     */
    fun startTranslate(ocrText: String, ocrTextRect: Rect, lansCount: Map<String, Int>) {
        //判断和缓存的是否相同
        if (cacheOcrTextRect == ocrTextRect) return
        // 获取配置信息
        val layoutInfo = translator.callback?.onGetDragResultLayoutInfo() ?: return
        //显示浮窗
        cacheOcrTextRect = ocrTextRect
        // With LEFT_OR_TOP gravity, the rectangle's left and top become the window's offset.
        val x = ocrTextRect.left.toFloat()
        val y = ocrTextRect.top.toFloat()
        if (dragFloatControl == null) {
            // 创建一个浮窗
            val builder = FxAppHelper.builder().apply {
                setContext(translator.app)
                setTag(TAG)
                setScopeType(FxScopeType.SYSTEM)
                setDisplayMode(FxDisplayMode.DisplayOnly)
                setEnableEdgeAdsorption(false)
                setEnableAnimation(false)
                setGravity(FxGravity.LEFT_OR_TOP)
                setOffsetXY(x, y)
                setLayoutView(
                    LayoutInflater.from(translator.app).inflate(layoutInfo.layout, null)
                        .also { dragLayout = it as? ViewGroup })
            }
            dragFloatControl = FloatingX.install(builder.build()) //创建一个浮窗
            dragFloatControl?.show()
            dragText = dragLayout?.findViewById(layoutInfo.textId)
            dragLoading = dragLayout?.findViewById(layoutInfo.loadingIconId)
            // Tapping the mask and pressing back both close the window.
            showBackMask({
                close()
            }, {
                close()
            })
        } else {
            dragFloatControl?.show()
            dragFloatControl?.move(x, y, false)
        }
        translate(ocrText, lansCount)
    }


}
