/*
 * Checks the three-day trial pages and VipUpgradeActivity for a guest without VIP. Before each
 * test, the Play packages are installed, BillingStandIn is reset and any earlier user is logged
 * out; a new guest login follows, awaited on the main looper. Closing the value page opens the
 * rule page, and the rule page's action ends in the payment module's not-paid toast. The upgrade
 * page hands over to PayV2Activity with a source extra.
 */
package com.melbezo.mobile.acclerater.v

import android.content.pm.PackageInfo
import backend.BackendRule
import com.android.billingclient.api.BillingStandIn
import com.melbezo.mobile.acclerater.tool.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The three-day trial pages and the VIP upgrade page for a signed-in member without VIP. */
@RunWith(RobolectricTestRunner::class)
class VipPagesTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Before
    fun signedInGuestWithPlayServices() {
        val app = RuntimeEnvironment.getApplication()
        for (p in listOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = p })
        }
        BillingStandIn.reset()
        // Logging out first makes guestLogin start from no user rather than one left by an earlier
        // test.
        UserManager.logout()
        var result: Boolean? = null
        UserManager.guestLogin { result = it }
        // Stays in the main looper until the login callback has given any answer; the answer
        // itself is not checked.
        BackendRule.awaitOnMain { result != null }
    }

    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun valuePageShowsThePriceAndClosingWithoutVipOpensTheRulePage() {
        val page = Robolectric.buildActivity(PayThreeDaysValueActivity::class.java).setup().get()
        // Waits for the button to turn on before the price text is read.
        BackendRule.awaitOnMain { page.binding.button.isEnabled }
        assertTrue(page.binding.priceInfo.text.isNotEmpty())

        page.binding.close.performClick()
        assertEquals(PayThreeDaysRuleActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun rulePageTrialEndsInBillingsNotPaidMessage() {
        // the trial pages are opened over the main screen, which starts the payment module
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val page = Robolectric.buildActivity(PayThreeDaysRuleActivity::class.java).setup().get()
        // The action button must be enabled before the click below has any effect to test.
        BackendRule.awaitOnMain { page.binding.actionButton.isEnabled }
        page.binding.actionButton.performClick()
        val notPaid = page.getString(com.android.qy.payment.R.string.msg_google_not_yet_paid)
        // Reads only the latest toast, so this waits until billing's not-paid text is the one on
        // screen.
        BackendRule.awaitOnMain { shownToastText() == notPaid }
        assertFalse(UserManager.isAccelerationAllowed())
    }

    @Test
    fun upgradePageLeadsToTheVipPage() {
        val page = Robolectric.buildActivity(VipUpgradeActivity::class.java).setup().get()
        page.binding.button.performClick()
        val next = nextStarted()
        assertEquals(PayV2Activity::class.java.name, next.component!!.className)
        // The source extra names the page that opened the VIP page.
        assertEquals("VipUpgradeActivity", next.getStringExtra("source"))
        assertTrue(page.isFinishing)
    }
}
