/*
 * Binds the ButterKnife fields right after the layout is set, so a subclass's annotated views are
 * ready as soon as its setContentView(int) call returns.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.base;

import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of every screen. Subclasses call setContentView themselves and use their bound views right
 * after it, so the ButterKnife binding is made there.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }
}
