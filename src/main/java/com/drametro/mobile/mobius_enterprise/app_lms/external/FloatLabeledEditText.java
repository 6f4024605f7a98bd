/*
 * AppCompat edit text that adds only a String getter. The three constructors mirror the parent's,
 * so the view can be built in code, inflated from XML, or given a default style attribute.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.external;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Input field of the setup, login and register forms; its hint is the field's label.
 */
public class FloatLabeledEditText extends AppCompatEditText {

    public FloatLabeledEditText(Context context) {
        super(context);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The entered text; "" when the field is empty, never null.
     */
    public String getTextString() {
        // The text is returned as typed, with no trimming, so a field holding two spaces returns "
        // ".
        return getText().toString();
    }
}
