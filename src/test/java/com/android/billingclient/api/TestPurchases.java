package com.android.billingclient.api;

import java.util.Collections;

/**
 * Test only: the store's answer to a completed purchase, which the billing stand-in never gives.
 */
public final class TestPurchases {

    private TestPurchases() {
    }

    /** Hands a purchased productId to the listener the client was built with, as the store does. */
    public static void purchased(BillingClient client, String productId) {
        client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(productId)));
    }
}
