package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import oa.b_2;

import app.DialogTheme;
import res.IdRes;
import app.video.LayoutRes;
import app.StringRes;

public final class InfoDialogFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_info, null);
        view.findViewById(IdRes.info_btn).setOnClickListener(v -> {
            // On each click the policy string is parsed as HTML before being passed on, and the OK
            // button's listener only dismisses the dialog.
            new b_2(N1(), DialogTheme.AlertDialogTheme)
                    .N(StringRes.policy_title)
                    .g(Html.fromHtml(getString(StringRes.privacy_policy)))
                    .J(android.R.string.ok, (dialog, which) -> dialog.dismiss()).u();

        });
        return view;
    }
}
