/*
 * GoogleBillingUtil passes one of these to onFail or onError to name the step that failed.
 */
package com.android.qy.payment.google

/**
 * 谷歌内购各环节的标记, 用于 onFail / onError 回调中区分出错的环节
 */
enum class GoogleBillingListenerTag {
    SETUP,
    QUERY,
    PURCHASE,
    CONSUME,
    ACKNOWLEDGE,
    BILLING_CONFIG
}
