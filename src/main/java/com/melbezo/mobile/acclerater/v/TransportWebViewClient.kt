package com.melbezo.mobile.acclerater.v

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melbezo.mobile.acclerater.tool.JumpTools

/**
 * Client of the WebView handed to a page's window.open: the new window's address is opened in the
 * system browser instead of a hidden WebView.
 */
class TransportWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        JumpTools.openExternalBrowser(url)
        view?.destroy()
        return true
    }
}
