/*
 * Binding for McqFragment: the constructor finds the options container by id and assigns it to the
 * fragment; unbind clears that field and drops the target.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

/**
 * Binds the layout that holds the option check boxes.
 */
public class McqFragment_ViewBinding<T extends McqFragment> implements Unbinder {
  protected T target;

  @UiThread
  public McqFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The check boxes themselves are created in code by displayAnswers and are not bound.
    target.mOptionsLayout = Utils.findRequiredViewAsType(source, R.id.mcq_options, "field 'mOptionsLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOptionsLayout = null;

    this.target = null;
  }
}
