/*
 * Signs in a guest, ends that session directly at the backend, then makes one more request and
 * expects the app's offline handling. That handling is LoginUserOfflinePopup shown through
 * AdNavigator, the user signed out, and the expired-login toast shown. AboutActivity is started
 * before the session ends, so an activity is in front when the popup is due. Confirming the popup
 * must close it and leave no token.
 */
package com.melbezo.mobile.acclerater.widget

import android.view.View
import backend.BackendRule
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.AdNavigator
import com.melbezo.mobile.acclerater.tool.AppServiceManager
import com.melbezo.mobile.acclerater.tool.UserManager
import com.melbezo.mobile.acclerater.v.AboutActivity
import com.melbezo.mobile.acclerater.v.shownToastText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** A signed-in user whose session the server ends, through the requester's track listener the app's start attaches. */
@RunWith(RobolectricTestRunner::class)
class LoginUserOfflineTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Test
    fun aSessionEndedAtTheServerShowsTheOfflinePopupOnTheNextRequest() {
        // Logging out first makes the guest login start from no session, whatever earlier tests
        // left behind.
        UserManager.logout()
        var signedIn: Boolean? = null
        UserManager.guestLogin { signedIn = it }
        // guestLogin reports through a callback, so the test waits until signedIn has been set,
        // whether the login succeeded or not.
        BackendRule.awaitOnMain { signedIn != null }
        assertTrue(UserManager.isLoggedIn())
        Robolectric.buildActivity(AboutActivity::class.java).setup()

        // signed out from elsewhere: the server drops the token
        val logout = URL("http://127.0.0.1:18089/api/common_bll/v1/member/action/logout").openConnection() as HttpURLConnection
        logout.requestMethod = "POST"
        logout.setRequestProperty("Login-Credential", UserManager.token)
        // The POST goes to the server directly, not through the app, so the app still holds a
        // token the server no longer accepts.
        assertEquals(200, logout.responseCode)

        // refreshExpandInfo is the next request, and it carries the ended token.
        UserManager.refreshExpandInfo()
        // the popup shows on the main thread while the request's thread signs out and toasts
        val hint = AppServiceManager.getStringRes(R.string.login_expired_hint)
        BackendRule.awaitOnMain { AdNavigator.currentPopup is LoginUserOfflinePopup && !UserManager.isLoggedIn() && shownToastText() == hint }

        val popup = AdNavigator.currentPopup as LoginUserOfflinePopup
        assertTrue(popup.findViewById<View>(R.id.confirmBtn).performClick())
        BackendRule.awaitOnMain { AdNavigator.currentPopup == null }
        assertNull(UserManager.token)
    }
}
