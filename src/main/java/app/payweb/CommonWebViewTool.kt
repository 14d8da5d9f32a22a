/*
 * Wraps one LollipopFixedWebView for a host Activity. initWebView creates the view if none was
 * passed in, applies fixed settings and installs inner client classes that forward page, error,
 * URL and file-chooser events to an OnWebViewListener. Cookies read after each finished page are
 * kept in a per-URL map and written back into CookieManager before every loadUrl, so that restore
 * only happens for loads made through loadUrl. Resource requests go first to the listener, then to
 * the shared cache interceptor, then to default WebView loading. clearWebViewCache destroys the
 * view and sets it to null, so the other methods do nothing until initWebView runs again.
 */
package app.payweb

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ResourceUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.logException
import com.melbezo.mobile.acclerater.webH5.LollipopFixedWebView
import com.tencent.mmkv.MMKV

import logging.AppLogger

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.HashMap

import org.apache.http.conn.ssl.SSLSocketFactory

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst

class CommonWebViewTool(private val activity: Activity, tmpBridgeWebView: LollipopFixedWebView?) {
    /**
     * Only used to seed webView.
     */
    private var bridgeView: LollipopFixedWebView? = tmpBridgeWebView
    /**
     * Public and nullable; every method reaches it through safe calls, so calls made before
     * initWebView or after clearWebViewCache do nothing.
     */
    var webView: LollipopFixedWebView? = bridgeView
    /**
     * Maps a page URL to its raw cookie header string, such as "a=1; b=2". recordCookie fills it
     * and syncCookies replays it, and a later load of the same URL overwrites that URL's entry.
     */
    private var cookies: MutableMap<String, String> = HashMap()
    /**
     * Clears session cookies first, then sets every recorded cookie again, so the next page sees
     * cookies captured from earlier pages. Any failure is logged and swallowed, so loadUrl still
     * goes on to load.
     */
    private fun syncCookies() {
        try {
            CookieSyncManager.createInstance(activity)
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().removeSessionCookie()
            for (link in cookies.keys) {
                // The stored value is in header form. Splitting "a=1; b=2" on ";" gives "a=1" and
                // " b=2", which are trimmed and set one at a time; blank pieces, for example from
                // a trailing semicolon, are skipped.
                cookies[link]?.split(";")?.forEach { part ->
                    if (part.isNotBlank()) {
                        CookieManager.getInstance().setCookie(link, part.trim())
                    }
                }
            }
            CookieSyncManager.getInstance().sync()
        } catch (e: Exception) {
            e.logException()
        }
    }

