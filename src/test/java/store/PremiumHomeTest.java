/*
 * Checks that Home's no-ad button opens a purchase page reporting no purchase, and that a Home
 * started after a signed purchase is supplied and PurchaseFragment is attached hides that button.
 * The purchase is signed with a fresh RSA key whose public half is placed in PurchaseTest.KeyHost.
 * Tear-down clears the purchase list and the interstitial ad so later tests start without them.
 */
package store;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.gardatro.acapellaeditor.HomeActivity;
import com.gardatro.acapellaeditor.HomeTest;
import com.gardatro.acapellaeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import app.ads.InterstitialAd;

/** Home's no-ad button opens the purchase page, and goes once premium is purchased. */
@RunWith(RobolectricTestRunner.class)
public class PremiumHomeTest {

    @After
    public void reset() {
        a_2.setPurchasesForTest(Collections.emptyList());
        InterstitialAd.companion.destroy();
    }

    @Test
    public void premiumHidesTheNoAdButton() throws Exception {
        HomeActivity home = HomeTest.start(true);
        home.findViewById(R.id.btn_home_no_ad).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Not purchased", ((TextView) home.findViewById(R.id.purchase_status)).getText().toString());

        // A new key pair each run; the public key is Base64 without line breaks, the same encoding
        // as the signature.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        PurchaseTest.KeyHost.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"purchaseToken\":\"token\",\"purchaseState\":1}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(json.getBytes());
        // The signature is made over exactly the JSON bytes in the purchase, so it matches under
        // the key placed in KeyHost.
        a_2.setPurchasesForTest(Collections.singletonList(
                new Purchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP))));
        PurchaseTest.KeyHost host = Robolectric.buildActivity(PurchaseTest.KeyHost.class).setup().get();
        // commitNow attaches the fragment at once, before Home is started again.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PurchaseFragment()).commitNow();

        assertEquals(View.GONE, HomeTest.start(true).findViewById(R.id.btn_home_no_ad).getVisibility());
    }
}
