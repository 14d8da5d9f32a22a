/*
 * Every public operation goes through whenReady, which creates the client when needed, allows only
 * one connection attempt at a time, and queues the operation until setup succeeds. Results go out
 * through dispatch to every registered listener. The SKU lists, the auto-acknowledge switch and
 * the client live in the companion. The listeners, the pending queue and the connection flag
 * belong to the single instance. onDestroy drops the client, so the next call builds and connects
 * a new one.
 */
package com.android.qy.payment.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.qy.payment.base.PaymentTool

/**
 * Google Play 内购工具: 持有一个 BillingClient, 按 Activity 登记监听, 并把结果分发给各监听
 * (isSelf 表示该结果由监听所属的 Activity 自身发起)
 */
class GoogleBillingUtil private constructor() {

    /**
     * activityKey is null for a listener added without an Activity, so that listener is never told
     * isSelf. A later registration with the same tag replaces the earlier one.
     */
    private class ListenerEntry(val activityKey: String?, val tag: String?, val listener: OnGoogleBillingListener)

    companion object {
        private val mInstance by lazy { GoogleBillingUtil() }

        @JvmStatic
        fun getInstance(): GoogleBillingUtil = mInstance

        /**
         * getSkuType reads these lists to decide how a purchase is auto-handled.
         */
        private var inAppSKUS: Array<String> = emptyArray()
        private var subsSKUS: Array<String> = emptyArray()
        /**
         * When true, a purchased item that no listener claims is consumed or acknowledged
         * automatically.
         */
        private var isAutoAcknowledgePurchase = true
        /**
         * Shared through the companion. onDestroy sets it to null and whenReady builds a new one.
         */
        private var billingClient: BillingClient? = null

        /** 内购服务是否已连接 */
        @JvmStatic
        val isReady: Boolean
            get() = billingClient?.isReady == true

        @JvmStatic
        fun setIsAutoAcknowledgePurchase(isAuto: Boolean) {
            isAutoAcknowledgePurchase = isAuto
        }

        /** 设置要查询的商品id: 一次性商品与订阅商品 */
        @JvmStatic
        fun setSkus(inAppSkus: Array<String>?, subsSkus: Array<String>?) {
            inAppSKUS = inAppSkus ?: emptyArray()
            subsSKUS = subsSkus ?: emptyArray()
        }
    }

    /**
     * Kept in registration order. dispatch iterates over a copy, so a callback may add or remove
     * entries while it runs.
     */
    private val listeners = mutableListOf<ListenerEntry>()
    /**
     * Holds work queued while connecting. It runs once after a successful setup and is dropped on
     * setup failure or onDestroy.
     */
    private val pendingOnReady = mutableListOf<() -> Unit>()
    private var appContext: Context? = null
    /**
     * True from startConnection until setup finishes or the service disconnects. It stops a second
     * connection attempt while one is still pending.
     */
    private var connecting = false
    /** 当前操作由哪个 Activity 发起, 用于 isSelf */
    private var curActivityKey: String? = null

    private fun keyOf(activity: Activity?) = activity?.let { it.javaClass.name + "@" + System.identityHashCode(it) }

    /**
     * On OK, each purchase is offered to every listener. Any listener that returns true from
     * onPurchaseSuccess claims it, although all listeners are still called.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                var handled = false
                dispatch { l, self -> if (l.onPurchaseSuccess(purchase, self)) handled = true }
                // Only purchases in the PURCHASED state are auto-handled, so pending ones are left
                // alone here.
                if (isAutoAcknowledgePurchase && !handled && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Only the first product is checked. A purchase with no products is skipped.
                    val sku = purchase.products.firstOrNull() ?: continue
                    // SUBS purchases are acknowledged if they have not been already. Anything else
                    // is consumed, including a product that is in neither SKU list.
                    if (getSkuType(sku) == BillingClient.SkuType.SUBS) {
                        if (!purchase.isAcknowledged) acknowledgePurchase(null, purchase.purchaseToken)
                    } else {
                        consumeAsync(null, purchase.purchaseToken)
                    }
                }
            }
        } else {
            // A non-OK code, such as a user cancel, or an OK code with null purchases, goes to
            // every listener as a PURCHASE failure.
            dispatch { l, self -> l.onFail(GoogleBillingListenerTag.PURCHASE, result.responseCode, self) }
        }
    }

    /**
     * isSelf is true only when the entry's key is non-null and equals curActivityKey. For example,
     * after Activity A calls purchaseSubs, A's listeners get true and all the others get false.
     */
    private fun dispatch(action: (OnGoogleBillingListener, Boolean) -> Unit) {
        for (entry in listeners.toList()) {
            action(entry.listener, entry.activityKey != null && entry.activityKey == curActivityKey)
        }
    }

