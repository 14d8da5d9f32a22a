package com.melbezo.mobile.acclerater.v

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.AppUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.kennyc.view.MultiStateView
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.DeviceUtils
import com.melbezo.mobile.acclerater.tool.AnalyticsTracker
import com.melbezo.mobile.acclerater.tool.PerformanceTracer
import com.melbezo.mobile.acclerater.tool.PictureEngineHolder
import com.melbezo.mobile.acclerater.tool.ToastHelper
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.ViewStyleHelper
import com.melbezo.mobile.acclerater.tool.logException
import com.melbezo.mobile.acclerater.tool.singleClick
import com.melbezo.mobile.acclerater.viewmodel.WebViewModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.qy.net.requester.QyNetRequester

import logging.AppLogger

import base.BaseActivity

import app.event.CountryCodeEvent
import app.event.UserRefreshInfoOkEvent
import app.event.JsonPayloadEvent
import app.event.RegTypeEvent
import app.event.RuStoreQueryEvent
import app.event.UserLoginLogoutEvent

import app.payweb.CommonWebViewTool
import app.payweb.OnWebViewListener
import app.payweb.PayWebBridge

import app.ui.binding.WebViewBinding

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.EventBus
import com.blankj.utilcode.util.ThreadUtils

class CommWebActivity : BaseActivity<WebViewBinding, WebViewModel>() {

    override val binding by lazy { WebViewBinding.inflate(layoutInflater) }
    override val viewModel by lazy { ViewModelProvider(this)[WebViewModel::class.java] }

    /**
     * Tracks the current page. onPageStarted resets to LoadNormal, and onPageFinished promotes
     * only LoadNormal to LoadSuccess. LoadFailure, set by a title match or by finallyLoadError,
     * therefore stays until the next real page start or a retry tap.
     */
    enum class LoadState {
        LoadNormal,
        LoadSuccess,
        LoadFailure
    }

    /**
     * Null until initView builds it; every use is null-safe, so calls made before that do nothing.
     */
    private var bridge: CommonWebViewTool? = null

    private var loadState = LoadState.LoadNormal

    //开始加载
    private var loadStartTime = 0L

    private var nativeBackEnabled = true

    /**
     * Kept so onDestroy can release the same PayWebBridge instance that was registered on the
     * WebView.
     */
    private var jsInterface: PayWebBridge? = null

    /**
     * Only pay pages whose URL contains "/member/pay/v2" are traced. A trace of the same name is
     * discarded before a new one starts.
     */
    private fun startSubscribeTracking(loadUrl: String?) {
        if (loadUrl != null && loadUrl.contains("/member/pay/v2")) {
            PerformanceTracer.discardTrace("performance_subscribe_time")
            PerformanceTracer.startTrace("performance_subscribe_time")
            AnalyticsTracker.startTimedEvent(
                "performance_subscribe_first",
                SubscribeFirstCallback.instance
            )
            AnalyticsTracker.trackFirebaseEvent("performance_subscribe_start")
        }
    }

    /**
     * Uses the same pay-page URL filter as startSubscribeTracking; a null message is sent as an
     * empty failedReason.
     */
    private fun reportSubscribeFailure(loadUrl: String?, message: String?) {
        if (loadUrl != null && loadUrl.contains("/member/pay/v2")) {
            AnalyticsTracker.trackEventOnlyOnce(
                "performance_subscribe_failed",
                mapOf("failedReason" to (message ?: ""))
            )
        }
    }

    /**
     * Loading about:blank replaces the failed page. onPageStarted and onPageFinished both return
     * early for about:blank, so the LoadFailure and EMPTY state set here are not overwritten by
     * that load.
     */
    private fun finallyLoadError(
    ) {
        AppLogger.log("===CommWebActivity=============>finallyLoadError====>call")
        bridge?.loadUrl("about:blank")
        loadState = LoadState.LoadFailure
        viewModel.setViewState(MultiStateView.ViewState.EMPTY)
    }

