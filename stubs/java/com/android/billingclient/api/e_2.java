package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing product-details query (SkuDetailsParams) and its builder, under
 * the names the app's callers use: the product ids and their type.
 */
public final class e_2 {
    final List<String> skus;
    final String skuType;

    private e_2(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static final class a_2 {
        private List<String> skus = new ArrayList<>();
        private String skuType;

        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 c(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public e_2 a() {
            return new e_2(skus, skuType);
        }
    }
}
