/*
 * Turns each payment result into JSON text and calls the page's JavaScript function with it,
 * through the web view helper.
 */
package dalrelin

import app.payweb.CommonWebViewTool
import com.google.gson.JsonObject

/** Hands a payment result back to the page through its payResultCallback function. */
class CookieSyncCallback(private val webViewHelper: CommonWebViewTool) : (JsonObject) -> Unit {
    override fun invoke(result: JsonObject) {
        webViewHelper.callJsMethod("payResultCallback", result.toString())
    }
}
