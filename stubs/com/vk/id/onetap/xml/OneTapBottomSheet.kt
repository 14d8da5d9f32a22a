// Stand-in for com.vk.id.onetap.xml.OneTapBottomSheet (VK ID sign-in, a service not rebuilt): the view, show() and setCallbacks().
package com.vk.id.onetap.xml

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail
import com.vk.id.onetap.common.OneTapOAuth

/** The sign-in sheet's place in the layout; it shows nothing of its own, and a sign-in started from it fails. */
class OneTapBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var onAuth: (OneTapOAuth?, AccessToken) -> Unit = { _, _ -> }
    private var onFail: (OneTapOAuth?, VKIDAuthFail) -> Unit = { _, _ -> }

    fun setCallbacks(
        onAuth: (oAuth: OneTapOAuth?, accessToken: AccessToken) -> Unit,
        onFail: (oAuth: OneTapOAuth?, fail: VKIDAuthFail) -> Unit = { _, _ -> }
    ) {
        this.onAuth = onAuth
        this.onFail = onFail
    }

    /** No VK ID service here: the sign-in ends at once as failed. */
    fun show() {
        onFail(null, VKIDAuthFail.FailedApiCall("VK ID sign-in is not available", null))
    }
}
