/*
 * Wraps one RuStore billing client behind a lazily created singleton that queries products, buys a
 * product, confirms paid purchases and deletes a purchase of a product. Each method starts an SDK
 * task and answers through the caller's callback from that task's success or failure listener.
 * Results therefore arrive asynchronously and nothing is returned directly. The client is built on
 * first use and then shared by every call.
 */
package com.android.qy.rustore.pay

import android.content.Context
import android.content.pm.PackageManager
import com.melbezo.mobile.acclerater.App
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.util.RuStoreUtils

/**
 * RuStore 支付: 查询商品, 购买, 处理已购订单, 删除未支付订单
 * 控制台应用 id 与支付回跳 scheme 取自清单 meta-data (console_app_id_value / sdk_pay_scheme_value)
 */
class RuStorePayManager private constructor() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * create only one instance.
         */
        private val mInstance by lazy { RuStorePayManager() }

        @JvmStatic
        fun getInstance(): RuStorePayManager = mInstance
    }

    private val billingClient: RuStoreBillingClient by lazy {
        val context = App.context
        // If the package lookup throws, meta becomes null and both ids passed to the factory are
        // empty strings. A missing key gives the same result.
        val meta = runCatching {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        }.getOrNull()
        RuStoreBillingClientFactory.create(
            context,
            meta?.get("console_app_id_value")?.toString().orEmpty(),
            meta?.get("sdk_pay_scheme_value")?.toString().orEmpty()
        )
    }

    fun isRuStoreInstalled(context: Context): Boolean = RuStoreUtils.isRuStoreInstalled(context)

    fun getProducts(productIds: List<String>, callback: (isSuccess: Boolean, products: List<Product>?) -> Unit) {
        // On failure the callback gets false and a null list, and the failure's cause is dropped.
        billingClient.products.getProducts(productIds)
            .addOnSuccessListener { callback(true, it) }
            .addOnFailureListener { callback(false, null) }
    }

    /**
     * 购买; 成功返回支付结果, 用户关闭支付页为取消, 其余为失败
     */
    fun purchaseProduct(
        productId: String,
        onPayResult: (PaymentResult.Success) -> Unit,
        onPayError: (errorCode: Int?, errorMsg: String?) -> Unit,
        onPayCancel: (purchaseId: String?) -> Unit,
    ) {
        // Each payment outcome maps to exactly one callback: Success goes to onPayResult,
        // Cancelled to onPayCancel with its purchase id, and Failure and InvalidPaymentState to
        // onPayError.
        billingClient.purchases.purchaseProduct(productId)
            .addOnSuccessListener { result ->
                when (result) {
                    is PaymentResult.Success -> onPayResult(result)
                    is PaymentResult.Cancelled -> onPayCancel(result.purchaseId)
                    is PaymentResult.Failure -> onPayError(result.errorCode, "payment failed: ${result.purchaseId}")
                    // InvalidPaymentState is a single object matched by equality and carries no
                    // error code, so onPayError gets null.
                    PaymentResult.InvalidPaymentState -> onPayError(null, "invalid payment state")
                }
            }
            .addOnFailureListener { onPayError(null, it.message) }
    }

    /**
     * 处理已购订单: 已支付的确认, 结果为是否全部处理成功
     */
    fun updateProducts(callback: (isSuccess: Boolean) -> Unit) {
        // With no purchases, or none in the PAID state, ok stays true and the callback reports
        // success.
        billingClient.purchases.getPurchases()
            .addOnSuccessListener { purchases ->
                var ok = true
                // Only PAID purchases are confirmed, and purchases in any other state are left as
                // they are.
                purchases.filter { it.purchaseState == PurchaseState.PAID }.forEach { purchase ->
                    billingClient.purchases.confirmPurchase(purchase.purchaseId)
                        .addOnFailureListener { ok = false }
                }
                callback(ok)
            }
            .addOnFailureListener { callback(false) }
    }

    /** 删除该商品的订单 */
    fun deletePurchase(productId: String, callback: (isSuccess: Boolean, errorMessage: String?) -> Unit) {
        billingClient.purchases.getPurchases()
            .addOnSuccessListener { purchases ->
                val purchase = purchases.firstOrNull { it.productId == productId }
                if (purchase == null) {
                    callback(false, "no purchase of $productId")
                    return@addOnSuccessListener
                }
                // Three outcomes reach the callback: no matching purchase, a delete failure with
                // the SDK message, or success with a null message.
                billingClient.purchases.deletePurchase(purchase.purchaseId)
                    .addOnSuccessListener { callback(true, null) }
                    .addOnFailureListener { callback(false, it.message) }
            }
            .addOnFailureListener { callback(false, it.message) }
    }
}
