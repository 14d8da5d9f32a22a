/*
 * Declares the hooks the floating translator calls on the host, covering permission and
 * pre-translation checks, layout ids for the entrance ball, drag result and loading views,
 * translation of screenshots or OCR lines, and logging, toasts and start and finish notices. Most
 * decisions are handed back through callback lambdas rather than return values, so the host
 * controls whether and when the next step runs.
 */
package com.qy.android.components.translator.listener

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import androidx.annotation.LayoutRes
import com.qy.android.components.translator.model.ScreenshotTransResultItemBitmap
import com.qy.android.components.translator.model.ScreenshotTransResultItemText

interface FloatTranslatorCallback {
    /**
     * 需要在这里验证是否有鉴权或者有没有权限，如果验证条件不通过，终止下游操作
     *
     * @param hasOverlay 是否已有悬浮框权限
     * @param hasCapture 是否已有截屏权限
     */
    fun onCheckPermission(activity: Activity, hasOverlay: Boolean, hasCapture: Boolean, next: () -> Unit)

    /**
     * 通用日志
     */
    fun onLog(debug: Boolean, log: String)

    /**
     * 翻译入口悬浮球资源，可以在这里更换翻译入口图标，如果要自定义点击或拖动事件，请参考[onFloatEntranceBtnCreated]
     */
    @LayoutRes
    fun onGetFloatEntranceBtnLayoutId(): Int

    /**
     * 拖动松手时的展示资源，以及比如绿色勾这样的资源
     */
    fun onGetDragResultLayoutInfo(): DragResultLayoutInfo

    /**
     * 拖拽翻译初始化，清除各种内部缓存
     */
    fun onDragTranslateStart(entranceButton: View)

    /**
     * 拖拽翻译结束，清除各种内部缓存
     */
    fun onDragTranslateEnd(entranceButton: View)

    /**
     * 厂商可根据实际翻译时间长短，使用这个来自定义loading图标
     */
    @LayoutRes
    fun onGetFullscreenLoadingLayoutId(): Int

    /**
     * 翻译前的准备，如果出现无网络，超过日翻译额等情况，可以在这里做出提醒，如果next方法回调不为null则表明此次翻译无法进行
     */
    fun onTranslatePreCheck(next: (tips: String?) -> Unit)

    /**
     * 整屏纯文本翻译，厂商需要在这里处理翻译
     */
    fun onFullscreenTranslateText(screenshot: Bitmap, next: (List<ScreenshotTransResultItemText>, errorMsg: String?) -> Unit)

    /**
     * 整屏带图翻译，厂商需要在这里处理翻译
     */
    fun onFullscreenTranslateBitmap(screenshot: Bitmap, next: (List<ScreenshotTransResultItemBitmap>, String?, String?) -> Unit)

    /**
     * 翻译入口悬浮球被创建之后会回调，您可以在这里自定义展开、收起等各种功能
     * 此时处于floatWindow#show之后
     */
    fun onFloatEntranceBtnCreated(view: View, onClick: View.OnClickListener)

    /**
     *
     * 这个是整页一行接一行[ocrTexts]的纯文本翻译，同时传入各语言的计数[lansCount]，厂商需要在翻译完成后调用[next]回调
     * 回调的数据ocrTranslatedMap是key为原文，value为译文的键值关系数据
     */
    fun onTranslate(ocrTexts: List<String>, lansCount: Map<String, Int>, next: (ocrTranslatedMap: Map<String, String>?, errorMsg: String?) -> Unit)

    /**
     * 前置检查通过之后，这意味着已经开始进行整屏翻译，此时可以在这里自定义整屏翻译入口点击后的动画
     */
    fun onStartFullscreenTranslate()

    /**
     * 吐司
     */
    fun onShowToast(msg: String?)

    /**
     * 完成一次整屏翻译
     */
    fun onFinishFullscreenTranslate(success: Boolean, emptyCapture: Boolean)
}
