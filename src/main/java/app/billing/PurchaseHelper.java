/*
 * Drives a one-product in-app purchase. startPurchase opens a billing connection,
 * launchPurchaseFlow looks up the product's details and opens the purchase sheet, and the billing
 * client reports the outcome to onPurchasesUpdated, which passes each completed purchase to
 * onPurchased. All these steps share the BillingClient built in the constructor. The activity is
 * both the billing context and the screen the sheet opens over. The unlock is written locally and
 * broadcast whether or not the acknowledgement succeeds.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Buys the ad-free upgrade through Play billing. A completed purchase stores "Purchased" under
 * check_Purchased/Value and sends hexcoders.hidebluetick.purchasing_check, which MainActivity
 * receives to hide its purchase icon and banner. Any other answer leaves everything as it was.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {
    private static final String PRODUCT_ID = "remove_ads";
    private final Activity activity;
    private final BillingClient billingClient;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
        // The helper itself is the purchase listener, so every purchase result for this client
        // arrives in onPurchasesUpdated, including ones that finish later. enablePendingPurchases
        // lets unpaid purchases come through, and onPurchasesUpdated filters them out by state.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void startPurchase() {
        // Each call opens a new connection and goes on only when setup reports OK. Nothing is
        // retried after a failure or a disconnect, so the user has to call startPurchase again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    launchPurchaseFlow();
                } else {
                    Log.e("PurchaseHelper", "Billing unavailable: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("PurchaseHelper", "Billing service disconnected");
            }
        });
    }

    private void launchPurchaseFlow() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // An OK result with an empty list means the store does not know the product id. In
            // that case nothing is shown and nothing is logged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && !productDetailsList.isEmpty()) {
                // Only the first returned details are used, which belong to the single product
                // requested.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsList.get(0))
                                        .build()))
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancellations and errors give a non-OK code and return silently. An OK code can still
        // arrive with a null list, hence the null check.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped here and unlock nothing until a later update
                // reports them as PURCHASED.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    onPurchased(purchase);
                }
            }
        }
    }

    private void onPurchased(Purchase purchase) {
        // Acknowledgement runs asynchronously and its result is only logged, so the unlock below
        // does not wait for it.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(), result -> Log.i("PurchaseHelper", "Acknowledged: " + result.getResponseCode()));
        }
        // AppOpenManager reads this file, key and value to stop showing ads, so they must stay in
        // step with it.
        SharedPreferences.Editor editor = activity.getSharedPreferences("check_Purchased",
                Context.MODE_PRIVATE).edit();
        editor.putString("Value", "Purchased");
        editor.apply();
        // apply writes to disk in the background, but it updates the in-memory preferences at
        // once, so a receiver that reads them right away sees Purchased.
        activity.sendBroadcast(new Intent("hexcoders.hidebluetick.purchasing_check"));
    }
}
