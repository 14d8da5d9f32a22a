// Part of the Google Play Billing stand-in (com.android.billingclient): a purchase record.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    final String productType;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    final String accountId;

    Purchase(String productId, String productType, String purchaseToken, int purchaseState, boolean acknowledged, String accountId) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.accountId = accountId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{product=" + productId + ", state=" + purchaseState + ", acknowledged=" + acknowledged + "}";
    }
}
