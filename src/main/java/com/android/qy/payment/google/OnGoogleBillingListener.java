/*
 * Base for Google billing callbacks. Every hook has an empty default, so a subclass overrides only
 * the events it needs, and each hook receives isSelf. The two boolean hooks, onPurchaseSuccess and
 * onRecheck, return false unless overridden, so by default they report the purchase as not
 * handled.
 */
package com.android.qy.payment.google;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 谷歌内购监听; isSelf 表示该回调是否由注册此监听的 Activity 自身发起
 */
public abstract class OnGoogleBillingListener {

    public void onQuerySuccess(String skuType, List<ProductDetails> list, boolean isSelf) {
    }

    /** @return true 表示已自行处理(不再自动确认) */
    public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf) {
        return false;
    }

    public void onFail(GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
    }

    public void onError(GoogleBillingListenerTag tag, boolean isSelf) {
    }

    public void onSetupSuccess(boolean isSelf) {
    }

    public void onConsumeSuccess(String purchaseToken, boolean isSelf) {
    }

    public void onAcknowledgePurchaseSuccess(String purchaseToken, boolean isSelf) {
    }

    /** 检查到未处理完成的订单; @return true 表示已自行处理 */
    public boolean onRecheck(String skuType, Purchase purchase, boolean isSelf) {
        return false;
    }
}
