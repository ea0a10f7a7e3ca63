/*
 * Inflates the policy layout and shows the privacy_policy string, parsed from HTML, in its text
 * view.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import res.IdRes;
import app.video.LayoutRes;
import app.StringRes;

public final class PolicyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_policy, null);
        TextView policyTV = view.findViewById(IdRes.policy_tv);
        policyTV.setText(Html.fromHtml(getString(StringRes.privacy_policy)));
        // LinkMovementMethod makes the links in the parsed HTML respond to taps instead of showing
        // as plain text.
        policyTV.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
