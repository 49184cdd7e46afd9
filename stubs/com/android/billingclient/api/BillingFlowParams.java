// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library): the
// builder the app calls; nothing is bought here, so the product id is not kept. See BillingClient.
package com.android.billingclient.api;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductId(String productId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
