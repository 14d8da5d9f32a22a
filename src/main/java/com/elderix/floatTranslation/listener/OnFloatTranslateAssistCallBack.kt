/*
 * Declares the hooks a host app supplies to the floating-translation feature: toasts, permission
 * checks, screenshot saving, full-screen OCR, text translation, and the views and drag events of
 * the entrance button and loading screen. Several hooks hand back a lambda, so the work that
 * follows them runs only when the implementer invokes it, possibly later and on another thread.
 */
package com.elderix.floatTranslation.listener

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.elderix.floatTranslation.models.OcrResultBean
import java.io.File
import java.io.IOException

interface OnFloatTranslateAssistCallBack {

    fun onShowToast(msg: String)

    fun onAllPermissionGranted()

    fun onCheckFloatPermission(activity: Activity, isHasAuth: Boolean, continueCallback: () -> Unit)

    fun onExecTranslatePreCheck(continueCallback: (gameId: String?) -> Unit)

    @Throws(IOException::class)
    fun onScreenShotPicSaveToAlbum(bitmap: Bitmap, callback: (workPath: String,fileName: String, file: File) -> Unit)

    fun onExecTranslateForFullScreen(bitmap: Bitmap, callback: (resultList: ArrayList<OcrResultBean>, sortStr: String, fileName: String) -> Unit)

    fun onExecInterfaceTranslation(text: String?, textList: List<String>?, callback: (transDic: HashMap<String, String>?, fileName: String?, isEnableCacheRead: Boolean) -> Unit)

    fun onGetFloatEntranceBtnLayoutId(): Int

    fun onFloatEntranceBtnCreated(rootView: View?, onClickListener: View.OnClickListener)

    fun onFloatEntranceBtnTouchDragEnd(rootView: View?, isUpEvent: Boolean)

    fun onFloatEntranceBtnTouchDragStart(rootView: View?, event: MotionEvent, x: Float, y: Float)

    /**
     * Gets the button's starting size and the status bar height; the implementer reports the
     * chosen screen side and the new top-left position through the callback.
     */
    fun onFloatEntranceBtnTouchDragIng(rootView: View?, initViewW: Int, initViewH: Int, statusBarH: Int, event: MotionEvent, rawX: Float, rawY: Float, callback: (isOnLeft: Boolean, isOnTop: Boolean, viewLeft: Int, viewTop: Int) -> Unit)

    fun onGetFullLoadingLayoutId(): Int

    fun onStartFullTranslation(rootView: View?)

    fun onFinishFullTranslate(rootView: View?)

    fun onShowDragTranslationFloat(mStatusBarHeight: Int, blockStr: String, blockBoxRect: Rect?)

    fun onFinishDragEndTranslate()

}
