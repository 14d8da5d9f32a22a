/*
 * Checks the VIP purchase page against the BackendRule backend and the BillingStandIn billing
 * class. Before each test, the Google Play packages are installed in the shadow package manager,
 * BillingStandIn is reset, and a guest is logged in by a direct HTTP call; the member id and token
 * from that call are saved through UserManager. buyFirstPackage then opens PayV2Activity, waits
 * for the three packages and their Play details, selects the first and presses buy. Each test sets
 * up what billing returns and checks the account afterwards.
 */
package com.melbezo.mobile.acclerater.v

import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import backend.BackendRule
import com.android.billingclient.api.BillingStandIn
import com.melbezo.mobile.acclerater.tool.UserManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The VIP page against the backend and billing stand-ins: packages listed, a paid purchase uploaded and acknowledged. */
@RunWith(RobolectricTestRunner::class)
class PayV2ActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backend = BackendRule()
    }

    @Before
    fun signedInGuestWithPlayServices() {
        val app = RuntimeEnvironment.getApplication()
        // Installs the Google services framework, Play services and Play Store packages in the
        // shadow package manager, so a lookup of any of them finds it.
        for (p in listOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = p })
        }
        // BillingStandIn is used through static calls, so this reset keeps a purchase set by one
        // test from carrying into the other.
        BillingStandIn.reset()
        // Logs in over HTTP instead of through UserManager.guestLogin; the response's data object
        // holds the token and a member object with member_id.
        val conn = URL("http://127.0.0.1:18089/api/common_bll/v1/guest_login").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"device_id":"pay-test"}""".toByteArray()) }
        val data = JSONObject(conn.inputStream.bufferedReader().readText()).getJSONObject("data")
        val member = data.getJSONObject("member")
        // Only the member id, token and "guest" are saved; the two nulls leave the other fields
        // empty.
        UserManager.saveUser(member.getString("member_id"), null, data.getString("token"), "guest", null, syncAccount = false)
    }

    /** Opens the page, waits for the stand-in's packages with their Play details, picks the first and pays. */
    private fun buyFirstPackage(): PayV2Activity {
        val activity = Robolectric.buildActivity(PayV2Activity::class.java).setup().get()
        val adapter = activity.adapter!!
        // The check on googleProductModel waits for the billing details to be merged into every
        // row, not just for the server's list.
        BackendRule.awaitOnMain { adapter.data.size == 3 && adapter.data.all { it.googleProductModel != null } }
        assertEquals(listOf("Monthly", "Quarterly", "Yearly"), adapter.data.map { it.payPackage?.package_name })
        // Selects row 0 through the adapter's own click listener, the call a tap would make, so
        // "Monthly" is the chosen package.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, activity.binding.recyclerView, 0)
        activity.binding.button.performClick()
        return activity
    }

    @Test
    fun paidPurchaseIsUploadedThenAcknowledgedAndTheServerDecidesVip() {
        // Billing will return a paid subs purchase of vip_month with this token; the other test
        // sets no purchase and so takes the not-paid path.
        BillingStandIn.setPurchase("vip_month", "subs", "token-page-1")
        buyFirstPackage()
        // billing acknowledges only after the stand-in answered the proof upload with success
        BackendRule.awaitOnMain { BillingStandIn.isAcknowledged("token-page-1") }
        // the stand-in records the proof but grants nothing, so the refreshed account is still not VIP
        assertFalse(UserManager.isAccelerationAllowed())
        // The session from the @Before login is still held after the purchase flow.
        assertTrue(UserManager.isLoggedIn())
    }

    @Test
    fun anUnpaidPurchaseShowsBillingsNotPaidMessageAndTheAccountStaysNonVip() {
        // the VIP page is opened over the main screen, which starts the payment module
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = buyFirstPackage()
        // The expected text is read from the payment module's own string resource, so the check
        // does not depend on its wording.
        val notPaid = activity.getString(com.android.qy.payment.R.string.msg_google_not_yet_paid)
        // shownToastText reads only the latest toast, so this waits until that toast is the
        // not-paid one.
        BackendRule.awaitOnMain { shownToastText() == notPaid }
        assertFalse(UserManager.isAccelerationAllowed())
    }
}
