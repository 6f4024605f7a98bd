/*
 * Binds a fragment's annotated views in onViewCreated and unbinds them in onDestroyView, keeping
 * the Unbinder between the two calls.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every fragment screen. onCreateView only inflates; the views are bound here, so they
 * can be used after super.onViewCreated and from onResume on. They are released with the view.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder mUnbinder;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass that overrides onViewCreated must call super first before it uses its bound
        // views.
        mUnbinder = ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDestroyView also runs for a fragment that never created a view
        if (mUnbinder != null) {
            // Nulls the bound fields; clearing mUnbinder afterwards keeps a second onDestroyView
            // from unbinding again, which would throw.
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
