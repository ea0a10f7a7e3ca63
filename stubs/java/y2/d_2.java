package y2;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for the Play Billing purchases listener (PurchasesUpdatedListener), under the name the
 * app's callers use: told the outcome of each purchase flow.
 */
public interface d_2 {
    void a(com.android.billingclient.api.d_2 billingResult, List<? extends Purchase> purchases);
}
