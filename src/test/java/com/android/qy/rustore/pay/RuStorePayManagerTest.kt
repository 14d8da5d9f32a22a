/*
 * Buys a product through RuStorePayManager against RuStoreBillingStandIn, recording each outcome
 * callback as a tag in results. The test walks the states in order: first no store app, then the
 * app installed but no payment held, then a payment held. Last, updateProducts moves the held
 * purchase to CONFIRMED.
 */
package com.android.qy.rustore.pay

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.billingclient.RuStoreBillingStandIn
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

@RunWith(RobolectricTestRunner::class)
class RuStorePayManagerTest {
    private val results = mutableListOf<String>()

    /**
     * Each outcome lambda appends its own tag, so results shows both how many outcomes arrived and
     * in which order.
     */
    private fun buy(productId: String) = RuStorePayManager.getInstance().purchaseProduct(
        productId,
        onPayResult = { results.add("paid ${it.purchaseId}") },
        onPayError = { _, _ -> results.add("error") },
        onPayCancel = { results.add("cancel") },
    )

    @Test
    fun purchaseEndsUnpaidUnlessTheStoreHoldsAPaymentWhichIsThenConfirmed() {
        RuStoreBillingStandIn.reset()
        buy("monthly")
        // Without the ru.vk.store package, the purchase ends in the error callback.
        assertEquals(listOf("error"), results)

        val app = RuntimeEnvironment.getApplication()
        // Installing the ru.vk.store package is what makes isRuStoreInstalled return true.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.vk.store" })
        assertTrue(RuStorePayManager.getInstance().isRuStoreInstalled(app))
        buy("monthly")
        RuStoreBillingStandIn.setPurchase("monthly", "p-1")
        buy("monthly")
        // Only the buy after setPurchase succeeds, carrying purchaseId p-1. The buy before it
        // still errors even though the store is installed.
        assertEquals(listOf("error", "error", "paid p-1"), results)

        RuStorePayManager.getInstance().updateProducts { results.add("updated $it") }
        assertEquals("updated true", results.last())
        // updateProducts reports true, and the purchase it found is now CONFIRMED.
        assertEquals(PurchaseState.CONFIRMED, RuStoreBillingStandIn.stateOf("p-1"))
    }
}
