// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library); see
// BillingClient for the stand-in's behaviour.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
