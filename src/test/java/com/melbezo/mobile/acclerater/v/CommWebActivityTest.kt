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
        const val PAGE = "http://127.0.0.1:18089/h5/bridge.html"
    }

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
        assertEquals(PAGE, shadowOf(webView).lastLoadedUrl)
        // Robolectric runs no JavaScript: the test makes the call the page's script makes
        val page = URL(PAGE).readText()
        assertTrue(page.contains("bridge.getDeviceUuid('{}', 'cb_1')"))
        val bridge = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge") as PayWebBridge
        val answer = bridge.getDeviceUuid("{}", "cb_1")
        assertFalse(answer.isNullOrEmpty())
    }
}
