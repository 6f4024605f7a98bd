/*
 * Activity that only inflates the forgot-password layout in onCreate; it sets no listeners and
 * holds no state.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.forgotpassword;

import android.os.Bundle;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

/**
 * Forgot password screen, opened from the login screen
 */
public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
    }
}
