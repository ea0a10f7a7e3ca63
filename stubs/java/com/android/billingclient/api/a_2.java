package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing client (BillingClient) and its builder, under the names the app's
 * callers use. No store is reached: it connects at once, offers every subscription id it is asked
 * about, and answers unpaid: nothing is owned and every purchase flow ends "user cancelled".
 * Only a test's own call to setPurchasesForTest makes it answer with owned purchases.
 */
public final class a_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_NOT_OWNED = 8;

    /** The purchases the user owns: none, unless a test sets them. */
    private static List<Purchase> ownedPurchases = new ArrayList<>();

    private final y2.d_2 purchasesListener;
    private boolean ready;

    private a_2(y2.d_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder f(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the purchases that the store reports as owned and as bought. A test that
     * sets some sets an empty list back when it ends; no app code calls this.
     */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        ownedPurchases = new ArrayList<>(purchases);
    }

    /** Acknowledges the owned purchase with the params' token. */
    public void a(y2.a_2 params, y2.b_2 listener) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.c().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                listener.a(new d_2(OK, ""));
                return;
            }
        }
        listener.a(new d_2(ITEM_NOT_OWNED, "Item not owned"));
    }

    /** Ends the connection. */
    public void b() {
        ready = false;
    }

    /** Whether a feature is supported: all are, once connected. */
    public d_2 c(String feature) {
        return ready ? new d_2(OK, "") : disconnected();
    }

    public boolean d() {
        return ready;
    }

    /** Launches the purchase flow; its outcome goes to the purchases listener. */
    public d_2 e(Activity activity, c_2 params) {
        if (!ready) {
            return disconnected();
        }
        if (ownedPurchases.isEmpty()) {
            purchasesListener.a(new d_2(USER_CANCELED, "User canceled"), null);
        } else {
            purchasesListener.a(new d_2(OK, ""), new ArrayList<>(ownedPurchases));
        }
        return new d_2(OK, "");
    }

    /** The owned purchases of a product type. */
    public Purchase.a_2 g(String skuType) {
        return ready ? new Purchase.a_2(OK, new ArrayList<>(ownedPurchases)) : new Purchase.a_2(SERVICE_DISCONNECTED, null);
    }

    /** Answers the details of the asked subscription ids; no other type of product is offered. */
    public void h(e_2 params, y2.e_2 listener) {
        if (!ready) {
            listener.a(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if ("subs".equals(params.skuType)) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku));
            }
        }
        listener.a(new d_2(OK, ""), details);
    }

    /** Connects: setup finishes at once. */
    public void i(y2.c_2 listener) {
        ready = true;
        listener.a(new d_2(OK, ""));
    }

    private static d_2 disconnected() {
        return new d_2(SERVICE_DISCONNECTED, "Service disconnected");
    }

    public static final class Builder {
        private y2.d_2 purchasesListener;

        /** Enables pending purchases: they are reported with state 2. */
        public Builder b() {
            return this;
        }

        public Builder c(y2.d_2 purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        public a_2 a() {
            return new a_2(purchasesListener);
        }
    }
}
