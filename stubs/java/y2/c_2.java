package y2;

import com.android.billingclient.api.d_2;

/**
 * Stand-in for the Play Billing connection listener (BillingClientStateListener), under the names
 * the app's callers use: a(result) when setup finishes, b() when the service disconnects.
 */
public interface c_2 {
    void a(d_2 billingResult);

    void b();
}
