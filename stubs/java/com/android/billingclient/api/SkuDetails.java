package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing product details (SkuDetails): the product id that was asked for.
 */
public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
