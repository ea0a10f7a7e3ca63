package y2;

import com.android.billingclient.api.d_2;

/**
 * Stand-in for the Play Billing acknowledgement listener (AcknowledgePurchaseResponseListener).
 */
public interface b_2 {
    void a(d_2 billingResult);
}
