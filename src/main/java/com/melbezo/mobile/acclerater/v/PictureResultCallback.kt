/*
 * Returns the picker's result to a WebView file input. Each picked item is turned into a Uri, or
 * the callback gets null when nothing usable came back.
 */
package com.melbezo.mobile.acclerater.v

import android.net.Uri
import android.webkit.ValueCallback
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * Hands the pictures picked for a page's file input back to the WebView; a cancel answers null so
 * the page can open the chooser again.
 */
class PictureResultCallback(private val filePathCallback: ValueCallback<Array<Uri?>?>?) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val uris = result?.mapNotNull { it.availablePath ?: it.path }?.map { path ->
            if (path.startsWith("content://") || path.startsWith("file://")) Uri.parse(path) else Uri.fromFile(java.io.File(path))
        }
        // A null result passes null on, and an empty one passes an empty array.
        filePathCallback?.onReceiveValue(uris?.toTypedArray<Uri?>())
    }

    override fun onCancel() {
        filePathCallback?.onReceiveValue(null)
    }
}
