/*
 * Connects to the Google Play billing service through billingClient. Once connected, it checks
 * that subscriptions are supported, then fetches details for three subscription products and the
 * user's owned subscriptions. Owned purchases, and purchases reported later through the listener
 * method a, go through processPurchases. That method keeps only purchases whose signature checks
 * out against publicKey, reports one combined purchase state to the fragment and acknowledges the
 * purchased ones. The connected flag, set and cleared by the connection callbacks, decides whether
 * runWhenConnected runs work at once or first reconnects.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.gardatro.acapellaeditor.R;

import store.PurchaseFragment;

import support.BillingLogger;
import support.SignatureVerifier;

import y2.d_2;

/** Handles interactions with Google Play. */
public final class BillingManager implements d_2 {

    private static final String TAG = "BillingManager";

    /**
     * Read from a string resource in the constructor and passed with each purchase's data and
     * signature to SignatureVerifier.
     */
    private final String publicKey;
    private final Context context;
    /**
     * May be null; it is checked before each result is delivered, and results reach it only while
     * it is added.
     */
    private final PurchaseFragment fragment;
    /**
     * Null until a details query succeeds; passed as-is with every purchase state, so the fragment
     * can receive null if purchases are processed before the details arrive.
     */
    @Nullable private List<? extends SkuDetails> skuDetailsList;

    /**
     * The client is built before startConnection because the connection callback uses it, and
     * passing this registers the purchases-updated callback a. Setup runs only on result code 0,
     * and by then connected is already true, so both queries run at once instead of reconnecting.
     */
    public BillingManager(final Context context, final PurchaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        publicKey = context.getString(R.string.gp_public_key);
        billingClient = a_2.f(context)
                .b()
                .c(this)
                .a();
        BillingLogger.instance.info(TAG, "Starting setup.");
        startConnection(() -> {
            if (areSubscriptionsSupported()) {
                scheduleQuerySkuDetails();
                scheduleQueryPurchases();
            } else {
                BillingLogger.instance.info(TAG, "Subscriptions are not supported.");
            }
        });
    }

    /**
     * Returns false, after logging, when the verifier throws IOException, so a purchase that
     * cannot be checked is treated like one with a bad signature.
     */
    private boolean verifySignature(String purchaseData, String signature) {
        boolean isSignatureValid;
        try {
            isSignatureValid = SignatureVerifier.instance.verify(publicKey, purchaseData, signature);
        } catch (IOException e) {
            isSignatureValid = false;
            BillingLogger.instance.error(TAG, "Got an exception trying to validate a purchase: " + e);
        }
        BillingLogger.instance.info(TAG, "verifyValidSignature() isValid:" + isSignatureValid);
        return isSignatureValid;
    }

    // Whether the billing client is currently connected.
    private boolean connected;

    // Billing client, connection to the Google Play
    // This is used to communicate with Google Play, get details of
    // user's purchases, offer lists, and initiating purchases.
    private a_2 billingClient;

    /** Verifies the purchases' signatures and handles the valid ones. */
    private void processPurchases(@Nullable final List<? extends Purchase> purchases) {
        // A null list is logged and dropped without notifying the fragment; an empty list still
        // reaches notifyPurchaseState and reports state 0.
        if (purchases != null) {
            BillingLogger.instance.info(TAG, "processPurchases() " + purchases.size());
            final List<Purchase> validPurchases = new ArrayList<>();
            for (final Purchase purchase : purchases) {
                final String originalJson = purchase.a();
                final String signature = purchase.d();
                final boolean isSignatureValid = verifySignature(originalJson, signature);
                if (isSignatureValid) {
                    validPurchases.add(purchase);
                }
            }
            BillingLogger.instance.info(TAG, "onPurchasesUpdated() " + validPurchases.size());
            // Notification comes before acknowledgement and uses only the signature-checked list,
            // so a purchase with a bad signature neither unlocks anything nor gets acknowledged.
            notifyPurchaseState(validPurchases);
            acknowledgePurchases(validPurchases);
        } else {
            BillingLogger.instance.error(TAG, "processPurchases() purchases==null");
        }
    }

