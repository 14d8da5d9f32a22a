package com.melbezo.mobile.acclerater.tool

import com.android.billingclient.api.ProductDetails
import com.android.qy.payment.google.GoogleBillingListenerTag
import com.android.qy.payment.google.GoogleBillingUtil
import com.android.qy.payment.google.OnGoogleBillingListener
import com.melbezo.mobile.acclerater.model.GoogleProductModel
import com.melbezo.mobile.acclerater.model.PayModel
import com.melbezo.mobile.acclerater.viewmodel.VipPage
import logging.AppLogger

/**
 * Google 商品查询结果：把查到的商品填入对应套餐（按 google_product_id），
 * 订阅和一次性商品都要查询时等两次结果都到齐后再回调 onResult。
 */
class PayQueryListener(
    private val payModels: MutableList<PayModel>,
    private val page: VipPage,
    private val onResult: (List<PayModel>?) -> Unit,
    private val queryTag: String,
    private val expectBoth: Boolean
) : OnGoogleBillingListener() {

    private val answeredTypes = mutableSetOf<String>()
    private var released = false

    override fun onQuerySuccess(skuType: String, list: List<ProductDetails>, isSelf: Boolean) {
        if (released) return
        AppLogger.d("PayLog-->$queryTag onQuerySuccess $skuType ${list.size} page:$page")
        list.forEach { details ->
            val product = GoogleProductModel(productId = details.productId, type = details.productType)
            payModels.filter { it.payPackage?.google_product_id == details.productId }
                .forEach { it.googleProductModel = product }
        }
        answeredTypes.add(skuType)
        if (!expectBoth || answeredTypes.size >= 2) {
            finish(payModels.filter { it.googleProductModel != null })
        }
    }

    override fun onFail(tag: GoogleBillingListenerTag, responseCode: Int, isSelf: Boolean) {
        AppLogger.d("PayLog-->$queryTag onFail $tag $responseCode")
        if (tag == GoogleBillingListenerTag.QUERY) finish(null)
    }

    override fun onError(tag: GoogleBillingListenerTag, isSelf: Boolean) {
        AppLogger.d("PayLog-->$queryTag onError $tag")
        if (tag == GoogleBillingListenerTag.QUERY) finish(null)
    }

    private fun finish(result: List<PayModel>?) {
        if (released) return
        release()
        onResult(result)
    }

    /** 不再接收查询结果 */
    fun release() {
        released = true
        GoogleBillingUtil.getInstance().removeOnGoogleBillingListener(this)
    }
}
