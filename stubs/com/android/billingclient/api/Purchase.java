// Stand-in for com.android.billingclient.api.Purchase (Play Billing Library).
package com.android.billingclient.api;

public class Purchase {
    private final int purchaseState;
    private final String purchaseToken;

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    Purchase(int purchaseState, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always false in this stub, whereas the library reports whether Play has recorded the
     * acknowledgement.
     */
    public boolean isAcknowledged() {
        return false;
    }
}
