/*
 * Inflates the home layout into the container without attaching it, logs the call and passes the
 * view to initViews, which does nothing with it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.video.LayoutRes;

import logging.Logger;

public final class HomeFragment extends Fragment {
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
        Logger.debug("HomeFragment", "onCreateView()");
        View view = inflater.inflate(LayoutRes.fragment_home, container, false);
        initViews(view);
        return view;
    }

    protected final void initViews(View view) {

    }
}
