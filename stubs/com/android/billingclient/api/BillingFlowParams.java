// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library),
// reduced to the product id of the purchase to launch; see BillingClient.
package com.android.billingclient.api;

public final class BillingFlowParams {

    private final String productId;

    private BillingFlowParams(String productId) {
        this.productId = productId;
    }

    String getProductId() {
        return productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productId;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId);
        }
    }
}
