package y2;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Stand-in for the Play Billing product-details listener (SkuDetailsResponseListener).
 */
public interface e_2 {
    void a(d_2 billingResult, List<SkuDetails> skuDetailsList);
}
