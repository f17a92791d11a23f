// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library, not served): no
// Play Store, callbacks posted on the main looper. It answers unpaid (billing unavailable); only a
// test's own call to answerPaid(true) makes it sell the product and report it purchased.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    private static boolean paid;
    private final PurchasesUpdatedListener listener;

    /** Stand-in only, for tests: whether the stand-in sells and reports the product as purchased. */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static BillingResult result() {
        return new BillingResult(paid ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
    }

    /**
     * Setup is answered at once from the static paid flag. onBillingServiceDisconnected is never
     * called here, unlike the library, which calls it when its connection to the Play Store drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = result();
        post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener responseListener) {
        BillingResult result = result();
        post(() -> responseListener.onProductDetailsResponse(result, paid
                ? Collections.singletonList(new ProductDetails(params.productId))
                : Collections.emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result();
        // Unlike the library, no purchase screen is shown. The stub posts the purchase result
        // straight to the listener, with one PURCHASED purchase whose token is always the literal
        // token.
        post(() -> listener.onPurchasesUpdated(result, paid
                ? Collections.singletonList(new Purchase(Purchase.PurchaseState.PURCHASED, "token"))
                : null));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = result();
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build accepts a missing listener and a skipped enablePendingPurchases; the Play
         * Billing Library's build throws IllegalArgumentException for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
