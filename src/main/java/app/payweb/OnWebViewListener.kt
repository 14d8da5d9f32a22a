/*
 * Callback contract through which CommonWebViewTool's client classes hand page lifecycle, load
 * errors, URL decisions, request interception, file choosing, new windows, console text and
 * progress to the app.
 */
package app.payweb

import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView

import java.net.URISyntaxException

interface OnWebViewListener {
    fun onProgress(view: WebView?, newProgress: Int)
    fun onTitleReceived(view: WebView?, title: String?)
    fun onConsoleMessage(view: WebView?, msg: String?)
    fun onLoadError(view: WebView?,errorCode:Int,description: String?,failingUrl:String?)

    @Throws(URISyntaxException::class)
    fun onOverrideUrl(view: WebView?,url:String?): Boolean
    fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean
    /**
     * Returning null passes the request on to the cache interceptor and then to normal loading.
     */
    fun interceptRequest(view: WebView?,url:String?):WebResourceResponse?
    fun onShowFileChooser(view:WebView?,filePathCallback:ValueCallback<Array<Uri?>?>?,fileChooserParams:WebChromeClient.FileChooserParams?):Boolean
    fun onPageFinished(view: WebView?, url: String?)
    fun onPageStarted(view: WebView?, url: String?)
}
