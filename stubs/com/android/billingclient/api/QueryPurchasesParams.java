// Part of the Google Play Billing stand-in (com.android.billingclient).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchasesParams p = new QueryPurchasesParams();

        public Builder setProductType(String value) {
            p.productType = value;
            return this;
        }

        public QueryPurchasesParams build() {
            return p;
        }
    }
}
