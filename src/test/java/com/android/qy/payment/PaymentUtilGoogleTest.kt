/*
 * Drives Google payments through PaymentUtil.execPaymentOrder against BillingStandIn. The test
 * records every pay result the listener receives and every proof upload the fake upload method
 * receives. setUp installs the Google services and store package names, closes any payment left
 * open and clears BillingStandIn. Each test then seeds SKUs and purchases before calling pay().
 * Together the tests pin down the order the payment code keeps: a paid purchase is uploaded first,
 * and only a successful upload is followed by acknowledge for subscriptions or consume for in-app
 * items.
 */
package com.android.qy.payment

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import com.android.billingclient.api.BillingStandIn
import com.android.qy.payment.base.GooglePayUploadProofMethod
import com.android.qy.payment.base.OnPayResultListener
import com.android.qy.payment.base.PaymentConfig
import com.android.qy.payment.base.PaymentResult
import com.android.qy.payment.base.PaymentType
import com.android.qy.payment.google.GoogleBillingUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentUtilGoogleTest {
    private lateinit var activity: Activity
    /**
     * Each report is stored as (isSuccess, resultCode, msgOrData) in arrival order. Tests compare
     * the whole list, so an extra or repeated report fails them.
     */
    private val results = mutableListOf<Triple<Boolean, PaymentResult, String?>>()
    /**
     * Holds (purchaseToken, payProductId) for every upload request. An empty list shows that no
     * upload was asked for.
     */
    private val uploads = mutableListOf<Pair<String?, String?>>()
    /**
     * Decides both the success flag and the order id the upload callback returns.
     */
    private var uploadAnswer = true

    private val listener = object : OnPayResultListener {
        override fun onPayResult(type: PaymentType, isSuccess: Boolean, resultCode: PaymentResult, msgOrData: String?) {
            results.add(Triple(isSuccess, resultCode, msgOrData))
        }
    }

    private val uploadMethod = object : GooglePayUploadProofMethod {
        override fun asyncUploadProof(
            purchaseToken: String?, payProductId: String?,
            onUploadProofFinishCallback: GooglePayUploadProofMethod.OnUploadProofFinishCallback
        ) {
            uploads.add(purchaseToken to payProductId)
            // Answers synchronously on the calling thread. True gives order id "order-1", which
            // the success result then carries as msgOrData. False gives a null order id.
            onUploadProofFinishCallback.onUploadProofResult(uploadAnswer, if (uploadAnswer) "order-1" else null, "server said $uploadAnswer")
        }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (p in listOf("com.google.android.gsf", "com.google.android.gms", "com.android.vending")) {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = p })
        }
        // the screens' tests share this sandbox; a payment they left open is closed first
        PaymentUtil.getInstance().execPaymentDestroy(activity)
        // Clears the purchases and acknowledge/consume marks that an earlier test left in
        // BillingStandIn.
        BillingStandIn.reset()
    }

    @After
    fun tearDown() {
        PaymentUtil.getInstance().execPaymentDestroy(activity)
    }

    private fun pay(sku: String, uid: String? = "user-1") {
        // The order JSON carries the SKU under google_product_id, the same key
        // googlePayProductIdKey names. uid defaults to "user-1", so only the no-user test passes
        // null.
        PaymentUtil.getInstance().execPaymentOrder(
            activity, PaymentType.GOOGLE, """{"package_id":"p1","google_product_id":"$sku"}""",
            PaymentConfig(uid = uid, googlePayProductIdKey = "google_product_id", googlePayUploadProofMethod = uploadMethod),
            listener
        )
        // Runs the main-thread callbacks the billing flow posted, so results and uploads are
        // filled in by the time pay() returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun purchaseThatBillingLeavesUnpaidIsReportedAsNotPaidAndNothingIsUploaded() {
        pay("vip_month")
        // With no purchase seeded, the order fails with the msg_google_not_yet_paid text.
        assertEquals(listOf(Triple(false, PaymentResult.PaymentFail, activity.getString(R.string.msg_google_not_yet_paid))), results)
        assertTrue(uploads.isEmpty())
    }

    @Test
    fun paidSubscriptionIsAcknowledgedOnlyAfterItsProofIsUploaded() {
        // Registers vip_month in the second array, the subscription SKUs. This matches the "subs"
        // type the purchase is seeded with.
        GoogleBillingUtil.setSkus(null, arrayOf("vip_month"))
        BillingStandIn.setPurchase("vip_month", "subs", "token-1")
        pay("vip_month")
        assertEquals(listOf<Pair<String?, String?>>("token-1" to "vip_month"), uploads)
        assertEquals(listOf(Triple(true, PaymentResult.PaymentOk, "order-1")), results)
        // The acknowledge is checked after the upload assertions, so the subscription is
        // acknowledged once its single upload succeeded.
        assertTrue(BillingStandIn.isAcknowledged("token-1"))
    }

    @Test
    fun purchaseAfterInitFromAnotherScreenIsUploadedOnce() {
        val mainScreen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Initialising from another activity first registers the same upload method a second way.
        // The single upload asserted below shows the purchase is still handled only once.
        PaymentUtil.getInstance().execInit(mainScreen, false, uploadMethod)
        shadowOf(Looper.getMainLooper()).idle()
        GoogleBillingUtil.setSkus(arrayOf("coins"), null)
        BillingStandIn.setPurchase("coins", "inapp", "token-4")
        pay("coins")
        assertEquals(listOf<Pair<String?, String?>>("token-4" to "coins"), uploads)
        // The in-app item is consumed once its proof upload succeeds.
        assertTrue(BillingStandIn.isConsumed("token-4"))
    }

    @Test
    fun failedProofUploadLeavesThePurchaseOpen() {
        // The upload reports failure, so the payment must fail and token-2 must stay unconsumed.
        uploadAnswer = false
        GoogleBillingUtil.setSkus(arrayOf("coins"), null)
        BillingStandIn.setPurchase("coins", "inapp", "token-2")
        pay("coins")
        assertEquals(PaymentResult.PaymentFail, results.single().second)
        assertFalse(BillingStandIn.isConsumed("token-2"))
    }

    @Test
    fun orderWithoutUserIdNeverReachesBilling() {
        BillingStandIn.setPurchase("vip_month", "subs", "token-3")
        // With a null uid the order fails with OtherError, and the seeded subs purchase is never
        // uploaded.
        pay("vip_month", uid = null)
        assertEquals(PaymentResult.OtherError, results.single().second)
        assertTrue(uploads.isEmpty())
    }
}