    /**
     * Walks depth-first and deletes children before their directory, because deleting a non-empty
     * directory fails. The first child that fails stops the walk and returns false, and the rest
     * stay on disk. A plain file goes straight to delete.
     */
    private fun deleteRecursively(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            for (child in dir.list()) {
                if (child != null && !deleteRecursively(File(dir, child))) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * Only top-level entries whose names contain "webview" are removed, each one recursively;
     * other cache entries stay. A null or non-directory argument does nothing.
     */
    private fun deleteWebViewFiles(dir: File?) {
        if (dir != null && dir.isDirectory) {
            for (child in dir.list()) {
                if (child != null && child.contains("webview")) {
                    deleteRecursively(File(dir, child))
                }
            }
        }
    }

    /**
     * Must run before loadUrl or callJsMethod have a view to act on. When notSetClient is true,
     * both clients are still built and chromeClient is still assigned, but neither is attached to
     * the view, so the caller can install its own.
     */
    @SuppressLint("JavascriptInterface")
    fun initWebView(
        notSetClient: Boolean,
        onWebViewListener: OnWebViewListener?
    ) {
        if (webView == null) {
            webView = LollipopFixedWebView(activity)
        }
        // Changes the hostname verifier on the Apache HTTP client's shared default socket factory,
        // which is process-wide and separate from this WebView's settings.
        SSLSocketFactory.getSocketFactory().hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
        // Scale is given in percent, so 25 starts pages at a quarter of their size until overview
        // mode or the page sets its own scale.
        webView?.setInitialScale(25)
        webView?.setVerticalScrollBarEnabled(false)
        webView?.setHorizontalScrollBarEnabled(false)
        if (webView != null) {
            configureSettings(webView!!.settings)
        }
        // A static switch for every WebView in the process: remote debugging of web contents is on
        // only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        var mWebViewClient = WebViewClientImpl(onWebViewListener)
        if (!notSetClient) {
            webView?.webViewClient = mWebViewClient
        }
        var mChromeClient = WebChromeClientImpl(onWebViewListener)
        chromeClient = mChromeClient
        if (!notSetClient) {
            webView?.webChromeClient = mChromeClient
        }
    }

    private var chromeClient: WebChromeClientImpl? = null

    // Remembers the cookies of a loaded page so they can be restored before the next load
    private fun recordCookie(url: String?) {
        if (url == null || url.isBlank()) {
            return
        }
        val cookie = CookieManager.getInstance().getCookie(url)
        // Only a non-blank cookie replaces an entry, so a page that returns no cookies keeps the
        // earlier value for that URL.
        if (cookie != null && !cookie.isNullOrBlank()) {
            cookies[url] = cookie
        }
    }

    /**
     * Forwards each callback to the listener. In the error, intercept and override paths, an
     * Exception thrown by the listener is logged and the default WebViewClient behaviour is used
     * instead.
     */
    inner class WebViewClientImpl(private val listener: OnWebViewListener?) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            listener?.onPageFinished(view, url)
            // Capturing cookies here is what gives syncCookies something to restore on the next
            // loadUrl.
            recordCookie(url)
            // Injects the debug console only when the key exists in the default MMKV store,
            // whatever its value. The library script goes in first so that "new VConsole()" finds
            // its constructor. If the asset can't be read, the constructor call is still injected.
            if (MMKV.defaultMMKV().contains("KeyShowNativeVConsole")) {
                val tmpScript=ResourceUtils.readAssets2String("vconsole.min.js")
                if (tmpScript != null) {
                    DeviceUtils.injectScript(view,tmpScript)
                }
                DeviceUtils.injectScript(view,"new VConsole()")
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            listener?.onPageStarted(view, url)
        }

        /**
         * This legacy overload is also the one that loadUrl calls by hand for its synthetic
         * blank-URL and offline errors.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            try {
                listener?.onLoadError(view, errorCode, description, failingUrl)
            } catch (e: Exception) {
                e.logException()
            }
        }
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Cancelling the handler refuses the certificate, so the page does not load. No
            // listener callback is made from this path.
            super.onReceivedSslError(view, handler, error)
            try {
                handler?.cancel()
            } catch (e: Exception) {
                e.logException()
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            try {
                listener?.onLoadError(view, error?.errorCode ?: -1, error?.description.toString(), request?.url?.path)
            } catch (e: Exception) {
                e.logException()
            }
        }

        /**
         * The first non-null answer wins: the listener, then the shared cache interceptor, then
         * the default result. A null result lets WebView fetch the resource itself.
         */
        @Suppress("DEPRECATION")
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            try {
                var contentInterceptor = listener?.interceptRequest(view, url)
                if (contentInterceptor != null) {
                    return contentInterceptor
                }
                contentInterceptor = WebViewCacheInterceptorInst.getInstance().interceptRequest(url)
                if (contentInterceptor == null) {
                    contentInterceptor = super.shouldInterceptRequest(view, url)
                }
                return contentInterceptor
            } catch (e: Exception) {
                e.logException()
                return super.shouldInterceptRequest(view, url)
            }
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            try {
                // The Elvis branch runs only when there is no listener. When there is one, its
                // Boolean decides, and true means WebView does not load the URL. A
                // URISyntaxException or other exception from the listener falls back to the
                // default.
                return listener?.onOverrideUrl(view, url) ?: super.shouldOverrideUrlLoading(
                    view,
                    url
                )
            } catch (e: Exception) {
                e.logException()
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            try {
                var contentInterceptor = listener?.interceptRequest(view, request?.url?.toString())
                if (contentInterceptor != null) {
                    return contentInterceptor
                }
                // Same chain as the URL overload, except the cache interceptor gets the whole
                // request while the listener sees only the URL string.
                contentInterceptor = WebViewCacheInterceptorInst.getInstance().interceptRequest(request)
                if (contentInterceptor == null) {
                    contentInterceptor = super.shouldInterceptRequest(view, request)
                }
                return contentInterceptor
            } catch (e: Exception) {
                e.logException()
                return super.shouldInterceptRequest(view, request)
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            try {
                return listener?.onOverrideUrl(view, request?.url?.toString())
                    ?: super.shouldOverrideUrlLoading(view, request)
            } catch (e: Exception) {
                e.logException()
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    inner class WebChromeClientImpl(
        private val listener: OnWebViewListener?
    ) : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri?>?>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // With no listener the result is true, and this class never invokes filePathCallback
            // itself.
            return listener?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: true
        }

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // Cancelling first answers the page straight away. The same pattern in onJsConfirm and
            // onJsPrompt makes confirm return false and prompt return null, and this class shows
            // no dialog for any of them.
            result?.cancel()
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            result?.cancel()
            return super.onJsConfirm(view, url, message, result)
        }

        override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult?
        ): Boolean {
            result?.cancel()
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback
        ) {
            // OK grants access, while Cancel or dismissing the dialog denies it. retain is false,
            // so the choice is not remembered and the same origin is asked again next time.
            AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.web_location_prompt, origin))
                .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                .setOnCancelListener { callback.invoke(origin, false, false) }
                .show()
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Passes the outer webView field, because this callback has no view parameter. Only
            // the message text is forwarded, not its level or source line.
            listener?.onConsoleMessage(webView, consoleMessage?.message())
            return super.onConsoleMessage(consoleMessage)
        }


        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            listener?.onProgress(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            listener?.onTitleReceived(view, title)
        }

        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // With no listener this returns true, and resultMsg is never sent.
            return listener?.onCreateWindow(view, isDialog, isUserGesture, resultMsg) ?: true
        }
    }

    /**
     * WebView的缓存清理
     */
    fun clearWebViewCache(context: Context) {
        AppLogger.info("===Rowan======CommonWebViewTool=======>" + "clearWebViewCacheStart")
        try {
            // Loads a blank page and detaches the chrome client before destroy. Nulling the field
            // afterwards makes later calls do nothing. Database and cache-file deletion use the
            // passed context, not the view.
            webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView?.webChromeClient = null
            webView?.settings?.javaScriptEnabled = false
            webView?.clearCache(true)
            webView?.clearHistory()
            webView?.clearFormData()
            webView?.destroy()
            webView = null
            // deleteDatabase simply returns false when a file with that name does not exist.
            ContextWrapper(context).deleteDatabase("webview.db")
            ContextWrapper(context).deleteDatabase("webviewCache.db")
            deleteWebViewFiles(context.cacheDir)
        } catch (e: Exception) {
            e.logException()
        }
        AppLogger.info("===Rowan======CommonWebViewTool=======>" + "clearWebViewCacheEnd")
    }

    fun loadUrl(loadUrl: String?) {
        AppLogger.info("===Rowan======CommonWebViewTool=======>" + "loadUrl:$loadUrl")
        // On API 26 and above, a blank URL or missing network produces no load. Instead the
        // client's started, error and finished callbacks are called by hand, in that order, so the
        // listener sees a full cycle ending in ERROR_CONNECT or ERROR_HOST_LOOKUP. Below API 26
        // getWebViewClient does not exist, so nothing is reported.
        if (loadUrl == null || loadUrl.isBlank()) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                webView?.webViewClient?.onPageStarted(webView,loadUrl,null)
                webView?.webViewClient?.onReceivedError(webView,WebViewClient.ERROR_CONNECT,"loadUrl is empty",loadUrl)
                webView?.webViewClient?.onPageFinished(webView,loadUrl)
            }
            return
        }
        if (NetworkUtils.isConnected()) {
            webView?.let {
                // Cookies are synced right before each real load. When webView is null, neither
                // the sync nor the load happens.
                syncCookies()
                it.loadUrl(loadUrl)
            }
        } else {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                webView?.webViewClient?.onPageStarted(webView,loadUrl,null)
                webView?.webViewClient?.onReceivedError(webView,WebViewClient.ERROR_HOST_LOOKUP,"network not connected",loadUrl)
                webView?.webViewClient?.onPageFinished(webView,loadUrl)
            }
            return
        }
    }

    private fun configureSettings(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setTextZoom(100)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.blockNetworkImage = false
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources instead of blocking
        // all of them.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Probes for the legacy setNavDump method that only some old devices expose
        try {
            val g = WebSettings::class.java
            // The method is only looked up, never invoked; the outcome only picks which log line
            // is written.
            val nav_dump = g.getMethod("setNavDump", Boolean::class.javaPrimitiveType)
            AppLogger.info("===Rowan======CommonWebViewTool=======>" + "WebView is running on device made by: " + Build.MANUFACTURER)
        } catch (exception: NoSuchMethodException) {
            AppLogger.error("===Rowan======CommonWebViewTool=======>" + "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8")
        } catch (exception: IllegalArgumentException) {
            AppLogger.error("===Rowan======CommonWebViewTool=======>" + "Doing the NavDump failed with bad arguments")
        } catch (exception: IllegalAccessException) {
            AppLogger.error("===Rowan======CommonWebViewTool=======>" + "This should never happen: IllegalAccessException means this isn't Android anymore")
        } catch (exception: InvocationTargetException) {
            AppLogger.error("===Rowan======CommonWebViewTool=======>" + "This should never happen: InvocationTargetException means this isn't Android anymore.")
        }
        settings.allowUniversalAccessFromFileURLs = false
        settings.saveFormData = false
        settings.mediaPlaybackRequiresUserGesture = false
        settings.allowContentAccess = true
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        // 设置是否启用数据库
        settings.databaseEnabled = true
        // 开启DOM storage API功能
        settings.domStorageEnabled = true
        // 缓存模式
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        settings.displayZoomControls = false

    }

    /**
     * Builds "javascript:name(params)" verbatim, so jsParamStr must already be valid argument
     * text: "setUser" with "'a',1" runs setUser('a',1), and string arguments need their own
     * quotes. A null name or parameter becomes the text "null".
     */
    fun callJsMethod(jsMethodName: String?, jsParamStr: String?) {
        // post defers the call to the view's UI thread, so it can be called from any thread.
        // webView is read again when the call runs, so a view cleared in the meantime skips it.
        webView?.post {
            AppLogger.info("===Rowan======CommonWebViewTool=======execJsMethod=====>jsMethodName:$jsMethodName=====>jsParamStr:$jsParamStr")
            webView?.loadUrl("javascript:$jsMethodName($jsParamStr)")
        }
    }

}