    /**
     * Folds all purchases into one state: the first purchase with state 1 wins and stops the scan,
     * while a state 2 seen earlier only holds until then. For example, states [2, 1] give 1, [2,
     * 2] give 2, and an empty or null list gives 0.
     */
    private void notifyPurchaseState(@Nullable List<? extends Purchase> purchases) {
        boolean packFound = false;
        // 0: nothing purchased, 1: purchased, 2: pending
        int state = 0;
        if (purchases != null) {
            for (final Purchase purchase : purchases) {
                if (purchase.b() == 1) {
                    packFound = true;
                    state = 1;
                    break;
                } else if (purchase.b() == 2) {
                    state = 2;
                }
            }
        }
        // Logging is turned on only when a purchase in state 1 was found and turned off otherwise.
        BillingLogger.instance.setLoggingEnabled(context, packFound);
        if (fragment != null && fragment.isAdded()) {
            fragment.onPurchaseResult(state, skuDetailsList);
        }
    }

    /** Handle a callback that purchases were updated from the Billing library. */
    @Override
    public void a(final com.android.billingclient.api.d_2 billingResult,
            @Nullable final List<? extends Purchase> purchases) {
        // A success code with a null list falls through to the last branch and is logged as an
        // unknown result.
        if (billingResult.b() == 0 && purchases != null) {
            processPurchases(purchases);
        } else if (billingResult.b() == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            BillingLogger.instance.info(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            BillingLogger.instance.info(
                    TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.b() + " " + billingResult.a());
        }
    }

    // Logs the result of acknowledging a purchase.
    private static void onAcknowledged(final com.android.billingclient.api.d_2 billingResult) {
        BillingLogger.instance.info(TAG, "acknowledged() " + billingResult.a());
    }

    /**
     * Start a purchase flow
     *
     * @param skuDetails to be purchased
     */
    public final void launchPurchase(final Activity activity, final SkuDetails skuDetails) {
        // The flow starts only after a successful connection; if reconnecting fails, the purchase
        // is not launched and no error reaches the caller.
        runWhenConnected(() -> {
            final c_2 purchaseParams = c_2.b().b(skuDetails).a();
            billingClient.e(activity, purchaseParams);
        });
    }

    /**
     * onConnected runs only on result code 0; on any other code it is dropped and connected keeps
     * its value. The disconnect callback clears connected, so the next runWhenConnected
     * reconnects. Nothing happens when billingClient is null, which is the case after destroy
     * clears it.
     */
    private void startConnection(@Nullable final Runnable onConnected) {
        if (billingClient != null) {
            billingClient.i(new y2.c_2() {
                @Override
                public final void a(final com.android.billingclient.api.d_2 billingResult) {
                    BillingLogger.instance.info(TAG, "onBillingSetupFinished(): " + billingResult.b());
                    final int responseCode = billingResult.b();
                    if (responseCode == 0) { // The BillingClient is ready. You can query purchases here.
                        connected = true;
                        if (onConnected != null) {
                            onConnected.run();
                        }
                    } else {
                        BillingLogger.instance.info(TAG, "onBillingSetupFinished() " + billingResult.a());
                    }
                }

                @Override
                public final void b() {
                    BillingLogger.instance.info(TAG, "onBillingServiceDisconnected()");
                    connected = false;
                }
            });
        }
    }

    /**
     * Work is not queued: if the reconnect does not return code 0, the runnable is discarded.
     */
    private void runWhenConnected(final Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }

    /** Acknowledges purchased items that are not acknowledged yet. */
    private void acknowledgePurchases(final List<? extends Purchase> purchases) {
        // Only purchases in state 1 that are not yet acknowledged are sent, so pending purchases
        // in state 2 wait for a later update. Each result is only logged by onAcknowledged.
        for (final Purchase purchase : purchases) {
            final boolean isAcknowledged = purchase.e();
            if (!isAcknowledged && purchase.b() == 1) {
                final y2.a_2 ack = y2.a_2.b().b(purchase.c()).a();
                billingClient.a(ack, BillingManager::onAcknowledged);
            }
        }
    }

    private boolean areSubscriptionsSupported() {
        // A response code of 0 for the "subscriptions" feature counts as supported; any other code
        // is logged and returns false, which stops the constructor's setup.
        final com.android.billingclient.api.d_2 featureSupported = billingClient.c("subscriptions");
        if (featureSupported.b() != 0) {
            BillingLogger.instance.info(TAG,
                    "areSubscriptionsSupported() got an error response: " + featureSupported.b());
        }
        return featureSupported.b() == 0;
    }

    /** Queries the owned subscriptions once the client is connected. */
    private void scheduleQueryPurchases() {
        runWhenConnected(
                () -> {
                    final long startTime = System.currentTimeMillis();
                    // The owned subscriptions come back directly from g, so the logged time is the
                    // duration of this call alone.
                    final Purchase.a_2 purchasesResult = billingClient.g("subs");
                    final long finishTime = System.currentTimeMillis();
                    BillingLogger.instance.info(TAG, "queryPurchases() time: " + (finishTime - startTime) + "ms");
                    if (purchasesResult.c() == 0) {
                        BillingLogger.instance.info(TAG, "queryPurchases() OK");
                        // Only results with code 0 are processed, and the list goes through the
                        // same signature check as purchases from the listener.
                        processPurchases(purchasesResult.b());
                    } else {
                        BillingLogger.instance.info(TAG, "queryPurchases() Error: " + purchasesResult.c());
                    }
                });
    }

    private void setSkuDetails(final List<? extends SkuDetails> skus) {
        this.skuDetailsList = skus;
    }

    private void scheduleQuerySkuDetails() {
        runWhenConnected(
                () -> {
                    final List<String> skuNames = new ArrayList<>();
                    // These three product ids are the only ones whose details are fetched, all as
                    // the "subs" type.
                    skuNames.add("premium_sub_monthly");
                    skuNames.add("premium_sub_monthly_6");
                    skuNames.add("premium_sub_yearly");

                    final e_2.a_2 params =
                            e_2.c();
                    params.b(skuNames).c("subs");
                    // The callback captures startTime, so the logged time spans the request and
                    // the wait for its answer.
                    final long startTime = System.currentTimeMillis();
                    billingClient.h(params.a(), (billingResult, skuDetails) -> {
                        final long finishTime = System.currentTimeMillis();
                        BillingLogger.instance.info(
                                TAG, "querySkuDetails() time: " + (finishTime - startTime) + "ms");
                        if (billingResult != null) {
                            if (billingResult.b() == 0 && skuDetails != null) {
                                BillingLogger.instance.info(TAG, "querySkuDetails() " + skuDetails.size());
                                // A successful answer replaces the stored list; a failure keeps
                                // whatever list was stored before.
                                setSkuDetails(skuDetails);
                            } else {
                                BillingLogger.instance.error(
                                        TAG, "querySkuDetails() Error: " + billingResult.b() + " " + billingResult.a());
                            }
                        } else {
                            BillingLogger.instance.error(TAG, "querySkuDetails() billingResult==null");
                        }
                    });
                });
    }

    public final List<SkuDetails> getSkuDetails() {
        // Unchecked cast of the stored list; returns null until a details query has succeeded.
        return (List<SkuDetails>) skuDetailsList;
    }

    public final void destroy() {
        BillingLogger.instance.info(TAG, "Destroying the manager.");
        // b() is called and the field cleared only when d() returns true; otherwise the reference
        // is kept.
        if (billingClient != null && billingClient.d()) {
            if (billingClient != null) {
                billingClient.b();
            }
            billingClient = null;
        }
    }

    public static final class Companion {
        private Companion() {}
    }

    static {
        new Companion();
    }
}
