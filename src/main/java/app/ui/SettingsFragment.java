/*
 * Builds the settings screen from the preferences XML and wires three entries of the PREF_APP
 * category: privacy opens the policy through the host activity, feedback starts
 * ContactHelper.sendFeedback, and about shows the app name with the installed version name. Each
 * lookup is null-checked, so an entry missing from the XML is left unwired.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;

import app.NavigationHost;
import app.XmlRes;

import app.util.AppInfo;
import util.ContactHelper;
import util.FileUtils;

public final class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Has only a private constructor and no members, so it cannot be instantiated and holds
     * nothing.
     */
    public static final class Companion {
        private Companion() {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets PreferenceFragmentCompat build its view, then paints the platform's dark background
        // behind it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Objects.requireNonNull(view);
        view.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
        return view;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(XmlRes.preferences, rootKey);
        PreferenceCategory category = findPreference("PREF_APP");
        if (category != null) {
            Preference privacyPref = category.findPreference("PREF_PRIVACY");
            if (privacyPref != null) {
                privacyPref.setOnPreferenceClickListener(preference -> {
                    // Requires the host activity to implement NavigationHost; the cast happens at
                    // click time.
                    NavigationHost navigationHost = (NavigationHost) SettingsFragment.this.getActivity();
                    navigationHost.showPrivacyPolicy();
                    return true;
                });
            }

            Preference feedbackPref = category.findPreference("PREF_FEEDBACK");
            if (feedbackPref != null) {
                feedbackPref.setOnPreferenceClickListener(preference -> {
                    Context context = SettingsFragment.this.getContext();
                    if (context != null) {
                        ContactHelper.sendFeedback(context, null, 2, null);
                    }
                    // Returning true marks the click as handled whether or not a context was
                    // available.
                    return true;
                });
            }

            Preference aboutPref = category.findPreference("PREF_ABOUT");
            if (aboutPref != null) {
                // The package's version name becomes the summary under the app name.
                String versionName = FileUtils.getPackageInfo(getContext()).versionName;
                aboutPref.setTitle(AppInfo.INSTANCE.getAppName(getContext()));
                aboutPref.setSummary(versionName);
            }
        }
    }

}
