// Stand-in for com.vk.id.onetap.xml.OneTapBottomSheet (VK ID sign-in, a service not rebuilt): the sign-in
// can't be had, so show() reports a failure to the onFail callback.
package com.vk.id.onetap.xml

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail
import com.vk.id.onetap.common.OneTapOAuth

/** The sign-in sheet's place in the layout; it shows nothing of its own. */
class OneTapBottomSheet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var onFail: ((OneTapOAuth?, VKIDAuthFail) -> Unit)? = null

    fun setCallbacks(
        onAuth: (oAuth: OneTapOAuth?, accessToken: AccessToken) -> Unit,
        onFail: (oAuth: OneTapOAuth?, fail: VKIDAuthFail) -> Unit = { _, _ -> }
    ) {
        this.onFail = onFail
    }

    fun show() {
        onFail?.invoke(null, VKIDAuthFail.FailedApiCall("VK ID sign-in is not available in this build"))
    }
}