    // No backup host left: the page gives up and shows the empty state
    private class ReloadHandler(private val activity: CommWebActivity) : () -> Unit {
        override fun invoke() {
            activity.finallyLoadError()
        }
    }

    // A load error the requester retries on a backup host: reported, then the page loads the retry URL
    private class ErrorReportHandler(
        private val activity: CommWebActivity,
        private val failingUrl: String?,
        private val errorCode: Int,
        private val description: String?
    ) : (String) -> Unit {
        /**
         * The reason is built as "code:description"; for example, errorCode -2 with description
         * "timeout" gives "-2:timeout". The report is sent only if failingUrl is a pay page, and
         * the retry URL is loaded either way.
         */
        override fun invoke(retryUrl: String) {
            activity.reportSubscribeFailure(failingUrl, "$errorCode:$description")
            activity.bridge?.loadUrl(retryUrl)
        }
    }

    /**
     * Does nothing until initView has created bridge; null data is passed on unchanged.
     */
    private fun callJsHandler(handlerName: String, data: String?) {
        bridge?.callJsMethod(handlerName, data)
    }

    /**
     * The state views and the page listener are wired first, then the JS bridge, and the URL is
     * loaded last so that every callback is in place before the first page starts.
     */
    override fun initView() {
        initTitleBar(
            binding.titleBar.titleBarLayout, binding.titleBar.titleBackImage, false, binding.titleBar.titleText
        )
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.coreWebView,
            WebViewInsetsListener(WindowInsetsCompat.Type.systemBars(), true)
        )
        binding.titleBar.titleBackImage.singleClick {
            onBackPressed()
        }
        // Both retry buttons reset loadState to LoadNormal so the next onPageFinished can show
        // CONTENT again. They reload viewModel.url, which onPageStarted keeps updating, so a retry
        // reloads the last page that started rather than always the first one.
        getStateView(MultiStateView.ViewState.ERROR)?.run {
            findViewById<ImageView>(R.id.iconIv)?.setImageResource(R.drawable.icon_no_net)
            findViewById<TextView>(R.id.msgTv)?.text = AppServiceManager.getStringRes(R.string.no_net)
            findViewById<View>(R.id.retryBtn)?.singleClick {
                loadState = LoadState.LoadNormal
                bridge?.loadUrl(QyNetRequester.getInstance().checkLoadReplaceWebUrl(viewModel.url))
            }
        }
        getStateView(MultiStateView.ViewState.EMPTY)?.run {
            findViewById<ImageView>(R.id.iconIv)?.setImageResource(R.drawable.icon_no_data)
            findViewById<TextView>(R.id.msgTv)?.text = AppServiceManager.getStringRes(R.string.no_data)
            findViewById<View>(R.id.retryBtn)?.singleClick {
                loadState = LoadState.LoadNormal
                bridge?.loadUrl(QyNetRequester.getInstance().checkLoadReplaceWebUrl(viewModel.url))
            }
        }
        bridge = CommonWebViewTool(this, binding.coreWebView)
        bridge?.initWebView(false, object : OnWebViewListener {
            override fun onProgress(view: WebView?, newProgress: Int) {
               viewModel.updateProgress(newProgress)
            }


            override fun onTitleReceived(view: WebView?, title: String?) {
                AppLogger.log("===CommWebActivity=============>onReceivedTitle===>$title")
                //判断网页加载的错误类型 例如 无网 404打不开等情况
                title?.run {
                    // Titles that are blank or contain about:blank are neither checked nor shown.
                    // Other titles are lowercased with the default locale and matched as
                    // substrings, so any title containing "error", such as "404 Not Found Error",
                    // is treated as a failed load. The page then shows EMPTY and its title is
                    // never put in the title bar.
                    if (this.isNotBlank() && !this.contains("about:blank")) {
                        val lowerCaseTitle = this.lowercase(Locale.getDefault())
                        if (lowerCaseTitle.contains("找不到网页") ||
                            lowerCaseTitle.contains("错误") ||
                            lowerCaseTitle.contains("404 not found") ||
                            lowerCaseTitle.contains("error") ||
                            lowerCaseTitle.contains("网页无法打开") ||
                            lowerCaseTitle.contains("Charles Error Report")
                        ) {
                            loadState = LoadState.LoadFailure
                            viewModel.setViewState(MultiStateView.ViewState.EMPTY)
                            reportSubscribeFailure(view?.url, title)
                            return
                        }
                        binding.titleBar.titleText.text = this
                    }
                }
            }

            override fun onConsoleMessage(view: WebView?, message: String?) {}

            override fun onLoadError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // QyNetRequester decides what happens next. It either calls onExecRetryLoad with a
                // replacement URL or finallyWebLoadError when it gives up.
                QyNetRequester.getInstance().handleWebLoadUrlError(
                    errorCode,
                    description,
                    failingUrl,
                    finallyWebLoadError = ReloadHandler(this@CommWebActivity),
                    onExecRetryLoad = ErrorReportHandler(
                        this@CommWebActivity, failingUrl, errorCode, description
                    )
                )
            }

            override fun onOverrideUrl(view: WebView?, url: String?): Boolean {
                AppLogger.log("===CommWebActivity=============>onOverrideUrlLoading:$url")
                if (url?.startsWith("intent://") == true) {
                    if (url.contains("discordapp.page.link")) {
                        if (!AppUtils.isAppInstalled("com.discord") && !DeviceUtils.hasGoogleServices(this@CommWebActivity)) {
                            ToastHelper.showTextToast(getString(R.string.not_installed_discord))
                            return true
                        }
                    }
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        this@CommWebActivity.startActivity(intent)
                    } catch (e: Exception) {
                        e.logException()
                    }
                    return true
                }
                if (!DeviceUtils.isHttpUrl(url)) {
                    if (url?.lowercase()?.startsWith("yy://") == true) {
                        return true
                    } else {
                        try {
                            this@CommWebActivity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(url)
                                )
                            )
                        } catch (e: Exception) {
                            e.logException()
                        }
                        return true
                    }
                }
                // A Google SetSID URL on one of these regional domains ends registration. The
                // "registerShowToast" extra chooses between a toast and posting a Google
                // RegTypeEvent, and the screen finishes while the method still returns false.
                if (url?.contains("https://accounts.google.com.hk/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.ph/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.in/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.us/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.ca/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.jp/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.au/accounts/SetSID") == true ||
                    url?.contains("https://accounts.google.com.id/accounts/SetSID") == true
                ) {
                    this@CommWebActivity.run {
                        if (intent.getBooleanExtra("registerShowToast", false)) {
                            ToastHelper.showResToast(R.string.register_account_success_then_back)
                        } else {
                            EventBus.getDefault().post(RegTypeEvent(RegTypeEvent.RegType.Google))
                        }
                        finish()
                    }
                }
                return false
            }

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                // A pop-up request gets a fresh JavaScript-enabled WebView that is returned to the
                // requesting page through the WebViewTransport; it is never added to the layout.
                // Both !! operators throw if the view or the message is null.
                val context = view!!.context
                val newWebView = WebView(context)
                newWebView.settings.javaScriptEnabled = true
                newWebView.webViewClient = TransportWebViewClient()
                val transport = resultMsg!!.obj as WebView.WebViewTransport
                transport.setWebView(newWebView)
                resultMsg.sendToTarget()
                return true
            }

            override fun interceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // A cached script is looked up by the exact request URL. localhost/exit must match
                // exactly, while localhost/redirect matches anywhere in the URL and also posts a
                // Riot RegTypeEvent. Requests that are not cached still return null, so they load
                // normally even after finish.
                url?.run {
                    val cacheJs = viewModel.jsMap?.get(this)
                    if (cacheJs != null) {
                        return WebResourceResponse(
                            "application/x-javascript", "utf-8", DeviceUtils.getNetStream(cacheJs)
                        )
                    }
                    if ("http://localhost/exit" == this) {
                        this@CommWebActivity.finish()
                    }
                    if (this.contains("http://localhost/redirect")) {
                        EventBus.getDefault().post(RegTypeEvent(RegTypeEvent.RegType.Riot))
                        this@CommWebActivity.finish()
                    }
                }
                return null
            }

            override fun onShowFileChooser(
                view: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>?>?, fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Always opens the image gallery whatever fileChooserParams asks for. Returning
                // true leaves filePathCallback to be answered by PictureResultCallback.
                PictureSelector.create(this@CommWebActivity)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(PictureEngineHolder.imageEngine())
                    .forResult(PictureResultCallback(filePathCallback))
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                AppLogger.log("===CommWebActivity=============>加载页面完成url:$url===>curLoadState:$loadState")
                // about:blank is ignored here; otherwise a LoadNormal page becomes LoadSuccess
                // with the CONTENT view. A page already marked LoadFailure keeps EMPTY and only
                // forces the title bar visible. Progress 100 lets the progress observer hide the
                // bar.
                if (url == "about:blank") {
                    return
                }
                if (LoadState.LoadNormal == loadState) {
                    loadState = LoadState.LoadSuccess
                    viewModel.setViewState(MultiStateView.ViewState.CONTENT)
                } else if (LoadState.LoadFailure == loadState) {
                    viewModel.titleBarVisible.value = true
                }
                viewModel.updateProgress(100)
                AppLogger.log("===CommWebActivity=============>loadUrl:$url depleteTime ${System.currentTimeMillis() - loadStartTime}")
            }

            override fun onPageStarted(view: WebView?, url: String?) {
                AppLogger.log("===CommWebActivity=============>加载页面开始url:$url")
                // Every real page start records its URL in the view model, which is what the retry
                // buttons and onDestroy read, and clears any earlier failure.
                if (url.isNullOrBlank() || url == "about:blank") {
                    return
                }
                viewModel.setUrl(url)
                loadState = LoadState.LoadNormal
                viewModel.updateProgress(1, true)
                viewModel.setViewState(MultiStateView.ViewState.CONTENT)
            }
        })
        // The bridge is exposed to page scripts as "WebViewJavascriptBridge". Pay results are
        // moved to the UI thread before being passed to the page, because WebView calls must be
        // made on that thread.
        bridge?.webView?.let {
            val payBridge = PayWebBridge(
                webView = bridge?.webView,
                closeCallback = {
                    this@CommWebActivity.finish()
                },
                payResultCallback = { result ->
                    ThreadUtils.runOnUiThread {
                        callJsHandler("payResultCallback", result.toString())
                    }
                }
            )
            jsInterface = payBridge
            it.addJavascriptInterface(payBridge, "WebViewJavascriptBridge")
        }
        bridge?.webView?.setGson(Gson())
        // attach runs before viewModel.title and viewModel.url are read below; the title set here
        // remains until a valid page title replaces it.
        viewModel.attach(this)
        loadState = LoadState.LoadNormal
        viewModel.title?.run {
            binding.titleBar.titleText.text = this
        }
        loadStartTime = System.currentTimeMillis()
        AppLogger.log("===CommWebActivity=============>loadUrl:${viewModel.url} startTime $loadStartTime")
        bridge?.loadUrl(QyNetRequester.getInstance().checkLoadReplaceWebUrl(viewModel.url))
        startSubscribeTracking(viewModel.url)
    }

    override fun getMainStateView() = binding.mainStateV

    override fun getNativeBackEnabled(): Boolean {
        return nativeBackEnabled
    }

    override fun onBackPressed() {
        AppLogger.log("===CommWebActivity=============>onBackPressed=====>isNativeBack:" + viewModel.nativeBack)
        // With nativeBack true, back walks WebView history only after a successful load that has
        // history; otherwise the screen closes. With nativeBack false or null, the press is handed
        // to the page as backPrevStep, and the screen stays open until the page acts.
        if (viewModel.nativeBack == true) {
            if (loadState == LoadState.LoadSuccess && bridge?.webView?.canGoBack() == true) {
                bridge?.webView?.goBack()
                return
            }
            super.onBackPressed()
        } else {
            callJsHandler("backPrevStep", null)
        }
    }

    override fun onDestroy() {
        bridge?.clearWebViewCache(this)
        // viewModel.url holds the last page that started, so user info is refreshed when the
        // screen was last on a pay page or the redeem page.
        if (viewModel.url?.contains("/member/pay/v2") == true) {
            //说明是充值网页
            UserManager.refreshExpandInfo(false, "commWebDestroy")
        } else if (viewModel.url?.contains("https://h5m.accelerator.example/redeem") == true) {
            UserManager.refreshExpandInfo(false, "commWebDestroy")
        }
        // The JS interface and chrome client are detached and loading is stopped before destroy.
        // The bridge's webView reference is then cleared, and the PayWebBridge is released only
        // after that, with super.onDestroy last.
        bridge?.webView?.removeJavascriptInterface("WebViewJavascriptBridge")
        bridge?.webView?.webChromeClient = null
        bridge?.webView?.stopLoading()
        bridge?.webView?.onPause()
        bridge?.webView?.destroy()
        bridge?.webView = null
        jsInterface?.release()
        jsInterface = null
        super.onDestroy()
    }

    /**
     * Each subscriber below runs on the main thread and forwards its payload to one page handler
     * by name; a null event sends null data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryProductDetailsResultEvent(event: JsonPayloadEvent?) {
        AppLogger.log("googleQueryProductDetails addOnGoogleBillingListener ${event?.json}")
        callJsHandler("googleQueryProductDetailsResult", event?.json)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginLogoutEvent(event: UserLoginLogoutEvent?) {
        // Only successful events reach the page; event types other than Login and Logout are
        // ignored.
        if (event?.isSuccess != true) {
            return
        }
        when (event.eventType) {
            UserLoginLogoutEvent.LoginEventType.Login -> {
                callJsHandler(
                    "loginSuccessCallBack", AppServiceManager.getAuthenticationInfo(false)
                )
            }

            UserLoginLogoutEvent.LoginEventType.Logout -> {
                callJsHandler(
                    "logoutSuccessCallBack", AppServiceManager.getAuthenticationInfo(false)
                )
            }

            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRefreshInfoOkEvent(event: UserRefreshInfoOkEvent?) {
        callJsHandler(
            "refreshUserSuccessCallBack", AppServiceManager.getAuthenticationInfo(false)
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRuStoreQueryProductDetailsResultEvent(event: RuStoreQueryEvent?) {
        println("rustoreQueryProductDetails addOnGoogleBillingListener ${event?.json}")
        callJsHandler("ruStoreQueryProductDetailsResult", event?.json)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshGoogleCountryCodeEvent(event: CountryCodeEvent?) {
        callJsHandler("refreshGoogleCountryCode", event?.countryCode)
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.titleBarVisible.observe(this) {
            // One flag shows or hides both the title bar and the progress bar together.
            ViewStyleHelper.setVisibleViews(it, binding.titleBar.titleBarLayout, binding.loadProgressBar)
        }
        viewModel.statusBarDark.observe(this) {
            // The immersion bar is rebuilt on every change, so the status bar colour from
            // getBarColor is applied again each time.
            ImmersionBar.with(this@CommWebActivity).statusBarDarkFont(it).statusBarColor(getBarColor()).init()
        }
        viewModel.progress.observe(this) {
            // The bar is shown only while progress is above 0. On reaching 100, a reset to 0 is
            // scheduled 500 ms later; for example, 100 keeps a full bar visible, then 0 hides it.
            // Because the reset runs in viewModelScope, it is cancelled when the view model is
            // cleared.
            ViewStyleHelper.setVisibleViews(it > 0, binding.loadProgressBar)
            binding.loadProgressBar.progress = it
            if (it >= 100) {
                // hide the progress bar shortly after loading completes
                viewModel.viewModelScope.launch {
                    delay(500)
                    viewModel.updateProgress(0, true)
                }
            }
        }
    }
}
