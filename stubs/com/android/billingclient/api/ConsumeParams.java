// Part of the Google Play Billing stand-in (com.android.billingclient).
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();

        public Builder setPurchaseToken(String value) {
            p.purchaseToken = value;
            return this;
        }

        public ConsumeParams build() {
            return p;
        }
    }
}
