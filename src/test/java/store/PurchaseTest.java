/*
 * Runs the premium purchase screen (PurchaseFragment) under Robolectric and checks its status
 * text, the premium flag and whether the ad types stay away. own() signs a purchase JSON with
 * SHA1withRSA, puts the matching public key into KeyHost.publicKey and hands the purchase to the
 * billing client through a_2.setPurchasesForTest; show() then hosts the fragment in a fresh
 * activity. Both are static state shared across tests, so each signed test calls own before show,
 * and reset clears the owned purchases and the interstitial singleton after every test.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.gardatro.acapellaeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import app.ads.BannerAd;
import app.ads.InterstitialAd;
import app.ads.RectAd;
import app.util.AppHelper;

/** The premium purchase screen, and the ads that premium keeps away. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** A host whose store public key (R.string.gp_public_key) is the test's own. */
    public static class KeyHost extends FragmentActivity {
        /**
         * Set by own before KeyHost is built; reset does not clear it, so a test hosting KeyHost
         * must call own first.
         */
        static String publicKey;
        /**
         * Built lazily, once per activity, around the base resources' assets, metrics and
         * configuration.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the store key id is redirected; every other string id falls through
                        // to the real resources.
                        return id == R.string.gp_public_key ? publicKey : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @After
    public void reset() {
        // The billing client's owned list is static, so without this a purchase from one test
        // would still be owned in the next.
        a_2.setPurchasesForTest(Collections.emptyList());
        // The interstitial companion outlives a test, so it is destroyed here before the next test
        // reaches it.
        InterstitialAd.companion.destroy();
    }

    private static View show(Class<? extends FragmentActivity> host) {
        // setup() takes the activity through create, start and resume, so the fragment manager can
        // commit at once.
        FragmentActivity activity = Robolectric.buildActivity(host).setup().get();
        PurchaseFragment fragment = new PurchaseFragment();
        // commitNow adds the fragment synchronously, so its view exists when requireView is
        // called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private static String status(View view) {
        return ((TextView) view.findViewById(R.id.purchase_status)).getText().toString();
    }

    /** Owns one purchase in the given state, signed with signer; the app's key is the key pair's. */
    private static void own(int state, KeyPair keys, KeyPair signer) throws Exception {
        KeyHost.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // State 1 is the purchased state and 2 the pending one, as the tests below use them.
        String json = "{\"purchaseToken\":\"token\",\"purchaseState\":" + state + "}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        // The signature covers exactly these bytes, and the same JSON string goes into the
        // Purchase, so verification sees identical text.
        signature.update(json.getBytes());
        String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        a_2.setPurchasesForTest(Collections.singletonList(new Purchase(json, signed)));
    }

    private static KeyPair keyPair() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Test
    public void unpaidListsOffersAndIsNotPurchased() {
        // A plain FragmentActivity has no KeyHost key, and reset has left nothing owned.
        View view = show(FragmentActivity.class);
        assertEquals("Not purchased", status(view));
        LinearLayout offers = view.findViewById(R.id.purchase_offers);
        assertEquals(3, offers.getChildCount());
        // With nothing owned, the billing client ends the flow as user cancelled, so the status
        // must not change.
        offers.getChildAt(0).performClick();
        assertEquals("Not purchased", status(view));
        assertFalse(AppHelper.instance.isPremiumUser(view.getContext()));
    }

    @Test
    public void signedPurchaseMakesPremiumAndKeepsAdsAway() throws Exception {
        KeyPair keys = keyPair();
        // The installed key and the signer are one pair, so the signature verifies.
        own(1, keys, keys);
        View view = show(KeyHost.class);
        assertEquals("Purchased: no ads", status(view));
        FragmentActivity activity = (FragmentActivity) view.getContext();
        assertTrue(AppHelper.instance.isPremiumUser(activity));
        FrameLayout banner = new FrameLayout(activity);
        new BannerAd(activity, banner);
        FrameLayout rect = new FrameLayout(activity);
        new RectAd(activity, rect, false);
        // Premium hides both ad containers and leaves no interstitial to show.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, rect.getVisibility());
        assertNull(InterstitialAd.companion.getInstance(activity));
    }

    @Test
    public void pendingPurchaseIsShownAndNotPremium() throws Exception {
        KeyPair keys = keyPair();
        own(2, keys, keys);
        View view = show(KeyHost.class);
        assertEquals("Purchase pending", status(view));
        assertFalse(AppHelper.instance.isPremiumUser(view.getContext()));
    }

    @Test
    public void misSignedPurchaseIsRefused() throws Exception {
        // Two separate pairs: the installed public key does not match the signer, so the state-1
        // purchase is refused.
        own(1, keyPair(), keyPair());
        View view = show(KeyHost.class);
        assertEquals("Not purchased", status(view));
        assertFalse(AppHelper.instance.isPremiumUser(view.getContext()));
    }

    @Test
    public void bannerContainerIsEmptiedOnNoFill() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A child placed beforehand shows that a no-fill load empties the container while leaving
        // it visible, unlike the premium case.
        container.addView(new View(activity));
        new BannerAd(activity, container);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
    }
}
