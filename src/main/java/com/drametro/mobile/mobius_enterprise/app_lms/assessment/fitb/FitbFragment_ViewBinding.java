/*
 * Binding for FitbFragment: the constructor finds the blanks container in the inflated view and
 * stores it on the fragment; unbind clears the field and the target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the layout that holds one text box per blank.
 */
public class FitbFragment_ViewBinding<T extends FitbFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FitbFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Only the container is bound; the edit boxes inside are added in code by displayAnswers and
    // have no fields of their own.
    target.mBlanksLayout = Utils.findRequiredViewAsType(source, R.id.fitb_blanks, "field 'mBlanksLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBlanksLayout = null;

    this.target = null;
  }
}
