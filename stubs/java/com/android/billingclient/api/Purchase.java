package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Play Billing purchase (Purchase), under the member names the app's callers
 * use. It is read from its signed JSON: "purchaseToken", "purchaseState" (1 purchased, 2 pending)
 * and "acknowledged". Only a test makes one (see a_2.setPurchasesForTest).
 */
public final class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public String a() {
        return originalJson;
    }

    public int b() {
        return json.optInt("purchaseState");
    }

    public String c() {
        return json.optString("purchaseToken");
    }

    public String d() {
        return signature;
    }

    public boolean e() {
        return acknowledged;
    }

    /** Stand-in for the owned-purchases answer (PurchasesResult): b() the list, c() the code. */
    public static final class a_2 {
        private final int responseCode;
        private final List<Purchase> purchases;

        a_2(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public List<Purchase> b() {
            return purchases;
        }

        public int c() {
            return responseCode;
        }
    }
}
