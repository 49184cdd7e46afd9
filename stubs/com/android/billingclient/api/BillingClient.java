// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library), written
// for this project. There is no store here: it ALWAYS answers UNPAID.
//
// Members available (all callbacks run on the main thread):
//   BillingClient.newBuilder(Context).setListener(PurchasesUpdatedListener).enablePendingPurchases().build()
//   startConnection(BillingClientStateListener)  -> onBillingSetupFinished(BillingResult OK)
//   isReady(), endConnection()
//   launchBillingFlow(Activity, BillingFlowParams) returns BillingResult ITEM_UNAVAILABLE and the
//       PurchasesUpdatedListener gets onPurchasesUpdated(that result, null)
//   BillingFlowParams.newBuilder().setProductId(String).build()
//   BillingResult.getResponseCode()
//   Purchase.getProducts(), getPurchaseState()
//   constants BillingResponseCode.{OK, ITEM_UNAVAILABLE, SERVICE_DISCONNECTED}, Purchase.PurchaseState.PURCHASED
// Before startConnection (or after endConnection) a launch answers SERVICE_DISCONNECTED.
// The stand-in never makes a Purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        postMain(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(ready ? BillingResponseCode.ITEM_UNAVAILABLE
                : BillingResponseCode.SERVICE_DISCONNECTED);
        postMain(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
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
}
