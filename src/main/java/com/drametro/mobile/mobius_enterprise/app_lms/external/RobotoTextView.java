/*
 * AppCompat text view with no added behaviour. Each constructor passes straight to the parent, so
 * the view is built in code, inflated from XML, or styled through a default style attribute
 * exactly as AppCompatTextView would be.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.external;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view used by the layouts. Roboto is the platform's default typeface on every supported
 * version (minSdk 16), so the plain text view already draws in Roboto.
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
