/*
 * Checks the sign-up page's agreement links and its consent guard, Setting's copy-account button,
 * About's version text and hidden channel toast, and the Mine tab's VIP banner and help red dot.
 * Screens are built with Robolectric and tapped the way a user would. Started activities are read
 * from the application's shadow queue. Each test signs out first, and guest gives a signed-in
 * session when one is needed.
 */
package com.melbezo.mobile.acclerater.v

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.event.MsgOperationEvent
import backend.BackendRule
import com.blankj.utilcode.util.AppUtils
import com.melbezo.mobile.acclerater.R
import com.melbezo.mobile.acclerater.tool.UserManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sign-up page's links, Setting, About and the Mine tab, through the screens as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Before
    fun signedOut() = UserManager.logout()

    private fun guest() {
        var result: Boolean? = null
        UserManager.guestLogin { result = it }
        BackendRule.awaitOnMain { result != null }
        // Fails the test at once if the guest sign-in is refused.
        assertTrue(result!!)
    }

    /**
     * Pops the oldest recorded start, so each call consumes one intent.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun signUpPageOpensTheTermsAndPolicyAndAsksForConsentBeforeGoogle() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val text = register.binding.agreementText.text as Spanned
        // Sorting by start position puts the links in their on-screen order: terms first, then
        // policy.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        links[0].onClick(register.binding.agreementText)
        assertEquals("https://h5win.vendor.example/agreement-use?lang=en", nextStarted().dataString)
        links[1].onClick(register.binding.agreementText)
        assertEquals("https://www.vendor.example/es/license/agreement-privacy/", nextStarted().dataString)

        register.binding.googleLoginBtn.performClick()
        // Tapping Google sign-in before giving consent shows only the consent toast.
        assertEquals(register.getString(R.string.please_first_agree_policy), shownToastText())
    }

    @Test
    fun settingCopiesTheAccountId() {
        guest()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.binding.btnCopy.performClick()
        val clip = setting.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the account name.
        assertEquals(UserManager.name, clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(setting.getString(R.string.copied), shownToastText())
    }

    @Test
    fun aboutShowsTheVersionOpensThePolicyAndTellsTheChannelAfterTwentyTaps() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The label is the version string, a space, then "v" and the version name.
        assertEquals("${about.getString(R.string.version)} v${AppUtils.getAppVersionName()}", about.binding.versionTv.text.toString())

        about.binding.privacyPolicyTv.performClick()
        val web = nextStarted()
        assertEquals(CommWebActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.vendor.example/es/license/agreement-privacy/", web.getStringExtra("ParamWebUrl"))

        // Twenty taps on the logo; the idle lets the posted toast appear before the check of its
        // fixed prefix.
        repeat(20) { about.binding.logoImgV.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownToastText()!!.startsWith("渠道:"))
    }

    @Test
    fun mineTabOffersVipToASignedInMemberAndShowsTheHelpRedDot() {
        guest()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Opens the third tab, the Mine page this test checks.
        main.binding.tabNavigationBar.allTabTitleViewList[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val vipOff = main.findViewById<View>(R.id.includeBannerVipOff)
        // A signed-in guest without VIP sees the off banner and not the on banner.
        assertEquals(View.VISIBLE, vipOff.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.includeBannerVipOn).visibility)
        vipOff.performClick()
        assertEquals(PayV2Activity::class.java.name, nextStarted().component!!.className)

        // Posted as sticky, so the Mine page receives the count even if it subscribes after the
        // post; the idle delivers it on the main thread.
        EventBus.getDefault().postSticky(MsgOperationEvent(MsgOperationEvent.MsgOperationFlag.HelpCenterRedDotMsgNum, 3))
        shadowOf(Looper.getMainLooper()).idle()
        // The help entry is the first row of the list.
        val help = main.findViewById<LinearLayout>(R.id.itemMainLy).getChildAt(0)
        val dot = help.findViewById<TextView>(R.id.itemDotT)
        assertEquals(View.VISIBLE, dot.visibility)
        assertEquals("3", dot.text.toString())
        // Removes the sticky event so it cannot reach screens in later tests.
        EventBus.getDefault().removeStickyEvent(MsgOperationEvent::class.java)
    }
}
