/*
 * Inflates the info layout and makes its info button open a Material alert dialog titled
 * policy_title, showing the privacy_policy string parsed as HTML; the OK button dismisses it.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.DialogTheme;
import res.IdRes;
import app.video.LayoutRes;
import app.StringRes;

public final class InfoDialogFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_info, null);
        view.findViewById(IdRes.info_btn).setOnClickListener(v -> {
            // A new builder and dialog are made on every click, using the activity that hosts the
            // fragment at that moment.
            new MaterialAlertDialogBuilder(requireActivity(), DialogTheme.AlertDialogTheme)
                    .setTitle(StringRes.policy_title)
                    .setMessage(Html.fromHtml(getString(StringRes.privacy_policy)))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();

        });
        return view;
    }
}
