package home;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;

import app.NavigationHost;
import app.ads.InterstitialAd;
import app.ui.ContactFragment;
import app.ui.HomeFragment;
import app.ui.InfoDialogFragment;
import app.ui.PolicyFragment;
import app.ui.SettingsFragment;
import app.util.AppHelper;
import base.HostActivity;
import store.PurchaseFragment;

/**
 * The home screen's frame: the root fragment of createFragment in the container, the home buttons,
 * and the pages they open on the back stack (back closes them).
 */
public abstract class BaseHomeActivity extends HostActivity implements NavigationHost {

    protected Fragment createFragment() {
        return new HomeFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, createFragment()).commit();
        }
        InterstitialAd.companion.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateButtons(AppHelper.instance.isPremiumUser(this));
    }

    @Override
    protected void onDestroy() {
        InterstitialAd.companion.destroy();
        super.onDestroy();
    }

    /**
     * isNoAdRunning: premium is purchased, so no ads run.
     */
    protected void updateButtons(boolean isNoAdRunning) {
    }

    /**
     * The home buttons' android:onClick.
     */
    public void onBtnClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_home_no_ad) {
            showFragment(new PurchaseFragment());
        } else if (id == R.id.btn_home_settings) {
            showFragment(new SettingsFragment());
        } else if (id == R.id.btn_home_contact) {
            showFragment(new ContactFragment());
        } else if (id == R.id.btn_home_info) {
            showFragment(new InfoDialogFragment());
        }
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Runs just before an editor opens: the interstitial ad shows if one is loaded.
     */
    protected void beforeOpenEditor() {
        InterstitialAd.companion.showAd(this);
    }

    @Override
    public void showPrivacyPolicy() {
        showFragment(new PolicyFragment());
    }
}