    /** 登记监听; 同一 tag (或同一监听) 只保留最新一个 */
    fun addOnGoogleBillingListener(activity: Activity?, tag: String?, listener: OnGoogleBillingListener): GoogleBillingUtil {
        val key = keyOf(activity)
        // Removes any entry with the same listener object, or with the same non-null tag, before
        // adding, so re-registering never creates a duplicate. A null tag matches by listener
        // identity only.
        listeners.removeAll { it.listener === listener || (tag != null && it.tag == tag) }
        listeners.add(ListenerEntry(key, tag, listener))
        // A non-null activity also records the application context. whenReady uses that context
        // later when a call passes no Activity.
        activity?.let { appContext = it.applicationContext }
        return this
    }

    fun removeOnGoogleBillingListener(activity: Activity?) {
        val key = keyOf(activity)
        // Removes every listener whose key matches. With a null activity, this removes every
        // listener that was added without one.
        listeners.removeAll { it.activityKey == key }
    }

    fun removeOnGoogleBillingListener(listener: OnGoogleBillingListener?) {
        listeners.removeAll { it.listener === listener }
    }

    /** 建立连接; 已连接时直接视为初始化完成 */
    fun build(activity: Activity): GoogleBillingUtil {
        // Records this Activity as the current one and queues an empty block, which only triggers
        // the connection.
        appContext = activity.applicationContext
        curActivityKey = keyOf(activity)
        whenReady(activity) { }
        return this
    }

