/*
 * Fragment that inflates the discussion layout and nothing else; newInstance takes no arguments,
 * so every instance is the same.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.discussion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;

/**
 * Discussion forum and inbox screen
 */
public class DiscussionFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new DiscussionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned unattached; the fragment manager adds it to the container, and
        // attaching it here as well would fail.
        return inflater.inflate(R.layout.fragment_discussion, container, false);
    }
}
