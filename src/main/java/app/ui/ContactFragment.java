/*
 * Inflates the contact layout, shows the contact_email string prefixed with "Email: " in its text
 * view, and makes its button call ContactHelper.sendFeedback with the fragment's context.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import res.IdRes;
import app.video.LayoutRes;
import app.StringRes;

import util.ContactHelper;

/**
 * Shows the contact email address and a button to send feedback.
 */
public final class ContactFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_contact, null);
        TextView contactTV = view.findViewById(IdRes.contact_tv);
        Button contactBtn = view.findViewById(IdRes.contact_btn);
        contactTV.setText("Email: " + getString(StringRes.contact_email));
        // requireContext is read when the button is clicked and throws IllegalStateException if
        // the fragment is detached by then.
        contactBtn.setOnClickListener(v -> {
            ContactHelper.sendFeedback(requireContext(), null, 2, null);
        });
        return view;
    }
}