    private fun whenReady(activity: Activity?, block: () -> Unit) {
        // If there is no context at all, neither from an Activity now nor one recorded earlier,
        // the block is dropped and nothing is reported.
        val ctx = activity?.applicationContext ?: appContext ?: return
        // Built once and reused until onDestroy. Purchase updates always go to
        // purchasesUpdatedListener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(ctx).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build()
        }
        // When the client is already connected, the block runs at once on the caller's thread,
        // after curActivityKey is updated.
        if (isReady) {
            if (activity != null) curActivityKey = keyOf(activity)
            block()
            return
        }
        // Otherwise the block is queued. Only the first caller starts a connection; later callers
        // just add to the queue.
        pendingOnReady.add(block)
        if (connecting) return
        connecting = true
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                connecting = false
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    PaymentTool.printLog("GoogleBillingUtil====>setup finished")
                    // On success, the order is: listeners get onSetupSuccess, then the queued
                    // blocks run in order, then both purchase types are queried again.
                    dispatch { l, self -> l.onSetupSuccess(self) }
                    // The queue is copied and cleared before the blocks run, so a block that calls
                    // whenReady again runs at once instead of being queued again.
                    val blocks = pendingOnReady.toList()
                    pendingOnReady.clear()
                    blocks.forEach { it() }
                    queryPurchases(BillingClient.SkuType.INAPP)
                    queryPurchases(BillingClient.SkuType.SUBS)
                } else {
                    // On failure, the queued blocks are discarded without being called, and the
                    // next public call tries to connect again.
                    pendingOnReady.clear()
                    dispatch { l, self -> l.onFail(GoogleBillingListenerTag.SETUP, billingResult.responseCode, self) }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Clears connecting and reports onError. Queued work is kept.
                connecting = false
                dispatch { l, self -> l.onError(GoogleBillingListenerTag.SETUP, self) }
            }
        })
    }

    /** 查询未处理完成的订单, 交给各监听 onRecheck */
    private fun queryPurchases(skuType: String) {
        // Every purchase the query returns goes to each listener's onRecheck, acknowledged ones
        // included. A failed query reports nothing.
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(skuType).build()
        ) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                    dispatch { l, self -> l.onRecheck(skuType, purchase, self) }
                }
            }
        }
    }

    /** 有效订阅数, 查询失败为 -1 */
    fun getPurchasesSizeSubs(activity: Activity, callback: (Int) -> Unit) {
        // The callback runs only once setup has succeeded.
        whenReady(activity) {
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build()
            ) { result, purchases ->
                callback(if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases.size else -1)
            }
        }
    }

    /**
     * The in-app list is checked first, so a SKU that appears in both lists is INAPP.
     */
    fun getSkuType(sku: String): String? = when {
        inAppSKUS.contains(sku) -> BillingClient.SkuType.INAPP
        subsSKUS.contains(sku) -> BillingClient.SkuType.SUBS
        else -> null
    }

    fun queryInventoryInApp(activity: Activity?) = queryInventory(activity, BillingClient.SkuType.INAPP, inAppSKUS)

    fun queryInventorySubs(activity: Activity?) = queryInventory(activity, BillingClient.SkuType.SUBS, subsSKUS)

    private fun queryInventory(activity: Activity?, skuType: String, skus: Array<String>) {
        // An empty SKU list returns before any connection is made, so no listener hears anything.
        if (skus.isEmpty()) return
        whenReady(activity) {
            val products = skus.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(skuType).build()
            }
            billingClient?.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build()
            ) { result, list ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Listeners receive the SKU type, so they can tell the in-app query from the
                    // subscription query.
                    dispatch { l, self -> l.onQuerySuccess(skuType, list, self) }
                } else {
                    dispatch { l, self -> l.onFail(GoogleBillingListenerTag.QUERY, result.responseCode, self) }
                }
            }
        }
    }

    fun purchaseInApp(activity: Activity, sku: String, uid: String?) = purchase(activity, sku, uid, BillingClient.SkuType.INAPP)

    fun purchaseSubs(activity: Activity, sku: String, uid: String?) = purchase(activity, sku, uid, BillingClient.SkuType.SUBS)

    /** 先查到商品详情, 再拉起购买流程; 结果经 PurchasesUpdatedListener 分发 */
    private fun purchase(activity: Activity, sku: String, uid: String?, skuType: String) {
        whenReady(activity) {
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build()
            billingClient?.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            ) { result, list ->
                curActivityKey = keyOf(activity)
                val details = list.firstOrNull { it.productId == sku }
                // An OK query with no matching product is reported as ITEM_UNAVAILABLE. Any other
                // non-OK code is passed on unchanged.
                if (result.responseCode != BillingClient.BillingResponseCode.OK || details == null) {
                    dispatch { l, self ->
                        l.onFail(
                            GoogleBillingListenerTag.PURCHASE,
                            if (details == null && result.responseCode == BillingClient.BillingResponseCode.OK)
                                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE else result.responseCode,
                            self
                        )
                    }
                    return@queryProductDetailsAsync
                }
                val params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
                    )
                    .apply { if (!uid.isNullOrEmpty()) setObfuscatedAccountId(uid) }
                    .build()
                val flowResult = billingClient?.launchBillingFlow(activity, params)
                // Only a failed launch is reported here; a launched flow reports through
                // purchasesUpdatedListener. If the client was cleared in the meantime, the null
                // result is reported as ERROR.
                if (flowResult == null || flowResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    dispatch { l, self ->
                        l.onFail(GoogleBillingListenerTag.PURCHASE, flowResult?.responseCode ?: BillingClient.BillingResponseCode.ERROR, self)
                    }
                }
            }
        }
    }

    /** 消耗一次性商品 */
    fun consumeAsync(activity: Activity?, purchaseToken: String) {
        whenReady(activity) {
            billingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()) { result, token ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    dispatch { l, self -> l.onConsumeSuccess(token, self) }
                } else {
                    dispatch { l, self -> l.onFail(GoogleBillingListenerTag.CONSUME, result.responseCode, self) }
                }
            }
        }
    }

    /** 确认订阅购买 */
    fun acknowledgePurchase(activity: Activity?, purchaseToken: String) {
        whenReady(activity) {
            billingClient?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
            ) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Success reports the token that was passed in, not one returned by the
                    // client.
                    dispatch { l, self -> l.onAcknowledgePurchaseSuccess(purchaseToken, self) }
                } else {
                    dispatch { l, self -> l.onFail(GoogleBillingListenerTag.ACKNOWLEDGE, result.responseCode, self) }
                }
            }
        }
    }

    /** 结算国家等配置; 未能建立连接时回调 (null, null) */
    fun getBillingConfig(callback: (BillingResult?, BillingConfig?) -> Unit) {
        // (null, null) is passed only when no context has ever been recorded. Otherwise the
        // callback waits until setup has succeeded.
        if (appContext == null) {
            callback(null, null)
            return
        }
        // A null Activity leaves curActivityKey unchanged.
        whenReady(null) {
            billingClient?.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) { result, config ->
                callback(result, config)
            }
        }
    }

    /** 移除该 Activity 的监听并断开连接; 之后的调用会重新连接 */
    fun onDestroy(activity: Activity?) {
        // Removes only this Activity's listeners, but ends and drops the shared client and the
        // queued work for every caller.
        removeOnGoogleBillingListener(activity)
        billingClient?.endConnection()
        billingClient = null
        pendingOnReady.clear()
        // Reset so that the next whenReady starts a fresh connection.
        connecting = false
    }
}
