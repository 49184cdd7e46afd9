// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library), written
// for this project. There is no store here: it ALWAYS answers UNPAID.
//
// Members available (all callbacks run on the main thread):
//   BillingClient.newBuilder(Context).setListener(PurchasesUpdatedListener).enablePendingPurchases().build()
//   startConnection(BillingClientStateListener)  -> onBillingSetupFinished(BillingResult OK)
//   isReady(), endConnection()
//   queryPurchasesAsync(String productType, PurchasesResponseListener)
//                                          -> onQueryPurchasesResponse(OK, empty list)
//   launchBillingFlow(Activity, BillingFlowParams) returns BillingResult ITEM_UNAVAILABLE
//       ("billing not available here") and the PurchasesUpdatedListener gets
//       onPurchasesUpdated(that result, null)
//   BillingFlowParams.newBuilder().setProductId(String).build()
//   BillingResult.getResponseCode(), getDebugMessage()
//   Purchase.getProducts(), getPurchaseState(), getPurchaseToken()
//   constants BillingResponseCode.{OK, ITEM_UNAVAILABLE, SERVICE_DISCONNECTED},
//   ProductType.INAPP, Purchase.PurchaseState.PURCHASED
// Before startConnection (or after endConnection) queries and launches answer SERVICE_DISCONNECTED.
// setTestPurchased(String productId) is for TESTS ONLY (stand-in, not library API; default null =
// unpaid, never called by the app): with a product id, queries list that product as purchased and
// launchBillingFlow for it answers OK with a purchased Purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    // test only: the product a test declares bought; null (always, in the app) means unpaid
    private static volatile String testPurchasedProduct;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** Test only (stand-in, not library API). */
    public static void setTestPurchased(String productId) {
        testPurchasedProduct = productId;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        postMain(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        String bought = testPurchasedProduct;
        List<Purchase> purchases = new ArrayList<>();
        if (ready && bought != null) {
            purchases.add(new Purchase(bought));
        }
        postMain(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result;
        List<Purchase> purchases = null;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        } else if (params.getProductId() != null && params.getProductId().equals(testPurchasedProduct)) {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(new Purchase(params.getProductId()));
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "billing not available here");
        }
        List<Purchase> updated = purchases;
        postMain(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return result;
    }

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // pending purchases never happen here; kept so callers can build as with the library
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
