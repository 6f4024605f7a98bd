/*
 * Fragment that shows only the static debug layout; it has no state or logic of its own and is
 * created through newInstance.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;

/**
 * Debug screen (drawer tag -2)
 */
public class DebugFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new DebugFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_debug, container, false);
    }
}
