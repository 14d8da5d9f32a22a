/*
 * A page load runs onPageStarted, then possibly onLoadError, then onPageFinished. The failed flag
 * carries an error from the middle step to the last, so the error view stays up. The other
 * callbacks do nothing or return fixed values.
 */
package dalrelin

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.payweb.OnWebViewListener
import app.ui.binding.DalreLinToolBinding
import com.melbezo.mobile.acclerater.tool.setVisibleOrGone

/**
 * Page events of the web panel: the loader shows while a page loads, the error view when it
 * fails, the page title in the panel's title, and every finished page gets the input-focus script.
 */
class DalreLinInitCallback(
    private val binding: DalreLinToolBinding,
    private val helper: DalreLinToolHelper,
    private val activity: Activity
) : OnWebViewListener {
    /**
     * True from an onLoadError until the next onPageStarted; onPageFinished reads it to decide
     * whether the error view may be hidden.
     */
    private var failed = false

    override fun onProgress(view: WebView?, newProgress: Int) = Unit

    override fun onTitleReceived(view: WebView?, title: String?) {
        // A null title clears the label instead of leaving the previous page's title.
        binding.titleTv.text = title.orEmpty()
    }

    override fun onConsoleMessage(view: WebView?, msg: String?) = Unit

    override fun onLoadError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        failed = true
        binding.loadingLyt.setVisibleOrGone(false)
        binding.errorLayout.root.setVisibleOrGone(true)
    }

    override fun onOverrideUrl(view: WebView?, url: String?): Boolean = false

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false

    override fun interceptRequest(view: WebView?, url: String?): WebResourceResponse? = null

    override fun onShowFileChooser(
        view: WebView?, filePathCallback: ValueCallback<Array<Uri?>?>?, fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean = false

    override fun onPageStarted(view: WebView?, url: String?) {
        // Cleared here so an error from an earlier load does not keep the error view up for this
        // one. The error view itself is only hidden once this load finishes without error.
        failed = false
        binding.loadingLyt.setVisibleOrGone(true)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        binding.loadingLyt.setVisibleOrGone(false)
        if (!failed) binding.errorLayout.root.setVisibleOrGone(false)
        // Runs after every finish, failed loads included, so each new page gets the script again.
        view?.let { DalreLinToolHelper.injectInputFocusScript(helper, it) }
    }
}
