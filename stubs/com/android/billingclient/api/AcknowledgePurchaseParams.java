// Part of the Google Play Billing stand-in (com.android.billingclient).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String value) {
            p.purchaseToken = value;
            return this;
        }

        /**
         * Unlike Play Billing, a missing purchase token does not throw here.
         */
        public AcknowledgePurchaseParams build() {
            return p;
        }
    }
}
