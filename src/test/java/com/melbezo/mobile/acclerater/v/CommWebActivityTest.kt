/*
 * Checks that CommWebActivity loads the page named in ParamWebUrl and exposes PayWebBridge under
 * WebViewJavascriptBridge. The bridge calls are made from Kotlin, as the page's script would make
 * them. signedInPage signs in as guest and opens the page. Calls that reach the server end when
 * the bridge loads a javascript: URL, and the tests wait for that URL before reading its JSON.
 * Payment types are sent as PayType ordinals, so reordering that enum changes what each test
 * sends.
 */
package com.melbezo.mobile.acclerater.v

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import app.payweb.PayWebBridge
import backend.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import android.content.pm.PackageInfo
import com.melbezo.mobile.acclerater.tool.UserManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The web screen loads the stand-in's page and hands it the bridge the page's script calls. */
@RunWith(RobolectricTestRunner::class)
class CommWebActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
        /**
         * The bridge page served by the BackendRule server.
         */
        const val PAGE = "http://127.0.0.1:18089/h5/bridge.html"
    }

    /**
     * Depth-first search from the window's root; returns the first WebView found, or null if there
     * is none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun pageCallsTheBridgeAndGetsTheDeviceId() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CommWebActivity::class.java).putExtra("ParamWebUrl", PAGE)
        val activity = Robolectric.buildActivity(CommWebActivity::class.java, intent).setup().get()
        val webView = findWebView(activity.window.decorView)!!
        // The activity loaded exactly the URL passed in the extra.
        assertEquals(PAGE, shadowOf(webView).lastLoadedUrl)
        // Robolectric runs no JavaScript: the test makes the call the page's script makes
        val page = URL(PAGE).readText()
        // Confirms from the page's source that this call and these arguments are what its script
        // makes.
        assertTrue(page.contains("bridge.getDeviceUuid('{}', 'cb_1')"))
        val bridge = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge") as PayWebBridge
        val answer = bridge.getDeviceUuid("{}", "cb_1")
        // The bridge answers at once with a non-empty id.
        assertFalse(answer.isNullOrEmpty())
    }

    /**
     * Logs out, then signs in as guest, so every page test starts from the same fresh session.
     */
    private fun signedInPage(): Pair<CommWebActivity, WebView> {
        UserManager.logout()
        var result: Boolean? = null
        UserManager.guestLogin { result = it }
        BackendRule.awaitOnMain { result != null }
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CommWebActivity::class.java).putExtra("ParamWebUrl", PAGE)
        val activity = Robolectric.buildActivity(CommWebActivity::class.java, intent).setup().get()
        return activity to findWebView(activity.window.decorView)!!
    }

    private fun bridgeOf(webView: WebView) = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge") as PayWebBridge

    @Test
    fun pagePaymentCreatesAnOrderAtTheServerAndTheUnpaidResultGoesBackToThePage() {
        val (_, webView) = signedInPage()
        val bridge = bridgeOf(webView)
        // The type is the PayType ordinal, and package_id names the package to buy.
        bridge.createOrderAndPay("""{"type":${PayWebBridge.PayType.Ali.ordinal},"package_id":"1"}""", "cb_2")
        // The bridge reports the result by loading a payResultCallback javascript: URL into the
        // WebView.
        BackendRule.awaitOnMain { shadowOf(webView).lastLoadedUrl.startsWith("javascript:payResultCallback(") }
        // The server created an order, and its id starts with SO.
        assertTrue(bridge.orderId.startsWith("SO"))
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("\"isSuccess\":2"))
        assertEquals("Alipay service unavailable", shownToastText())
        // An unpaid order grants no acceleration.
        assertFalse(UserManager.isAccelerationAllowed())
    }

    @Test
    fun pageGooglePaymentWithoutAPackageIdEndsUnpaidAndThePageIsTold() {
        val (_, webView) = signedInPage()
        // No package_id is given, only a Google product id.
        bridgeOf(webView).createOrderAndPay("""{"type":${PayWebBridge.PayType.Google.ordinal},"google_product_id":"vip_month"}""", "cb_7")
        BackendRule.awaitOnMain { shadowOf(webView).lastLoadedUrl.startsWith("javascript:payResultCallback(") }
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("\"type\":${PayWebBridge.PayType.Google.ordinal}"))
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("\"isSuccess\":2"))
    }

    @Test
    fun pageRuStorePaymentEndsUnpaidAndThePageIsTold() {
        val (_, webView) = signedInPage()
        // Makes a package with this name visible to the package manager before the RuStore payment
        // starts.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "ru.vk.store" })
        bridgeOf(webView).createOrderAndPay("""{"type":${PayWebBridge.PayType.RuStore.ordinal},"ru_store_product_id":"vip_month"}""", "cb_3")
        BackendRule.awaitOnMain { shadowOf(webView).lastLoadedUrl.startsWith("javascript:payResultCallback(") }
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("\"type\":${PayWebBridge.PayType.RuStore.ordinal}"))
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("\"isSuccess\":2"))
    }

    @Test
    fun pageAsksForGoogleProductDetailsAndGetsThem() {
        val app = RuntimeEnvironment.getApplication()
        // Makes these three Google packages visible before the query.
        for (p in listOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = p })
        }
        val (_, webView) = signedInPage()
        bridgeOf(webView).googleQueryProductDetails("""{"productData":[{"type":"subs","ids":["vip_month"]}]}""", "cb_4")
        BackendRule.awaitOnMain { shadowOf(webView).lastLoadedUrl.startsWith("javascript:googleQueryProductDetailsResult(") }
        // The result URL carries the requested product id.
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("vip_month"))
    }

    @Test
    fun pageReportsTheAccountDeletedAndTheAppSignsOut() {
        val (_, webView) = signedInPage()
        bridgeOf(webView).cancelAccountSuccess("{}", "cb_5")
        // Sign-out happens during the call itself, so no wait is needed before checking it.
        assertFalse(UserManager.isLoggedIn())
        assertEquals(QuickLoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun pageAsksForAGuestSignInAndTheSheetSignsInAsGuest() {
        val (activity, webView) = signedInPage()
        // Signs out after the page is open, so the guest request comes from a signed-out page.
        UserManager.logout()
        bridgeOf(webView).loginWithoutAccount("{}", "cb_6")
        // Lets the sheet the bridge posts appear in the window.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = activity.window.decorView.findViewById<View>(com.melbezo.mobile.acclerater.R.id.contentLayout)
        Thread.sleep(450) // the app's click guard drops a second tap within 400 ms
        // Tapping the sheet's content starts the guest sign-in, which the wait then confirms.
        sheet.performClick()
        BackendRule.awaitOnMain { UserManager.isLoggedIn() }
    }
}
