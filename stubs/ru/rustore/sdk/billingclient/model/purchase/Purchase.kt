// Part of the RuStore billing stand-in (ru.rustore.sdk, not served here): purchases and payment results.
package ru.rustore.sdk.billingclient.model.purchase

enum class PurchaseState { CREATED, INVOICE_CREATED, PAID, CONFIRMED, CANCELLED }

data class Purchase(
    val purchaseId: String,
    val productId: String,
    val purchaseState: PurchaseState,
    val subscriptionToken: String? = null,
)

sealed class PaymentResult {
    data class Success(
        val orderId: String?,
        val purchaseId: String,
        val productId: String,
        val invoiceId: String,
        val subscriptionToken: String? = null,
        val sandbox: Boolean = false,
    ) : PaymentResult()

    data class Cancelled(val purchaseId: String, val sandbox: Boolean = false) : PaymentResult()

    data class Failure(
        val purchaseId: String?,
        val invoiceId: String?,
        val orderId: String?,
        val quantity: Int?,
        val productId: String?,
        val errorCode: Int?,
        val sandbox: Boolean = false,
    ) : PaymentResult()

    object InvalidPaymentState : PaymentResult()
}
