// Part of the Google Play Billing stand-in (com.android.billingclient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams = new ArrayList<>();
    String obfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams p = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            p.productDetailsParams.clear();
            p.productDetailsParams.addAll(list);
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            p.obfuscatedAccountId = id;
            return this;
        }

        /**
         * Play Billing throws here when no product details were set; this build never checks, and
         * launchBillingFlow then answers DEVELOPER_ERROR.
         */
        public BillingFlowParams build() {
            return p;
        }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams p = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails details) {
                p.productDetails = details;
                return this;
            }

            public ProductDetailsParams build() {
                return p;
            }
        }
    }
}
