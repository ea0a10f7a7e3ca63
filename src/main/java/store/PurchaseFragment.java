package store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.gardatro.acapellaeditor.R;

import java.util.List;

import app.billing.BillingManager;

/**
 * The premium purchase screen: lists the subscriptions the store offers, buys the one tapped and
 * shows whether premium is purchased, pending or not purchased.
 */
public final class PurchaseFragment extends Fragment {
    private BillingManager billingManager;
    private TextView statusView;
    private LinearLayout offersView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        statusView = view.findViewById(R.id.purchase_status);
        offersView = view.findViewById(R.id.purchase_offers);
        // Once connected, the manager reports the owned purchases to onPurchaseResult.
        billingManager = new BillingManager(requireContext(), this);
    }

    /**
     * state: 0 not purchased, 1 purchased, 2 pending; offers is null until the store has answered.
     */
    public void onPurchaseResult(int state, List<? extends SkuDetails> offers) {
        statusView.setText(state == 1 ? R.string.purchase_purchased
                : state == 2 ? R.string.purchase_pending : R.string.purchase_none);
        offersView.removeAllViews();
        if (offers != null) {
            for (SkuDetails offer : offers) {
                Button button = new Button(requireContext());
                button.setText(offer.getSku());
                button.setOnClickListener(v -> billingManager.launchPurchase(requireActivity(), offer));
                offersView.addView(button);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        billingManager.destroy();
    }
}
