// Stand-in for RuStore billing (ru.rustore.sdk:billingclient, not served here): the RuStore payment
// service is never rebuilt. Without the RuStore app every call fails; with it, products are known by
// id only and every purchase ends unpaid (a Failure). Purchases exist only where a test's own call
// put them (RuStoreBillingStandIn).
package ru.rustore.sdk.billingclient

import android.content.Context
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.util.RuStoreUtils

class RuStoreNotInstalledException : RuntimeException("RuStore is not installed")

object RuStoreBillingClientFactory {
    /**
     * consoleApplicationId and deeplinkScheme are ignored here, while the library's factory uses
     * them to identify the app and to return to it after payment.
     */
    fun create(context: Context, consoleApplicationId: String, deeplinkScheme: String): RuStoreBillingClient =
        RuStoreBillingClient(context.applicationContext)
}

class RuStoreBillingClient internal constructor(private val context: Context) {
    private fun <T> available(block: () -> T): Task<T> = when {
        !RuStoreUtils.isRuStoreInstalled(context) -> Task.failed(RuStoreNotInstalledException())
        else -> Task.completed(block())
    }

    val products = ProductsUseCase()
    val purchases = PurchasesUseCase()

    inner class ProductsUseCase {
        fun getProducts(productIds: List<String>): Task<List<Product>> = available { productIds.map { Product(it) } }
    }

    inner class PurchasesUseCase {
        fun purchaseProduct(productId: String, orderId: String? = null): Task<PaymentResult> =
            available { RuStoreBillingStandIn.pay(productId, orderId) }

        fun getPurchases(): Task<List<Purchase>> = available { RuStoreBillingStandIn.purchases() }

        fun confirmPurchase(purchaseId: String): Task<Unit> = available { RuStoreBillingStandIn.confirm(purchaseId) }

        fun deletePurchase(purchaseId: String): Task<Unit> = available { RuStoreBillingStandIn.delete(purchaseId) }
    }
}

/** What the RuStore service holds: nothing unless a test's own call sets a purchase. */
object RuStoreBillingStandIn {
    private val ready = mutableMapOf<String, String>()
    private val held = linkedMapOf<String, Purchase>()
    private var next = 0

    /** For tests only: the next purchase of productId is paid. */
    @Synchronized
    fun setPurchase(productId: String, purchaseId: String) {
        ready[productId] = purchaseId
    }

    @Synchronized
    fun stateOf(purchaseId: String): PurchaseState? = held[purchaseId]?.purchaseState

    @Synchronized
    fun reset() {
        ready.clear()
        held.clear()
    }

    @Synchronized
    internal fun pay(productId: String, orderId: String?): PaymentResult {
        val purchaseId = ready.remove(productId)
            ?: return PaymentResult.Failure("unpaid-${++next}", null, orderId, 1, productId, null)
        held[purchaseId] = Purchase(purchaseId, productId, PurchaseState.PAID)
        return PaymentResult.Success(orderId, purchaseId, productId, "invoice-$purchaseId")
    }

    @Synchronized
    internal fun purchases(): List<Purchase> = held.values.toList()

    @Synchronized
    internal fun confirm(purchaseId: String) {
        val p = held[purchaseId] ?: throw IllegalArgumentException("No purchase $purchaseId")
        check(p.purchaseState == PurchaseState.PAID) { "Purchase $purchaseId is ${p.purchaseState}" }
        held[purchaseId] = p.copy(purchaseState = PurchaseState.CONFIRMED)
    }

    @Synchronized
    internal fun delete(purchaseId: String) {
        val p = held[purchaseId] ?: throw IllegalArgumentException("No purchase $purchaseId")
        check(p.purchaseState != PurchaseState.PAID && p.purchaseState != PurchaseState.CONFIRMED) {
            "A paid purchase cannot be deleted"
        }
        held.remove(purchaseId)
    }
}
