package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing purchase-flow parameters (BillingFlowParams) and their builder,
 * under the names the app's callers use: the product to buy.
 */
public final class c_2 {
    final SkuDetails skuDetails;

    private c_2(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder b(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public c_2 a() {
            return new c_2(skuDetails);
        }
    }
}
