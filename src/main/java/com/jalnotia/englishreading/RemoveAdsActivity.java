/*
 * Sells the remove-ads product through the Play Billing client and turns on Pro once it is bought.
 * onCreate opens the billing connection, the buy button starts the store's purchase flow, and the
 * store answers in onPurchasesUpdated, which passes the purchase list to handlePurchases. Pro is
 * stored through ReferenceControl, which the banner and native ad code check before requesting
 * ads. The connection lasts as long as the screen and is closed in onDestroy.
 */
package com.jalnotia.englishreading;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.controller.ReferenceControl;

import java.util.List;

/**
 * Offers the Pro upgrade, which removes all ads. Pro is set only when the store reports the
 * product as purchased from the buy flow.
 */
public class RemoveAdsActivity extends AppCompatActivity {
    /**
     * Must equal the product id set up in the store; it is used both to launch the flow and to
     * match the purchases that come back.
     */
    public static final String PRODUCT_REMOVE_ADS = "remove_ads";

    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_remove_ads);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_buy).setOnClickListener(v -> purchase());

        billingClient = BillingClient.newBuilder(this)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        // Setup finishes asynchronously; purchase checks isReady instead of waiting here, so a tap
        // before setup ends only shows the not-completed toast.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void purchase() {
        if (!billingClient.isReady()) {
            showNotCompleted();
            return;
        }
        billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductId(PRODUCT_REMOVE_ADS).build());
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or an OK result with no purchased Pro item, falls through to
        // the toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && handlePurchases(purchases)) {
            return;
        }
        showNotCompleted();
    }

    /**
     * Returns true when the Pro product is among the purchased items; Pro is then activated.
     */
    private boolean handlePurchases(List<Purchase> purchases) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            // A purchase still waiting for payment is not in the PURCHASED state, so it does not
            // unlock Pro yet.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(PRODUCT_REMOVE_ADS)) {
                ReferenceControl.setProActive(this, true);
                Toast.makeText(this, R.string.purchase_successful, Toast.LENGTH_LONG).show();
                finish();
                return true;
            }
        }
        return false;
    }

    private void showNotCompleted() {
        Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }
}
