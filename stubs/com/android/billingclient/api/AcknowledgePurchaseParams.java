// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Play Billing Library):
// carries nothing the stand-in reads.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        /**
         * Unlike the Play Billing Library, whose build throws IllegalArgumentException when no
         * purchase token is set, this stub's build accepts a missing token.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
