// Part of the Google Play Billing stand-in: what the Play billing service holds. It holds no
// purchase unless a test's own call sets one (setPurchase); a flow for any other product ends
// unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandIn {
    private static final Map<String, Purchase> ready = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int flows;

    private BillingStandIn() {}

    /** For tests only: the next purchase flow for productId ends paid, with this token. */
    public static synchronized void setPurchase(String productId, String productType, String purchaseToken) {
        ready.put(productId, new Purchase(productId, productType, purchaseToken, Purchase.PurchaseState.PURCHASED, false, null));
    }

    public static synchronized boolean isAcknowledged(String purchaseToken) {
        Purchase p = owned.get(purchaseToken);
        return p != null && p.isAcknowledged();
    }

    public static synchronized boolean isConsumed(String purchaseToken) {
        return !owned.containsKey(purchaseToken);
    }

    public static synchronized void reset() {
        ready.clear();
        owned.clear();
    }

    static synchronized Purchase takeForFlow(String productId, String accountId) {
        Purchase set = ready.remove(productId);
        if (set == null) {
            flows++;
            return new Purchase(productId, null, "", Purchase.PurchaseState.UNSPECIFIED_STATE, false, accountId);
        }
        Purchase p = new Purchase(productId, set.productType, set.getPurchaseToken(), Purchase.PurchaseState.PURCHASED, false, accountId);
        owned.put(p.getPurchaseToken(), p);
        return p;
    }

    static synchronized boolean consume(String token) {
        return owned.remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) {
        Purchase p = owned.get(token);
        if (p == null) return false;
        owned.put(token, new Purchase(p.getProducts().get(0), p.productType, token, p.getPurchaseState(), true, p.accountId));
        return true;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned.values()) if (productType.equals(p.productType)) list.add(p);
        return list;
    }
}
